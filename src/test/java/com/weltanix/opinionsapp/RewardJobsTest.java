package com.weltanix.opinionsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weltanix.R;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.dao.BottonDAO;
import com.weltanix.opinionsapp.dao.NotificationDAO;
import com.weltanix.opinionsapp.fragment.BottonListFragment;
import com.weltanix.opinionsapp.fragment.RankingListFragment;
import com.weltanix.opinionsapp.fragment.RankingOldListFragment;
import com.weltanix.opinionsapp.fragment.StoreBuyProductFragment;
import com.weltanix.opinionsapp.fragment.StoreDetailProductFragment;
import com.weltanix.opinionsapp.fragment.StoreFragment;
import com.weltanix.opinionsapp.fragment.StoreNewFragment;
import com.weltanix.opinionsapp.model.Botton;
import com.weltanix.opinionsapp.model.Product;
import com.weltanix.opinionsapp.model.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 22-25: balances and counts, the store, badges and rankings. */
public class RewardJobsTest extends AppTestCase {

    private static final String FORM = "application/x-www-form-urlencoded";
    private final AppPreference pref = new AppPreference(app);
    private ActivityController<DrawerActivity> drawer;

    @After
    public void closeDrawer() {
        if (drawer != null) drawer.pause().stop().destroy();
    }

    /** A seeded member (stubs/backend/seed.json) as the login gives it. */
    private static User login(String email, String password) throws Exception {
        String login = call("POST", "http://members-api.example/v2/user/login", FORM, "email=" + email + "&password=" + Util.md5(password));
        return new Gson().fromJson(login.substring(4), User.class);
    }

    /** Launches the app for the first time with the member logged in, as LoginFragment leaves it. */
    private DrawerActivity drawer(User user) throws Exception {
        storeLogin(user);
        pref.setFirstTimeAppLoad(true);
        pref.setLoadPaypalProduct(true);
        pref.setLoadCelularProduct(true);
        Activity initial = launch(null);
        Intent[] next = new Intent[1];
        waitUntil("the drawer", () -> (next[0] = shadowOf(initial).getNextStartedActivity()) != null);
        drawer = Robolectric.buildActivity(DrawerActivity.class, next[0]).setup();
        return drawer.get();
    }

    /** A ReturnActivity screen, with the load flags that the first launch sets. */
    private ReturnActivity screen(User user, Class<?> fragment) {
        pref.setLoadListBotton(true);
        pref.setLoadListRanking(true);
        return start(ReturnActivity.class, new Intent(app, ReturnActivity.class).putExtra("user", user).putExtra("fragment", fragment.toString()));
    }

