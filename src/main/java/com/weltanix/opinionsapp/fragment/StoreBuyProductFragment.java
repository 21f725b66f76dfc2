/*
 * Lets the user confirm and submit an exchange of points for a store product, asking for an email
 * address for CREDITS products and for an area code plus mobile number for any other type. The
 * product and user arrive as serialized arguments. onViewCreated binds the views, shows only the
 * section that matches the product type, and wires the keyboard Done action and the confirm button
 * to the matching submit method. A submit validates the fields, writes the target into
 * product.setInfoContent and opens a confirmation dialog, whose OK runs the BuyProductStore
 * action. The completion callback then hides the progress dialog and either records the returned
 * balance and goes back, or shows an error snackbar.
 */
package com.weltanix.opinionsapp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.BuyProductStore;
import com.weltanix.opinionsapp.model.Product;
import com.weltanix.opinionsapp.model.Recharge;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.NotificationType;
import com.weltanix.opinionsapp.model.enums.ProductType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class StoreBuyProductFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate, so both must use the same strings.
     */
    private static final String ARG_PRODUCT = "product";
    private static final String ARG_USER = "user";

    private User user;
    private Product product;

    private AppCompatEditText emailETX;
    private AppCompatEditText dddETX;
    private AppCompatEditText celularETX;
    private Button confirmBTN;
    /**
     * Purchase result set in onSynchronizeCompleted just before redirectPage reads its product
     * value and balance.
     */
    private Recharge recharge;

    private ImageView iconIMG;

    private LinearLayout celularLayout;
    private LinearLayout emailLayout;

    /**
     * Last action started by recharge; both callbacks act only when it is a BuyProductStore.
     */
    private Action action;
    /**
     * Root view kept so onSynchronizeFailed can anchor its snackbar.
     */
    private View view;

    private TextInputLayout emailTextInputLayout;
    private TextInputLayout dddTextInputLayout;
    private TextInputLayout celularTextInputLayout;

    private TextView descriptionTX;
    private TextView pointsTX;

    // Creation of Instance's method
    public static StoreBuyProductFragment newInstance(User user, Product product) {
        // Packs both models into the arguments bundle so they survive the framework recreating the
        // fragment; onCreate reads them back.
        StoreBuyProductFragment fragment = new StoreBuyProductFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PRODUCT, product);
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments product stays null, and onViewCreated dereferences it, so this
        // fragment expects to be created through newInstance.
        if (getArguments() != null) {
            product = (Product) getArguments().getSerializable(ARG_PRODUCT);
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_buy_product, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        //Init
        init(view);

        // init must run first because it assigns the layouts toggled here. A type equal to the
        // CREDITS type shows only the email section, and any other type shows only the phone
        // section.
        if(product.getType().equals(ProductType.CREDITS.getType())) {
            emailLayout.setVisibility(View.VISIBLE);
            celularLayout.setVisibility(View.GONE);
        } else {
            emailLayout.setVisibility(View.GONE);
            celularLayout.setVisibility(View.VISIBLE);
        }

        // Recorded so onSynchronizeCompleted and onSynchronizeFailed can ignore results that
        // arrive after another fragment has become current.
        getBaseActivity().actualFragment = this;

        //Set Listener
        checkFieldsForEmptyValues();
        // Only the email field gets the watcher, which re-runs checkFieldsForEmptyValues on each
        // text change.
        emailETX.addTextChangedListener(textWatcher);
        emailETX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                // The keyboard Done action submits the credits form; returning true consumes it,
                // while false leaves any other action to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPaypalForm();
                    return true;
                }
                return false;
            }
        });

        // The same Done handling on the mobile number field submits the recharge form; the area
        // code field gets no editor listener.
        celularETX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitCelularRechargeForm();
                    return true;
                }
                return false;
            }
        });

        confirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the same form that onViewCreated made visible, using the same type test.
                if(product.getType().equals(ProductType.CREDITS.getType())) {
                    submitPaypalForm();
                } else {
                    submitCelularRechargeForm();
                }
            }
        });

        // The store icon serves as placeholder while loading; a loaded image is shown with
        // CENTER_CROP to fill the view, and on error the view switches to CENTER scaling.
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
    }

    /**
     * Validates the area code and number, stores them joined on the product and asks for
     * confirmation.
     */
    private void submitCelularRechargeForm() {

        getBaseActivity().hideKeyboard();

        // Returns quietly, with no field error, when either field is blank after trimming.
        if (checkFieldsForEmptyValues()) {
            return;
        }

        String extractedNumber;
        String ddd;
        String celular;
        Boolean hasError = false;

        // Both fields are checked before returning so each can show its own error at once; a valid
        // field clears an error left by an earlier attempt.
        ddd = dddETX.getText().toString();
        if ("".equals(ddd)) {
            hasError = true;
            dddTextInputLayout.setErrorEnabled(true);
            dddTextInputLayout.setError(getString(R.string.ddd_empty));
        } else if (ddd.length() != 2) {
            hasError = true;
            dddTextInputLayout.setErrorEnabled(true);
            dddTextInputLayout.setError(getString(R.string.ddd_incomplete));
        } else {
            dddTextInputLayout.setError(null);
            dddTextInputLayout.setErrorEnabled(false);
        }

        celular = celularETX.getText().toString();
        if ("".equals(celular)) {
            hasError = true;
            celularTextInputLayout.setErrorEnabled(true);
            celularTextInputLayout.setError(getString(R.string.celular_empty));
        } else if (celular.length() != 8 && celular.length() != 9) {
            hasError = true;
            celularTextInputLayout.setErrorEnabled(true);
            celularTextInputLayout.setError(getString(R.string.celular_incomplete));
        } else {
            celularTextInputLayout.setError(null);
            celularTextInputLayout.setErrorEnabled(false);
        }

        // Joined without a separator, so "21" and "12345678" become "2112345678".
        if(hasError)
            return;
        else
            extractedNumber = ddd + celular;

        // Set before the dialog so recharge sends a product already carrying the target number.
        product.setInfoContent(extractedNumber);
        createAlertConfirmationInfo(getString(R.string.confirm_celular_recharge) + " " + ddd +
                " " + celular + " " + getString(R.string.do_you_confirm));
    }

    /**
     * Same flow for credits: blank check, Util.isEmailValid, clearing the error, storing the
     * address on the product, then the confirmation dialog.
     */
    private void submitPaypalForm() {

        getBaseActivity().hideKeyboard();

        if (checkFieldsForEmptyValues()) {
            return;
        }

        String email = emailETX.getText().toString();
        if ("".equals(email)) {
            emailTextInputLayout.setErrorEnabled(true);
            emailTextInputLayout.setError(getString(R.string.email_empty));
            return;
        } else if (!Util.isEmailValid(email)) {
            emailTextInputLayout.setErrorEnabled(true);
            emailTextInputLayout.setError(getString(R.string.email_format_wrong));
            return;
        }
        // Reached only with a valid address, so an error from a previous attempt is removed.
        emailTextInputLayout.setError(null);
        emailTextInputLayout.setErrorEnabled(false);
        product.setInfoContent(email);
        createAlertConfirmationInfo(getString(R.string.confirm_email_paypal)
                + " " + email + " " + getString(R.string.do_you_confirm));
    }

    /**
     * OK starts the purchase through recharge; Cancel only lets the dialog close, which leaves the
     * form as it is for another try.
     */
    private void createAlertConfirmationInfo(String messageAlert) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getBaseActivity());
        alertDialog.setTitle(getString(R.string.confirming_data));
        alertDialog.setMessage(messageAlert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                recharge();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    protected void recharge() {
        // Kept in a field so the callbacks can tell which action finished; the progress dialog
        // opened next is closed by both onSynchronizeCompleted and onSynchronizeFailed.
        action = new BuyProductStore(getActivity(), this);
        getBaseActivity().showSpotsDialog(getString(R.string.exchanging));
        action.execute(user, product);
    }

    /**
     * Runs after a successful purchase. It shows the code dialog, stores the returned balance with
     * the reload flag set, adds an internal notification when purchase notifications are enabled,
     * then goes back.
     */
    private void redirectPage() {

        // The code shown is the returned product value plus a fixed offset; for example, 7 gives
        // 12345685.
        Long code = recharge.getProduct() + 12345678L;
        createAlertConfirmation(code);

        // StoreDetailProductFragment compares product costs against this stored balance.
        getBaseActivity().getAppPreference().setBalancePoint(Long.valueOf(recharge.getBalance()));
        getBaseActivity().getAppPreference().setLoadBalancePoint(true);

        if(getBaseActivity().getAppPreference().isNotifyBuyStore()) {
            createNotification(R.drawable.icone_buy_store, Util.now(),
                    getString(R.string.exchange_sucess_text) + code, NotificationType.INTERNAL);
        }

        getActivity().onBackPressed();
    }

    @Override
    public void onSynchronizeCompleted(final Object object) {
        // Drops the result when the fragment is detached or no longer the activity's current
        // fragment.
        if (getActivity() == null || !(getBaseActivity().actualFragment
                instanceof StoreBuyProductFragment)) {
            return;
        }

        if (action instanceof BuyProductStore) {
            // The object is cast to Recharge, so the action must deliver one.
            recharge = (Recharge) object;
            getBaseActivity().hideSpotsDialog();
            redirectPage();
        }
    }

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() == null || !(getBaseActivity().actualFragment
                instanceof StoreBuyProductFragment)) {
            return;
        }

        if (action instanceof BuyProductStore) {
            getBaseActivity().hideSpotsDialog();
            // Shows the failure message as white text on red, on the saved root view.
            super.showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white,
                    android.R.color.holo_red_light);
        }
    }

    // TextWatcher
    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkFieldsForEmptyValues();
        }
    };

    // Check if there are empty values
    private boolean checkFieldsForEmptyValues() {
        String email;
        String ddd;
        String celular;
        boolean anyEmpty = false;

        // get values of EditText
        if(product.getType().equals(ProductType.CREDITS.getType())) {
            email = emailETX.getText().toString().trim();

            if ("".equals(email)) {
                anyEmpty = true;
            }

        } else {
            ddd = dddETX.getText().toString().trim();
            celular = celularETX.getText().toString().trim();

            if ("".equals(celular) || "".equals(ddd)) {
                anyEmpty = true;
            }
        }

        return anyEmpty;
    }

    // Method to initialize
    private void init(View view) {
        // Binds every view from the inflated layout, then fills the description and the points
        // label, so 500 points shows "500 " followed by the points string.
        emailETX = (AppCompatEditText) view.findViewById(R.id.emailETX);
        dddETX = (AppCompatEditText) view.findViewById(R.id.dddETX);
        celularETX = (AppCompatEditText) view.findViewById(R.id.celularETX);
        confirmBTN = (Button) view.findViewById(R.id.confirmBTN);
        iconIMG = (ImageView) view.findViewById(R.id.iconIMG);
        emailTextInputLayout = (TextInputLayout) view.findViewById(R.id.emailTextInputLayout);
        dddTextInputLayout = (TextInputLayout) view.findViewById(R.id.dddTextInputLayout);
        celularTextInputLayout = (TextInputLayout) view.findViewById(R.id.celularTextInputLayout);
        celularLayout = (LinearLayout) view.findViewById(R.id.celularLayout);
        emailLayout = (LinearLayout) view.findViewById(R.id.emailLayout);
        pointsTX = (TextView) view.findViewById(R.id.pointsTX);
        descriptionTX = (TextView) view.findViewById(R.id.descriptionTX);

        // description
        descriptionTX.setText(product.getDescription());
        pointsTX.setText(product.getPoints() + " " + getString(R.string.points));

    }

    /**
     * Shows the purchase code; OK only closes the dialog.
     */
    private void createAlertConfirmation(Long code) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getBaseActivity());
        alertDialog.setTitle(getString(R.string.exchange_sucess));
        alertDialog.setMessage(getString(R.string.exchange_sucess_text) + code);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
}
