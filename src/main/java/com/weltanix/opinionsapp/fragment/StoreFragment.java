/*
 * Shows a two-column grid of store products for one category and opens a product's details when an
 * item is tapped. The category name and the build's community decide whether recharge or credit
 * products are read from the local ProductDAO. That stored list is shown at once, and a
 * FindProduct request to the server follows only while an app preference flag for that product
 * kind is still set. A completed request replaces the grid and clears the flag, so later visits
 * reuse stored products until a pull-to-refresh fetches again. Results are dropped once the
 * fragment is detached or is no longer the activity's current fragment.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.ReturnActivity;
import com.weltanix.opinionsapp.adapter.StoreAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FindProduct;
import com.weltanix.opinionsapp.dao.ProductDAO;
import com.weltanix.opinionsapp.listener.RecyclerItemClickListener;
import com.weltanix.opinionsapp.model.Product;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.Comunity;
import com.weltanix.opinionsapp.model.enums.ProductType;

import java.util.List;

public class StoreFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle keys under which newInstance stores its arguments and onCreate reads them back.
     */
    private static final String ARG_USER = "user";
    private static final String ARG_CATEGORY_NAME = "categoryName";
    private RecyclerView.Adapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Sent with each FindProduct request and passed on to the product detail screen.
     */
    private User user;
    /**
     * Most recent request; the sync callbacks check its type before using a result.
     */
    private Action action;
    /**
     * List shown by the current adapter; tap positions index into it, so it must stay the same
     * list that setAdapter was last given.
     */
    private List<Product> lProduct;
    private String categoryName;
    private LinearLayout noItemLayout;
    private TextView noItemTXV;
    /**
     * Kept so onSynchronizeFailed has a view to anchor its snackbar to.
     */
    private View view;

    public StoreFragment() {
    }

    /**
     * Both values go into the arguments Bundle as Serializable, so a fragment recreated by the
     * system gets them back in onCreate. categoryName must not be null, because onViewCreated
     * calls trim on it.
     */
    public static StoreFragment newInstance(User user, String categoryName) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY_NAME, categoryName);
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, categoryName stays null and the trim calls in onViewCreated throw
        // NullPointerException, so the fragment must be built through newInstance.
        if (getArguments() != null) {
            categoryName = (String) getArguments().getSerializable(ARG_CATEGORY_NAME);
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored for the failure snackbar, which needs an anchor view after this method returns.
        this.view = view;
        // Must run first: the RecyclerView, SwipeRefreshLayout and empty-state views are null
        // until init looks them up.
        init(view);
        // The sync callbacks ignore results unless the activity's current fragment is a
        // StoreFragment, so this marks the store as showing.
        getBaseActivity().actualFragment = StoreFragment.this;
        mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getBaseActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes lProduct, the same list handed to the adapter, so it
                // matches the tapped cell.
                Product product = lProduct.get(position);
                Intent i = new Intent(getBaseActivity(), ReturnActivity.class);
                // ReturnActivity learns which fragment to show from the class's toString, e.g.
                // "class com.weltanix.opinionsapp.fragment.StoreDetailProductFragment", and gets
                // the user and product as extras.
                i.putExtra("fragment", StoreDetailProductFragment.class.toString());
                i.putExtra("user", user);
                i.putExtra("product", product);
                startActivity(i);
            }
        }));
        // The category name picks the product type; the WELTANIX community labels recharges
        // "recargas de celular", other builds "Recarga de Celular". Any other name, or a mismatch
        // in wording, falls through to CREDITS.
        Integer productType = 0;
        if (BuildConfig.COMMUNITY.intValue() == Comunity.WELTANIX.getId().intValue()) {
            if ("recargas de celular".equalsIgnoreCase(categoryName.trim())) {
                productType = ProductType.RECHARGE.getType();
            } else {
                productType = ProductType.CREDITS.getType();
            }
        } else {
            if ("Recarga de Celular".equalsIgnoreCase(categoryName.trim())) {
                productType = ProductType.RECHARGE.getType();
            } else {
                productType = ProductType.CREDITS.getType();
            }
        }
        // Stored products are shown before any network call; an empty or null result leaves the
        // no-items panel visible.
        lProduct = new ProductDAO(getActivity()).findByType(productType);
        setAdapter(lProduct);
        if (BuildConfig.COMMUNITY.intValue() == Comunity.WELTANIX.getId().intValue()) {
            // A server fetch happens only if the flag for this kind is still set: the recharge
            // category checks isLoadCelularProduct and every other category checks
            // isLoadPaypalProduct. Since && binds tighter than ||, each name test is paired with
            // its own flag. Example: " RECARGAS DE CELULAR " trims and matches ignoring case, so
            // with the celular flag false no request is made.
            if ("recargas de celular".equalsIgnoreCase(categoryName.trim()) && getBaseActivity().getAppPreference().isLoadCelularProduct() || !"recargas de celular".equalsIgnoreCase(categoryName.trim()) && getBaseActivity().getAppPreference().isLoadPaypalProduct()) {
                findProduct();
            }
        } else {
            // Same test as above, using this community's wording for the recharge category.
            if ("Recarga de Celular".equalsIgnoreCase(categoryName.trim()) && getBaseActivity().getAppPreference().isLoadCelularProduct() || !"Recarga de Celular".equalsIgnoreCase(categoryName.trim()) && getBaseActivity().getAppPreference().isLoadPaypalProduct()) {
                findProduct();
            }
        }
    }

    /**
     * Looks up the views of fragment_store; every other method relies on these being set.
     */
    private void init(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleLwistView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always fetches, whatever the preference flags say.
        findProduct();
    }

    private void findProduct() {
        // A new FindProduct for each call; keeping it in action lets onSynchronizeCompleted tell
        // that the answer is a product list.
        action = new FindProduct(getActivity(), this);
        // The loading text appears only when nothing is shown; otherwise the current grid stays
        // visible during the fetch.
        if (lProduct == null || lProduct.size() == 0) {
            notifyScreen(getString(R.string.loading_store_products));
        }
        showProgress();
        action.execute(user, categoryName);
    }

    /**
     * Shows the empty-state panel with a message; setAdapter hides it again once a non-empty list
     * arrives.
     */
    private void notifyScreen(String message) {
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(message);
    }

    @Override
    public void onSynchronizeCompleted(List<?> lObject) {
        // A detached fragment has no activity, and another current fragment means the store is no
        // longer showing, so the result is ignored.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof  StoreFragment)) {
            return;
        }
        if (action instanceof FindProduct) {
            lProduct = (List<Product>) lObject;
            setAdapter(lProduct);
            getBaseActivity().hideSpotsDialog();
            // Clearing the flag for this kind makes the next onViewCreated skip the server and use
            // stored products; only onRefresh fetches until the flag is set again.
            if (BuildConfig.COMMUNITY.intValue() == Comunity.WELTANIX.getId().intValue()) {
                if ("recargas de celular".equalsIgnoreCase(categoryName.trim())) {
                    getBaseActivity().getAppPreference().setLoadCelularProduct(false);
                } else {
                    getBaseActivity().getAppPreference().setLoadPaypalProduct(false);
                }
            } else {
                if ("Recarga de Celular".equalsIgnoreCase(categoryName.trim())) {
                    getBaseActivity().getAppPreference().setLoadCelularProduct(false);
                } else {
                    getBaseActivity().getAppPreference().setLoadPaypalProduct(false);
                }
            }
            // Stops the spinner started by showProgress.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showProgress() {
        // Posting queues the call on the view's message queue, so it runs after the current layout
        // pass even when called from onViewCreated.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);

            }
        });
    }

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof  StoreFragment)) {
            return;
        }
        // The grid keeps its current list and the preference flags stay set, so the next visit to
        // the screen tries the server again.
        if (action instanceof FindProduct) {
            showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds a new StoreAdapter on each call instead of updating the old one. A null or empty list
     * shows the no-items panel with whatever text it last held.
     */
    private void setAdapter(List<Product> lProduct) {
        if (lProduct == null || lProduct.size() == 0) {
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            noItemLayout.setVisibility(View.GONE);
        }
        mAdapter = new StoreAdapter(getActivity(), lProduct);
        mRecyclerView.setAdapter(mAdapter);
    }
}
