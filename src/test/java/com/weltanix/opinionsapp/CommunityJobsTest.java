package com.weltanix.opinionsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.CommunityDetailFragment;
import com.weltanix.opinionsapp.fragment.CommunityFragment;
import com.weltanix.opinionsapp.fragment.ConnectionFragment;
import com.weltanix.opinionsapp.model.User;

import org.junit.Test;

/** Jobs 16 and 17: communities, and the connections between members. */
public class CommunityJobsTest extends SocialTestCase {

    /** The community of that id as the back end lists it for the member. */
    private static JsonObject community(User member, int id) throws Exception {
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
        return json(call("GET", "https://api-one.example/ecforce/iv2/relationships/users?type=followings&limit=100&offset=0&cmy=2&pid="
                + member.getId(), null, null)).getAsJsonArray("data");
    }

    @Test
    public void communitiesAreJoinedLeftAndOpened() throws Exception {
        User member = newMember("secret9");
        DrawerActivity drawer = home(member);
        waitForText(drawer, "Community").performClick();

        click(row(drawer, "Sports Club"), R.id.connectBTN);
        waitUntil("the joining", () -> "Disconnect".equals(text(row(drawer, "Sports Club"), R.id.connectBTN)));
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
        waitForText(screen, "No internet connection.");
        offline(false);
        assertEquals("Connect", text(row(screen, "Travel Talk"), R.id.connectBTN));
        click(row(screen, "Travel Talk"), R.id.connectBTN);
        waitUntil("the joining", () -> "Disconnect".equals(text(row(screen, "Travel Talk"), R.id.connectBTN)));
        assertTrue(community(member, 21).get("followebByContextUser").getAsBoolean());

        post(member, 21, "Link of " + member.getId(), "resources[0][type]", "LINK", "resources[0][url]", "https://travel.example/santos",
                "resources[0][path]", "https://travel.example/santos.png", "resources[0][title]", "Santos");
        click(row(screen, "Travel Talk"), R.id.nameTXV);
        ReturnActivity detail = open(screen, CommunityDetailFragment.class);
        assertEquals("Travel Talk", detail.getTitle());
        row(detail, "Which beach should I visit in Santos?");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fab).getVisibility());
        click(row(detail, "Link of " + member.getId()), R.id.shareBTN);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://travel.example/santos", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void connectionsAreRemovedAndFollowedSuggestionsBecomeConnections() throws Exception {
        User member = newMember("secret9");
        call("POST", "https://api.example/ecforce/iv2/relationships/users", "application/json",
                "{\"cmy\":\"2\",\"pid\":\"" + member.getId() + "\",\"uid\":\"" + Util.md5("1002") + "\"}");
        DrawerActivity drawer = home(member);
        shadowOf(drawer).clickMenuItem(R.id.action_connection);
        ReturnActivity screen = open(drawer, ConnectionFragment.class);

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
    public void suggestionFollowedMeanwhileElsewhereIsRefused() throws Exception {
        User member = newMember("secret9");
        DrawerActivity drawer = home(member);
        shadowOf(drawer).clickMenuItem(R.id.action_connection);
        ReturnActivity screen = open(drawer, ConnectionFragment.class);
        waitForText(screen, "Suggestions").performClick();
        View ana = row(screen, "Ana Souza");
        // Followed meanwhile from another device: the back end refuses the second follow.
        call("POST", "https://api.example/ecforce/iv2/relationships/users", "application/json",
                "{\"cmy\":\"2\",\"pid\":\"" + member.getId() + "\",\"uid\":\"" + Util.md5("1001") + "\"}");
        click(ana, R.id.connectBTN);
        waitForText(screen, app.getString(R.string.problem_request));
        row(screen, "Ana Souza");
    }

    @Test
    public void connectionsTellWhenOffline() throws Exception {
        DrawerActivity drawer = home(newMember("secret9"));
        offline(true);
        shadowOf(drawer).clickMenuItem(R.id.action_connection);
        ReturnActivity screen = open(drawer, ConnectionFragment.class);
        waitForText(screen, "No internet connection.");
        SwipeRefreshLayout mine = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout);
        waitUntil("the spinner to stop", () -> !mine.isRefreshing());
        offline(false);
        assertNull(find(screen.getWindow().getDecorView(), "Bruno Lima"));
    }
}
