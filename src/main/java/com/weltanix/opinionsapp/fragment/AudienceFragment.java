/*
 * Screen with one switch that turns sound tracking on or off for the user. When the view is
 * created it asks for the RECORD_AUDIO permission and sets the switch from the stored tracking
 * preference. Each toggle starts or stops the ACRecognition service. It then passes the user and
 * the new state to an AlldienceActivation action and saves the state back to preferences. If the
 * permission is refused, the hosting activity is finished.
 */
package com.weltanix.opinionsapp.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.AlldienceActivation;
import com.weltanix.opinionsapp.model.User;
import com.melvarix.alldienceLibrary.ACRecognition;

public class AudienceFragment extends BaseFragment {
    private static final String ARG_USER = "user";
    private User user;
    private Switch switch1;
    /**
     * Holds this fragment as a framework Fragment, the type FragmentCompat.requestPermissions
     * takes.
     */
    private Fragment fragment = this;
    private String[] permissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's permission
     * request.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private boolean permissionToRecordAccepted = false;

    public AudienceFragment() {
        // Required empty public constructor
    }

    public static AudienceFragment newInstance(User user) {
        AudienceFragment fragment = new AudienceFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_USER, user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audience, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getBaseActivity().actualFragment = this;
        getBaseActivity().setTitle(getString(R.string.audience));

        // The permission is requested each time the view is created. The answer arrives later, in
        // onRequestPermissionsResult.
        FragmentCompat.requestPermissions(fragment, permissions, REQUEST_RECORD_AUDIO_PERMISSION);
        init(view);
        // The switch is set before its listener is attached, so restoring the saved state does not
        // start or stop the service or send an activation.
        if (getBaseActivity().getAppPreference().isTrackingSound()) {
            switch1.setChecked(true);
        } else {
            switch1.setChecked(false);
        }
        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ACRecognition.startACRService(getBaseActivity(), user.getId());
                } else {
                    ACRecognition.stopACRService(getBaseActivity());
                }
                new AlldienceActivation(getBaseActivity(), AudienceFragment.this).execute(user, isChecked);
                // The preference is written after the action starts, so it mirrors the switch
                // position that onViewCreated restores next time.
                getBaseActivity().getAppPreference().setTrackingSound(isChecked);
            }
        });
    }

    private void init(View view) {
        switch1 = (Switch) view.findViewById(R.id.switch1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // An empty grantResults array, which occurs when the request is interrupted, counts as
            // refused.
            permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        // This runs for any request code. For other codes the flag keeps its last value, and a
        // refusal closes the whole host activity, not just this screen.
        if (!permissionToRecordAccepted)
            getBaseActivity().finish();
    }
}
