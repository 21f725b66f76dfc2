/*
 * Launch screen that adds the splash fragment on a first start. When the intent carries both
 * "link" and "action" extras, it saves them in AppPreference as the pending notification action
 * and link.
 */
package com.weltanix.opinionsapp;

import android.app.Fragment;
import android.os.Bundle;

import com.weltanix.R;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.fragment.SplashFragment;

public class InitialActivity extends BaseActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);

        createFragment(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.getString("link") != null && extras.getString("action") != null) {
            String action = extras.getString("action");
            String link = extras.getString("link");
            AppPreference preference = new AppPreference(this);
            if (action != null) {
                preference.setNotificationAction(action);
            }
            if (link != null) {
                preference.setNotificationLink(link);
            }
        }
    }

    /**
     * A null bundle means a first start, so the splash is added. On recreation the platform has
     * already restored the fragment into android.R.id.content, so it is only looked up and no
     * second copy is added.
     */
    private void createFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            fragment = SplashFragment.newInstance();
            changeFragment(fragment);
        } else {
            fragment = getFragmentManager().findFragmentById(android.R.id.content);
        }

    }
}
