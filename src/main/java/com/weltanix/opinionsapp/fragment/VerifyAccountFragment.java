/*
 * Shows a spinner of country codes for the user handed in at creation. When its view is created it
 * marks itself as the activity's current fragment, binds the spinner and swipe-refresh layout, and
 * starts a FindCountriesCode action with the refresh indicator showing. Results arrive through
 * onSynchronizeCompleted or onSynchronizeFailed, which either fill the spinner or show an error
 * snackbar, and then stop the indicator. Both callbacks do nothing once the activity is gone or
 * another fragment has become current.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.CountryCodeAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindCountriesCode;
import com.weltanix.opinionsapp.model.Country;
import com.weltanix.opinionsapp.model.User;

import java.util.List;

public class VerifyAccountFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key used by newInstance to store the user and by onCreate to read it back.
     */
    private static final String ARG_USER = "ARG_USER";
    private Spinner codeSPN;
    private User user;
    private SpinnerAdapter mAdapter;

    private Action action;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View view;
    private List<Country> lCountry;

    // Required empty public constructor
    public VerifyAccountFragment() { }

    /**
     * The user travels in the arguments bundle, not a constructor, so it comes back when Android
     * recreates the fragment through the empty constructor.
     */
    public static VerifyAccountFragment newInstance(User user) {
        VerifyAccountFragment fragment = new VerifyAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without arguments keeps user as null.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_verify_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The two callbacks check this field, so results that arrive after another fragment has
        // taken over are ignored.
        getBaseActivity().actualFragment = VerifyAccountFragment.this;
        // init has to run first because mSwipeRefreshLayout stays null until it is bound.
        init(view);
        // Kept so onSynchronizeFailed has a view to attach its snackbar to.
        this.view = view;
        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color,
                R.color.colorPrimary,
                R.color.button_text_color,
                R.color.colorPrimary);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        getCountries();
    }

    private void init(View view){
        codeSPN = view.findViewById(R.id.codeSPN);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    }

    /**
     * Each call creates a new action and stores it in action, which the callbacks test to tell
     * which request finished.
     */
    public void getCountries(){
        action = new FindCountriesCode(getBaseActivity(), this);
        showProgress();
        action.execute();
    }

    @Override
    public void onRefresh() {
        //NOTHING
    }

    @Override
    public void onSynchronizeCompleted(List<?> result) {
        // Returns early when the fragment is detached or no longer current, so the views are not
        // touched.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof VerifyAccountFragment)) return;
        if (action instanceof FindCountriesCode) {
            // This unchecked cast depends on FindCountriesCode delivering a list of Country
            // objects.
            lCountry = (List<Country>) result;
            setAdapter(lCountry);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onSynchronizeFailed(String errorMessage) {
        if(getActivity() == null || !(getBaseActivity().actualFragment instanceof VerifyAccountFragment)) return;
        if (action instanceof FindCountriesCode) {
            // The indicator is stopped before the snackbar, so a failed load does not leave it
            // spinning.
            mSwipeRefreshLayout.setRefreshing(false);
            showSnackBar(view, errorMessage, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
        }
    }

    /**
     * Builds a CountryCodeAdapter on the item_country_code layout over the list it is given and
     * installs it on the spinner, replacing any earlier adapter.
     */
    private void setAdapter(List<Country> result){
        mAdapter = new CountryCodeAdapter(getBaseActivity(),
                R.layout.item_country_code,
                result);
        codeSPN.setAdapter(mAdapter);
    }

    /**
     * Because the call is posted, the indicator turns on after the current layout pass instead of
     * during onViewCreated.
     */
    private void showProgress() {
        // start swipe refresh through the view's message queue
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }


}
