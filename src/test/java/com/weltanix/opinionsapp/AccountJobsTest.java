package com.weltanix.opinionsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvarix.alldienceLibrary.ACRecognition;
import com.squareup.picasso.Picasso;
import com.weltanix.R;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.dao.UserDAO;
import com.weltanix.opinionsapp.fragment.CategoryListFragment;
import com.weltanix.opinionsapp.fragment.ChangePasswordFragment;
import com.weltanix.opinionsapp.fragment.CheckEmailFragment;
import com.weltanix.opinionsapp.fragment.DirectFragment;
import com.weltanix.opinionsapp.fragment.ForgotPasswordFragment;
import com.weltanix.opinionsapp.fragment.LoginFragment;
import com.weltanix.opinionsapp.fragment.RegisterFragment;
import com.weltanix.opinionsapp.fragment.SelectPhotoFragment;
import com.weltanix.opinionsapp.fragment.VerifyAccountFragment;
import com.weltanix.opinionsapp.fragment.WellcomeFragment;
import com.weltanix.opinionsapp.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collection;
import java.util.UUID;

import javax.imageio.ImageIO;

/** Jobs 1-9: the account screens, driven as a user would, against the back end's stand-in. */
public class AccountJobsTest extends AppTestCase {

    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network present at start. networkOn puts it back after a test has turned it off.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    @Test
    public void registerCreatesTheAccountAndShowsTheDoubleOptIn() throws Exception {
        Activity activity = welcome();
        tap(activity, R.id.registerBTN);
        checkEmailScreen(activity);
        String email = newEmail();
        enter(activity, R.id.emailETX, email);
        tap(activity, R.id.checkEmailBTN);
        waitForScreen(activity, RegisterFragment.class);
        assertEquals(email, text(top(activity), R.id.emailETX));
        // "S, Sao Paulo" brings two suggestions, which the next wait counts before narrowing them.
        fillRegister(activity, "secret7", "S, Sao Paulo");
        AutoCompleteTextView city = top(activity).findViewById(R.id.cityETX);
        waitUntil("Santos and Sao Jose dos Campos", () -> city.getAdapter() != null && city.getAdapter().getCount() == 2);
        // Offline while typing, yet the count still drops from 2 to 1. The suggestions are
        // filtered from those already loaded, with no new request.
        networkOn(false);
        enter(activity, R.id.cityETX, "Sao J");
        waitUntil("the suggestions filtered by the text", () -> city.getAdapter().getCount() == 1);
        // Back online before the pick and the register, which both need the network.
        networkOn(true);
        pickCity(activity);
        tap(activity, R.id.registerBTN);
        // Tapping OK on this notice must lead to the login screen with the e-mail already filled
        // in.
        waitUntil("the double opt-in notice", () -> app.getString(R.string.double_optin_after_register).equals(dialogMessage()));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForScreen(activity, LoginFragment.class);
        assertEquals(email, text(top(activity), R.id.emailETX));

        // Read straight from the back end, so these checks see what the register really sent.
        JsonObject account = login(email, "secret7");
        assertEquals("Rita", account.get("firstname").getAsString());
        // The birthday was typed as the digits "12041990" and arrives as year, month and day.
        assertEquals("1990-04-12", account.get("birthDate").getAsString());
        assertEquals(3549904, account.get("liveCity").getAsInt());
        // fillRegister tapped femaleBTN, so male reads false.
        assertFalse(account.get("male").getAsBoolean());
        assertEquals("activated by the opt-in e-mail", "2", account.get("personType").getAsString());
        assertOnlyOverTls("members-api.example/v2/user/check_email");
        assertOnlyOverTls("members-api.example/v2/user/insert");
        assertOnlyOverTls("panel-api.example/rest/ecforce/enableAccount");
    }

