/*
 * Lets a user pick categories from a two-column grid and send the picks, then moves on to
 * DrawerActivity. On view creation it wires the views and starts a FindCategory request;
 * pull-to-refresh repeats it. A non-empty result fills the grid through setAdapter, and an empty
 * one goes straight to DrawerActivity. Adapter taps come back through selectCategory, which keeps
 * lCategorySelected in step with the items and shows the send button only while something is
 * picked. Sending runs InsertCategory, and its completion opens DrawerActivity. Both requests
 * report through the same callbacks, so the action field tells the two results apart.
 */
package com.weltanix.opinionsapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.DrawerActivity;
import com.weltanix.opinionsapp.adapter.CategoryAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindCategory;
import com.weltanix.opinionsapp.connection.InsertCategory;
import com.weltanix.opinionsapp.listener.CategoryListener;
import com.weltanix.opinionsapp.model.Category;
import com.weltanix.opinionsapp.model.User;

import java.util.ArrayList;
import java.util.List;

public class CategoryListFragment extends BaseFragment implements CategoryListener, SwipeRefreshLayout.OnRefreshListener
{
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView recyclerView;
    private CategoryAdapter mAdapter;
    /**
     * Latest list from FindCategory; selectCategory updates items in place by adapter position, so
     * it must be the list the adapter was built from.
     */
    private List<Category> lCategory;
    private LinearLayout noItemLayout;
    private GridLayoutManager mGridLayoutManager;
    private static final String ARG_USER = "user";
    private TextView noItemTXV;
    private View view;
    private User user;
    private Button sendBTN;
    /**
     * Last request started; the callbacks check its type to tell a find result from an insert
     * result.
     */
    private Action action;
    /**
     * Ids of picked categories as strings, in tap order; this is what InsertCategory receives.
     */
    private List<String> lCategorySelected = new ArrayList<>();


    /**
     * Factory that puts the user in the arguments so onCreate can restore it and later requests
     * and intents can pass it on.
     */
    public static CategoryListFragment newInstance(User user)
    {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Registers this fragment as the activity's current screen; every callback checks it
        // before touching views.
        getBaseActivity().actualFragment = this;

        init(view);

        this.view = view;

        mGridLayoutManager= new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Sets the skip-category flag in app preferences as soon as this screen is shown, before
        // any request finishes.
        getBaseActivity().getAppPreference().setSkipCategory(true);


        sendBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guard against an empty send, although the button is only visible when at least
                // one category is picked.
                if(lCategorySelected.size()>0)
                    insertCategory();
            }
        });

        findListCategory();
    }

    private void showProgress()
    {
        // Posted so it runs after the layout pass; calling setRefreshing directly during view
        // creation may not show the indicator.
        mSwipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    private void init(View view)
    {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
        sendBTN = (Button) view.findViewById(R.id.sendBTN);
    }




    /**
     * Builds a new adapter each time, so a refresh replaces the whole grid; an empty or null list
     * shows the no-category message instead.
     */
    private void setAdapter(List<Category> lCategory)
    {
        if (lCategory == null || lCategory.size() == 0)
        {
            noItemLayout.setVisibility(View.VISIBLE);
            notifyScreen(getString(R.string.no_category_found));
        }
        else
        {
            noItemLayout.setVisibility(View.GONE);
        }

        mAdapter = new CategoryAdapter(getBaseActivity(),lCategory,this);

        mGridLayoutManager= new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }




    @Override
    public void onRefresh()
    {
        findListCategory();
    }

    private void findListCategory()
    {
        action = new FindCategory(getBaseActivity(), this);
        showProgress();

        // The loading text shows only on a first load or an empty list; a refresh over a shown
        // grid keeps it and relies on the spinner.
        if (lCategory == null || lCategory.size() == 0)
            notifyScreen(getString(R.string.loading_category));
        action.execute(user);
    }

    private void insertCategory()
    {
        action = new InsertCategory(getBaseActivity(), this);
        showProgress();

        // Sends the user together with the picked ids, for example ["3", "7"] after tapping
        // categories 3 and 7.
        action.execute(user,lCategorySelected);
    }


    private void notifyScreen(String message)
    {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(message);
    }


    @Override
    public void onSynchronizeCompleted()
    {
        // Late results are dropped if the fragment is detached or another screen has taken over.
        if (getActivity() != null && getBaseActivity().actualFragment instanceof CategoryListFragment)
        {
            mSwipeRefreshLayout.setRefreshing(false);
            Intent intent = new Intent(getActivity(), DrawerActivity.class);
            intent.putExtra(ARG_USER, user);
            startActivity(intent);
            // Finishing the activity keeps the back button from returning to category selection.
            getActivity().finish();
        }
    }

    @Override
    public void onSynchronizeCompleted(List<? extends Object> lObject)
    {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof CategoryListFragment)
        {
            if (action instanceof FindCategory)
            {
                lCategory = (List<Category>) lObject;
                // No categories to choose from, so the user skips straight to the main screen.
                if (lCategory == null || lCategory.size() <= 0)
                {
                    Intent intent = new Intent(getActivity(), DrawerActivity.class);
                    intent.putExtra(ARG_USER, user);
                    startActivity(intent);
                    getActivity().finish();
                }
                else
                {
                    setAdapter(lCategory);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    @Override
    public void onSynchronizeFailed(String message)
    {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof CategoryListFragment)
        {
            if (action instanceof FindCategory || action instanceof InsertCategory)
            {
                // With a list already shown, as it is when categories are sent, the error goes in
                // a snackbar; with none, it replaces the empty-state text.
                if (lCategory != null && lCategory.size() != 0)
                    showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                else
                    notifyScreen(message);

                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    }


    /**
     * Callback from CategoryAdapter; position indexes lCategory, and the whole grid is redrawn so
     * the new selection state shows.
     */
    @Override
    public void selectCategory(Category category, Boolean isSelected, int position) {
        category.setSelected(isSelected);
        lCategory.set(position,category);
        mAdapter.notifyDataSetChanged();

        if(isSelected)
        {
            lCategorySelected.add(category.getId().toString());
        }
        else
        {
            // Removes the first equal id string, so unselecting undoes one earlier add.
            lCategorySelected.remove(category.getId().toString());
        }

        if(lCategorySelected.size()>0)
        {
            sendBTN.setVisibility(View.VISIBLE);
        }
        else
            sendBTN.setVisibility(View.GONE);


    }



}
