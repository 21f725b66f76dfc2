package com.weltanix.opinionsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.CommunityDetailFragment;
import com.weltanix.opinionsapp.fragment.CommunityFragment;
import com.weltanix.opinionsapp.fragment.ConnectionFragment;
import com.weltanix.opinionsapp.fragment.MyConnectionFragment;
import com.weltanix.opinionsapp.model.User;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 16 and 17: communities, and the connections between members. */
public class CommunityJobsTest extends SocialTestCase {

    /** The community of that id as the back end lists it for the member. */
    private static JsonObject community(User member, int id) throws Exception {
        // "followebByContextUser" is spelled as the back end's reply has it.
        for (JsonElement community : json(call("GET", "https://api.research-lab.example/ecforce/iv2/communities?cmy=2&contextUser=" + member.getId(),
                null, null)).getAsJsonArray("data")) {
            if (community.getAsJsonObject().get("id").getAsInt() == id) {
                return community.getAsJsonObject();
            }
        }
        return null;
    }

    /** The members the member follows, as the back end lists them. */
    private static JsonArray connections(User member) throws Exception {
        // limit=100 fits every following these tests make in one page.
        return json(call("GET", "https://api-one.example/ecforce/iv2/relationships/users?type=followings&limit=100&offset=0&cmy=2&pid="
                + member.getId(), null, null)).getAsJsonArray("data");
    }

    @Test
    public void communitiesAreJoinedLeftAndOpened() throws Exception {
        User member = newMember("secret9");
        DrawerActivity drawer = home(member);
        waitForText(drawer, "Community").performClick();

        // One button both joins and leaves; its label flips only after the back end answers.
        click(row(drawer, "Sports Club"), R.id.connectBTN);
        waitUntil("the joining", () -> "Disconnect".equals(text(row(drawer, "Sports Club"), R.id.connectBTN)));
        // The test takes 22 as Sports Club's id and checks the back end, not only the label.
        assertTrue(community(member, 22).get("followebByContextUser").getAsBoolean());
        click(row(drawer, "Sports Club"), R.id.connectBTN);
        waitUntil("the leaving", () -> "Connect".equals(text(row(drawer, "Sports Club"), R.id.connectBTN)));
        assertFalse(community(member, 22).get("followebByContextUser").getAsBoolean());

        click(row(drawer, "Weltanix News"), R.id.nameTXV);
        ReturnActivity detail = open(drawer, CommunityDetailFragment.class);
        row(detail, "A new season of surveys starts on Monday.");
        assertEquals("Weltanix News", detail.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void communitiesFromTheMenuJoinOfflineFailsAndPlainOnesOpenAtOnce() throws Exception {
        User member = newMember("secret9");
        DrawerActivity drawer = home(member);
        shadowOf(drawer).clickMenuItem(R.id.action_community);
        ReturnActivity screen = open(drawer, CommunityFragment.class);

        offline(true);
        click(row(screen, "Travel Talk"), R.id.connectBTN);
        // The notice shows, yet the label must stay "Connect" once back online.
        waitForText(screen, "No internet connection.");
        offline(false);
        assertEquals("Connect", text(row(screen, "Travel Talk"), R.id.connectBTN));
        click(row(screen, "Travel Talk"), R.id.connectBTN);
        waitUntil("the joining", () -> "Disconnect".equals(text(row(screen, "Travel Talk"), R.id.connectBTN)));
        assertTrue(community(member, 21).get("followebByContextUser").getAsBoolean());

        // The link's url and image path differ, so the share check below shows which one is sent.
        post(member, 21, "Link of " + member.getId(), "resources[0][type]", "LINK", "resources[0][url]", "https://travel.example/santos",
                "resources[0][path]", "https://travel.example/santos.png", "resources[0][title]", "Santos");
        click(row(screen, "Travel Talk"), R.id.nameTXV);
        ReturnActivity detail = open(screen, CommunityDetailFragment.class);
        assertEquals("Travel Talk", detail.getTitle());
        row(detail, "Which beach should I visit in Santos?");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab).getVisibility());
        click(row(detail, "Link of " + member.getId()), R.id.shareBTN);
        // The started activity is a chooser; the share intent itself sits in EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://travel.example/santos", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void connectionsAreRemovedAndFollowedSuggestionsBecomeConnections() throws Exception {
        User member = newMember("secret9");
        // Seeds one following so My connections opens with Bruno Lima.
        call("POST", "https://api.example/ecforce/iv2/relationships/users", "application/json",
                "{\"cmy\":\"2\",\"pid\":\"" + member.getId() + "\",\"uid\":\"" + Util.md5("1002") + "\"}");
        DrawerActivity drawer = home(member);
        shadowOf(drawer).clickMenuItem(R.id.action_connection);
        // Recreated at once; the count below catches a tab page added twice by the rotation.
        ReturnActivity screen = (ReturnActivity) recreated(open(drawer, ConnectionFragment.class));
        waitForScreen(screen, ConnectionFragment.class);
        assertEquals("one page a tab after a rotation", 1, live(screen.getFragmentManager(), MyConnectionFragment.class));

        offline(true);
        click(row(screen, "Bruno Lima"), R.id.connectBTN);
        waitForText(screen, "No internet connection.");
        // A failed send must not leave the spinner running.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        offline(false);
        click(row(screen, "Bruno Lima"), R.id.connectBTN);
        waitUntil("the removal", () -> find(screen.getWindow().getDecorView(), "Bruno Lima") == null);
        assertEquals(0, connections(member).size());

        waitForText(screen, "Suggestions").performClick();
        click(row(screen, "Ana Souza"), R.id.connectBTN);
        waitUntil("the following", () -> find(screen.getWindow().getDecorView(), "Ana Souza") == null);
        assertEquals(Util.md5("1001"), connections(member).get(0).getAsJsonObject().get("pid").getAsString());

        waitForText(screen, "My connections").performClick();
        pull(screen.findViewById(R.id.swipe_refresh_layout));
        row(screen, "Ana Souza");
    }

