/*
 * Shows one store product's picture, description and point cost, plus an info text chosen by
 * product type, and lets the user continue to StoreBuyProductFragment. User and product come from
 * the arguments. onViewCreated binds the views, fills them through detail and wires the exchange
 * button. The button compares the cost against the balance kept in the app preferences and either
 * shows a snackbar or opens the purchase screen with the same user and product.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.Product;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.ProductType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StoreDetailProductFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PRODUCT = "product";
    private static final String ARG_USER = "user";

    private User user;
    private Product product;

    public ImageView iconIMG;
    public TextView pointsTX;
    public TextView descriptionTX;
    private TextView infoTX;

    private Button exchangeBTN;

    private View view;

    public static StoreDetailProductFragment newInstance(User user, Product product) {
        StoreDetailProductFragment fragment = new StoreDetailProductFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putSerializable(ARG_PRODUCT, product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // product must be present, since detail and the button listener both read it.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
            product =  (Product) getArguments().getSerializable(ARG_PRODUCT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_product_detail, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        // Initialize components
        initScreen(view);

        // Set this fragment
        getBaseActivity().actualFragment = this;

        // Set Toolbar Title
        getBaseActivity().setTitle(getString(R.string.virtual_store));

        // build detail
        detail();

        // set listener
        exchangeBTN.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                               // Read on each click, so a balance that a completed
                                               // purchase stored is seen without rebuilding this
                                               // screen.
                                               Long balancePoint = getBaseActivity().
                                                       getAppPreference().getBalancePoint();

                                               // A cost equal to the balance is allowed: with a
                                               // cost of 500, a balance of 400 shows the snackbar,
                                               // while a balance of 500 opens the purchase screen.
                                               if(product.getPoints() > balancePoint){
                                                   String message =
                                                           getString(R.string.you_dont_have_enough_ecpoints);
                                                   showSnackBar(view, message, Snackbar.LENGTH_LONG,
                                                           R.color.white, android.R.color.holo_red_light);
                                               } else
                                                   getBaseActivity().
                                                           changeFragment(StoreBuyProductFragment.
                                                                   newInstance(user, product));
                                           }
                                       }
        );
    }

    // Building of Detail
    private void detail() {

        descriptionTX.setText(product.getDescription());
        // The label comes first here, as the points string, a dash and then 500, while the
        // purchase screen puts the number first.
        pointsTX.setText(getString(R.string.points) + "- " + product.getPoints());

        // Set before loading so the placeholder is cropped too; the callback keeps CENTER_CROP on
        // success and switches to CENTER on error.
        iconIMG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(getBaseActivity()).load(product.getImagePath()).
                placeholder(R.drawable.icone_loja_virtual).
                into(iconIMG, new Callback() {
                    @Override
                    public void onSuccess() {
                        iconIMG.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError() {
                        iconIMG.setScaleType(ImageView.ScaleType.CENTER);
                    }
                });

        // Calling equals on the constant means a null type takes the else branch and shows the
        // recharge info.
        if(ProductType.CREDITS.getType().equals(product.getType())) {

            // Html.fromHtml turns the markup in the string resource into styled text.
            infoTX.setText(Html.fromHtml(getString(R.string.paypal_info)));

        } else {
            infoTX.setText(Html.fromHtml(getString(R.string.celular_info)));
        }

    }

    /**
     * Must run before detail and the listener setup, which use these fields.
     */
    private void initScreen(View view) {
        iconIMG = (ImageView) view.findViewById(R.id.iconIMG);
        descriptionTX = (TextView) view.findViewById(R.id.descriptionTX);
        pointsTX = (TextView) view.findViewById(R.id.pointsTX);
        infoTX = (TextView) view.findViewById(R.id.infoTX);
        exchangeBTN = (Button) view.findViewById(R.id.exchangeBTN);
    }

}
