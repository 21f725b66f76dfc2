package com.weltanix.opinionsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melvarix.alldienceLibrary.ACRecognition;
import com.viewpagerindicator.CirclePageIndicator;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.GcmRegistration;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.dao.NotificationDAO;
import com.weltanix.opinionsapp.fragment.AboutFragment;
import com.weltanix.opinionsapp.fragment.AudienceFragment;
import com.weltanix.opinionsapp.fragment.DirectFragment;
import com.weltanix.opinionsapp.fragment.LoginFragment;
import com.weltanix.opinionsapp.fragment.NotificationFragment;
import com.weltanix.opinionsapp.fragment.SettingNovoFragment;
import com.weltanix.opinionsapp.fragment.SplashFragment;
import com.weltanix.opinionsapp.fragment.WellcomeFragment;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstLaunchToturialFragment;
import com.weltanix.opinionsapp.model.Notification;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.NotificationType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** Jobs 26-31: settings, notifications, audience recognition, tutorial, about and version check. */
public class MiscJobsTest extends AppTestCase {

    private final List<ServiceController<?>> services = new ArrayList<>();

    @After
    public void stopServices() {
        for (ServiceController<?> service : services) {
            try {
                service.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the test
            }
        }
    }

    // Job 26
    @Test
    public void pushSwitchRegistersAndUnregistersTheToken() throws Exception {
        User user = newMember("secret9");
        ReturnActivity settings = fromDrawer(user, R.id.nav_settings);
        waitForScreen(settings, SettingNovoFragment.class);
        run(GcmRegistration.class); // the one the splash started for a member without a token
        waitUntil("the token kept", () -> !"".equals(new AppPreference(app).getGcmToken()));
        assertEquals(user.getId(), pushedPid());
        Switch push = settings.findViewById(R.id.notificationSwitch);
        assertTrue(push.isChecked());

        click(settings, R.id.notificationSwitch);
        waitUntil("the switch back", push::isEnabled);
        assertFalse(push.isChecked());
        assertNull(pushedPid());

        click(settings, R.id.notificationSwitch);
        run(GcmRegistration.class);
        waitUntil("the switch back", push::isEnabled);
        assertTrue(push.isChecked());
        assertEquals(user.getId(), pushedPid());

        click(settings, R.id.notificationDiamondSwitch);
        assertTrue(new AppPreference(app).isNotifyEarnDiamond());
        assertOnlyOverTls("push-service.example/v1/users");
        assertOnlyOverTls("push.example/v1/users/");
    }

    @Test
    public void failedPushRequestsPutTheSwitchBackWithAMessage() throws Exception {
        User user = newMember("secret9");
        new AppPreference(app).setFlagNotification(false);
        ReturnActivity settings = fromDrawer(user, R.id.nav_settings);
        waitForScreen(settings, SettingNovoFragment.class);
        Switch push = settings.findViewById(R.id.notificationSwitch);
        NetworkInfo network = network(null);
        click(settings, R.id.notificationSwitch);
        run(GcmRegistration.class);
        waitUntil("the switch back", push::isEnabled);
        assertFalse(push.isChecked());
        assertEquals(app.getString(R.string.problem_request), text(settings, R.id.snackbar_text));
        assertNotEquals(user.getId(), pushedPid());

        network(network);
        click(settings, R.id.notificationSwitch);
        run(GcmRegistration.class);
        waitUntil("the switch back", push::isEnabled);
        assertEquals(user.getId(), pushedPid());
        network(null);
        click(settings, R.id.notificationSwitch);
        waitUntil("the switch back", () -> push.isEnabled() && push.isChecked());
        waitUntil("the message", () -> app.getString(R.string.no_internet_connection).equals(text(settings, R.id.snackbar_text)));
        assertEquals(user.getId(), pushedPid());
    }