    @Test
    public void secondRowsSentInARowActOnTheRowsTapped() throws Exception {
        // Carla and Diego join community 21, which brings them among the suggestions. Each join
        // gives a membership path that is deleted at the end.
        User member = newMember("secret9"), carla = newMember("secret9", "Carla", "Dias"), diego = newMember("secret9", "Diego", "Ramos");
        String[] left = {join(carla, 21) + "?authorPid=" + carla.getId(), join(diego, 21) + "?authorPid=" + diego.getId()};
        follow(member, Util.md5("1001"));
        follow(member, Util.md5("1002"));
        DrawerActivity drawer = home(member);
        shadowOf(drawer).clickMenuItem(R.id.action_connection);
        ReturnActivity screen = open(drawer, ConnectionFragment.class);
        for (String name : new String[] {"Bruno Lima", "Ana Souza"}) {
            click(row(screen, name), R.id.connectBTN);
            waitUntil("the removal of " + name, () -> find(screen.getWindow().getDecorView(), name) == null);
        }
        assertEquals(0, connections(member).size());

        waitForText(screen, "Suggestions").performClick();
        RecyclerView suggested = (RecyclerView) row(screen, "Diego Ramos").getParent();
        refreshed(suggested);
        // Once the first two rows are followed, this row must move to the top.
        String third = text(suggested.getChildAt(2), R.id.nameTXV);
        for (String name : new String[] {"Diego Ramos", "Carla Dias"}) {
            assertEquals(name, text(suggested.getChildAt(0), R.id.nameTXV));
            // Always taps the top row. After each follow the rows shift, so a tap acting on a
            // stale position would follow the wrong member.
            click(suggested.getChildAt(0), R.id.connectBTN);
            waitUntil("the following of " + name, () -> find(screen.getWindow().getDecorView(), name) == null);
        }
        assertEquals(third, text(suggested.getChildAt(0), R.id.nameTXV));
        assertEquals(carla.getId(), connections(member).get(0).getAsJsonObject().get("pid").getAsString());
        assertEquals(diego.getId(), connections(member).get(1).getAsJsonObject().get("pid").getAsString());
        for (String membership : left) {
            call("DELETE", "https://social-api.example/ecforce/iv2/memberships/" + membership, null, null);
        }
    }

    @Test
    public void suggestionFollowedMeanwhileElsewhereIsRefused() throws Exception {
        User member = newMember("secret9");
        DrawerActivity drawer = home(member);
        shadowOf(drawer).clickMenuItem(R.id.action_connection);
        ReturnActivity screen = open(drawer, ConnectionFragment.class);
        waitForText(screen, "Suggestions").performClick();
        // The row is taken before the follow elsewhere, so the tap hits a row the back end will
        // refuse.
        View ana = row(screen, "Ana Souza");
        // Followed meanwhile from another device: the back end refuses the second follow.
        follow(member, Util.md5("1001"));
        click(ana, R.id.connectBTN);
        waitForText(screen, app.getString(R.string.problem_request));
        // A refused follow keeps the row.
        row(screen, "Ana Souza");
    }

