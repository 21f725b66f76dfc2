package com.weltanix.opinionsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.TextureView;

import com.weltanix.R;

import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.fragment.HomeFragment;
import com.weltanix.opinionsapp.fragment.MainNewFragment;
import com.weltanix.opinionsapp.fragment.WellcomeFragment;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstLaunchToturialFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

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
        Activity activity = launch(null);
        waitForScreen(activity, WellcomeFragment.class);
        MediaPlayer first = ReflectionHelpers.getField(shown(activity), "mMediaPlayer");
        TextureView video = activity.findViewById(R.id.textureView);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        assertEquals("the player made before the surface came is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void launchWithStoredUserOpensTheDrawerWithTheMainTabs() throws Exception {
        storeLogin(newMember("secret9"));
        DrawerActivity drawer = follow(launch(null), DrawerActivity.class);
        waitForScreen(drawer, MainNewFragment.class);
        Activity again = recreated(drawer);
        waitForScreen(again, MainNewFragment.class);
        assertEquals("one home page after a rotation", 1, live(again.getFragmentManager(), HomeFragment.class));
    }
}
