package com.weltanix.opinionsapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.fragment.MainNewFragment;
import com.weltanix.opinionsapp.fragment.WellcomeFragment;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstLaunchToturialFragment;

import org.junit.Test;

/** Job 0: the launcher decides the first screen. */
public class LaunchTest extends AppTestCase {

    @Test
    public void firstLaunchShowsTheTutorialAndKeepsTheNotificationExtras() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("link", "http://surveys.example/launch");
        extras.putString("action", "SURVEY");
        Activity activity = launch(extras);

        waitForScreen(activity, FirstLaunchToturialFragment.class);
        AppPreference preference = new AppPreference(app);
        assertEquals("SURVEY", preference.getNotificationAction());
        assertEquals("http://surveys.example/launch", preference.getNotificationLink());
    }

    @Test
    public void laterLaunchWithoutUserShowsTheWelcome() throws Exception {
        new AppPreference(app).setFirstTimeAppLoad(false);
        waitForScreen(launch(null), WellcomeFragment.class);
    }

    @Test
    public void launchWithStoredUserOpensTheDrawerWithTheMainTabs() throws Exception {
        storeLogin(newMember("secret9"));
        DrawerActivity drawer = follow(launch(null), DrawerActivity.class);
        waitForScreen(drawer, MainNewFragment.class);
    }
}
