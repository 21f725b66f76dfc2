/*
 * Runs the sign-in screen: two text fields gate a login button, and pressing it or the keyboard's
 * done action checks the email format and starts an Authentication request. Answers come back
 * through onSynchronizeCompleted and onSynchronizeFailed, which branch on the runtime type of the
 * one shared action field, so each new request replaces the one whose answer is awaited. A
 * successful authentication stores the returned user, then either requests an activation email or
 * fetches an OAuth token. Once the token step completes, the user is saved with a blank password,
 * preferences are reset and the first-run screens begin.
 */
package com.weltanix.opinionsapp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.DrawerActivity;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.Authentication;
import com.weltanix.opinionsapp.connection.GetOAuthToken;
import com.weltanix.opinionsapp.connection.SendActivationAccountDOI;
import com.weltanix.opinionsapp.dao.UserDAO;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.Comunity;

public class LoginFragment extends BaseFragment {
    /**
     * Argument key written by newInstance and read back as a String in onCreate.
     */
    @SuppressWarnings("unused")
    private static final String ARG_EMAIL = "email";

    /**
     * Holds the request started last; both callbacks test its type to tell which answer arrived,
     * so it is assigned before each execute call.
     */
    private Action action;
    private AppCompatEditText emailETX;
    private AppCompatEditText passwordETX;
    private TextInputLayout textInputLayoutEmail;
    private View view;
    /**
     * Set only from the Authentication result and then passed to the activation and token
     * requests, so those two steps need a completed login first.
     */
    private User user;
    /**
     * True while the password is masked; onViewCreated sets it to true and the eye button flips it
     * on each press.
     */
    private Boolean closedPassword;

    private Button loginBTN;
    private Button forgotPasswordBTN;
    private Button registerBTN;
    private ImageView showPasswordBTN;

