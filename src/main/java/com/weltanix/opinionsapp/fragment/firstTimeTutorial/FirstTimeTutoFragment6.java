/*
 * Tutorial page that inflates fragment_first_time_tuto6 and then sets the tutorial_06 drawable on
 * the image view it finds there.
 */
package com.weltanix.opinionsapp.fragment.firstTimeTutorial;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.BaseFragment;

public class FirstTimeTutoFragment6 extends BaseFragment {

    private ImageView img;

    public FirstTimeTutoFragment6() {
        // Required empty public constructor
    }

    public static FirstTimeTutoFragment6 newInstance() {
        return new FirstTimeTutoFragment6();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_first_time_tuto6, container, false);
        // img has to be bound before the drawable is set on it.
        initScreen(v);
        // The drawable is loaded here with the activity as context, which exists because
        // onCreateView only runs while the fragment is attached.
        img.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tutorial_06));
        return v;
    }

    /**
     * The layout must contain firstTimeTuto6IMG, or img stays null and setImageDrawable fails.
     */
    private void initScreen(View v){
        img = v.findViewById(R.id.firstTimeTuto6IMG);
    }


}
