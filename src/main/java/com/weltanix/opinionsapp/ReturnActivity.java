/*
 * Host screen for secondary pages. It styles the toolbar for the community build, then reads the
 * "fragment" extra naming a fragment class and shows that fragment, built from the serialized User
 * and any page-specific extras. The toolbar's up arrow goes back through onBackPressed, so each
 * page returns to the screen that started this activity. Callers choose the page by putting the
 * target class's toString() in "fragment" and the matching extras under the keys read below.
 */
package com.weltanix.opinionsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.AboutFragment;
import com.weltanix.opinionsapp.fragment.AdvancedProfileListFragment;
import com.weltanix.opinionsapp.fragment.AudienceFragment;
import com.weltanix.opinionsapp.fragment.BottonListFragment;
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
import com.weltanix.opinionsapp.fragment.NotificationFragment;
import com.weltanix.opinionsapp.fragment.ProfileFragment;
import com.weltanix.opinionsapp.fragment.ProjectPointAnswerWebviewFragment;
import com.weltanix.opinionsapp.fragment.ProjectSocialPointAnswerFragment;
import com.weltanix.opinionsapp.fragment.RankingListFragment;
import com.weltanix.opinionsapp.fragment.RankingOldListFragment;
import com.weltanix.opinionsapp.fragment.SettingNovoFragment;
import com.weltanix.opinionsapp.fragment.StoreDetailProductFragment;
import com.weltanix.opinionsapp.fragment.StoreNewFragment;
import com.weltanix.opinionsapp.fragment.VerifyAccountFragment;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstLaunchToturialFragment;
import com.weltanix.opinionsapp.model.Community;
import com.weltanix.opinionsapp.model.CommunityConfiguration;
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.Product;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.ProjectSocialPoint;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.Comunity;

public class ReturnActivity extends BaseActivity {

