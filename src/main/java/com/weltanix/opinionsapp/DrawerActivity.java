package com.weltanix.opinionsapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.AlldienceActivation;
import com.weltanix.opinionsapp.connection.FindBalancePoint;
import com.weltanix.opinionsapp.connection.FindBalanceSocialPoint;
import com.weltanix.opinionsapp.connection.FindCountPointProject;
import com.weltanix.opinionsapp.connection.FindCountSocialPointProject;
import com.weltanix.opinionsapp.connection.FindOptout;
import com.weltanix.opinionsapp.dao.AdvancedProfileDAO;
import com.weltanix.opinionsapp.dao.BottonDAO;
import com.weltanix.opinionsapp.dao.CommunityDAO;
import com.weltanix.opinionsapp.dao.FeedDAO;
import com.weltanix.opinionsapp.dao.NotificationDAO;
import com.weltanix.opinionsapp.dao.RankingDAO;
import com.weltanix.opinionsapp.dao.UserDAO;
import com.weltanix.opinionsapp.fragment.AboutFragment;
import com.weltanix.opinionsapp.fragment.AdvancedProfileListFragment;
import com.weltanix.opinionsapp.fragment.AudienceFragment;
import com.weltanix.opinionsapp.fragment.BottonListFragment;
import com.weltanix.opinionsapp.fragment.ChangePasswordFragment;
import com.weltanix.opinionsapp.fragment.CommunityFragment;
import com.weltanix.opinionsapp.fragment.ConnectionFragment;
import com.weltanix.opinionsapp.fragment.FeedFragment;
import com.weltanix.opinionsapp.fragment.FeedPersonalFragment;
import com.weltanix.opinionsapp.fragment.FeedSocialPointListFragment;
import com.weltanix.opinionsapp.fragment.HomeFragment;
import com.weltanix.opinionsapp.fragment.MainNewFragment;
import com.weltanix.opinionsapp.fragment.NotificationFragment;
import com.weltanix.opinionsapp.fragment.ProfileFragment;
import com.weltanix.opinionsapp.fragment.RankingListFragment;
import com.weltanix.opinionsapp.fragment.RankingOldListFragment;
import com.weltanix.opinionsapp.fragment.SettingNovoFragment;
import com.weltanix.opinionsapp.fragment.StoreNewFragment;
import com.weltanix.opinionsapp.fragment.VerifyAccountFragment;
import com.weltanix.opinionsapp.fragment.firstTimeTutorial.FirstLaunchToturialFragment;
import com.weltanix.opinionsapp.model.Optout;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.Comunity;
import com.melvarix.alldienceLibrary.ACRecognition;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Main screen with the navigation drawer. Most menu entries open ReturnActivity, passing a
 * fragment class name under "fragment" and the user under "user".
 */
