/*
 * Tutorial page that inflates fragment_first_time_tuto2 and then plays a fixed question through
 * the TypeWriter view in that layout.
 */
package com.weltanix.opinionsapp.fragment.firstTimeTutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltanix.R;
import com.weltanix.opinionsapp.component.TypeWriter;
import com.weltanix.opinionsapp.fragment.BaseFragment;

public class FirstTimeTutoFragment2 extends BaseFragment {

    public FirstTimeTutoFragment2() {
        // Required empty public constructor
    }
    public static FirstTimeTutoFragment2 newInstance() {
        return new FirstTimeTutoFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first_time_tuto2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout has to contain a TypeWriter with id tv, or the calls below fail on null.
        TypeWriter tv = view.findViewById(R.id.tv);
        // Set before animateText so the animation uses this per-character delay of 150.
        tv.setCharacterDelay(150);

        // Animate text
        tv.animateText("Qual propaganda da copa que você mais gosta?");
    }

}
