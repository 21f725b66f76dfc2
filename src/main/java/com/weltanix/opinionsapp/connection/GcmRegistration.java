/*
 * IntentService that gets the Firebase instance token on its worker thread and passes it, with a
 * User, to a RegisterPushNotification action, acting itself as that action's listener. The user
 * comes from the "user" extra; if that is absent it is loaded through UserDAO, and with no user
 * nothing is sent. onHandleIntent stores the user, the intent and the "fragment" extra in fields,
 * which the callbacks read later. When "fragment" equals SettingNovoFragment's class string, the
 * outcome is sent back through the Messenger in the "messenger" extra, with an empty "error" on
 * success.
 */
package com.weltanix.opinionsapp.connection;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.dao.UserDAO;
import com.weltanix.opinionsapp.fragment.SettingNovoFragment;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.CodeErro;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;

public class GcmRegistration extends IntentService implements ActionListener {

    private static final String TAG = "GcmRegistration";

    private Action action;
    private User user;
    private Intent intent;
    private AppPreference appPref;

    private String fromSettings;

    public GcmRegistration() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            user = (User) intent.getSerializableExtra("user");
            fromSettings = intent.getStringExtra("fragment");
            this.intent = intent;
            // Locks on the TAG string constant, so the token fetch and send are serialized with
            // any other code that locks the same constant.
            synchronized (TAG) {
                String token = FirebaseInstanceId.getInstance().getToken();

                Log.i(TAG, "GCM Registration Token: " + token);

                sendRegistrationToServer(token);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Any exception, including a failed cast of the "user" extra, is recorded in
            // AppPreference as the token not being registered with the server.
            getAppPreference().setRegisterTokenToServer(false);
        }
    }

    private void sendRegistrationToServer(String token) {
        // A new action is created for each call, with this service as its listener.
        action = new RegisterPushNotification(this);
        if (user == null) {
            UserDAO userDao = new UserDAO(getBaseContext());
            user = userDao.findUser();
        }

        if (user != null) {
            action.execute(token, user);
        }
    }

    /**
     * These callbacks do nothing here. Only the no-argument completion and the String failure
     * reply to the caller.
     */
    @Override
    public void getOAuthToken() {
    }

    @Override
    public void onSynchronizeCompleted(Object result) {
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> result) {
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> result, String path) {

    }

    @Override
    public void onSynchronizeCompleted() {
        // The sender must put exactly SettingNovoFragment.class.toString(), which has the form
        // "class " plus the fully qualified name. When it does, the "messenger" extra must also be
        // present, or get() returns null and send fails.
        if (fromSettings != null && SettingNovoFragment.class.toString().equals(fromSettings)) {
            Messenger mService = (Messenger) intent.getExtras().get("messenger");
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            // The empty "error" value is how the receiver tells success apart from the "error"
            // value sent on failure.
            bundle.putString("error", "");
            message.setData(bundle);
            try {
                mService.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSynchronizeFailed(String error) {
        // Failure replies to SettingNovoFragment too, with a non-empty "error".
        if (fromSettings != null && SettingNovoFragment.class.toString().equals(fromSettings)) {
            Messenger mService = (Messenger) intent.getExtras().get("messenger");
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("error", "error");
            message.setData(bundle);
            try {
                mService.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the AppPreference lazily on first use, so the failure path in onHandleIntent can
     * reach it.
     */
    public AppPreference getAppPreference() {
        if (appPref == null) {
            appPref = new AppPreference(getApplicationContext());
        }
        return appPref;
    }

    @Override
    public void onSynchronizeFailed(CodeErro error) {

    }
}