    @Test
    public void registerRefusesBadOrTakenEmailsAndUnpickedCities() throws Exception {
        Activity activity = loginScreen();
        tap(activity, R.id.registerBTN);
        checkEmailScreen(activity);
        // The button stays off until an e-mail is typed.
        assertFalse(top(activity).findViewById(R.id.checkEmailBTN).isEnabled());
        enter(activity, R.id.emailETX, "ana@");
        tap(activity, R.id.checkEmailBTN);
        assertEquals(app.getString(R.string.email_format_wrong), error(activity, R.id.emailLayout));
        String email = newEmail();
        // Registered first, so the check has to report the address as taken.
        newMember(email, "secret7");
        enter(activity, R.id.emailETX, email);
        tap(activity, R.id.checkEmailBTN);
        expectSnack(activity, R.string.already_registered);
        email = newEmail();
        enter(activity, R.id.emailETX, email);
        networkOn(false);
        tap(activity, R.id.checkEmailBTN);
        expectSnack(activity, R.string.no_internet_connection);
        networkOn(true);
        // The same new e-mail, now online, passes on to the form.
        tap(activity, R.id.checkEmailBTN);
        waitForScreen(activity, RegisterFragment.class);

        // A short password and a typed, never picked city. The city is checked first, so only its
        // error shows.
        fillRegister(activity, "short", "Campinas");
        tap(activity, R.id.registerBTN);
        assertEquals(app.getString(R.string.locale_wrong), error(activity, R.id.cityTextInputLayout));
        pickCity(activity);
        // Typing after the pick voids it, even when the text names a real city.
        enter(activity, R.id.cityETX, "Santos");
        tap(activity, R.id.registerBTN);
        assertEquals("a city edited after the pick", app.getString(R.string.locale_wrong), error(activity, R.id.cityTextInputLayout));
        AutoCompleteTextView city = top(activity).findViewById(R.id.cityETX);
        waitUntil("Santos suggested", () -> city.getAdapter().getCount() == 1 && city.getAdapter().getItem(0).toString().startsWith("Santos"));
        pickCity(activity);
        tap(activity, R.id.registerBTN);
        // Only once the city is picked does the short password get its error.
        assertEquals(app.getString(R.string.password_size_wrong), error(activity, R.id.passwordTextInputLayout));
        enter(activity, R.id.passwordETX, "secret7");
        // Taken after the e-mail check passed, so the register request itself is refused.
        newMember(email, "other12");
        tap(activity, R.id.registerBTN);
        expectSnack(activity, R.string.bad_request);
    }

    @Test
    public void loginStoresTheUserAndOpensTheDrawer() throws Exception {
        // A non-ASCII password, so the login must encode and hash it the same way the back end
        // does.
        User member = newMember("sécret9");
        Activity activity = logIn(member, SelectPhotoFragment.class);
        tap(activity, R.id.skipBTN);
        DrawerActivity drawer = follow(activity, DrawerActivity.class);
        assertEquals("Test Member", text(drawer, R.id.myNameTXV));
        assertEquals(member.getId(), new UserDAO(app).findUser().getId());
        AppPreference preference = new AppPreference(app);
        // The stored refresh token must still be accepted by the auth service.
        assertTrue("the back end granted the stored tokens", call("POST", "https://api.example/auth/v1/oauth", "application/json",
                "{\"grantType\":\"refresh_token\",\"username\":\"" + member.getEmail() + "\",\"refresh_token\":\""
                        + preference.getOauthRefreshToken() + "\"}").startsWith("200"));
        assertOnlyOverTls("members-api.example/v2/user/login");
    }

    @Test
    public void loginRefusesBadInputAndSendsTheActivationToUnconfirmedAccounts() throws Exception {
        User member = newMember("secret9");
        String unconfirmed = newEmail();
        // Registered but never confirmed.
        newMember(unconfirmed, "secret8");
        Activity activity = loginScreen();
        assertFalse(top(activity).findViewById(R.id.loginBTN).isEnabled());
        logIn(activity, "ana@", "secret9");
        assertEquals(app.getString(R.string.email_format_wrong), error(activity, R.id.emailLayout));
        logIn(activity, member.getEmail(), "wrong99");
        expectSnack(activity, R.string.authentication_problem);
        networkOn(false);
        logIn(activity, member.getEmail(), "secret9");
        expectSnack(activity, R.string.no_internet_connection);
        networkOn(true);

        logIn(activity, unconfirmed, "secret8");
        waitUntil("the activation notice", () -> app.getString(R.string.double_optin_text).equals(dialogMessage()));
        // An unconfirmed login gets the activation notice and stores no user.
        assertNull(new UserDAO(app).findUser());
        // The same personType the register test expects of an account activated by the opt-in
        // e-mail.
        assertEquals("2", login(unconfirmed, "secret8").get("personType").getAsString());
    }