    @Test
    public void connectionListsTakeTheNextPageWhileARowIsSentAndRefreshFromTheFirst() throws Exception {
        User member = newMember("secret9");
        List<String> left = new ArrayList<>();
        // Each turn adds one following and one member in community 21, so both lists hold 24 or
        // more rows.
        for (int i = 0; i < 24; i++) {
            follow(member, newMember("secret9"));
            User joiner = newMember("secret9");
            left.add(join(joiner, 21) + "?authorPid=" + joiner.getId());
        }
        DrawerActivity drawer = home(member);
        shadowOf(drawer).clickMenuItem(R.id.action_connection);
        ReturnActivity screen = open(drawer, ConnectionFragment.class);

        RecyclerView mine = (RecyclerView) row(screen, "Disconnect").getParent();
        waitUntil("my connections", () -> mine.getAdapter().getItemCount() == 24);
        sendLastRowWhileTheNextPageLoads(screen, mine);
        follow(member, newMember("secret9"));
        // 23 rows remain after the send, plus one new follow, gives 24. This shows the refresh
        // restarts from the first page without doubling rows.
        assertEquals(24, refreshed(mine));

        waitForText(screen, "Suggestions").performClick();
        RecyclerView suggested = otherList(screen.getWindow().getDecorView(), mine);
        waitUntil("the suggestions", () -> suggested.getAdapter() != null);
        int suggestions = suggested.getAdapter().getItemCount();
        sendLastRowWhileTheNextPageLoads(screen, suggested);
        follow(member, Util.md5("1002"));
        // One row is sent and Bruno Lima is followed elsewhere, so two fewer; for example, 30
        // becomes 28.
        assertEquals(suggestions - 2, refreshed(suggested));
        // The members who joined leave again, so the other tests find the seed's members among the first suggestions.
        for (String membership : left) {
            call("DELETE", "https://social-api.example/ecforce/iv2/memberships/" + membership, null, null);
        }
    }

    /**
     * Scrolls the list to its end, which asks for the next page, and taps the last row's button
     * before that page has come; once both have answered, no loading notice stays.
     */
    private void sendLastRowWhileTheNextPageLoads(ReturnActivity screen, RecyclerView list) {
        int rows = list.getAdapter().getItemCount();
        // A scroll far past any height reaches the end, which asks for the next page.
        list.scrollBy(0, 100000);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.connectBTN).performClick();
        // A sent row leaves the list, so the count drops by one.
        waitUntil("the row sent", () -> list.getAdapter().getItemCount() == rows - 1);
        // Advances the looper clock so delayed posts, such as the notice being hidden, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(find(screen.getWindow().getDecorView(), app.getString(R.string.com_facebook_loading)));
    }

    /** Pulls the list for a refresh and gives how many rows it then shows. */
    private int refreshed(RecyclerView list) {
        // The list's parent must be the SwipeRefreshLayout, or the cast fails.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        pull(layout);
        waitUntil("the list refreshed", () -> !layout.isRefreshing());
        return list.getAdapter().getItemCount();
    }

    /** The list under the view other than the given one. */
    private static RecyclerView otherList(View view, RecyclerView list) {
        List<RecyclerView> lists = new ArrayList<>();
        lists(view, lists);
        lists.remove(list);
        // Assumes the view holds exactly one other list; none throws IndexOutOfBoundsException.
        return lists.get(0);
    }

    private static void lists(View view, List<RecyclerView> lists) {
        if (view instanceof RecyclerView) {
            lists.add((RecyclerView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lists(((ViewGroup) view).getChildAt(i), lists);
        }
    }

    /** The member follows the other through the back end's API. */
    private static void follow(User member, User other) throws Exception {
        follow(member, other.getId());
    }

    /**
     * A second follow of the same member is refused by the back end, as
     * suggestionFollowedMeanwhileElsewhereIsRefused relies on.
     */
    private static void follow(User member, String uid) throws Exception {
        call("POST", "https://api.example/ecforce/iv2/relationships/users", "application/json",
                "{\"cmy\":\"2\",\"pid\":\"" + member.getId() + "\",\"uid\":\"" + uid + "\"}");
    }

    @Test
    public void connectionsTellWhenOffline() throws Exception {
        DrawerActivity drawer = home(newMember("secret9"));
        offline(true);
        shadowOf(drawer).clickMenuItem(R.id.action_connection);
        ReturnActivity screen = open(drawer, ConnectionFragment.class);
        waitForText(screen, "No internet connection.");
        SwipeRefreshLayout mine = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout);
        // The spinner must stop after the offline failure instead of spinning on.
        waitUntil("the spinner to stop", () -> !mine.isRefreshing());
        offline(false);
        assertNull(find(screen.getWindow().getDecorView(), "Bruno Lima"));
    }
}
