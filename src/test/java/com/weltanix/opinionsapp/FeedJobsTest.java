package com.weltanix.opinionsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.CommentFeedFragment;
import com.weltanix.opinionsapp.fragment.CommunityDetailFragment;
import com.weltanix.opinionsapp.fragment.CreateFeedFragment;
import com.weltanix.opinionsapp.fragment.FeedFragment;
import com.weltanix.opinionsapp.fragment.FeedPersonalFragment;
import com.weltanix.opinionsapp.fragment.ProfileFragment;
import com.weltanix.opinionsapp.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


/** Jobs 10 to 15: home, feeds, posts, reactions, comments and a person's page. */
public class FeedJobsTest extends SocialTestCase {

    /** The feed of that id as the back end lists it on the member's home, or null. */
    private static JsonObject homeFeed(User member, String id) throws Exception {
        for (JsonElement feed : feeds("mainCmy=2&contextUser=" + member.getId()).getAsJsonArray("data")) {
            if (feed.getAsJsonObject().get("id").getAsString().equals(id)) {
                return feed.getAsJsonObject();
            }
        }
        return null;
    }

    /** The feed's comments as the back end lists them for the member, newest first. */
    private static JsonObject comments(String feed, User member) throws Exception {
        return json(call("GET", "https://api.research-lab.example/ecforce/iv2/feeds/" + feed + "/comments?limit=100&contextUser=" + member.getId(), null, null));
    }