    /** Job 3: Facebook's servers cannot be reached, so the SDK's login screen is asked for and then left. */
    @Test
    public void facebookButtonAsksTheSdkForTheProfileFields() throws Exception {
        Activity activity = welcome();
        tap(activity, R.id.registerBTN);
        waitUntil("DirectFragment", () -> direct(activity));
        assertTrue(FacebookSdk.isInitialized());
        tap(activity, R.id.facebookBTN);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        // The SDK keeps its login request in this bundle extra. Its permissions are read through
        // reflection.
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").get("request");
        Collection<String> permissions = ReflectionHelpers.callInstanceMethod(request, "getPermissions");
        assertTrue(permissions.contains("email") && permissions.contains("user_birthday"));

        // A cancelled login must close the progress dialog and leave DirectFragment shown.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the progress closes", ShadowDialog.getLatestDialog().isShowing());
        assertTrue(direct(activity));
    }

    @Test
    public void forgotPasswordSendsTheRecoveryAndReturnsToLogin() throws Exception {
        User member = newMember("secret9");
        Activity activity = loginScreen();
        enter(activity, R.id.emailETX, member.getEmail());
        tap(activity, R.id.forgotBTN);
        waitForScreen(activity, ForgotPasswordFragment.class);
        assertEquals(member.getEmail(), text(top(activity), R.id.emailETX));
        tap(activity, R.id.recoverBTN);
        expectSnack(activity, R.string.password_recovered);
        // Back during the delay: the platform's Activity.onBackPressed pops the screen (Robolectric's only finishes).
        activity.getFragmentManager().popBackStackImmediate();
        // Past the delay, the delayed step must leave the login screen that the back press showed
        // alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue("back on the login, left alone by the delayed step", shown(activity) instanceof LoginFragment);
        tap(activity, R.id.forgotBTN);
        waitForScreen(activity, ForgotPasswordFragment.class);
        tap(activity, R.id.recoverBTN);
        expectSnack(activity, R.string.password_recovered);
        // No back press this time. The delayed step itself returns to the login, with the e-mail
        // kept.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForScreen(activity, LoginFragment.class);
        assertEquals(member.getEmail(), text(top(activity), R.id.emailETX));
    }

    @Test
    public void forgotPasswordRefusesUnknownOrBadEmails() throws Exception {
        Activity activity = loginScreen();
        tap(activity, R.id.forgotBTN);
        waitForScreen(activity, ForgotPasswordFragment.class);
        assertFalse(top(activity).findViewById(R.id.recoverBTN).isEnabled());
        enter(activity, R.id.emailETX, "ana@");
        tap(activity, R.id.recoverBTN);
        assertEquals(app.getString(R.string.email_format_wrong), error(activity, R.id.emailLayout));
        enter(activity, R.id.emailETX, newEmail());
        tap(activity, R.id.recoverBTN);
        expectSnack(activity, R.string.email_not_found);
        networkOn(false);
        tap(activity, R.id.recoverBTN);
        // Offline here gives problem_request, not the no_internet_connection message of the other
        // screens.
        expectSnack(activity, R.string.problem_request);
    }

    @Test
    public void changePasswordFromTheDrawer() throws Exception {
        User member = newMember("secret9");
        Activity screen = changePasswordScreen(member);
        changePassword(screen, "secret9", "secret10", "secret10");
        expectSnack(screen, R.string.password_recovered);
        // The old password field is emptied after a change.
        assertEquals("", text(top(screen), R.id.passwordETX));
        // Both passwords are tried, proving the new one replaced the old rather than being added.
        assertTrue(login(member.getEmail(), "secret10").get("result").getAsBoolean());
        assertFalse(login(member.getEmail(), "secret9").get("result").getAsBoolean());
        assertOnlyOverTls("members-api.example/v2/user/change_password");
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndBadNewOnes() throws Exception {
        User member = newMember("secret9");
        Activity screen = changePasswordScreen(member);
        tap(screen, R.id.changePasswordBTN);
        // A tap on empty fields turns the button off. Typing in changePassword must turn it back
        // on, since tap fails on a disabled button.
        assertFalse("empty fields send nothing", top(screen).findViewById(R.id.changePasswordBTN).isEnabled());
        changePassword(screen, "secret9", "short", "other");
        assertEquals(app.getString(R.string.new_password_size_wrong), error(screen, R.id.newPasswordTextInputLayout));
        assertEquals(app.getString(R.string.new_password_not_match), error(screen, R.id.repeatNewPasswordTextInputLayout));
        changePassword(screen, "wrong99", "secret10", "secret10");
        expectSnack(screen, R.string.problem_change_password);
        networkOn(false);
        changePassword(screen, "secret9", "secret10", "secret10");
        expectSnack(screen, R.string.no_internet_connection);
        // None of the failed attempts changed the password.
        assertTrue(login(member.getEmail(), "secret9").get("result").getAsBoolean());
    }

    @Test
    public void verifyAccountFromTheDrawerListsTheCountryCodes() throws Exception {
        DrawerActivity drawer = loggedIn(newMember("secret9"));
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_verify_account, 0);
        Activity screen = follow(drawer, ReturnActivity.class);
        waitForScreen(screen, VerifyAccountFragment.class);
        Spinner codes = top(screen).findViewById(R.id.codeSPN);
        waitUntil("country codes", () -> codes.getSelectedView() != null);
        // The expected list comes from the same service the screen reads. Its size and first code
        // must match the spinner.
        JsonArray countries = json(call("GET", "http://api.opinion-panel.example/v2/local/countries_by_community/1/2", null, null))
                .getAsJsonArray("data");
        assertEquals(countries.size(), codes.getCount());
        // Each code is shown with a leading "+".
        assertEquals("+" + countries.get(0).getAsJsonObject().get("code").getAsString(), ((TextView) codes.getSelectedView()).getText().toString());
        assertOnlyOverTls("api.opinion-panel.example/v2/local/countries_by_community/");
    }

