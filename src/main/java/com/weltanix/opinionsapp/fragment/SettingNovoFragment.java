package com.weltanix.opinionsapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.GcmRegistration;
import com.weltanix.opinionsapp.connection.UnregisterPushNotification;
import com.weltanix.opinionsapp.model.User;

/**
 * SettingFragment's switches plus the push switch: on registers the token through
 * GcmRegistration, which answers through a Messenger; off unregisters it with
 * UnregisterPushNotification. The switch waits, disabled, for the answer.
 */
public class SettingNovoFragment extends SettingFragment {

    /**
     * Must match the key newInstance stores and the listener reads back.
     */
    private static final String ARG_USER = "user";

    private Switch notificationSwitch;
    /**
     * Kept for the snackbar in onSynchronizeFailed.
     */
    private View view;

    /**
     * Answers come on the main looper, so the callback may touch the switch directly. The
     * Messenger goes to the service inside the intent.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only an empty "error" string counts as success. A missing key yields null and is
            // treated as failure.
            if ("".equals(message.getData().getString("error"))) {
                onSynchronizeCompleted();
            } else if (getActivity() != null) {
                // getString needs an attached fragment, so a failure that arrives after detaching
                // is dropped.
                onSynchronizeFailed(getString(R.string.problem_request));
            }
            // True marks the message as handled.
            return true;
        }
    }));

    public static SettingNovoFragment newInstance(User user) {
        SettingNovoFragment fragment = new SettingNovoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_novo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        notificationSwitch = (Switch) view.findViewById(R.id.notificationSwitch);
        // Set from the saved flag before the listener exists, so the initial state sends nothing.
        notificationSwitch.setChecked(getBaseActivity().getAppPreference().getFlagNotification());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Also reached when a failure puts the saved state back; nothing is sent then.
                if (checked == getBaseActivity().getAppPreference().getFlagNotification()) {
                    return;
                }
                // Stays disabled until the answer, so a second toggle cannot start another request
                // meanwhile.
                notificationSwitch.setEnabled(false);
                if (checked) {
                    Intent intent = new Intent(getActivity(), GcmRegistration.class);
                    intent.putExtra("user", getArguments().getSerializable(ARG_USER));
                    // Tells the service which class asked.
                    intent.putExtra("fragment", SettingNovoFragment.class.toString());
                    // The service answers through this messenger with an "error" string in the
                    // message data.
                    intent.putExtra("messenger", messenger);
                    getActivity().startService(intent);
                } else {
                    new UnregisterPushNotification(getBaseActivity(), SettingNovoFragment.this)
                            .execute(getBaseActivity().getAppPreference().getGcmToken());
                }
            }
        });
    }

    @Override
    public void onSynchronizeCompleted() {
        // Acts only while attached and while a SettingNovoFragment is the current screen.
        if (getActivity() != null && getBaseActivity().actualFragment instanceof SettingNovoFragment) {
            notificationSwitch.setEnabled(true);
        }
    }

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof SettingNovoFragment) {
            notificationSwitch.setEnabled(true);
            // Puts back the saved flag. The listener sees no change and sends nothing.
            notificationSwitch.setChecked(getBaseActivity().getAppPreference().getFlagNotification());
            showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
        }
    }
}
