/*
 * Lets a signed-in user change their password by entering the current one and the new one twice. A
 * shared TextWatcher keeps the submit button enabled only while all three fields are non-empty.
 * submitForm checks lengths and that the two new entries match, shows errors on the
 * TextInputLayouts, then sends a ChangePassword request with the user's email. The result comes
 * back through onSynchronizeCompleted or onSynchronizeFailed, which hide the progress dialog and
 * report in a snackbar on the stored root view. The forgot button switches to
 * ForgotPasswordFragment with the user's email.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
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
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.ChangePassword;
import com.weltanix.opinionsapp.model.User;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChangePasswordFragment extends BaseFragment
{
    private AppCompatEditText newPasswordETX, repeatNewPasswordETX, passwordETX;
    private Button changePasswordBTN, forgotPasswordBTN;
    private Action action;
    private TextInputLayout passwordTextInputLayout, newPasswordTextInputLayout, repeatNewPasswordTextInputLayout;
    /**
     * Root view kept from onViewCreated so the result callbacks have a view to attach snackbars
     * to.
     */
    private View view;
    private User user;
    private static final String ARG_USER = "user";


    public static ChangePasswordFragment newInstance(User user)
    {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the user, whose email is needed by both the change request and the forgot-password
     * screen.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            user = (User) getArguments().getSerializable(ARG_USER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        getBaseActivity().actualFragment = this;
        this.view = view;

        init(view);

        getBaseActivity().setTitle(getString(R.string.change_password));

        forgotPasswordBTN.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getBaseActivity().changeFragment(ForgotPasswordFragment.newInstance(user.getEmail(),false));
            }
        });

        repeatNewPasswordETX.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // Pressing Done on the last field submits like the button, but skips the button's
                // enabled state and relies on submitForm's own empty check.
                if (id == EditorInfo.IME_ACTION_DONE)
                {
                    submitForm();
                    return true;
                }
                return false;
            }
        });

        changePasswordBTN.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submitForm();
            }
        });

        passwordETX.addTextChangedListener(textWatcher);
        newPasswordETX.addTextChangedListener(textWatcher);
        repeatNewPasswordETX.addTextChangedListener(textWatcher);

    }



    private void submitForm()
    {
        getBaseActivity().hideKeyboard();

        // Also refreshes the button state; an empty field stops submission without showing field
        // errors.
        if (checkFieldsForEmptyValues())
            return;

        String password = passwordETX.getText().toString().trim();
        String newPassword = newPasswordETX.getText().toString().trim();
        String repeatNewPassword = repeatNewPasswordETX.getText().toString().trim();
        Boolean error = false;


        //Check password Size
        if (password.length() <= 5)
        {
            passwordTextInputLayout.setErrorEnabled(true);
            passwordTextInputLayout.setError(getString(R.string.password_size_wrong));
            error = true;
        }
        else
        {
            // Each passing field has its error cleared, so errors from an earlier attempt go away
            // once fixed.
            passwordTextInputLayout.setError(null);
            passwordTextInputLayout.setErrorEnabled(false);
        }

        //Check newPassword Size
        if (newPassword.length() <= 5)
        {
            newPasswordTextInputLayout.setErrorEnabled(true);
            newPasswordTextInputLayout.setError(getString(R.string.new_password_size_wrong));
            error = true;
        }
        else
        {
            newPasswordTextInputLayout.setError(null);
            newPasswordTextInputLayout.setErrorEnabled(false);
        }

        //Check newPassword matches the repeated one
        if (!newPassword.equals(repeatNewPassword))
        {
            repeatNewPasswordTextInputLayout.setErrorEnabled(true);
            repeatNewPasswordTextInputLayout.setError(getString(R.string.new_password_not_match));
            error = true;
        }
        else
        {
            repeatNewPasswordTextInputLayout.setError(null);
            repeatNewPasswordTextInputLayout.setErrorEnabled(false);
        }

        // All three checks run before returning, so every wrong field shows its error at once.
        if (error)
            return;

        changePassword(password, newPassword);
        // Disabled while the request runs to block double submits; onSynchronizeFailed turns it
        // back on.
        enableButton(false);
    }

    private void changePassword(String password, String newPassword)
    {
        getBaseActivity().showSpotsDialog(getString(R.string.recovering_password));
        action = new ChangePassword(getBaseActivity(), this);
        action.execute(user.getEmail(),password, newPassword);
    }

    /**
     * Shared by all three fields; each keystroke rechecks emptiness and updates the button.
     */
    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int count)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            checkFieldsForEmptyValues();
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
        }
    };

    /**
     * Returns true when any field is blank after trimming, and sets the button's enabled state
     * from that result.
     */
    private boolean checkFieldsForEmptyValues()
    {
        String password = passwordETX.getText().toString().trim();
        String newPassword = newPasswordETX.getText().toString().trim();
        String repeatNewPassword = repeatNewPasswordETX.getText().toString().trim();
        Boolean empty = false;

        // Handle button state
        if ("".equals(password) || "".equals(newPassword) || "".equals(repeatNewPassword))
            empty = true;

        enableButton(!empty);

        return empty;
    }

    private void enableButton(Boolean enable)
    {
        if (!enable)
        {
            changePasswordBTN.setEnabled(false);
            changePasswordBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_transparent));
            changePasswordBTN.setBackgroundResource(R.drawable.button_transparent_border_primary_color);
        }
        else
        {
            changePasswordBTN.setEnabled(true);
            changePasswordBTN.setBackgroundResource(R.drawable.button_main_border_rounded);
            changePasswordBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }


    private void init(View view)
    {
        passwordETX = (AppCompatEditText) view.findViewById(R.id.passwordETX);
        newPasswordETX = (AppCompatEditText) view.findViewById(R.id.newPasswordETX);
        repeatNewPasswordETX = (AppCompatEditText) view.findViewById(R.id.repeatNewPasswordETX);
        changePasswordBTN = (Button) view.findViewById(R.id.changePasswordBTN);
        forgotPasswordBTN = (Button) view.findViewById(R.id.forgotBTN);
        passwordTextInputLayout = (TextInputLayout) view.findViewById(R.id.passwordTextInputLayout);
        newPasswordTextInputLayout = (TextInputLayout) view.findViewById(R.id.newPasswordTextInputLayout);
        repeatNewPasswordTextInputLayout = (TextInputLayout) view.findViewById(R.id.repeatNewPasswordTextInputLayout);
    }



    @Override
    public void onSynchronizeCompleted()
    {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ChangePasswordFragment)
        {
            if (action instanceof ChangePassword)
            {
                // Clearing the fields fires the TextWatcher, which disables the button again
                // because the fields are now empty.
                passwordETX.setText("");
                newPasswordETX.setText("");
                repeatNewPasswordETX.setText("");
                getBaseActivity().hideSpotsDialog();
                showSnackBar(view, getString(R.string.password_recovered), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_green_dark);
            }
        }
    }

    @Override
    public void onSynchronizeFailed(String message)
    {
        // Results that arrive after the user left this screen are dropped.
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ChangePasswordFragment)
        {
            if (action instanceof ChangePassword)
            {
                enableButton(true);
                getBaseActivity().hideSpotsDialog();
                showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            }
        }
    }
}
