package com.weltanix.opinionsapp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.weltanix.R;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.fragment.AboutFragment;
import com.weltanix.opinionsapp.fragment.ActivityFragment;
import com.weltanix.opinionsapp.fragment.AdvancedProfileListFragment;
import com.weltanix.opinionsapp.fragment.AudienceFragment;
import com.weltanix.opinionsapp.fragment.BottonListFragment;
import com.weltanix.opinionsapp.fragment.CategoryListFragment;
import com.weltanix.opinionsapp.fragment.ChallengeAnswerFragment;
import com.weltanix.opinionsapp.fragment.ChallengeInfoFragment;
import com.weltanix.opinionsapp.fragment.ChangePasswordFragment;
import com.weltanix.opinionsapp.fragment.CommentFeedFragment;
import com.weltanix.opinionsapp.fragment.CommunityDetailFragment;
import com.weltanix.opinionsapp.fragment.CommunityFragment;
import com.weltanix.opinionsapp.fragment.ConnectionFragment;
import com.weltanix.opinionsapp.fragment.CreateFeedFragment;
import com.weltanix.opinionsapp.fragment.FeedFragment;
import com.weltanix.opinionsapp.fragment.FeedPersonalFragment;
import com.weltanix.opinionsapp.fragment.FeedSocialPointListFragment;
import com.weltanix.opinionsapp.fragment.FeedbackSocialPointFragment;
import com.weltanix.opinionsapp.fragment.HomeFragment;
import com.weltanix.opinionsapp.fragment.LoginFragment;
import com.weltanix.opinionsapp.fragment.MainNewFragment;
import com.weltanix.opinionsapp.fragment.NotificationFragment;
import com.weltanix.opinionsapp.fragment.ProfileFragment;
import com.weltanix.opinionsapp.fragment.ProjectPointAnswerWebviewFragment;
import com.weltanix.opinionsapp.fragment.ProjectSocialPointAnswerFragment;
import com.weltanix.opinionsapp.fragment.ProjectSocialPointPollFragment;
import com.weltanix.opinionsapp.fragment.ProjectSocialPointQuizFragment;
import com.weltanix.opinionsapp.fragment.RankingListFragment;
import com.weltanix.opinionsapp.fragment.RankingOldListFragment;
import com.weltanix.opinionsapp.fragment.SelectPhotoFragment;
import com.weltanix.opinionsapp.fragment.SettingNovoFragment;
import com.weltanix.opinionsapp.fragment.SplashFragment;
import com.weltanix.opinionsapp.fragment.StoreDetailProductFragment;
import com.weltanix.opinionsapp.fragment.StoreFragment;
import com.weltanix.opinionsapp.fragment.VerifyAccountFragment;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstLaunchToturialFragment;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.CodeErro;

import dmax.dialog.SpotsDialog;

import java.util.List;

/**
 * Host activity for the app's screens. It swaps fragments into R.id.container and carries no-op
 * defaults for the ActionListener callbacks, so subclasses override only the ones they use.
 */
public class BaseActivity extends AppCompatActivity implements ActionListener {

    private SpotsDialog spotsDialog;

    private AppPreference appPref;
    private ProgressBar progressBar;

    /**
     * Set from outside this class. onBackPressed reads it to choose between finishing, redirecting
     * or popping the stack, so a screen that does not set it here is handled by whichever fragment
     * set it last.
     */
    public android.app.Fragment actualFragment;
    public Fragment actualCompactFragment;


    private User user;

    DrawerLayout drawer;


    public BaseActivity() {
    }

    /**
     * Lazily created on first use from the application context, so the cached preference object
     * does not hold on to this activity.
     */
    public AppPreference getAppPreference() {
        if (appPref == null) {
            appPref = new AppPreference(getApplicationContext());
        }
        return appPref;
    }