    // Job 27
    @Test
    public void storedNotificationsAreListedNewestFirst() throws Exception {
        notify("2025-01-05 10:00:00", "Old");
        notify("2025-03-01 09:30:00", "New");
        ReturnActivity list = fromDrawer(newMember("secret9"), R.id.nav_notification);
        waitForScreen(list, NotificationFragment.class);
        assertEquals(View.GONE, list.findViewById(R.id.noNotificationLayout).getVisibility());
        assertEquals("2", text(list, R.id.countNotificationTX));
        RecyclerView rows = list.findViewById(R.id.recycleListView);
        assertEquals("New", ((TextView) rows.getChildAt(0).findViewById(R.id.actionTXV)).getText().toString());
        assertEquals("01/03/2025 09:30", ((TextView) rows.getChildAt(0).findViewById(R.id.timeTXV)).getText().toString());
        assertEquals("Old", ((TextView) rows.getChildAt(1).findViewById(R.id.actionTXV)).getText().toString());
    }

    @Test
    public void withoutNotificationsTheEmptyNoticeShows() throws Exception {
        ReturnActivity list = fromDrawer(newMember("secret9"), R.id.nav_notification);
        waitForScreen(list, NotificationFragment.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.noNotificationLayout).getVisibility());
        assertEquals("0", text(list, R.id.countNotificationTX));
    }

    // Job 28
    @Test
    public void audienceSwitchRecordsAndTellsTheServer() throws Exception {
        AtomicLong heard = new AtomicLong();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                heard.addAndGet(size);
                return size;
            }
        });
        User user = newMember("secret9");
        ReturnActivity audience = fromDrawer(user, R.id.audience);
        waitForScreen(audience, AudienceFragment.class);
        answerPermission(audience, PackageManager.PERMISSION_GRANTED);
        click(audience, R.id.switch1);
        ServiceController<ACRecognition> recognition = run(ACRecognition.class);
        waitUntil("two turns heard and processed", () -> heard.get() > 2 * 5 * 44100 * 2);
        waitUntil("the activation", () -> "true".equals(activation(user)));

        click(audience, R.id.switch1);
        assertEquals(ACRecognition.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        recognition.destroy();
        waitUntil("the recording stopped", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "ACRecognition".equals(t.getName())));
        waitUntil("the deactivation", () -> "false".equals(activation(user)));
        assertFalse(new AppPreference(app).isTrackingSound());
        assertOnlyOverTls("activation-api.example/external/v2/audience/activations");
    }

    @Test
    public void refusedMicrophoneLeavesRecognitionOff() throws Exception {
        User user = newMember("secret9");
        ReturnActivity audience = fromDrawer(user, R.id.audience);
        waitForScreen(audience, AudienceFragment.class);
        answerPermission(audience, PackageManager.PERMISSION_DENIED);
        assertTrue(audience.isFinishing());
        assertFalse(((Switch) audience.findViewById(R.id.switch1)).isChecked());
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            assertNotEquals(ACRecognition.class.getName(), service.getComponent().getClassName());
        }
        assertNull(activation(user));
    }

    // Job 29
    @Test
    public void tutorialPagesSwipeWithTheIndicatorAndEndAtRegisterOrLogin() throws Exception {
        Activity activity = launch(null);
        waitForScreen(activity, FirstLaunchToturialFragment.class);
        View tutorial = ((Fragment) shown(activity)).getView();
        ViewPager pager = tutorial.findViewById(R.id.firstLaunch_ViewPager);
        Field page = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
        page.setAccessible(true);
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, page.getInt(tutorial.findViewById(R.id.circlePageIndicatorTutorial)));
        }
        assertTrue(pager.findViewById(R.id.firstTimeTuto6IMG).isShown());

        click(activity, R.id.loginBTN);
        waitForScreen(activity, LoginFragment.class);

        ReturnActivity again = fromDrawer(newMember("secret9"), R.id.nav_tutorial);
        waitForScreen(again, FirstLaunchToturialFragment.class);
        click(again, R.id.registerBTN);
        waitUntil("the register screen", () -> again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DirectFragment);
    }

    // Job 30
    @Test
    public void termsContactAndAboutOpenFromTheDrawer() throws Exception {
        DrawerActivity drawer = follow(login(newMember("secret9")), DrawerActivity.class);
        select(drawer, R.id.nav_terms);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.terms), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());

        select(drawer, R.id.nav_talkWithUs);
        assertNull("no mail app yet", shadowOf(drawer).getNextStartedActivity());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.packageName = mail.activityInfo.applicationInfo.packageName = "mail.example";
        mail.activityInfo.name = "mail.example.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
        select(drawer, R.id.nav_talkWithUs);
        Intent email = shadowOf(drawer).getNextStartedActivity();
        assertEquals(app.getString(R.string.email_contact), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.subject_email), email.getStringExtra(Intent.EXTRA_SUBJECT));

        select(drawer, R.id.nav_about);
        ReturnActivity about = follow(drawer, ReturnActivity.class);
        waitForScreen(about, AboutFragment.class);
        WebView web = about.findViewById(R.id.webView);
        assertEquals("http://survey-info.example/EN/opinionscore/index.html", shadowOf(web).getLastLoadedUrl());
        // An image of the page that fails to load leaves the page shown.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, request("http://survey-info.example/logo.png", false), error());
        assertTrue(web.isShown());
    }

    // Job 31
    @Test
    public void newerStoreVersionOffersTheUpdateAndAnEqualOrOlderOneDoesNot() throws Exception {
        new AppPreference(app).setFirstTimeAppLoad(false);
        waitForScreen(launch(null), WellcomeFragment.class); // the store has the app's own version
        try {
            publish("2.9.0");
            waitForScreen(launch(null), WellcomeFragment.class);
            publish("3.4.0");
            Activity splash = launch(null);
            waitUntil("the update offer", () -> splash.findViewById(R.id.updateLayout).isShown());
            assertEquals("3.4.0", text(splash, R.id.versionTXV));
            click(splash, R.id.laterBTN);
            waitForScreen(splash, WellcomeFragment.class);
            waitForScreen(launch(null), WellcomeFragment.class); // offered once a day
        } finally {
            publish("3.3.6");
        }
    }

    @Test
    public void newerMajorVersionForcesTheUpdate() throws Exception {
        new AppPreference(app).setFirstTimeAppLoad(false);
        try {
            publish("4.0.0");
            Activity splash = launch(null);
            waitUntil("the update offer", () -> splash.findViewById(R.id.updateLayout).isShown());
            assertFalse(splash.findViewById(R.id.laterBTN).isShown());
            click(splash, R.id.updateBTN);
            assertEquals("market://details?id=com.weltanix", shadowOf(splash).getNextStartedActivity().getDataString());
            assertTrue(shown(splash) instanceof SplashFragment);
        } finally {
            publish("3.3.6");
        }
    }

    /** Launches with the member stored, as after a login. */
    private Activity login(User user) throws Exception {
        storeLogin(user);
        return launch(null);
    }

    private ReturnActivity fromDrawer(User user, int item) throws Exception {
        DrawerActivity drawer = follow(login(user), DrawerActivity.class);
        select(drawer, item);
        return follow(drawer, ReturnActivity.class);
    }

    private void select(DrawerActivity drawer, int item) {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service of this type that the app started next, as the system would (others, such as a library's, are passed over). */
    private <T extends Service> ServiceController<T> run(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(service);
        return service;
    }

    /** The system's answer to the screen's permission request. */
    private static void answerPermission(Activity activity, int result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(names, request.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the device's network, null for none; returns the one before. */
    private NetworkInfo network(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return before;
    }

    private void notify(String date, String description) {
        Notification notification = new Notification();
        notification.setDate(date);
        notification.setDescription(description);
        notification.setIcon(R.drawable.diamond);
        notification.setType(NotificationType.INTERNAL.getType());
        new NotificationDAO(app).insert(notification);
    }

    /** The pid that the push service holds for this device's token, or null. */
    private static String pushedPid() {
        return field("http://push-service.example/v1/users/" + FirebaseInstanceId.getInstance().getToken(), "pid");
    }

    private static void publish(String version) throws Exception {
        call("PUT", "https://play.google.com/store/apps/details?id=com.weltanix", "application/x-www-form-urlencoded", "version=" + version);
    }
}