    /**
     * Found in init and installed as the support action bar; it is null until init runs.
     */
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return);

        createNormalActivity();
    }

    /**
     * init must run before setSupportActionBar, because the toolbar is only looked up there;
     * getSupportActionBar is then backed by that toolbar.
     */
    private void createNormalActivity() {
        init();
        setSupportActionBar(mToolbar);

        // BuildConfig.COMMUNITY picks the action bar style at build time. One community hides the
        // title and shows the balao logo, two others hide both title and logo, and every other
        // build keeps the title beside the logo. Ids are compared through intValue so numeric
        // values are matched rather than boxed references, and every branch enables the up arrow
        // handled in onOptionsItemSelected.
        if (Comunity.HBOMAXVIP.getId().intValue() == BuildConfig.COMMUNITY.intValue()){
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setLogo(R.drawable.balao);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }else if(Comunity.CONVERSA_GLOBO.getId().intValue() == BuildConfig.COMMUNITY.intValue() || Comunity.COMUNIDADES_ITAU.getId().intValue() == BuildConfig.COMMUNITY.intValue()) {
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setLogo(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }else{
            getSupportActionBar().setLogo(R.drawable.balao);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // Holds the string form of a class as produced by Class.toString(), for example "class
        // com.weltanix.opinionsapp.fragment.AboutFragment". A plain simple name such as
        // "AboutFragment" matches no branch.
        String fragmentName = intent.getStringExtra("fragment");

        // The user is stored on the base activity through setUser and is also passed into most
        // fragment factories below.
        User user = (User) intent.getSerializableExtra("user");
        setUser(user);

        // Checked in order against each supported fragment class, and the first equal name wins. A
        // name matching none leaves the activity with only its toolbar and no fragment.
        if (fragmentName.equals(CreateFeedFragment.class.toString())) {
            // idCommunity defaults to 0 when the caller did not supply it.
            changeFragment(CreateFeedFragment.newInstance(user, intent.getIntExtra("idCommunity", 0)));
        } else if (fragmentName.equals(NotificationFragment.class.toString())){
            changeFragment(NotificationFragment.newInstance(user));
        } else if (fragmentName.equals(StoreNewFragment.class.toString())){
            changeFragment(StoreNewFragment.newInstance(user));
        } else if (fragmentName.equals(ChangePasswordFragment.class.toString())){
            changeFragment(ChangePasswordFragment.newInstance(user));
        } else if (fragmentName.equals(VerifyAccountFragment.class.toString())){
            changeFragment(VerifyAccountFragment.newInstance(user));
        } else if (fragmentName.equals(BottonListFragment.class.toString())){
            changeFragment(BottonListFragment.newInstance(user));
        } else if (fragmentName.equals(RankingListFragment.class.toString())){
            changeFragment(RankingListFragment.newInstance(user));
        } else if (fragmentName.equals(SettingNovoFragment.class.toString())){
            changeFragment(SettingNovoFragment.newInstance(user));
        } else if (fragmentName.equals(FirstLaunchToturialFragment.class.toString())){
            changeFragment(FirstLaunchToturialFragment.newInstance());
        } else if (fragmentName.equals(AboutFragment.class.toString())){
            changeFragment(AboutFragment.newInstance());
        } else if (fragmentName.equals(FeedFragment.class.toString())) {
            changeFragment(FeedFragment.newInstance(user));
        } else if (fragmentName.equals(ProfileFragment.class.toString())) {
            changeFragment(ProfileFragment.newInstance(user));
        } else if (fragmentName.equals(CommentFeedFragment.class.toString())){
            // Pages that need more than the user read an extra cast to the expected model type;
            // the cast assumes the caller stored that type under that key.
            changeFragment(CommentFeedFragment.newInstance(user, (Feed) intent.getSerializableExtra("feed")));
        } else if (fragmentName.equals(AdvancedProfileListFragment.class.toString())){
            changeFragment(AdvancedProfileListFragment.newInstance(user));
        } else if (fragmentName.equals(StoreDetailProductFragment.class.toString())){
            changeFragment(StoreDetailProductFragment.newInstance(user, (Product)intent.getSerializableExtra("product")));
        } else if (fragmentName.equals(ChallengeInfoFragment.class.toString())){
            changeFragment(ChallengeInfoFragment.newInstance((ProjectPoint)intent.getSerializableExtra("projectPoint"), user));
        } else if (fragmentName.equals(ProjectPointAnswerWebviewFragment.class.toString())){
            changeFragment(ProjectPointAnswerWebviewFragment.newInstance(user, (ProjectPoint)intent.getSerializableExtra("projectPoint")));
        } else if (fragmentName.equals(FeedPersonalFragment.class.toString())){
            changeFragment(FeedPersonalFragment.newInstance(user, (User)intent.getSerializableExtra("personDetailed")));
        } else if (fragmentName.equals(RankingOldListFragment.class.toString())){
            changeFragment(RankingOldListFragment.newInstance(user));
        } else if (fragmentName.equals(ProjectSocialPointAnswerFragment.class.toString())){
            // noBack defaults to false when absent and is passed through to the answer fragment.
            changeFragment(ProjectSocialPointAnswerFragment.newInstance(user, (ProjectSocialPoint)intent.getSerializableExtra("projectSocialPoint"), intent.getBooleanExtra("noBack", false)));
        } else if (fragmentName.equals(FeedSocialPointListFragment.class.toString())){
            changeFragment(FeedSocialPointListFragment.newInstance(user));
        } else if (fragmentName.equals(CommunityFragment.class.toString())){
            changeFragment(CommunityFragment.newInstance(user));
        } else if (fragmentName.equals(ConnectionFragment.class.toString())){
            changeFragment(ConnectionFragment.newInstance(user));
        } else if (fragmentName.equals(AudienceFragment.class.toString())){
            changeFragment(AudienceFragment.newInstance(user));
        } else if (fragmentName.equals(CommunityDetailFragment.class.toString())){
            // The community detail page needs both the community extra and the configuration
            // extra.
            changeFragment(CommunityDetailFragment.newInstance(user, (Community)intent.getSerializableExtra("community"), (CommunityConfiguration)intent.getSerializableExtra("configuration")));
        }
    }

    /**
     * Looks up the toolbar in activity_return, so it must follow setContentView.
     */
    private void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and becomes a back press, so it
        // behaves like the system back button; other items get the default handling.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
