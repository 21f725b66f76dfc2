/*
 * Shows the fragment_terms_privacy layout with no logic beyond inflating it. Once its view exists
 * it records itself as the activity's current fragment, so code that checks actualFragment sees
 * this screen.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltanix.R;

public class TermsPrivacyFragment extends BaseFragment {


    public TermsPrivacyFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so onCreate has nothing to restore.
     */
    public static TermsPrivacyFragment newInstance() {
        return new TermsPrivacyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set in onViewCreated, not onCreate, so the current fragment changes only once this view
        // has been created.
        getBaseActivity().actualFragment = TermsPrivacyFragment.this;
    }

}
