/*
 * Lists two store categories that are built locally as Product objects, and opens StoreFragment
 * for the one tapped. The user comes from the arguments. onViewCreated sets up the RecyclerView,
 * registers the tap listener and then fills the adapter through setAdapter. A tap turns the
 * product id into a category name whose wording depends on the build's community setting and the
 * user's language code, and passes that name with the user to the next fragment.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.StoreCategoryAdapter;
import com.weltanix.opinionsapp.listener.RecyclerItemClickListener;
import com.weltanix.opinionsapp.model.Product;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.Comunity;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StoreCategoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StoreCategoryFragment extends BaseFragment {

    private static final String ARG_USER = "user";
    private User user;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView productRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private List<Product> lProduct;

    /**
     * The framework recreates fragments through this no-argument constructor, so state must come
     * from the arguments set in newInstance.
     */
    public StoreCategoryFragment() {
    }

    public static StoreCategoryFragment newInstance(User user) {
        StoreCategoryFragment fragment = new StoreCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recorded as the activity's current fragment, the value that the store fragments'
        // asynchronous callbacks check.
        getBaseActivity().actualFragment = this;

        // init
        init(view);

        getBaseActivity().setTitle(getString(R.string.virtual_store));

        mLayoutManager = new LinearLayoutManager(getActivity());
        productRecyclerView.setLayoutManager(mLayoutManager);
        // Declares that adapter changes do not alter the RecyclerView's own size.
        productRecyclerView.setHasFixedSize(true);
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());

        productRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getBaseActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // position indexes lProduct, which setAdapter fills below; the listener
                        // fires only on taps, after that has run.
                        Product product = lProduct.get(position);
                        // The category name's wording and case depend on the build community and
                        // the user's language, and StoreFragment receives it as is.
                        String categoryName = "";

                        // Builds whose COMMUNITY matches this community get lower-case names, and
                        // other builds get title-case names. In both, id 1 is the credits entry
                        // and any other id is the recharge entry.
                        if(BuildConfig.COMMUNITY.intValue() == Comunity.WELTANIX.getId().intValue()) {
                            if (product.getId() == 1L) {
                                categoryName = "online credits";
                                // Language codes 1 and 2 replace the default wording, and any
                                // other code keeps the English name; the recharge name has no
                                // language variants.
                                if (user.getLanguage() == 1) categoryName = "crédito online";
                                else if (user.getLanguage() == 2) categoryName = "credito online";
                            } else {
                                categoryName = "recargas de celular";
                            }
                        } else{
                            if (product.getId() == 1L) {
                                categoryName = "Online Credits";
                                if (user.getLanguage() == 1) categoryName = "Créditos Online";
                                else if (user.getLanguage() == 2) categoryName = "Creditos Online";
                            } else {
                                categoryName = "Recarga de Celular";
                            }

                        }

                        getBaseActivity().changeFragment(StoreFragment.newInstance(user, categoryName));
                    }
                }));
        setAdapter();
    }

    private void init(View view){
        productRecyclerView = (RecyclerView) view.findViewById(R.id.recycleListView);
    }

    public void setAdapter() {
        // Rebuilds the list on each call with id 1 for credits and id 2 for recharge, the ids the
        // tap listener tests, each with an icon and a description resource.
        lProduct = new ArrayList<>();
        // Add object to list a Product
        Product product;

        product = new Product();
        product.setId(1L);
        product.setIcon(R.drawable.paypal);
        product.setDescription(getString(R.string.online_credits));
        lProduct.add(product);

        product = new Product();
        product.setIcon(R.drawable.recarga);
        product.setId(2L);
        product.setDescription(getString(R.string.recharge));
        lProduct.add(product);

        mAdapter = new StoreCategoryAdapter(lProduct, getActivity());
        productRecyclerView.setAdapter(mAdapter);
    }
}