public class DrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    /**
     * Hides the base-class field of the same name. It is read from the launching intent and never
     * passed to setUser, so getCurrentUser() stays null here.
     */
    private User user;
    private Toolbar toolbar;
    CircleImageView myProfileIMG;
    TextView myNameTXV, myBalancePointTXV, myBalanceSocialPointTXV;
    CircleImageView profileIMG;
    Button storeBTN;
    LinearLayout socialPointLayout;
    private Action action;
    ImageView starIMG, photoIMG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        createNormalActivity();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Handle item selection
        if (item.getItemId() == R.id.action_advanced_profile) {
            Intent intent = new Intent(getApplicationContext(), ReturnActivity.class);
            // The "fragment" extra is Class.toString(), such as "class
            // …AdvancedProfileListFragment", so ReturnActivity must compare against the same
            // string form.
            intent.putExtra("user", user);
            intent.putExtra("fragment", AdvancedProfileListFragment.class.toString());
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_community) {
            Intent intent = new Intent(getApplicationContext(), ReturnActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("fragment", CommunityFragment.class.toString());
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_ranking) {
            Intent intent = new Intent(getApplicationContext(), ReturnActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("fragment", RankingOldListFragment.class.toString());
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_connection) {
            Intent intent = new Intent(getApplicationContext(), ReturnActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("fragment", ConnectionFragment.class.toString());
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_feed || item.getItemId() == R.id.action_profile) {
            Intent intent = new Intent(getApplicationContext(), ReturnActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("fragment", (item.getItemId() == R.id.action_feed ? FeedFragment.class : ProfileFragment.class).toString());
            startActivity(intent);
        }

        return true;
    }

    /**
     * Order matters. init() must bind toolbar, drawer and header views before the action bar,
     * toggle and putUserInfo use them. The "user" extra must be present, because putUserInfo
     * dereferences it.
     */
    private void createNormalActivity() {


        user = (User) getIntent().getSerializableExtra("user");

        init();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Stores the display width in pixels in a shared static field for other screens to read.
        Util.widthScreen = size.x;

        setSupportActionBar(toolbar);

        // Clears the default title. getSupportActionBar() is non-null only because
        // setSupportActionBar ran just before.
        getSupportActionBar().setTitle(null);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        // Syncs the hamburger icon with the drawer's current open or closed state after it is
        // attached.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        putUserInfo();

        // The build-time community id picks the start screen: HomeFragment for OPINIONSAPP,
        // MainNewFragment for every other community.
        if (Comunity.OPINIONSAPP.getId().intValue() == BuildConfig.COMMUNITY.intValue()) {
            changeFragment(HomeFragment.newInstance(user));
        } else {
            changeFragment(MainNewFragment.newInstance(user));

        }

    }

    /**
     * Fetches the balances and open-survey counts whose load flags are set; each reply is kept in
     * AppPreference and shown by putUserInfo.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getAppPreference().isLoadBalancePoint()) new FindBalancePoint(this, this).execute(user);
        if (getAppPreference().isLoadBalanceSocialPoint()) new FindBalanceSocialPoint(this, this).execute(user);
        if (getAppPreference().isLoadCountPointProject()) new FindCountPointProject(this, this).execute(user);
        if (getAppPreference().isLoadCountSocialPointProject()) new FindCountSocialPointProject(this, this).execute(user);
    }

    /**
     * An open drawer consumes the first back press. Only a closed drawer falls through to the
     * fragment-based handling in BaseActivity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.nav_advanced_profile) {
            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("fragment", AdvancedProfileListFragment.class.toString());
            startActivity(intent);
        } else if (id == R.id.virtualStore) {
            openVirtualStore();
        } else if (id == R.id.audience) {

            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", AudienceFragment.class.toString());
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.ranking) {
            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", RankingOldListFragment.class.toString());
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.nav_ranking_period || id == R.id.nav_bottons) {
            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", (id == R.id.nav_bottons ? BottonListFragment.class : RankingListFragment.class).toString());
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.my_feed) {

            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", FeedPersonalFragment.class.toString());
            // "personDetailed" is the profile to show and "user" is the viewer. Here both are the
            // logged-in user, so the screen shows the user's own feed.
            intent.putExtra("personDetailed", user);
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.nav_project_social_point && Comunity.CONVERSA_GLOBO.getId().intValue() != BuildConfig.COMMUNITY.intValue()) {

            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", FeedSocialPointListFragment.class.toString());
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.nav_notification) {
            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", NotificationFragment.class.toString());
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.nav_settings) {
            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", SettingNovoFragment.class.toString());
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.nav_change_password) {
            Intent intent = new Intent(getApplicationContext(), ReturnActivity.class);
            intent.putExtra("user", user);
            intent.putExtra("fragment", ChangePasswordFragment.class.toString());
            startActivity(intent);
        } else if (id == R.id.nav_verify_account) {
            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", VerifyAccountFragment.class.toString());
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.nav_tutorial) {
            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", FirstLaunchToturialFragment.class.toString());
            intent.putExtra("user", user);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
            intent.putExtra("fragment", AboutFragment.class.toString());
            startActivity(intent);
        } else if (id == R.id.nav_terms) {
            createAlertTerms();
        } else if (id == R.id.nav_talkWithUs) {
            openEmail();
        } else if (id == R.id.nav_logout) {
            clearData();
            Intent intent = new Intent(getApplicationContext(), InitialActivity.class);
            finish();
            startActivity(intent);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openEmail() {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_contact)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.subject_email));

        // verifica se existe algum app que resolva essa intenção
        if (emailIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    /**
     * Logout reset. It deletes the cached tables, zeroes balances and counters, and blanks the
     * OAuth, refresh and push tokens so the next session starts empty. Notification preferences
     * return to enabled.
     */
    private void clearData() {

        /** botton **/
        new BottonDAO(getApplicationContext()).remove();

        /** user **/
        new UserDAO(getApplicationContext()).remove();

        /** notification **/
        new NotificationDAO(getApplicationContext()).remove();

        /** ranking **/
        new RankingDAO(getApplicationContext()).remove();

        /** advanced profile  **/
        new AdvancedProfileDAO(getApplicationContext()).remove();

        /** community **/
        new CommunityDAO(getApplicationContext()).remove();

        /** feed **/
        new FeedDAO(getApplicationContext()).remove();

        getAppPreference().setBalanceSocialPoint(0L);
        getAppPreference().setBalancePoint(0L);
        getAppPreference().setCountPointProject(0L);
        getAppPreference().setCountSocialPointProject(0L);
        getAppPreference().setOAuthToken("");
        getAppPreference().setOauthRefreshToken("");
        getAppPreference().setUrlLastBotton("");
        getAppPreference().setMyPositionRanking(0L);
        getAppPreference().setGcmToken("");

        // Only the WELTANIX build runs audio recognition. It is stopped locally, and the server is
        // also told to deactivate it.
        if (BuildConfig.COMMUNITY.intValue() == Comunity.WELTANIX.getId().intValue()) {
            ACRecognition.stopACRService(DrawerActivity.this);

            getAppPreference().setTrackingSound(false);
            getAppPreference().setFirstTimeAlldienceRequest(true);
            // Runs after UserDAO was cleared but uses the in-memory user field, so the request
            // still knows who is logging out.
            alldienceActivation(false);
        }

        getAppPreference().setNotifySuvey(true);

        getAppPreference().setNotifyEarnDiamond(true);
        getAppPreference().setNotifyNewBotton(true);
        getAppPreference().setNotifyNewPositionRanking(true);
        getAppPreference().setNotifyBuyStore(true);


    }

    /**
     * Replaces the action field, so a FindOptout result arriving later no longer passes the
     * instanceof check in onSynchronizeCompleted and is ignored.
     */
    private void alldienceActivation(boolean turnOn) {
        action = new AlldienceActivation(DrawerActivity.this, this);
        action.execute(user, Boolean.valueOf(turnOn));
    }

    private void init() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The drawer header is the first header view of the NavigationView. Tapping it opens the
        // user's own feed.
        View navHeader = navigationView.getHeaderView(0);
        navHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailPersonOpion(user, user);
            }
        });

        myBalancePointTXV = (TextView) navHeader.findViewById(R.id.myBalancePointTXV);
        myBalanceSocialPointTXV = (TextView) navHeader.findViewById(R.id.myBalanceSocialPointTXV);
        socialPointLayout = (LinearLayout) navHeader.findViewById(R.id.socialPointLayout);
        myNameTXV = (TextView) navHeader.findViewById(R.id.myNameTXV);
        myProfileIMG = (CircleImageView) navHeader.findViewById(R.id.myProfileIMG);
    }


    public void detailPersonOpion(User userOpion, User user) {
        Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
        intent.putExtra("fragment", FeedPersonalFragment.class.toString());
        intent.putExtra("personDetailed", userOpion);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    private void createAlertTerms() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.terms));

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.fragment_terms_privacy, null);
        builder.setView(view);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(final DialogInterface dialog, final int which) {


            }
        });

        builder.show();

    }

    /**
     * The balance shows only when the stored value is non-null and at least zero. Otherwise the
     * field is left blank rather than showing a negative or missing number.
     */
    public void putUserInfo() {

        Picasso.with(this).load(user.getPhotoUrl()).placeholder(R.drawable.imag_perfil).into(myProfileIMG);


        if (user.getLastName() == null || "".equals(user.getLastName().trim())){
            myNameTXV.setText(user.getFirstName());

        } else {
            myNameTXV.setText(user.getFirstName() + " " + user.getLastName());

        }

        myNameTXV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                detailPersonOpion(user, user);
            }
        });

        myProfileIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                detailPersonOpion(user, user);
            }
        });


        Long point = getAppPreference().getBalancePoint();
        if (point != null && point >= 0) {
            myBalancePointTXV.setText(String.valueOf(point));

        } else {
            myBalancePointTXV.setText("");
        }

        // The social-point balance is shown only for the WELTANIX, COMUNIDADES_ITAU and HBOMAXVIP
        // builds and hidden in every other community.
        if (Comunity.WELTANIX.getId().intValue() == BuildConfig.COMMUNITY.intValue() || Comunity.COMUNIDADES_ITAU.getId().intValue() == BuildConfig.COMMUNITY.intValue()
                || Comunity.HBOMAXVIP.getId().intValue() == BuildConfig.COMMUNITY.intValue()) {


            socialPointLayout.setVisibility(View.VISIBLE);

            Long socialPoint = getAppPreference().getBalanceSocialPoint();
            if (socialPoint != null && socialPoint >= 0) {
                myBalanceSocialPointTXV.setText(String.valueOf(socialPoint));

            } else {
                myBalanceSocialPointTXV.setText("");
            }
        } else {
            socialPointLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The store does not open directly. An opt-out lookup runs first, and onSynchronizeCompleted
     * decides the next step when it returns.
     */
    public void openVirtualStore() {
        findOptout();
    }

    private void findOptout() {
        action = new FindOptout(DrawerActivity.this, this);
        action.execute(user);
    }

    /**
     * A balance or count from onResume refreshes the header; anything else counts only when the
     * pending action is FindOptout. The store is blocked only when the
     * opt-out has a pid and a date and the pid matches the current user. A null result or any
     * mismatch opens the store.
     */
    @Override
    public void onSynchronizeCompleted(Object object) {

        if (object != null && !(object instanceof Optout)) {
            putUserInfo();
        } else if (action instanceof FindOptout) {
            Optout optout = (Optout) object;
            if (optout != null && optout.getPid() != null && optout.getDateOptout() != null && optout.getPid().equals(user.getId())) {
                //criar dialog avisando que o user está no optout e n pode entrar na loja virtual
                createAlertOptout(optout.getDateOptoutFormated());
            } else {
                Intent intent = new Intent(DrawerActivity.this, ReturnActivity.class);
                intent.putExtra("fragment", StoreNewFragment.class.toString());
                intent.putExtra("user", user);
                startActivity(intent);
            }
        }
    }

    private void createAlertOptout(String date) {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.optout_title));
        alertDialogBuilder.setMessage(getString(R.string.optout_text) + " " + date);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                });

        alertDialogBuilder.show();
    }
}