    @Test
    public void pickedPhotoIsUploadedAndShown() throws Exception {
        User member = newMember("secret9");
        Activity activity = logIn(member, SelectPhotoFragment.class);
        // A pick with no file behind it asks for another photo and sends nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(activity, R.id.sendPhotoBTN);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        expectSnack(activity, R.string.select_other_photo);
        // A 30 by 20 picture is under the 2048-pixel width, so it is shown at its own width.
        pickPhoto(activity, 30, 20);
        ImageView photo = top(activity).findViewById(R.id.profileIMG);
        assertEquals(30, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        DrawerActivity drawer = follow(activity, DrawerActivity.class);
        // The upload reached the back end, which now has an image for this member.
        assertTrue(call("GET", "https://api-b.example/ecforce/v2/users/" + member.getId() + "/image", null, null).startsWith("200"));
        ImageView header = drawer.findViewById(R.id.myProfileIMG);
        waitUntil("the uploaded photo in the drawer", () -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 30);
    }

    @Test
    public void accountScreensWithoutNetworkShowTheError() throws Exception {
        User member = newMember("secret9");
        DrawerActivity drawer = loggedIn(member);
        networkOn(false);
        drawer.changeFragment(VerifyAccountFragment.newInstance(member));
        expectSnack(drawer, R.string.no_internet_connection);
        drawer.changeFragment(CategoryListFragment.newInstance(member));
        waitUntil("the category error", () -> app.getString(R.string.no_internet_connection).equals(text(top(drawer), R.id.noItemTXV)));
        drawer.changeFragment(SelectPhotoFragment.newInstance(member));
        waitForScreen(drawer, SelectPhotoFragment.class);
        pickPhoto(drawer, 4000, 20);
        // A photo wider than 2048 pixels is shown at half its size.
        assertEquals(2000, ((BitmapDrawable) ((ImageView) top(drawer).findViewById(R.id.profileIMG)).getDrawable()).getBitmap().getWidth());
        expectSnack(drawer, R.string.no_internet_connection);
        // Offline, nothing was uploaded, so the image is still missing.
        assertTrue(call("GET", "https://api-b.example/ecforce/v2/users/" + member.getId() + "/image", null, null).startsWith("404"));
    }

    @Test
    public void photoAndCategoriesOfAMemberUnknownToTheBackEndAreNotTakenAsDone() throws Exception {
        User member = newMember("secret9");
        DrawerActivity drawer = loggedIn(member);
        // An id the back end does not know, so the photo and category calls must fail.
        member.setId("0");
        drawer.changeFragment(SelectPhotoFragment.newInstance(member));
        waitForScreen(drawer, SelectPhotoFragment.class);
        pickPhoto(drawer, 30, 20);
        expectSnack(drawer, R.string.problem_request);
        drawer.changeFragment(CategoryListFragment.newInstance(member));
        waitForScreen(drawer, CategoryListFragment.class);
        RecyclerView list = top(drawer).findViewById(R.id.recycleListView);
        waitUntil("the categories", () -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.mainInfoCard).performClick();
        // Cleared so that only an activity started by the send would be seen.
        shadowOf(drawer).clearNextStartedActivities();
        tap(drawer, R.id.sendBTN);
        settle();
        assertNull("no drawer as if the categories were followed", shadowOf(drawer).getNextStartedActivity());
    }

    @Test
    public void followCategoriesOnALaterFirstLogin() throws Exception {
        User member = newMember("secret9");
        // The photo step is skipped, so the login goes straight to the categories.
        new AppPreference(app).setSkipPhotoChange(true);
        // Garbage is collected while the icons load: their loads wait on Picasso's dispatcher.
        Looper loads = ReflectionHelpers.<Handler>getField(ReflectionHelpers.getField(Picasso.with(app), "dispatcher"), "handler").getLooper();
        shadowOf(loads).pause();
        Activity activity = logIn(member, CategoryListFragment.class);
        RecyclerView list = top(activity).findViewById(R.id.recycleListView);
        waitUntil("the categories", () -> list.getChildCount() == 3);
        // A collection while the loads are paused. The icons must still show once the loads
        // resume.
        System.gc();
        shadowOf(loads).unPause();
        waitUntil("the category icons", () -> {
            // Each poll lets the main looper run for 200 ms, so finished loads reach their views.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return iconsShown(list);
        });
        assertEquals("Sports", text(list.getChildAt(0), R.id.titleTXV));
        list.getChildAt(0).findViewById(R.id.mainInfoCard).performClick();
        list.getChildAt(1).findViewById(R.id.mainInfoCard).performClick();
        networkOn(false);
        tap(activity, R.id.sendBTN);
        expectSnack(activity, R.string.no_internet_connection);
        // A failed send must stop the refresh spinner.
        assertFalse(((SwipeRefreshLayout) top(activity).findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        networkOn(true);
        tap(activity, R.id.sendBTN);
        follow(activity, DrawerActivity.class);
        // Two of the three categories were followed, so exactly one is left.
        JsonArray left = json(call("GET", "https://api.feeds.example/ecforce/iv2/categories?notFollowedBy=" + member.getId(), null, null))
                .getAsJsonArray("data");
        assertEquals(1, left.size());
        assertEquals("Travel", left.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToTheStart() throws Exception {
        User member = newMember("secret9");
        DrawerActivity drawer = loggedIn(member);
        AppPreference preference = new AppPreference(app);
        // The push token is registered first, so the logout has a registration to act on.
        call("POST", "http://push-service.example/v1/users", "application/x-www-form-urlencoded", "gcm=push-token&pid=" + member.getId());
        preference.setGcmToken("push-token");
        preference.setOAuthToken("oauth-token");
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        waitForScreen(follow(drawer, InitialActivity.class), WellcomeFragment.class);
        waitUntil("the server told of the audience recognition turned off", () -> "false".equals(activation(member)));
        assertTrue(drawer.isFinishing());
        assertNull(new UserDAO(app).findUser());
        // Tokens are cleared to empty strings, not null.
        assertEquals("", preference.getOAuthToken());
        assertEquals("", preference.getGcmToken());
        // Both notification flags go back to on.
        assertTrue(preference.getFlagNotification());
        assertTrue(preference.isNotifySuvey());
        // Logging out stops the audience recognition service.
        assertEquals(ACRecognition.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The welcome screen, as a later launch shows it when nobody is logged in. */
    private Activity welcome() throws Exception {
        // Marks the first load as done, so the launch opens the welcome screen.
        new AppPreference(app).setFirstTimeAppLoad(false);
        Activity activity = launch(null);
        waitForScreen(activity, WellcomeFragment.class);
        return activity;
    }

    private Activity loginScreen() throws Exception {
        Activity activity = welcome();
        tap(activity, R.id.loginBTN);
        waitForScreen(activity, LoginFragment.class);
        return activity;
    }

    /** Logs the member in from the login screen, up to the screen that follows it. */
    private Activity logIn(User member, Class<?> next) throws Exception {
        Activity activity = loginScreen();
        logIn(activity, member.getEmail(), member.getPassword());
        waitForScreen(activity, next);
        return activity;
    }

    private DrawerActivity loggedIn(User member) throws Exception {
        // The login is stored without the login screen, so the launch goes straight to the drawer.
        storeLogin(member);
        return follow(launch(null), DrawerActivity.class);
    }

    private Activity changePasswordScreen(User member) throws Exception {
        DrawerActivity drawer = loggedIn(member);
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_change_password, 0);
        Activity screen = follow(drawer, ReturnActivity.class);
        waitForScreen(screen, ChangePasswordFragment.class);
        return screen;
    }

    /** From the register choice (DirectFragment) on to the e-mail check. */
    private void checkEmailScreen(Activity activity) {
        // DirectFragment comes first and has its own registerBTN, which leads to the e-mail check.
        waitUntil("DirectFragment", () -> direct(activity));
        tap(activity, R.id.registerBTN);
        waitForScreen(activity, CheckEmailFragment.class);
    }

    private static boolean direct(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container) instanceof DirectFragment;
    }

    private static void fillRegister(Activity activity, String password, String city) {
        enter(activity, R.id.nameETX, "Rita");
        enter(activity, R.id.surnameETX, "Alves");
        enter(activity, R.id.passwordETX, password);
        enter(activity, R.id.birthdayETX, "12041990");
        enter(activity, R.id.cityETX, city);
        tap(activity, R.id.femaleBTN);
    }

    /** Picks the first of the place suggestions that the typed city brought. */
    private void pickCity(Activity activity) {
        AutoCompleteTextView city = top(activity).findViewById(R.id.cityETX);
        waitUntil("city suggestions", () -> city.getAdapter() != null && city.getAdapter().getCount() > 0);
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The drop-down list is reached through AutoCompleteTextView's private mPopup field.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(city, "mPopup")).getListView();
        // Clicked with the row view, as a tap would be, so the pick is recorded.
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a JPEG of that size in the gallery, as the system hands it back. */
    private void pickPhoto(Activity activity, int width, int height) throws Exception {
        File jpeg = new File(app.getCacheDir(), "picked.jpg");
        // A real JPEG file of that size, so the app can decode it.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(activity, R.id.sendPhotoBTN);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery is opened through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
    }

    private static void logIn(Activity activity, String email, String password) {
        enter(activity, R.id.emailETX, email);
        enter(activity, R.id.passwordETX, password);
        tap(activity, R.id.loginBTN);
    }

    private static void changePassword(Activity activity, String password, String newPassword, String repeat) {
        enter(activity, R.id.passwordETX, password);
        enter(activity, R.id.newPasswordETX, newPassword);
        enter(activity, R.id.repeatNewPasswordETX, repeat);
        tap(activity, R.id.changePasswordBTN);
    }

    private void networkOn(boolean on) {
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /** A new address, with a "+" that form bodies must encode. */
    private static String newEmail() {
        // The first eight characters of a UUID keep the addresses of different runs apart.
        return "a+" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Registers an account that is not yet confirmed. */
    private static void newMember(String email, String password) throws Exception {
        // The password is sent as typed, while login below sends its MD5. The e-mail is encoded so
        // its "+" is not read as a space.
        call("POST", "http://members-api.example/v2/user/insert", "application/x-www-form-urlencoded",
                "email=" + Uri.encode(email) + "&password=" + password + "&name=New&surname=Member&gender=true&birthDate=01/01/1990"
                        + "&languages=1&liveCountry=1&liveState=1&liveCity=1");
    }

    /** The account as the back end's login gives it for the e-mail and password. */
    private static JsonObject login(String email, String password) throws Exception {
        return json(call("POST", "http://members-api.example/v2/user/login", "application/x-www-form-urlencoded",
                "email=" + Uri.encode(email) + "&password=" + Util.md5(password)));
    }

    /** Whether every row of the list shows its icon. */
    private static boolean iconsShown(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((ImageView) list.getChildAt(i).findViewById(R.id.iconIMG)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** The view on top of the screen's container: the one the user sees and touches. */
    private static View top(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.container);
        // The last child is the one drawn on top.
        return container.getChildAt(container.getChildCount() - 1);
    }

    private static void tap(Activity activity, int id) {
        View view = top(activity).findViewById(id);
        // A disabled view fails the test instead of ignoring the click.
        assertTrue(view.getResources().getResourceEntryName(id) + " is off", view.isEnabled());
        view.performClick();
        // Runs the work the click posted before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enter(Activity activity, int id, String text) {
        ((TextView) top(activity).findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int layout) {
        CharSequence error = ((TextInputLayout) top(activity).findViewById(layout)).getError();
        return error == null ? null : error.toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts. A dismissed or missing one gives null.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private void expectSnack(Activity activity, int message) {
        waitUntil(app.getString(message), () -> app.getString(message).equals(snack(activity.getWindow().getDecorView())));
    }

    /** The text of the last snackbar under the view. */
    private static String snack(View view) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        String last = null;
        // Walks the whole tree depth first and keeps the last snackbar text found, so the last in
        // view order wins when several remain.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = snack(((ViewGroup) view).getChildAt(i));
            last = text == null ? last : text;
        }
        return last;
    }
}