    /** The drawable resource that the row's like icon shows. */
    private static int likeIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.likeTB)).getDrawable()).getCreatedFromResId();
    }

    /** A finger's tap on the list row. */
    private static void tap(View row) {
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls for the next page offline, where it fails, then again online, rating a post while that page comes. */
    private void nextPageFailsThenComesWhileAPostIsRated(Activity screen, RecyclerView list, String post) {
        offline(true);
        list.scrollBy(0, 100000);
        waitForText(screen, "No internet connection.");
        offline(false);
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        rateAtOnce(list, post);
        waitForToast("Post rated.");
    }

    private static User stranger() {
        return new Gson().fromJson("{\"id\":\"990000\",\"firstname\":\"Gone\",\"language\":1}", User.class);
    }

    /** Rates the shown row of the list with four stars at once, before a pending page can come in. */
    private static void rateAtOnce(RecyclerView list, String text) {
        View row = find(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.ratingBTN).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(4);
    }

    /** Gives the row four stars, then drags the rating bar back to no star, which sends nothing. */
    private void rateThenNoStar(Activity screen, String text) {
        click(row(screen, text), R.id.ratingBTN);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RatingBar bar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        bar.setRating(4);
        waitForToast("Post rated.");
        bar.setRating(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((SwipeRefreshLayout) dialog.findViewById(R.id.swipe_refresh_dialog)).isRefreshing());
    }

    @Test
    public void homeShowsSurveysChannelsAndFeeds() throws Exception {
        User member = newMember("secret9"), other = newMember("secret9");
        join(member, 31);
        String text = "Hello home of " + member.getId();
        post(other, 22, text);

        DrawerActivity drawer = home(member);
        assertEquals("Test Member", text(row(drawer, text), R.id.nameTXV));
        JsonObject survey = json(call("GET", "https://api-one.example/eckrm/v1/surveys?pid=" + member.getId() + "&cmy=2", null, null))
                .getAsJsonArray("data").get(0).getAsJsonObject();
        row(drawer, survey.getAsJsonObject("project").get("description").getAsString());

        click(row(drawer, text), R.id.ratingBTN);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(4);
        waitForToast("Post rated.");
        tap(row(drawer, "Weltanix News"));
        open(drawer, CommunityDetailFragment.class);
        settle();
        assertNull("the channel opened twice", shadowOf(drawer).getNextStartedActivity());
    }

    @Test
    public void homeTellsWhenOfflineAndGoesOnWithoutSurveys() throws Exception {
        String text = "For everyone " + newMember("secret9").getId();
        post(newMember("secret9"), 2, text);
        offline(true);
        DrawerActivity drawer = home(stranger());
        waitForText(drawer, "No internet connection.");

        offline(false);
        comeBack(drawer);
        row(drawer, text);
        assertNull(find(drawer.getWindow().getDecorView(), "Streaming at home"));
    }

    @Test
    public void feedScreenPagesTheFeedAndListsOwnPosts() throws Exception {
        User member = newMember("secret9"), other = newMember("secret9");
        for (int i = 1; i <= 61; i++) {
            post(i == 60 ? other : member, 2, "Post " + i + " of " + member.getId());
            if (i == 32) {
                post(other, 2, "Theirs for " + member.getId());
            }
        }
        DrawerActivity drawer = home(member);
        shadowOf(drawer).clickMenuItem(R.id.action_feed);
        ReturnActivity screen = open(drawer, FeedFragment.class);
        row(screen, "Post 61 of " + member.getId());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleListView);
        assertEquals(30, list.getAdapter().getItemCount());
        rateThenNoStar(screen, "Post 60 of " + member.getId());

        int total = feeds("mainCmy=2&contextUser=" + member.getId()).getAsJsonObject("metadata").get("total").getAsInt();
        nextPageFailsThenComesWhileAPostIsRated(screen, list, "Theirs for " + member.getId());
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == Math.min(total, 60));
        comeBack(screen);
        waitUntil("the first page again", () -> list.getAdapter().getItemCount() == 30 && find(list, "Post 61 of") != null);

        shadowOf(screen).clickMenuItem(0);
        waitUntil("the own posts", () -> list.getAdapter().getItemCount() == 30 && find(list, "Post 61 of") != null);
        assertEquals("Created", screen.getTitle());
    }

    @Test
    public void communityFeedRatesPagesOnAfterAFailureOrDuringARatingAndRefreshesToTheFirstPage() throws Exception {
        User member = newMember("secret9"), other = newMember("secret9");
        join(member, 22);
        String query = "cmy=22&contextUser=" + member.getId();
        // 31 posts in all, so that a second page follows the first 30.
        for (int i = feeds(query).getAsJsonObject("metadata").get("total").getAsInt(); i < 31; i++) {
            post(other, 22, "Game " + i + " of " + other.getId());
        }
        String newest = "Game 30 of " + other.getId(), last = feeds(query).getAsJsonArray("data").get(29).getAsJsonObject().get("text").getAsString();
        DrawerActivity drawer = home(member);
        waitForText(drawer, "Community").performClick();
        click(row(drawer, "Sports Club"), R.id.nameTXV);
        ReturnActivity screen = open(drawer, CommunityDetailFragment.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleListView);

        rateThenNoStar(screen, newest);
        nextPageFailsThenComesWhileAPostIsRated(screen, list, last);
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 31);

        // A next page left empty by an unfollowed post adds nothing, and a refresh shows the first page alone.
        refresh(screen);
        swipe(row(screen, newest));
        waitForToast("You no longer follow this post.");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout);
        list.scrollBy(0, 100000);
        waitUntil("the empty page", () -> !layout.isRefreshing());
        refresh(screen);
        assertEquals(30, list.getAdapter().getItemCount());

        offline(true);
        click(row(screen, "Game 29 of " + other.getId()), R.id.ratingBTN);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(5);
        waitForText(screen, "No internet connection.");
        offline(false);
    }

    @Test
    public void createdListGoesOnWhenADeletedPostLeavesNoNextPage() throws Exception {
        User member = newMember("secret9");
        for (int i = 1; i <= 31; i++) {
            post(member, 2, "Made " + i + " of " + member.getId());
        }
        DrawerActivity drawer = home(member);
        shadowOf(drawer).clickMenuItem(R.id.action_feed);
        ReturnActivity screen = open(drawer, FeedFragment.class);
        shadowOf(screen).clickMenuItem(0);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleListView);
        waitUntil("the own posts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30 && find(list, "Made 31 of") != null);
        swipe(row(screen, "Made 31 of " + member.getId()));
        waitForToast("Post deleted.");
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout);
        list.scrollBy(0, 100000);
        waitUntil("the empty page", () -> !layout.isRefreshing());
        assertEquals(29, list.getAdapter().getItemCount());
    }

    @Test
    public void postsWithTextAndPhotoShowInTheFeeds() throws Exception {
        User member = newMember("secret9");
        join(member, 21);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DrawerActivity drawer = home(member);
        click(drawer, R.id.fab);
        ReturnActivity create = open(drawer, CreateFeedFragment.class);
        // Accented text and link reach the back end as typed.
        type(create, R.id.textETX, "Just words, olá " + member.getId());
        type(create, R.id.linkETX, "https://example.com/notícias");
        click(create, R.id.sendBTN);
        waitUntil("the post sent", create::isFinishing);
        comeBack(drawer);
        View words = row(drawer, "Just words, olá " + member.getId());
        assertEquals(View.GONE, words.findViewById(R.id.photoIMG).getVisibility());
        assertEquals("https://example.com/notícias", text(words, R.id.linkPreviewTXV));

        waitForText(drawer, "Community").performClick();
        click(row(drawer, "Travel Talk"), R.id.nameTXV);
        ReturnActivity travel = open(drawer, CommunityDetailFragment.class);
        click(travel, R.id.fab);
        create = open(travel, CreateFeedFragment.class);
        type(create, R.id.textETX, "With a photo " + member.getId());
        click(create, R.id.photoIMG);
        chooseFirst();
        pickPhoto(create);
        click(create, R.id.sendBTN);
        waitUntil("the post sent", create::isFinishing);
        comeBack(travel);
        View first = row(travel, "With a photo " + member.getId());
        assertEquals(0, ((RecyclerView) first.getParent()).getChildAdapterPosition(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.photoIMG).getVisibility());

        assertEquals(1, feeds("cmy=2&postedBy=" + member.getId()).getAsJsonArray("data").size());
        JsonObject photo = feeds("cmy=21&postedBy=" + member.getId()).getAsJsonArray("data").get(0).getAsJsonObject();
        JsonObject image = photo.getAsJsonObject("resources").getAsJsonArray("data").get(0).getAsJsonObject();
        assertTrue(call("GET", image.get("url").getAsString() + image.get("path").getAsString(), null, null).startsWith("200"));
    }

    @Test
    public void postIsRefusedWhenEmptyOfflineOrByAStranger() throws Exception {
        ReturnActivity create = start(ReturnActivity.class, new Intent(app, ReturnActivity.class)
                .putExtra("fragment", CreateFeedFragment.class.toString()).putExtra("user", stranger()));
        type(create, R.id.textETX, "   ");
        click(create, R.id.sendBTN);
        assertNull(ShadowDialog.getLatestDialog());

        type(create, R.id.textETX, "Nobody knows me");
        offline(true);
        click(create, R.id.sendBTN);
        waitForText(create, "No internet connection.");
        offline(false);
        click(create, R.id.sendBTN);
        waitForText(create, "Request failed. Try again.");
        assertFalse(create.isFinishing());
        assertEquals(0, feeds("cmy=2&postedBy=990000").getAsJsonArray("data").size());
    }

    @Test
    public void ratingsChangeTheCountsOwnPostsGoFollowedOnesCanBeLeftAndPhotosShared() throws Exception {
        User member = newMember("secret9"), other = newMember("secret9"), third = newMember("secret9");
        String theirs = post(other, 2, "Rate me " + member.getId(), "images[0]", "a photo");
        post(member, 2, "Mine " + member.getId());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DrawerActivity drawer = home(member);

        click(row(drawer, "Rate me " + member.getId()), R.id.ratingBTN);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(4);
        waitForToast("Post rated.");
        assertEquals("Rated", text(row(drawer, "Rate me " + member.getId()), R.id.starTXV));
        assertEquals("LIKED", homeFeed(member, theirs).getAsJsonObject("contextUserAction").getAsJsonObject("rating").get("value").getAsString());
        call("POST", "https://social-api.example/ecforce/iv2/feeds/" + theirs + "/ratings", "application/json",
                "{\"value\":\"DISLIKED\",\"author\":{\"pid\":\"" + third.getId() + "\"}}");
        comeBack(drawer);
        waitUntil("the new counts", () -> text(row(drawer, "Rate me " + member.getId()), R.id.statusPostTXV).startsWith("3 stars"));

        click(row(drawer, "Rate me " + member.getId()), R.id.shareBTN);
        Intent share = shadowOf(drawer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        swipe(row(drawer, "Mine " + member.getId()));
        waitForToast("Post deleted.");
        swipe(row(drawer, "Rate me " + member.getId()));
        waitForToast("You no longer follow this post.");
        assertEquals(0, feeds("cmy=2&postedBy=" + member.getId()).getAsJsonArray("data").size());
        assertNull(homeFeed(member, theirs));
        assertEquals(1, feeds("cmy=2&postedBy=" + other.getId()).getAsJsonArray("data").size());
    }

    @Test
    public void ownPostsAreNotRatedOfflineRatingsFailAndSharingAsksForStorage() throws Exception {
        User member = newMember("secret9");
        String theirs = post(newMember("secret9"), 2, "Photo of " + member.getId(), "images[0]", "a photo");
        post(member, 2, "Own of " + member.getId());
        DrawerActivity drawer = home(member);

        click(row(drawer, "Own of " + member.getId()), R.id.ratingBTN);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You cannot rate your own post", ((TextView) dialog.findViewById(R.id.evaluateTXV)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.ratingBar).getVisibility());

        offline(true);
        click(row(drawer, "Photo of " + member.getId()), R.id.ratingBTN);
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar)).setRating(5);
        waitForText(drawer, "No internet connection.");
        offline(false);
        assertFalse(homeFeed(member, theirs).has("contextUserAction"));

        click(row(drawer, "Photo of " + member.getId()), R.id.shareBTN);
        Intent ask = shadowOf(drawer).getNextStartedActivityForResult().intent;
        String[] asked = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(drawer).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
        waitForText(drawer, "Camera permission is required.");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(drawer).getNextStartedActivity().getAction());
        assertNull(shadowOf(drawer).getNextStartedActivity());
    }

    @Test
    public void commentsAreListedAddedRatedAndDeleted() throws Exception {
        User member = newMember("secret9"), other = newMember("secret9");
        String feed = post(other, 2, "Talk to me " + member.getId());
        comment(other, feed, "First word of " + other.getId());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DrawerActivity drawer = home(member);
        click(row(drawer, "Talk to me " + member.getId()), R.id.detailBTN);
        ReturnActivity screen = open(drawer, CommentFeedFragment.class);
        row(screen, "First word of " + other.getId());
        refresh(screen);

        click(row(screen, "First word of"), R.id.likeTB);
        waitForToast("Comment rated.");
        assertEquals("1", text(row(screen, "First word of"), R.id.likeQTD));
        JsonObject rated = comments(feed, member).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(1, rated.getAsJsonObject("ratingMetrics").get("totalLiked").getAsInt());
        assertEquals("LIKED", rated.getAsJsonObject("contextUserAction").getAsJsonObject("rating").get("value").getAsString());
        click(row(screen, "First word of"), R.id.likeTB);
        waitForToast("Comment rated.");
        assertFalse(comments(feed, member).getAsJsonArray("data").get(0).getAsJsonObject().has("contextUserAction"));

        type(screen, R.id.commentETX, "With a photo");
        click((View) screen.findViewById(R.id.commentETX).getParent(), R.id.photoIMG);
        chooseFirst();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(download("msf:12")));
        waitForText(screen, "Choose another photo.");
        click((View) screen.findViewById(R.id.commentETX).getParent(), R.id.photoIMG);
        chooseFirst();
        pickPhoto(screen);
        click(screen, R.id.sendBTN);
        assertEquals(View.VISIBLE, row(screen, "With a photo").findViewById(R.id.photoIMG).getVisibility());
        type(screen, R.id.commentETX, "Only words");
        click(screen, R.id.sendBTN);
        assertEquals(View.GONE, row(screen, "Only words").findViewById(R.id.photoIMG).getVisibility());
        View first = row(screen, "First word of");
        assertEquals("0 0", text(first, R.id.likeQTD) + " " + text(first, R.id.dislikeQTD));

        swipe(row(screen, "Only words"));
        waitForToast("Comment deleted.");
        JsonObject left = comments(feed, member).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("With a photo", left.get("text").getAsString());
        assertEquals("IMAGE", left.getAsJsonObject("resources").getAsJsonArray("data").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(2, comments(feed, member).getAsJsonArray("data").size());
    }

    @Test
    public void commentsAreNotSentEmptyOrOfflineAndOwnOnesAreNotRated() throws Exception {
        User member = newMember("secret9");
        String feed = post(member, 2, "Quiet " + member.getId());
        comment(member, feed, "My own word");
        DrawerActivity drawer = home(member);
        click(row(drawer, "Quiet " + member.getId()), R.id.detailBTN);
        ReturnActivity screen = open(drawer, CommentFeedFragment.class);
        row(screen, "My own word");
        refresh(screen);

        click(row(screen, "My own word"), R.id.likeTB);
        waitForText(screen, "You cannot rate your own comment.");
        type(screen, R.id.commentETX, "  ");
        click(screen, R.id.sendBTN);
        offline(true);
        type(screen, R.id.commentETX, "Lost word");
        click(screen, R.id.sendBTN);
        waitForText(screen, "No internet connection.");
        swipe(row(screen, "My own word"));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout);
        waitUntil("the comment kept", () -> !layout.isRefreshing() && find(screen.getWindow().getDecorView(), "My own word") != null);
        offline(false);
        assertEquals(1, comments(feed, member).getAsJsonArray("data").size());
    }

    @Test
    public void scrolledCommentsShowOnlyTheirOwnRating() throws Exception {
        User member = newMember("secret9"), other = newMember("secret9");
        String feed = post(other, 2, "Long talk " + member.getId());
        for (int i = 1; i <= 24; i++) {
            comment(other, feed, "Unrated word " + i);
        }
        String liked = comment(other, feed, "Liked word");
        call("POST", "https://social-api.example/ecforce/iv2/comments/" + liked + "/ratings", "application/json",
                "{\"value\":\"LIKED\",\"author\":{\"pid\":\"" + member.getId() + "\"}}");
        DrawerActivity drawer = home(member);
        click(row(drawer, "Long talk " + member.getId()), R.id.detailBTN);
        ReturnActivity screen = open(drawer, CommentFeedFragment.class);
        View first = row(screen, "Liked word");
        assertEquals(R.drawable.thumbs_up_green, likeIcon(first));

        RecyclerView list = (RecyclerView) first.getParent();
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (find(list.getChildAt(i), "Unrated word") != null) {
                    assertEquals(R.drawable.thumbs_up, likeIcon(list.getChildAt(i)));
                }
            }
        }
    }

    @Test
    public void personsPageShowsTheirPostsAndProfileShowsTheMember() throws Exception {
        User member = newMember("secret9"), other = newMember("secret9");
        post(other, 2, "Older of " + other.getId());
        post(other, 2, "Newer of " + other.getId());
        DrawerActivity drawer = home(member);

        click(row(drawer, "Newer of " + other.getId()), R.id.nameTXV);
        ReturnActivity page = open(drawer, FeedPersonalFragment.class);
        row(page, "Older of " + other.getId());
        assertEquals("Profile", page.getTitle());
        assertEquals(feeds("cmy=2&postedBy=" + other.getId()).getAsJsonArray("data").size(),
                ((RecyclerView) page.findViewById(R.id.recycleListView)).getAdapter().getItemCount());

        shadowOf(drawer).clickMenuItem(R.id.action_profile);
        ReturnActivity profile = open(drawer, ProfileFragment.class);
        assertEquals("Test Member", text(profile, R.id.nameTXV));
        assertEquals(member.getEmail(), text(profile, R.id.emailTXV));
    }

    @Test
    public void personsPagesPageOnAfterAFailureOrDuringARatingAndRefreshToTheFirstPage() throws Exception {
        User member = newMember("secret9"), other = newMember("secret9");
        for (int i = 1; i <= 31; i++) {
            post(other, 2, "Page " + i + " of " + other.getId(), i == 31 ? new String[] {"images[0]", "a photo"} : new String[0]);
            post(member, 2, "Mine " + i + " of " + member.getId());
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DrawerActivity drawer = home(member);
        click(row(drawer, "Page 31 of " + other.getId()), R.id.nameTXV);
        ReturnActivity page = open(drawer, FeedPersonalFragment.class);
        click(row(page, "Page 31 of " + other.getId()), R.id.shareBTN);
        Intent ask = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycleListView);
        rateThenNoStar(page, "Page 30 of " + other.getId());
        nextPageFailsThenComesWhileAPostIsRated(page, list, "Page 2 of " + other.getId());
        waitUntil("the next page", () -> list.getAdapter().getItemCount() == 31);

        drawer.onNavigationItemSelected(((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().findItem(R.id.my_feed));
        ReturnActivity mine = open(drawer, FeedPersonalFragment.class);
        swipe(row(mine, "Mine 31 of " + member.getId()));
        waitForToast("Post deleted.");
        RecyclerView own = (RecyclerView) mine.findViewById(R.id.recycleListView);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) mine.findViewById(R.id.swipe_refresh_layout);
        own.scrollBy(0, 100000);
        waitUntil("the empty page", () -> !layout.isRefreshing());
        refresh(mine);
        assertEquals(30, own.getAdapter().getItemCount());
    }

    @Test
    public void ownPageTellsWhenThereAreNoPostsOrNoNetwork() throws Exception {
        DrawerActivity drawer = home(newMember("secret9"));
        MenuItem myPosts = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().findItem(R.id.my_feed);
        drawer.onNavigationItemSelected(myPosts);
        ReturnActivity page = open(drawer, FeedPersonalFragment.class);
        assertEquals("My posts", page.getTitle());
        waitForText(page, "No posts.");

        offline(true);
        drawer.onNavigationItemSelected(myPosts);
        waitForText(open(drawer, FeedPersonalFragment.class), "No internet connection.");
        offline(false);
    }
}
