package com.weltanix.opinionsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.dao.AdvancedProfileDAO;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.fragment.ActivityFragment;
import com.weltanix.opinionsapp.fragment.AdvancedProfileAnswerWebviewFragment;
import com.weltanix.opinionsapp.fragment.AdvancedProfileListFragment;
import com.weltanix.opinionsapp.fragment.ChallengeInfoFragment;
import com.weltanix.opinionsapp.fragment.FeedSocialPointListFragment;
import com.weltanix.opinionsapp.fragment.FeedbackSocialPointFragment;
import com.weltanix.opinionsapp.fragment.MainNewFragment;
import com.weltanix.opinionsapp.fragment.ProjectPointAnswerWebviewFragment;
import com.weltanix.opinionsapp.fragment.ProjectSocialPointAnswerFragment;
import com.weltanix.opinionsapp.fragment.ProjectSocialPointPollFragment;
import com.weltanix.opinionsapp.fragment.ProjectSocialPointQuizFragment;
import com.weltanix.opinionsapp.model.AdvancedProfile;
import com.weltanix.opinionsapp.model.User;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 18 to 21: surveys, challenges, quick surveys and the advanced profile. */
public class SurveyJobsTest extends AppTestCase {

    private NetworkInfo network;

    @Test
    public void activitiesListTheOpenSurveysAndOpenOneInTheWebView() throws Exception {
        User user = newMember("secret18");
        DrawerActivity drawer = drawer(user);
        RecyclerView list = activities(drawer);
        scrollTo(list, "Weekend plans");
        scrollTo(list, "Quiz");
        ReturnActivity survey = open(drawer, list, "Streaming at home", ProjectPointAnswerWebviewFragment.class);
        WebView web = survey.findViewById(R.id.webView);
        assertEquals("http://panel.example/survey/301?pid=" + user.getId(), shadowOf(web).getLastLoadedUrl());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.panel.example/survey/301/2"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/terms"));
        assertEquals("http://www.example.com/terms", shadowOf(survey).getNextStartedActivity().getDataString());
        // An image of the page that fails to load leaves the survey shown; the next page failing (offline) shows the problem.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, request("http://panel.example/logo.png", false), error());
        assertEquals(app.getString(R.string.loading_survey), text(survey, R.id.noItemTXV));
        client.onPageFinished(web, "http://panel.example/survey/301?pid=" + user.getId());
        assertTrue(web.isShown());
        client.onReceivedError(web, request("https://www.panel.example/survey/301/2", true), error());
        client.onPageFinished(web, "https://www.panel.example/survey/301/2");
        assertEquals(app.getString(R.string.survey_problem), text(survey, R.id.noItemTXV));
        assertFalse(web.isShown());

        // The panel page's form, as the WebView sends it when the member finishes the survey.
        call("POST", "http://panel.example/survey/301?pid=" + user.getId(), "application/x-www-form-urlencoded", "done=1");
        survey.onBackPressed();
        assertTrue(survey.isFinishing());
        ((ActivityFragment) fragment(drawer, ActivityFragment.class)).onRefresh();
        waitUntil("the finished survey gone", () -> {
            RecyclerView surveys = list.findViewById(R.id.recyclerViewPointProject);
            return surveys != null && surveys.getAdapter().getItemCount() == 2;
        });
        assertFalse(call("GET", surveysUrl(user), null, null).contains("Streaming at home"));
    }

    @Test
    public void surveysOffThePanelAndWithoutNetworkShowTheirProblem() throws Exception {
        User user = newMember("secret18");
        ReturnActivity survey = open(user, "Weekend plans", ProjectPointAnswerWebviewFragment.class);
        assertEquals(app.getString(R.string.survey_problem), text(survey, R.id.noItemTXV));
        assertNull(shadowOf((WebView) survey.findViewById(R.id.webView)).getLastLoadedUrl());

        network(false);
        DrawerActivity offline = drawer(user);
        activities(offline);
        TextView notice = fragment(offline, ActivityFragment.class).getView().findViewById(R.id.noItemTXV);
        waitUntil("the network problem", () -> app.getString(R.string.no_internet_connection).equals(notice.getText().toString()));
    }

    @Test
    public void challengeAnswersTheQuestionnaireWithAPhoto() throws Exception {
        User user = newMember("secret19");
        ReturnActivity challenge = open(user, "Breakfast challenge", ChallengeInfoFragment.class);
        assertEquals("Tell us about your breakfast and send us a photo of it.", text(challenge, R.id.instructionTX));
        click(challenge, R.id.nextBTN);

        question(challenge, "What did you eat this morning?");
        type(challenge, R.id.openQuestionETX, "Eggs, toast & 100% orange juice");
        click(challenge, R.id.nextBTN);
        question(challenge, "How often do you skip breakfast?");
        tap(scrollTo(challenge.findViewById(R.id.recyclerView), "Sometimes"));
        click(challenge, R.id.nextBTN);
        question(challenge, "Send us a photo of your breakfast");
        File photo = new File(app.getCacheDir(), "breakfast.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Sent offline, the photo's upload fails; the challenge goes on from that question.
        pickPhoto(challenge, Uri.fromFile(photo));
        network(false);
        click(challenge, R.id.nextBTN);
        waitForText(challenge, R.id.statusScreenTXV, R.string.problem_challenge);
        network(true);
        challenge.onBackPressed();
        waitForScreen(challenge, ActivityFragment.class);
        ReturnActivity again = open(challenge, challenge.findViewById(R.id.recyclerView), "Breakfast challenge", ChallengeInfoFragment.class);
        click(again, R.id.nextBTN);
        question(again, "Send us a photo of your breakfast");
        // A pick with no file behind it (no data row, or a download not named by a row number) tells so, and there is nothing to send.
        pickPhoto(again, Uri.parse("content://media/external/images/media/7"));
        pickPhoto(again, download("msf:12"));
        assertEquals(app.getString(R.string.catch_photo_problem), text(again, android.support.design.R.id.snackbar_text));
        assertFalse(again.findViewById(R.id.nextBTN).isShown());
        pickPhoto(again, Uri.fromFile(photo));
        click(again, R.id.nextBTN);

        WebView feedback = again.findViewById(R.id.feedbackWebView);
        waitUntil("the feedback page", () -> shadowOf(feedback).getLastLoadedUrl() != null);
        assertEquals("http://feedback-host.example/challenge/302/end", shadowOf(feedback).getLastLoadedUrl());
        // An image of the page that fails to load leaves the page shown.
        shadowOf(feedback).getWebViewClient().onReceivedError(feedback, request("http://feedback-host.example/logo.png", false), error());
        assertTrue(feedback.isShown());
        assertTrue(call("POST", "http://api.opinion-panel.example/attribute_test/questionnaire/ecglobalex/next", "application/x-www-form-urlencoded",
                "pid=" + user.getId() + "&id_project=" + Util.md5("302")).contains("url_exit"));
        assertFalse(call("GET", surveysUrl(user), null, null).contains("Breakfast challenge"));
        assertOnlyOverTls("feedback-host.example/challenge/");
        assertOnlyOverTls("api.opinion-panel.example/attribute_test/questionnaire/");
        assertOnlyOverTls("surveys.example/launch/questionaire/save_answer");
    }

    @Test
    public void challengeRefusesAnEmptyAnswerAndNeedsTheNetwork() throws Exception {
        User user = newMember("secret19");
        ReturnActivity challenge = open(user, "Breakfast challenge", ChallengeInfoFragment.class);
        click(challenge, R.id.nextBTN);
        question(challenge, "What did you eat this morning?");
        assertFalse(challenge.findViewById(R.id.nextBTN).isShown());
        type(challenge, R.id.openQuestionETX, "x");
        type(challenge, R.id.openQuestionETX, "");
        click(challenge, R.id.nextBTN);
        waitForText(challenge, R.id.statusScreenTXV, R.string.problem_challenge);

        challenge.onBackPressed();
        waitForScreen(challenge, ActivityFragment.class);
        RecyclerView list = challenge.findViewById(R.id.recyclerView);
        scrollTo(list, "Breakfast challenge");
        network(false);
        ReturnActivity offline = open(challenge, list, "Breakfast challenge", ChallengeInfoFragment.class);
        click(offline, R.id.nextBTN);
        waitForText(offline, R.id.statusScreenTXV, R.string.problem_challenge);
    }

    @Test
    public void quizFromTheActivitiesShowsTheRightAnswersThenTheFeedback() throws Exception {
        User user = newMember("secret20");
        ReturnActivity quiz = open(user, "Quiz", ProjectSocialPointAnswerFragment.class);
        waitUntil("the first question", () -> "1/2".equals(text(quiz, R.id.pageTXV)));
        assertEquals("How many players does a team have on the field?", text(quiz, R.id.questionTXV));
        tap(scrollTo(quiz.findViewById(R.id.recyclerMultipleAnswer), "11"));
        click(quiz, R.id.nextBTN);
        assertEquals("2/2", text(quiz, R.id.pageTXV));
        tap(scrollTo(quiz.findViewById(R.id.recyclerMultipleAnswer), "60 minutes"));
        click(quiz, R.id.nextBTN);

        waitForScreen(quiz, ProjectSocialPointQuizFragment.class);
        assertEquals(String.format(app.getString(R.string.scored), "50%"), text(quiz, R.id.acurancyTX));
        RecyclerView results = quiz.findViewById(R.id.recycleListView);
        TextView mine = beside(scrollTo(results, "90 minutes"));
        assertEquals("60 minutes", mine.getText().toString());
        assertTrue(mine.isShown());
        assertFalse(beside(scrollTo(results, "11")).isShown());
        click(quiz, R.id.nextBTN);
        waitForScreen(quiz, FeedbackSocialPointFragment.class);
        assertEquals(String.format(app.getString(R.string.congrats), "Test"), text(quiz, R.id.congratsTXV));
        quiz.onBackPressed();
        waitForScreen(quiz, ActivityFragment.class);

        assertTrue(call("GET", questionsUrl(502, user), null, null).contains("\"answered\":true"));
        assertFalse(call("GET", "https://api-two.example/v2/dialog/quicksurvey/user/" + user.getIdUserNet() + "/limit/50/page/0", null, null)
                .contains("\"url\":\"502\""));
        assertOnlyOverTls("api.panel-platform.example/v2/questionnaire/quicksurvey/");
        assertOnlyOverTls("api-a.example/v2/questionnaire/quicksurvey/answer");
        assertOnlyOverTls("api.opinions.example/v2/dialog/activity");
    }

    @Test
    public void pollFromTheQuickSurveyListShowsTheVotes() throws Exception {
        User user = newMember("secret20");
        String plain = pollWithoutImage(user, "Which colour do you like best? " + user.getId());
        ReturnActivity poll = fromDrawer(drawer(user), R.id.nav_project_social_point);
        waitForScreen(poll, FeedSocialPointListFragment.class);
        scrollTo(poll.findViewById(R.id.recycleListView), "Which colour do you like best? " + user.getId());
        call("DELETE", "https://community-api.example/ecforce/iv2/feeds/" + plain, null, null);
        tap(scrollTo(poll.findViewById(R.id.recycleListView), "Which season do you like best?"));
        waitForScreen(poll, ProjectSocialPointAnswerFragment.class);
        tap(scrollTo(poll.findViewById(R.id.recyclerMultipleAnswer), "Winter"));
        click(poll, R.id.nextBTN);

        waitForScreen(poll, ProjectSocialPointPollFragment.class);
        assertEquals("Which season do you like best?", text(poll, R.id.questionTX));
        assertTrue(beside(scrollTo(poll.findViewById(R.id.recycleListView), "Winter")).getText().toString().matches("\\d+% - \\d+ votes"));
        click(poll, R.id.nextBTN);
        waitForScreen(poll, FeedbackSocialPointFragment.class);
        poll.onBackPressed();
        waitForScreen(poll, ActivityFragment.class);
        assertTrue(call("GET", questionsUrl(501, user), null, null).contains("\"answered\":true"));
    }

    @Test
    public void quickSurveyListRefreshesAndResumesAtTheFirstPageAndPagesOnAfterAFailure() throws Exception {
        User user = newMember("secret20");
        List<String> polls = new ArrayList<>();
        try {
            for (int i = 1; i <= 50; i++) {
                // The type given last is the one the back end keeps.
                polls.add(SocialTestCase.post(user, 2, "Poll " + i, "type", "POLL", "images[0]", "a photo"));
            }
            ReturnActivity screen = fromDrawer(drawer(user), R.id.nav_project_social_point);
            waitForScreen(screen, FeedSocialPointListFragment.class);
            RecyclerView list = screen.findViewById(R.id.recycleListView);
            waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
            RecyclerView.Adapter<?> first = list.getAdapter();
            ((FeedSocialPointListFragment) shown(screen)).onRefresh();
            waitUntil("the refreshed list", () -> list.getAdapter() != first);
            assertEquals(50, list.getAdapter().getItemCount());
            RecyclerView.Adapter<?> refreshed = list.getAdapter();
            SocialTestCase.comeBack(screen);
            waitUntil("the list on return", () -> list.getAdapter() != refreshed);
            assertEquals(50, list.getAdapter().getItemCount());

            network(false);
            list.scrollBy(0, 100000);
            waitUntil("the failure", () -> SocialTestCase.find(list.getRootView(), app.getString(R.string.no_internet_connection)) != null);
            network(true);
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            waitUntil("the next page", () -> list.getAdapter().getItemCount() > 50);
        } finally {
            for (String poll : polls) {
                call("DELETE", "https://community-api.example/ecforce/iv2/feeds/" + poll, null, null);
            }
        }
    }

    @Test
    public void quickSurveyRefusesAnEmptyAnswerARepeatAndNoNetwork() throws Exception {
        User user = newMember("secret20");
        DrawerActivity drawer = drawer(user);
        RecyclerView list = activities(drawer);
        ReturnActivity open = open(drawer, list, app.getString(R.string.open), ProjectSocialPointAnswerFragment.class);
        waitUntil("the question", () -> "1/1".equals(text(open, R.id.pageTXV)));
        click(open, R.id.nextBTN);
        assertEquals(app.getString(R.string.insert_answer), text(open, android.support.design.R.id.snackbar_text));
        assertTrue(call("GET", questionsUrl(503, user), null, null).contains("\"answered\":false"));
        type(open, R.id.openETX, "More quizzes & polls");
        network(false);
        click(open, R.id.nextBTN);
        waitUntil("the answer back", () -> open.findViewById(R.id.openETX).isShown()
                && withText(open.getWindow().getDecorView(), app.getString(R.string.no_internet_connection)) != null);
        assertEquals("More quizzes & polls", text(open, R.id.openETX));
        network(true);
        click(open, R.id.nextBTN);
        waitForScreen(open, FeedbackSocialPointFragment.class);

        ReturnActivity again = open(drawer, list, app.getString(R.string.open), ProjectSocialPointAnswerFragment.class);
        waitForText(again, R.id.statusScreenTXV, R.string.activity_already_answered);

        network(false);
        ReturnActivity offline = open(drawer, list, app.getString(R.string.poll), ProjectSocialPointAnswerFragment.class);
        waitForText(offline, R.id.statusScreenTXV, R.string.no_internet_connection);
    }

    @Test
    public void quickSurveyLeftWhileItIsSentKeepsTheAnswer() throws Exception {
        User user = newMember("secret20");
        DrawerActivity drawer = drawer(user);
        ReturnActivity open = open(drawer, activities(drawer), app.getString(R.string.open), ProjectSocialPointAnswerFragment.class);
        waitUntil("the question", () -> "1/1".equals(text(open, R.id.pageTXV)));
        type(open, R.id.openETX, "Leaving now");
        Object answering = shown(open);
        // The member leaves before the reply comes.
        open.findViewById(R.id.nextBTN).performClick();
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(open), "controller").pause().stop().destroy();
        waitUntil("the reply", () -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(answering, "action").getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(call("GET", questionsUrl(503, user), null, null).contains("\"answered\":true"));
    }

    @Test
    public void advancedProfileListsTheQuestionnairesAndOpensOne() throws Exception {
        User user = newMember("secret21");
        DrawerActivity drawer = drawer(user);
        new AppPreference(app).setLoadAdvancedProfile(true); // as a login sets it
        ReturnActivity profiles = fromDrawer(drawer, R.id.nav_advanced_profile);
        waitForScreen(profiles, AdvancedProfileListFragment.class);
        RecyclerView list = profiles.findViewById(R.id.recycleListView);
        scrollTo(list, app.getString(R.string.automobiles));
        scrollTo(list, app.getString(R.string.travel));
        String backEnd = call("GET", "http://api.opinions.example/v2/questionnaire/advancedprofiles?cmy=2&pid=" + user.getId(), null, null);
        List<AdvancedProfile> kept = new AdvancedProfileDAO(app).findAll();
        assertEquals(3, kept.size());
        for (AdvancedProfile profile : kept) {
            assertTrue(backEnd.contains("\"url\":\"" + profile.getUrl() + "\""));
        }
        tap(scrollTo(list, app.getString(R.string.health)));
        waitForScreen(profiles, AdvancedProfileAnswerWebviewFragment.class);
        WebView web = profiles.findViewById(R.id.webView);
        assertEquals("http://panel.example/profile/health?pid=" + user.getId(), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, request("http://panel.example/logo.png", false), error());
        assertTrue(web.isShown());
        assertOnlyOverTls("api.opinions.example/v2/questionnaire/advancedprofiles");
    }

    @Test
    public void finishedProfileStaysClosedAndNoNetworkIsShown() throws Exception {
        User user = newMember("secret21");
        call("POST", "http://panel.example/profile/travel?pid=" + user.getId(), "application/x-www-form-urlencoded", "done=1");
        DrawerActivity drawer = drawer(user);
        new AppPreference(app).setLoadAdvancedProfile(true);
        network(false);
        ReturnActivity offline = fromDrawer(drawer, R.id.nav_advanced_profile);
        waitForText(offline, R.id.noItemTXV, R.string.no_internet_connection);

        network(true);
        ReturnActivity profiles = fromDrawer(drawer, R.id.nav_advanced_profile);
        tap(scrollTo(profiles.findViewById(R.id.recycleListView), app.getString(R.string.travel)));
        assertEquals(app.getString(R.string.you_compleated_database), text(profiles, android.support.design.R.id.snackbar_text));
        assertTrue(shown(profiles) instanceof AdvancedProfileListFragment);
    }

    private DrawerActivity drawer(User user) throws Exception {
        storeLogin(user);
        DrawerActivity drawer = follow(launch(null), DrawerActivity.class);
        waitForScreen(drawer, MainNewFragment.class);
        return drawer;
    }

    /** The member's row on the Activities tab, opened. */
    private ReturnActivity open(User user, String row, Class<?> screen) throws Exception {
        DrawerActivity drawer = drawer(user);
        return open(drawer, activities(drawer), row, screen);
    }

    /** Taps the list's row that shows text and returns the screen that it opens. */
    private ReturnActivity open(Activity from, RecyclerView list, String row, Class<?> screen) {
        tap(scrollTo(list, row));
        ReturnActivity opened = follow(from, ReturnActivity.class);
        waitForScreen(opened, screen);
        return opened;
    }

    private void waitForText(Activity activity, int id, int text) {
        waitUntil(app.getString(text), () -> app.getString(text).equals(text(activity, id)));
    }

    /** Picks the photo in the gallery that the challenge's image opens. */
    private void pickPhoto(Activity challenge, Uri photo) {
        click(challenge, R.id.challengeIMG);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(challenge).getNextStartedActivity();
        shadowOf(challenge).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
    }

    /** The description beside a result row's title. */
    private static TextView beside(View title) {
        return ((View) title.getParent()).findViewById(R.id.descriptionTXV);
    }

    private ReturnActivity fromDrawer(DrawerActivity drawer, int item) {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return follow(drawer, ReturnActivity.class);
    }

    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (on) {
            shadowOf(manager).setActiveNetworkInfo(network);
        } else {
            network = manager.getActiveNetworkInfo();
            shadowOf(manager).setActiveNetworkInfo(null);
        }
    }

    /** The fragment of the type that the activity holds, or one of its fragments holds (a tab's page). */
    private Fragment fragment(Activity activity, Class<?> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            for (Fragment held : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(held)) {
                    return held;
                }
            }
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Switches to the Activities tab (at once: the swipe animation needs drawing) and returns its list. */
    private RecyclerView activities(DrawerActivity drawer) {
        ((ViewPager) drawer.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        idle();
        return fragment(drawer, ActivityFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private void question(Activity challenge, String title) {
        waitUntil(title, () -> title.equals(text(challenge, R.id.titleTX)) && challenge.findViewById(R.id.titleTX).isShown());
    }

    /** The poll of quick survey 501 posted again by the member with no image; returns its id. */
    private static String pollWithoutImage(User author, String text) throws Exception {
        String[] parts = {"text", text, "author", author.getId(), "cmy", "2", "type", "POLL", "status", "PUBLISHED",
                "resources[0][type]", "SURVEY", "resources[0][url]", "501"};
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < parts.length; i += 2) {
            body.append("--b\nContent-Disposition: form-data; name=\"").append(parts[i]).append("\"\n\n").append(parts[i + 1]).append('\n');
        }
        return json(call("POST", "https://api.example/ecforce/iv2/feeds", "multipart/form-data; boundary=b", body + "--b--"))
                .getAsJsonObject("data").get("id").getAsString();
    }

    private static String questionsUrl(int survey, User user) {
        return "http://api.panel-platform.example/v2/questionnaire/quicksurvey/" + survey + "/1/" + user.getIdUserNet();
    }

    private static String surveysUrl(User user) {
        return "https://api-one.example/eckrm/v1/surveys?pid=" + user.getId() + "&cmy=2&projectType=ECINSTANT,SURVEY,CHALLENGE";
    }

    /** Lets the looper run a frame, so lists lay out their rows. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for a row that shows text in the list, scrolling it as a user would. */
    private View scrollTo(RecyclerView list, String text) {
        View[] found = new View[1];
        int[] step = {150};
        waitUntil(text, () -> {
            found[0] = withText(list, text);
            if (found[0] == null && !list.canScrollVertically(step[0])) {
                step[0] = -step[0];
            }
            list.scrollBy(0, found[0] == null ? step[0] : 0);
            return found[0] != null;
        });
        return found[0];
    }

    /** The view under root that shows the text on screen, or null. */
    private View withText(View root, String text) {
        if (root instanceof TextView && root.getGlobalVisibleRect(new Rect()) && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view as a finger would: down and up on its middle, sent to the window. */
    private void tap(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        long time = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
