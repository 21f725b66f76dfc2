/*
 * Lets the user ask for a password reset by email through the ForgotPassword action. Arguments
 * decide the layout, whether the email can be edited and the disabled button style. A text watcher
 * keeps the recover button enabled only while the field holds text, and forgotPassword validates
 * the address, disables the button and shows a progress dialog before sending. The onSynchronize
 * callbacks then either re-enable the button on failure or, on success, go to LoginFragment with
 * the same email after a short delay.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.ForgotPassword;

public class ForgotPasswordFragment extends BaseFragment {

    private static final String ARG_EMAIL = "email";
    private static final String ARG_BEFORE_LOGIN = "before_login";
    private String email;
    private boolean beforeLogin;

    private AppCompatEditText emailETX;
    private TextInputLayout textInputLayoutEmail;
    private Button recoverBTN;
    private View view;
    private Action action;

    public ForgotPasswordFragment() {

    }

    /**
     * Both values are stored with putSerializable; onCreate reads them back as a String and a
     * boolean, and getBoolean yields false when no value is stored.
     */
    public static ForgotPasswordFragment newInstance(String email, Boolean beforeLogin) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EMAIL, email);
        args.putSerializable(ARG_BEFORE_LOGIN, beforeLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            email = getArguments().getString(ARG_EMAIL);
            beforeLogin = getArguments().getBoolean(ARG_BEFORE_LOGIN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (beforeLogin) {
            return inflater.inflate(R.layout.fragment_forgot_password, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_forgot_password_2, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        getBaseActivity().actualFragment = this;
        this.view = view;
        
        // A passed email pre-fills the field; without one it starts empty and the button starts
        // disabled.
        if (email != null) {
            emailETX.setText(email);
        }

        if (beforeLogin) {
            emailETX.setFocusable(true);
        } else {
            // When not before login the prefilled email cannot be changed, so the request always
            // uses it.
            emailETX.setFocusable(false);
        }

        emailETX.addTextChangedListener(textWatcher);
        // The watcher only reacts to later edits, so the initial button state is set here once.
        checkFieldsForEmptyValues();

        emailETX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    forgotPassword();
                    // Returning true consumes the done action so the keyboard does not handle it
                    // again.
                    return true;
                }
                return false;
            }
        });

        recoverBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                forgotPassword();

            }
        });

    }

    //Recovers the password
    private void forgotPassword() {
        getBaseActivity().hideKeyboard();
        // The trimmed text is stored in email, which the success callback later passes to
        // LoginFragment.
        email = emailETX.getText().toString().trim();
        if (!Util.isEmailValid(email)) {
            textInputLayoutEmail.setErrorEnabled(true);
            textInputLayoutEmail.setError(getString(R.string.email_format_wrong));
            return;
        } else {
            textInputLayoutEmail.setError(null);
            textInputLayoutEmail.setErrorEnabled(false);
        }
        // Disabling the button before sending keeps a second tap from starting another request
        // while this one runs.
        enableButton(false);
        getBaseActivity().showSpotsDialog(getString(R.string.recovering_password));
        action = new ForgotPassword(getBaseActivity(), this);
        action.execute(email);
    }
    
    //Initializes all view elements 
    private void init(View view) {
        emailETX = (AppCompatEditText) view.findViewById(R.id.emailETX);
        textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.emailLayout);
        recoverBTN = (Button) view.findViewById(R.id.recoverBTN);
    }

    //Verify if the fields are empty, enables or disables the "Forgot Password" button
    private void checkFieldsForEmptyValues() {

        // Whitespace-only input counts as empty because the text is trimmed first.
        if ("".equals(emailETX.getText().toString().trim())) {
            enableButton(false);
        } else {
            enableButton(true);
        }

    }

    //Enables or disables the button belonging to this screen
    //@param enable-enables or disables the button
    private void enableButton(boolean enable) {
        if (!enable) {
            recoverBTN.setEnabled(false);
            recoverBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_transparent));
            if (beforeLogin) {
                recoverBTN.setBackgroundResource(R.drawable.button_transparent_border_white);
            } else {
                recoverBTN.setBackgroundResource(R.drawable.button_transparent_border_primary_color);
            }
        } else {
            recoverBTN.setEnabled(true);
            recoverBTN.setBackgroundResource(R.drawable.button_main_border_rounded);
            recoverBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    //Watches the email field to enable or disable the button
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkFieldsForEmptyValues();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onSynchronizeCompleted() {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ForgotPasswordFragment) {
            if (action instanceof ForgotPassword) {
                getBaseActivity().hideSpotsDialog();
                showSnackBar(view, getString(R.string.password_recovered), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_green_dark);
                // Waits 2000 ms so the success snackbar can be read, then checks again that this
                // fragment is still current, since the user may have left during the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getBaseActivity().actualFragment instanceof ForgotPasswordFragment) {
                            getBaseActivity().changeFragment(LoginFragment.newInstance(email));
                        }
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ForgotPasswordFragment) {
            if (action instanceof ForgotPassword) {
                // Re-enables the button disabled in forgotPassword so the user can retry.
                enableButton(true);
                getBaseActivity().hideSpotsDialog();
                showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            }
        }
    }
}