    /**
     * Replaces the container content and pushes the transaction on the platform back stack. The
     * tag is the class's toString(), which includes the "class " prefix, so lookups by tag must
     * use the same form.
     */
    public void changeFragment(android.app.Fragment fragment) {

        android.app.FragmentManager fragmentManager = getFragmentManager();
        android.app.FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, fragment, fragment.getClass().toString());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Same as changeFragment but through the support FragmentManager. Platform and support
     * fragments live in separate managers and separate back stacks, so both must not be mixed in
     * one container flow.
     */
    public void changeCompactFragment(Fragment fragment) {

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, fragment, fragment.getClass().toString());
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * getCurrentFocus() may be null when no view has focus, and its window token may be null when
     * the view is detached. Both are checked before the keyboard is hidden.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Three outcomes depending on actualFragment. Listed top-level screens close the whole
     * activity instead of popping back. Poll, quiz, feedback and challenge-answer screens jump to
     * ActivityFragment instead of returning to the previous step. Anything else pops the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        if (actualFragment instanceof SplashFragment || actualFragment instanceof LoginFragment
                || actualFragment instanceof NotificationFragment
                || actualFragment instanceof StoreFragment
                || actualFragment instanceof StoreDetailProductFragment
                || actualFragment instanceof ProjectPointAnswerWebviewFragment
                || actualFragment instanceof ChallengeInfoFragment
                || actualFragment instanceof ChangePasswordFragment
                || actualFragment instanceof BottonListFragment
                || actualFragment instanceof RankingListFragment
                || actualFragment instanceof SettingNovoFragment
                || actualFragment instanceof AboutFragment
                || actualFragment instanceof FeedFragment
                || actualFragment instanceof HomeFragment
                || actualFragment instanceof MainNewFragment
                || actualFragment instanceof LoginFragment
                || actualFragment instanceof ConnectionFragment
                || actualFragment instanceof CommunityFragment
                || actualFragment instanceof RankingOldListFragment
                || actualFragment instanceof AdvancedProfileListFragment
                || actualFragment instanceof CommentFeedFragment
                || actualFragment instanceof CreateFeedFragment
                || actualFragment instanceof FeedPersonalFragment || actualFragment instanceof ProfileFragment
                || (actualFragment instanceof ProjectSocialPointAnswerFragment && ProjectSocialPointAnswerFragment.noBack)
                || actualFragment instanceof FirstLaunchToturialFragment || actualFragment instanceof FeedSocialPointListFragment
                || actualFragment instanceof AudienceFragment || actualFragment instanceof VerifyAccountFragment
                || actualFragment instanceof CategoryListFragment || actualFragment instanceof SelectPhotoFragment
                || actualFragment instanceof ActivityFragment || actualFragment instanceof CommunityDetailFragment) {
            // Listed screens end the activity, so earlier back-stack entries in this activity are
            // never revisited from them.
            finish();
        } else if (actualFragment instanceof ProjectSocialPointPollFragment
                || actualFragment instanceof ProjectSocialPointQuizFragment
                || actualFragment instanceof FeedbackSocialPointFragment
                || actualFragment instanceof ChallengeAnswerFragment) {
            // The redirect is pushed as a new transaction, and user may still be null if setUser
            // was never called.
            changeFragment(ActivityFragment.newInstance(user, false));
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void getOAuthToken() {

    }

    @Override
    public void onSynchronizeCompleted() {

    }

    @Override
    public void onSynchronizeCompleted(Object object) {

    }

    @Override
    public void onSynchronizeCompleted(List<?> objects) {

    }

    @Override
    public void onSynchronizeCompleted(List<?> objects, String request) {

    }

    @Override
    public void onSynchronizeFailed(CodeErro erro) {

    }

    @Override
    public void onSynchronizeFailed(String erro) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Each call creates a new dialog and overwrites the field. A dialog still showing from an
     * earlier call is no longer referenced and cannot be dismissed through hideSpotsDialog.
     */
    public void showSpotsDialog(String msg) {
        spotsDialog = new SpotsDialog(this, msg);
        // Not cancelable, so the caller must call hideSpotsDialog on both success and failure, or
        // the screen stays blocked.
        spotsDialog.setCancelable(false);
        spotsDialog.show();
    }

    /**
     * Safe to call before any dialog was shown, and dismisses only the most recent one.
     */
    public void hideSpotsDialog() {
        if (spotsDialog != null) {
            spotsDialog.dismiss();
        }
    }

    /**
     * Returns the user stored by setUser. DrawerActivity keeps its own private user field, which
     * is not this one.
     */
    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