    private void select(DrawerActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String header(DrawerActivity activity, int id) {
        return ((TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** The shown view with this text, or null. */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private View waitForText(Activity activity, String text) {
        View[] found = new View[1];
        waitUntil("\"" + text + "\" on screen", () -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** A finger's tap on the list row that holds the view. */
    private View tap(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ((View) view.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) view.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the app has made the call ("scheme METHOD host/path") to the back end. */
    private static boolean called(String made) {
        try {
            return calls().contains(made);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }


    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static long points(String pid) throws Exception {
        return json(call("GET", "http://api.opinions.example/v2/incentive/ecpoints/saldo/" + pid, null, null)).get("points").getAsLong();
    }

    @Test
    public void drawerShowsTheBalancesAndKeepsThemAndTheOpenSurveyCounts() throws Exception {
        User ana = login("ana@example.com", "secret1");
        DrawerActivity activity = drawer(ana);

        JsonObject diamonds = json(call("GET", "http://api.opinions.example/v2/incentive/diamond/balance/" + ana.getId(), null, null));
        String balance = diamonds.getAsJsonArray("data").get(0).getAsJsonObject().get("balance").getAsString();
        String points = String.valueOf(points(ana.getId()));
        waitUntil("the balances in the header", () -> header(activity, R.id.myBalancePointTXV).equals(points)
                && header(activity, R.id.myBalanceSocialPointTXV).equals(balance));
        long surveys = json(call("GET", "https://api.research-lab.example/eckrm/v1/surveys?pid=" + ana.getId()
                + "&cmy=2&projectType=ECINSTANT,SURVEY,CHALLENGE,SAMPLE_EXCHANGE&metaOnly=true", null, null))
                .getAsJsonObject("metadata").get("total").getAsLong();
        long quickSurveys = json(call("GET", "http://api.opinion-panel.example/v2/dialog/quicksurvey/user/" + ana.getIdUserNet() + "/count/1", null, null))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("total").getAsLong();
        waitUntil("the counts kept", () -> pref.getCountPointProject() == surveys && pref.getCountSocialPointProject() == quickSurveys);
        assertEquals(Long.valueOf(points), pref.getBalancePoint());
        assertEquals(Long.valueOf(balance), pref.getBalanceSocialPoint());
        assertFalse(pref.isLoadBalancePoint() || pref.isLoadCountPointProject());
        assertOnlyOverTls("api.opinions.example/v2/incentive/ecpoints/saldo/");
        assertOnlyOverTls("api.opinions.example/v2/incentive/diamond/balance/");
        assertOnlyOverTls("api.opinion-panel.example/v2/dialog/quicksurvey/user/");
    }

    @Test
    public void balancesKeepTheStoredValuesOfflineForAnUnknownMemberOrWithoutDiamonds() throws Exception {
        User member = newMember("secret9");
        pref.setBalanceSocialPoint(20L);
        pref.setLoadBalanceSocialPoint(true);
        DrawerActivity withoutDiamonds = start(DrawerActivity.class, new Intent(app, DrawerActivity.class).putExtra("user", member));
        settle();
        assertEquals("20", header(withoutDiamonds, R.id.myBalanceSocialPointTXV));
        member.setId("0");
        pref.setBalancePoint(70L);
        pref.setBalanceSocialPoint(20L);
        pref.setLoadBalancePoint(true);
        pref.setLoadBalanceSocialPoint(true);
        for (boolean online : new boolean[] {true, false}) {
            if (!online) offline();
            DrawerActivity activity = start(DrawerActivity.class, new Intent(app, DrawerActivity.class).putExtra("user", member));
            settle();
            assertEquals("70", header(activity, R.id.myBalancePointTXV));
            assertEquals("20", header(activity, R.id.myBalanceSocialPointTXV));
        }
        assertTrue(pref.isLoadBalancePoint() && pref.isLoadBalanceSocialPoint());
    }

    @Test
    public void storeBuysAProductWithPointsAndLowersTheBalance() throws Exception {
        User ana = login("ana@example.com", "secret1");
        long before = points(ana.getId());
        DrawerActivity activity = drawer(ana);
        waitUntil("the balance loaded", () -> pref.getBalancePoint() == before);

        select(activity, R.id.virtualStore);
        ReturnActivity store = (ReturnActivity) recreated(follow(activity, ReturnActivity.class));
        waitForScreen(store, StoreNewFragment.class);
        assertEquals("one page a tab after a rotation", 2, live(store.getFragmentManager(), StoreFragment.class));
        assertNotNull(waitForText(store, "recargas de celular"));
        tap(waitForText(store, "PayPal US$ 5"));
        ReturnActivity detail = follow(store, ReturnActivity.class);
        waitForScreen(detail, StoreDetailProductFragment.class);
        click(detail, R.id.exchangeBTN);
        waitForScreen(detail, StoreBuyProductFragment.class);
        type(detail, R.id.emailETX, "ana@example.com");
        click(detail, R.id.confirmBTN);
        assertTrue(message(dialog()).contains("ana@example.com"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the exchange code", () -> message(dialog()).startsWith(app.getString(R.string.exchange_sucess_text)));

        assertEquals(before - 500, points(ana.getId()));
        assertEquals(before - 500, (long) pref.getBalancePoint());
        drawer.pause().resume();
        waitUntil("the new balance in the header", () -> header(activity, R.id.myBalancePointTXV).equals(String.valueOf(before - 500)));
        assertOnlyOverTls("api.panel-platform.example/v2/shop/retrieve_product_by_category_name");
        assertOnlyOverTls("members-api.example/v2/shop/trade/buy");
    }

    @Test
    public void storeRefusesOptedOutMembersAndProductsAboveTheBalance() throws Exception {
        DrawerActivity bruno = drawer(login("bruno@example.com", "secret2"));
        select(bruno, R.id.virtualStore);
        waitUntil("the opt-out notice", () -> dialog() != null && dialog().isShowing());
        assertEquals(app.getString(R.string.optout_text) + " 02/06/2025", message(dialog()));
        assertNull(shadowOf(bruno).getNextStartedActivity());

        User member = newMember("secret9");
        pref.setBalancePoint(0L);
        ReturnActivity detail = start(ReturnActivity.class, new Intent(app, ReturnActivity.class).putExtra("user", member)
                .putExtra("fragment", StoreDetailProductFragment.class.toString()).putExtra("product", product("PayPal US$ 5")));
        click(detail, R.id.exchangeBTN);
        assertNotNull(waitForText(detail, app.getString(R.string.you_dont_have_enough_ecpoints)));
        assertTrue(shown(detail) instanceof StoreDetailProductFragment);

        // A balance kept from before, above the one the back end holds: the back end refuses.
        pref.setBalancePoint(5000L);
        click(detail, R.id.exchangeBTN);
        type(detail, R.id.emailETX, "no-at-sign");
        click(detail, R.id.confirmBTN);
        assertEquals(app.getString(R.string.email_format_wrong), ((TextInputLayout) detail.findViewById(R.id.emailTextInputLayout)).getError().toString());
        type(detail, R.id.emailETX, "m@example.com");
        click(detail, R.id.confirmBTN);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(waitForText(detail, app.getString(R.string.problem_to_exchange)));
        assertEquals(0, points(member.getId()));

        offline();
        click(detail, R.id.confirmBTN);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(waitForText(detail, app.getString(R.string.no_internet_connection)));
    }

    /** A product as FindProduct lists it. */
    private static Product product(String description) throws Exception {
        for (Object product : json(call("POST", "http://api.panel-platform.example/v2/shop/retrieve_product_by_category_name", FORM,
                "usernet=1&category_name=online credits")).getAsJsonArray("data")) {
            if (product.toString().contains(description)) return new Gson().fromJson(product.toString(), Product.class);
        }
        return null;
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void badgesOfTheCommunityShowInTheMembersLanguage() throws Exception {
        User ana = login("ana@example.com", "secret1");
        pref.setLoadListBotton(true);
        DrawerActivity activity = drawer(ana);
        select(activity, R.id.nav_bottons);
        ReturnActivity screen = follow(activity, ReturnActivity.class);
        assertNotNull(waitForText(screen, "Primeiro diálogo"));
        assertNotNull(find(screen.getWindow().getDecorView(), "Falante"));
        assertNull(find(screen.getWindow().getDecorView(), "Formador de opinião"));
        waitUntil("the badge's image asked for", () -> called("http GET static.survey-panel.example/creative/opinionsapp/bottons/04_XXHDPI/first_dialog.png"));

        JsonArray badges = json(call("GET", "http://api.opinions.example/v2/incentive/botton/all/user/" + ana.getIdUserNet() + "/language/1", null, null)).getAsJsonArray("data");
        List<Botton> kept = new BottonDAO(app).findAll();
        assertEquals(2, kept.size());
        for (Botton botton : kept) {
            assertEquals(badges.get(botton.getId() - 1).getAsJsonObject().get("earned").getAsBoolean(), botton.isEarned());
        }
        assertOnlyOverTls("api.opinions.example/v2/incentive/botton/");
    }

    @Test
    public void badgesFailOfflineOrForAnUnknownMember() throws Exception {
        User member = newMember("secret9");
        member.setIdUserNet(0L);
        assertNotNull(waitForText(screen(member, BottonListFragment.class), app.getString(R.string.problem_list_botton)));
        offline();
        assertNotNull(waitForText(screen(member, BottonListFragment.class), app.getString(R.string.no_internet_connection)));
    }

    @Test
    public void diamondRankingListsTheMembersByTheirDiamonds() throws Exception {
        User ana = login("ana@example.com", "secret1");
        DrawerActivity activity = drawer(ana);
        select(activity, R.id.ranking);
        ReturnActivity screen = follow(activity, ReturnActivity.class);
        waitForScreen(screen, RankingOldListFragment.class);

        JsonArray ranking = json(call("GET", "http://api.panel-platform.example/v2/incentive/diamond/ranking/" + ana.getIdUserNet() + "/cmy/2", null, null)).getAsJsonArray("data");
        JsonObject first = ranking.get(0).getAsJsonObject(), second = ranking.get(1).getAsJsonObject();
        assertEquals("Ana", first.get("firstname").getAsString());
        assertNotNull(waitForText(screen, "Ana"));
        assertNotNull(find(screen.getWindow().getDecorView(), first.get("qtd").getAsString()));
        assertNotNull(find(screen.getWindow().getDecorView(), second.get("firstname").getAsString()));
        assertNotNull(find(screen.getWindow().getDecorView(), "2º"));
        assertOnlyOverTls("api.panel-platform.example/v2/incentive/diamond/ranking/");
        String photo = "http GET static.opinions.example/systems/api/user/edit/" + Util.md5(second.get("id_person").getAsString()) + ".jpg";
        waitUntil("the second place's photo asked for", () -> called(photo));
    }

    @Test
    public void rankingKeepsTheMembersPositionAndNoticesAChange() throws Exception {
        User ana = login("ana@example.com", "secret1");
        pref.setNotifyNewPositionRanking(true);
        pref.setMyPositionRanking(3L);
        screen(ana, RankingOldListFragment.class);
        waitUntil("the position kept", () -> pref.getMyPositionRanking() == 1L);
        assertEquals(app.getString(R.string.changed_your_position) + " 1", new NotificationDAO(app).findAll().get(0).getDescription());
    }

    @Test
    public void rankingByPeriodShowsTheMonthAndOpensARow() throws Exception {
        User ana = login("ana@example.com", "secret1");
        DrawerActivity activity = drawer(ana);
        select(activity, R.id.nav_ranking_period);
        ReturnActivity screen = follow(activity, ReturnActivity.class);
        waitForScreen(screen, RankingListFragment.class);
        JsonArray month = json(call("GET", "http://panel-api.example/rest/eckrm/ranking/user/" + ana.getId() + "/community/2/MONTHLY", null, null)).getAsJsonArray("data");
        View row = tap(waitForText(screen, month.get(0).getAsJsonObject().get("name").getAsString()));
        assertNotNull(find(row, month.get(0).getAsJsonObject().get("diamonds").getAsString()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.toolbar).getVisibility());
        assertNotNull(find(row, month.get(0).getAsJsonObject().get("likes").getAsString()));
        assertNotNull(find(screen.getWindow().getDecorView(), month.get(1).getAsJsonObject().get("name").getAsString()));
        assertOnlyOverTls("panel-api.example/rest/eckrm/ranking/user/");
    }

    @Test
    public void rankingsFailOfflineOrForAnUnknownMember() throws Exception {
        User member = newMember("secret9");
        member.setId("0");
        assertNotNull(waitForText(screen(member, RankingListFragment.class), app.getString(R.string.problem_request)));
        offline();
        assertNotNull(waitForText(screen(member, RankingOldListFragment.class), app.getString(R.string.no_internet_connection)));
    }
}