    /**
     * Address to prefill, taken from the arguments; stays null when none was given.
     */
    private String email;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance(String email) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        // The String is stored as a Serializable, and onCreate reads it back with getString.
        args.putSerializable(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString(ARG_EMAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // Marks this fragment as current; the callbacks drop any answer that arrives after another
        // fragment has replaced it there.
        getBaseActivity().actualFragment = this;
        this.view = view;
        this.closedPassword = true;
        if (email != null){
            emailETX.setText(email);
        }

        emailETX.addTextChangedListener(textWatcher);
        passwordETX.addTextChangedListener(textWatcher);

        // Runs once before any typing, so the button starts disabled when either field is blank,
        // including when only the email was prefilled.
        checkFieldsForEmptyValues();

        // The register button is hidden only when the build's COMMUNITY id equals the id of this
        // enum constant; intValue compares the numbers rather than the identity of the Integer
        // objects.
        if (Comunity.COMUNIDADES_ITAU.getId().intValue() == BuildConfig.COMMUNITY.intValue()){
            registerBTN.setVisibility(View.GONE);
        }else{
            registerBTN.setVisibility(View.VISIBLE);
        }

        registerBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().changeCompactFragment(DirectFragment.newInstance());
            }
        });

        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        forgotPasswordBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An address that fails Util.isEmailValid is passed as null, so the
                // forgot-password screen is prefilled only with an address that passed the check.
                String emailString = emailETX.getText().toString();
                if (!Util.isEmailValid(emailString)){
                    emailString = null;
                }
                getBaseActivity().changeFragment(ForgotPasswordFragment.newInstance(emailString, true));
            }
        });

        passwordETX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the done action starts a login; returning false leaves every other action
                // to its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });


        showPasswordBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closedPassword){
                    // The plain text class alone shows the characters; changing the input type
                    // moves the cursor, so it is put back at the end of the text.
                    passwordETX.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordETX.setSelection(passwordETX.getText().length());
                    showPasswordBTN.setImageDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_eye_crossed_button));
                    closedPassword = false;
                }else{
                    // Adding the password variation to the text class masks the characters again.
                    passwordETX.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordETX.setSelection(passwordETX.getText().length());
                    showPasswordBTN.setImageDrawable(getBaseActivity().getResources().getDrawable(R.drawable.ic_eye_button));
                    closedPassword = true;
                }
            }
        });
    }

    @Override
    public void getOAuthToken(){
        // The dialog shown here is hidden by whichever callback answers; user must already hold
        // the Authentication result.
        getBaseActivity().showSpotsDialog(getString(R.string.stablishing_security_connection));
        action = new GetOAuthToken(getBaseActivity(), this);
        action.execute(user);
    }

    private void login(){

        getBaseActivity().hideKeyboard();

        // Stops when either trimmed field is empty; the same call also refreshes the enabled state
        // of the button.
        if (checkFieldsForEmptyValues()){
            return;
        }

        // Both values are trimmed, so spaces at the ends of the password are dropped before it is
        // sent.
        String email = emailETX.getText().toString().trim();
        String password = passwordETX.getText().toString().trim();

        // A bad format shows the error under the email field and sends nothing; a valid one clears
        // any earlier error first.
        if (!Util.isEmailValid(email)){
            textInputLayoutEmail.setErrorEnabled(true);
            textInputLayoutEmail.setError(getString(R.string.email_format_wrong));
            return ;
        }else{
            textInputLayoutEmail.setError(null);
            textInputLayoutEmail.setErrorEnabled(false);
        }

        getBaseActivity().showSpotsDialog(getString(R.string.logging));

        action = new Authentication(getBaseActivity(), this);
        action.execute(email, password);
    }

    private void init(View view){
        emailETX = (AppCompatEditText) view.findViewById(R.id.emailETX);
        passwordETX = (AppCompatEditText) view.findViewById(R.id.passwordETX);
        loginBTN = (Button) view.findViewById(R.id.loginBTN);
        registerBTN = (Button) view.findViewById(R.id.registerBTN);
        forgotPasswordBTN = (Button) view.findViewById(R.id.forgotBTN);
        textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.emailLayout);
        showPasswordBTN = (ImageView) view.findViewById(R.id.showPasswordBTN);
    }

    /**
     * Requests an activation email for user; its completion shows the double opt-in alert instead
     * of moving on to the token step.
     */
    private void sendActivationEmail(){
        getBaseActivity().showSpotsDialog(getString(R.string.send_email_autentication));
        action = new SendActivationAccountDOI(getActivity(), this);
        action.execute(user);
    }

    /**
     * Returns true when the trimmed email or password is empty and enables the button only when
     * both hold text; for example, a password of two spaces returns true and disables the button.
     */
    private boolean checkFieldsForEmptyValues(){
        String email = emailETX.getText().toString().trim();
        String password = passwordETX.getText().toString().trim();
        boolean isEmpty = "".equals(email) || "".equals(password);

        enableButton(!isEmpty);

        return isEmpty;
    }

    /**
     * One watcher is shared by both fields, so any edit to either one re-runs the empty check and
     * updates the button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkFieldsForEmptyValues();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onSynchronizeCompleted(Object data) {

        // Ignores answers that arrive after the activity is gone or after another fragment has
        // become current.
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof LoginFragment)){
            return;
        }

        if(action instanceof Authentication){
            user = (User) data;
            getBaseActivity().hideSpotsDialog();
            // A personType of exactly "1" leads to the activation email; null or any other value
            // goes on to the token request.
            if (user.getPersonType() != null && "1".equals(user.getPersonType())){
                sendActivationEmail();
            }else{
                getOAuthToken();
            }
        }else if (action instanceof  SendActivationAccountDOI){
            getBaseActivity().hideSpotsDialog();
            createAlertDOI();
        }else if(action instanceof GetOAuthToken){
            // The password is blanked before the user is written through UserDAO.
            user.setPassword("");
            new UserDAO(getActivity()).insert(user);
            setInitialAppPreferences();
            getBaseActivity().hideSpotsDialog();

            // Order of first-run screens: photo selection unless skipped, then categories unless
            // skipped, and categories only in the WELTANIX build, then the main drawer. This
            // activity is finished only on the drawer path.
            if (!getBaseActivity().getAppPreference().isSkipPhotoChange()){
                getBaseActivity().changeFragment(SelectPhotoFragment.newInstance(user));
            }else{
                if (!getBaseActivity().getAppPreference().isSkipCategory() && BuildConfig.COMMUNITY.intValue() == Comunity.WELTANIX.getId().intValue()){
                    getBaseActivity().changeFragment(CategoryListFragment.newInstance(user));
                }else{
                    Intent i = new Intent(getActivity(), DrawerActivity.class);
                    i.putExtra("user", user);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Marks several data sets to be loaded again, sets both point balances to zero and stores an
     * empty GCM token for the new session.
     */
    private void setInitialAppPreferences(){
        getBaseActivity().getAppPreference().setLoadCommunity(true);
        getBaseActivity().getAppPreference().setLoadCelularProduct(true);
        getBaseActivity().getAppPreference().setLoadPaypalProduct(true);

        getBaseActivity().getAppPreference().setBalanceSocialPoint(0L);
        getBaseActivity().getAppPreference().setBalancePoint(0L);

        getBaseActivity().getAppPreference().setLoadAdvancedProfile(true);
        getBaseActivity().getAppPreference().setGcmToken("");
    }

    /**
     * Informational alert; its OK listener adds nothing to the default dismissal of the dialog.
     */
    private void createAlertDOI(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getBaseActivity());
        alertDialogBuilder.setTitle(getString(R.string.double_optin));
        alertDialogBuilder
                .setMessage(getString(R.string.double_optin_text))
                .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onSynchronizeFailed(String error) {

        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof LoginFragment)){
            return;
        }

        // Any of the three request types re-enables the login button, hides the dialog and shows
        // the error text in a long red snackbar, leaving the user on this screen.
        if (action instanceof Authentication || action instanceof SendActivationAccountDOI|| action instanceof GetOAuthToken){
            enableButton(true);
            getBaseActivity().hideSpotsDialog();
            showSnackBar(view, error, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
        }
    }

    @SuppressWarnings("deprecation")
    private void enableButton(boolean enable){
        if (!enable){
            loginBTN.setEnabled(false);
            loginBTN.setBackgroundResource(R.drawable.button_transparent_border_white);
            loginBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_transparent));
        }else{
            loginBTN.setEnabled(true);
            loginBTN.setBackgroundResource(R.drawable.button_main_border_rounded);
            loginBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }
}
