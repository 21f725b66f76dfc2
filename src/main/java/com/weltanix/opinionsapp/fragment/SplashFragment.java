package com.weltanix.opinionsapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.DrawerActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.GcmRegistration;
import com.weltanix.opinionsapp.connection.VersionChecker;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.dao.UserDAO;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstLaunchToturialFragment;
import com.weltanix.opinionsapp.model.User;

/**
 * First screen. After the version check it offers a forced or suggested update, then opens
 * DrawerActivity with the stored user, the tutorial on the first launch, or the welcome screen.
 */
public class SplashFragment extends BaseFragment {

    private LinearLayout updateLayout;
    private TextView versionTXV;
    private Button updateBTN, laterBTN;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started once per instance, so popping back to the splash does not navigate again.
        new VersionChecker(getActivity()) {
            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread once the check ends; checkUpdate reads the update flags
                // from AppPreference.
                checkUpdate();
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the splash as the current screen.
        getBaseActivity().actualFragment = this;
        updateLayout = (LinearLayout) view.findViewById(R.id.updateLayout);
        versionTXV = (TextView) view.findViewById(R.id.versionTXV);
        updateBTN = (Button) view.findViewById(R.id.updateBTN);
        laterBTN = (Button) view.findViewById(R.id.laterBTN);

        updateBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own store page through the market: scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
            }
        });
        laterBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping a suggested update goes on as if none had been offered.
                openNextScreen();
            }
        });
    }

    /**
     * A forced update blocks the app; a suggested one is offered at most once a day.
     */
    private void checkUpdate() {
        // The check can finish after the fragment has left its activity; nothing happens then.
        if (getActivity() == null) {
            return;
        }
        AppPreference pref = getBaseActivity().getAppPreference();
        // The first ten characters of Util.now() form the day key the once-a-day rule compares.
        String today = Util.now().substring(0, 10);
        // A forced update wins over a suggested one.
        if (pref.isForceUpdate()) {
            showUpdate(pref.getVersionForceUpdate(), false);
        } else if (pref.isSuggestUpdate() && !today.equals(pref.getSuggestUpdateDate())) {
            // The day is stored before showing, so leaving without choosing still counts as
            // offered today.
            pref.setSuggestUpdateDate(today);
            showUpdate(pref.getVersionSuggestUpdate(), true);
        } else {
            openNextScreen();
        }
    }

    private void showUpdate(String version, boolean canSkip) {
        versionTXV.setText(version);
        // Without the later button, a forced update leaves only the update button, so the user
        // cannot go on.
        laterBTN.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        updateLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The first launch also sets the load and notify preferences; a stored user without a push
     * token gets it registered while notifications are on.
     */
    private void openNextScreen() {
        AppPreference pref = getBaseActivity().getAppPreference();
        User user = new UserDAO(getActivity()).findUser();
        // Read before it is cleared, so the tutorial choice below still sees the first launch.
        boolean firstTime = pref.isFirstTimeAppLoad();
        if (firstTime) {
            setLoadMainScreenAppPreferences();
            pref.setFirstTimeAppLoad(false);
        }
        if (user != null) {
            // An empty token means none is registered yet. Registration happens only while
            // notifications are on.
            if (pref.getFlagNotification() && "".equals(pref.getGcmToken())) {
                Intent gcm = new Intent(getActivity(), GcmRegistration.class);
                gcm.putExtra("user", user);
                // No messenger is passed, so no answer comes back to this screen.
                getActivity().startService(gcm);
            }
            Intent i = new Intent(getActivity(), DrawerActivity.class);
            i.putExtra("user", user);
            startActivity(i);
            // Finished so that back does not return to the splash.
            getActivity().finish();
        } else if (firstTime) {
            getBaseActivity().changeFragment(FirstLaunchToturialFragment.newInstance());
        } else {
            getBaseActivity().changeFragment(WellcomeFragment.newInstance());
        }
    }
}
