package com.weltanix.opinionsapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltanix.R;
import com.weltanix.opinionsapp.dao.UserDAO;
import com.weltanix.opinionsapp.model.User;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would, against the back end's stand-in (stubs/backend), which runs
 * for the whole test run: its state is shared, so each test makes its own users and data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void closeActivities() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    /** Runs the main looper, letting AsyncTasks finish on their threads, until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity of the app with the intent, as the system would. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Launches the app through the manifest's launcher intent. */
    protected Activity launch(android.os.Bundle extras) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", intent);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Starts the activity that the given one asked for, once it has asked. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(next[0].getComponent().getClassName())) {
            fail("started " + next[0].getComponent().getClassName());
        }
        return start(expected, next[0]);
    }

    /** The fragment that the activity shows in its container, platform or support. */
    protected Object shown(Activity activity) {
        Object fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        if (fragment == null && activity instanceof android.support.v4.app.FragmentActivity) {
            fragment = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        }
        return fragment;
    }

    protected void waitForScreen(Activity activity, Class<?> fragment) {
        waitUntil(fragment.getSimpleName() + " on screen", () -> fragment.isInstance(shown(activity)));
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + app.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file of the Downloads app, as the picker of newer versions names it (e.g. "msf:12", not a row number). */
    protected Uri download(String id) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.android.providers.downloads.documents";
        provider.packageName = "com.android.providers.downloads";
        provider.name = "com.android.providers.downloads.DownloadStorageProvider";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(provider.authority, id);
    }

    /** A request of the page itself or of a part of it (an image, a script), as the WebView reports a failed one. */
    protected static WebResourceRequest request(String url, boolean page) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    protected static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        };
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the app's requests so far have run and answered. */
    protected void settle() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("the app's requests", done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity as the system makes it again, as on a rotation. */
    protected static Activity recreated(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        Activity again = (Activity) controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        return again;
    }

    /** How many fragments of the type live under the manager, and under the fragments it holds. */
    protected static int live(FragmentManager manager, Class<?> type) {
        int count = 0;
        for (Fragment fragment : manager.getFragments()) {
            count += (type.isInstance(fragment) ? 1 : 0) + live(fragment.getChildFragmentManager(), type);
        }
        return count;
    }

    /** A call to the back end's stand-in from outside the app, to set up or check its state (kept apart from the app's). */
    protected static String call(String method, String url, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Test", "1");
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
        }
        return status + " " + bytes.toString(StandardCharsets.UTF_8.name());
    }

    protected static JsonObject json(String reply) {
        return JsonParser.parseString(reply.substring(reply.indexOf(' ') + 1)).getAsJsonObject();
    }

    /** The member's audience activation ("true"/"false") that the back end holds, or null. */
    protected static String activation(User user) {
        return field("http://activation-api.example/external/v2/audience/activations/" + user.getId(), "active");
    }

    /** A field of the back end's reply to a GET, or null when it answers other than 200. */
    protected static String field(String url, String name) {
        try {
            String reply = call("GET", url, null, null);
            return reply.startsWith("200") ? json(reply).get(name).getAsString() : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The app's calls that the back end has had, each as "scheme METHOD host/path". */
    protected static List<String> calls() throws Exception {
        List<String> calls = new ArrayList<>();
        for (com.google.gson.JsonElement made : JsonParser.parseString(call("GET", "http://backend.example/calls", null, null).substring(4)).getAsJsonArray()) {
            calls.add(made.getAsString());
        }
        return calls;
    }

    /** Asserts that the app has called the back end at the host and path (a prefix), and only over TLS. */
    protected static void assertOnlyOverTls(String hostAndPath) throws Exception {
        List<String> schemes = new ArrayList<>();
        for (String call : calls()) {
            String[] parts = call.split(" ");
            if (parts[2].startsWith(hostAndPath)) {
                schemes.add(parts[0]);
            }
        }
        assertFalse("no call to " + hostAndPath, schemes.isEmpty());
        assertFalse("a call to " + hostAndPath + " over plain HTTP", schemes.contains("http"));
    }

    /** Registers a new, confirmed member in the back end and returns it as a login gives it. */
    protected static User newMember(String password) throws Exception {
        return newMember(password, "Test", "Member");
    }

    protected static User newMember(String password, String name, String surname) throws Exception {
        String email = "m" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        String registered = call("POST", "http://members-api.example/v2/user/insert", "application/x-www-form-urlencoded",
                "email=" + email + "&password=" + password + "&name=" + name + "&surname=" + surname + "&gender=true&birthDate=01/01/1990"
                        + "&languages=1&liveCountry=1&liveState=1&liveCity=1");
        String pid = json(registered).get("id_person").getAsString();
        call("GET", "http://panel-api.example/rest/ecforce/enableAccount?pid=" + pid, null, null);
        String login = call("POST", "http://members-api.example/v2/user/login", "application/x-www-form-urlencoded",
                "email=" + email + "&password=" + Util.md5(password));
        User user = new Gson().fromJson(login.substring(4), User.class);
        user.setEmail(email);
        user.setPassword(password);
        return user;
    }

    /** Keeps the member as the app does after a login, so the next launch opens with them. */
    protected void storeLogin(User user) {
        new UserDAO(app).insert(user);
        new com.weltanix.opinionsapp.dao.AppPreference(app).setFirstTimeAppLoad(false);
    }
}
