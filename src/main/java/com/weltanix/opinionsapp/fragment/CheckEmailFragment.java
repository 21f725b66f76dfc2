/*
 * First registration step: the user enters an email, which is checked for format and then sent as
 * a CheckEmail request. A TextWatcher keeps the button enabled only while the field is non-empty.
 * On success a new User holding just that email is passed to RegisterFragment; on failure the
 * button is enabled again and the message goes into a snackbar on the stored root view. The email
 * field holds the value sent, so the success callback uses exactly what was checked.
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
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.CheckEmail;
import com.weltanix.opinionsapp.model.User;

/**
 * A simple {@link Fragment} subclass.
 */
public class CheckEmailFragment extends BaseFragment
{
    private AppCompatEditText emailETX;
    private Button checkEmailBTN;
    /**
     * Trimmed email from the last checkEmail call; read again in onSynchronizeCompleted to build
     * the new user.
     */
    private String email;
    private TextInputLayout textInputLayoutEmail;
    private User user;
    private Action action;
    private View view;

    public static CheckEmailFragment newInstance()
    {
        return new CheckEmailFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_check_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        init(view);

        // Marks this as the current fragment, so the result callbacks run only while it is on
        // screen.
        getBaseActivity().actualFragment = this;
        this.view = view;



        emailETX.addTextChangedListener(textWatcher);

        //Check Field to disable Button
        checkFieldsForEmptyValues();

        emailETX.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                // Done on the keyboard runs the check even while the button is disabled; the
                // format check in checkEmail stops blank input there.
                if (id == EditorInfo.IME_ACTION_DONE)
                {
                    checkEmail();
                    return true;
                }
                return false;
            }
        });

        checkEmailBTN.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                checkEmail();
            }
        });
    }


    private void init(View view)
    {
        emailETX = (AppCompatEditText) view.findViewById(R.id.emailETX);
        checkEmailBTN = (Button) view.findViewById(R.id.checkEmailBTN);
        textInputLayoutEmail = (TextInputLayout) view.findViewById(R.id.emailLayout);
    }



    private void checkFieldsForEmptyValues()
    {
        String emailStr = emailETX.getText().toString().trim();

        if ("".equals(emailStr))
            enableButton(false);
        else
            enableButton(true);
    }

    private void enableButton(boolean enable)
    {
        if (!enable)
        {
            checkEmailBTN.setEnabled(false);
            checkEmailBTN.setBackgroundResource(R.drawable.button_transparent_border_white);
            checkEmailBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_transparent));
        }
        else
        {

            checkEmailBTN.setEnabled(true);
            checkEmailBTN.setBackgroundResource(R.drawable.button_main_border_rounded);
            checkEmailBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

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
     * Checks the trimmed email with Util.isEmailValid and stops with a field error if it fails;
     * otherwise it clears the error, disables the button and starts the request behind a progress
     * dialog.
     */
    private void checkEmail()
    {
        getBaseActivity().hideKeyboard();
        email = emailETX.getText().toString().trim();

        if (!Util.isEmailValid(email))
        {
            textInputLayoutEmail.setErrorEnabled(true);
            textInputLayoutEmail.setError(getString(R.string.email_format_wrong));
            return;
        }

        textInputLayoutEmail.setError(null);
        textInputLayoutEmail.setErrorEnabled(false);

        // Blocks a second request while this one runs; only the failure callback turns the button
        // back on.
        enableButton(false);

        getBaseActivity().showSpotsDialog(getString(R.string.checking_email));

        action = new CheckEmail(getBaseActivity(), this);
        action.execute(email);

    }


    @Override
    public void onSynchronizeCompleted()
    {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof CheckEmailFragment)
        {
            if (action instanceof CheckEmail)
            {
                getBaseActivity().hideSpotsDialog();
                // Creates a fresh user holding only the checked email, and the registration screen
                // fills in the rest.
                user = new User();
                user.setEmail(email);
                getBaseActivity().changeFragment(RegisterFragment.newInstance(user));
            }
        }
    }

    @Override
    public void onSynchronizeFailed(String message)
    {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof CheckEmailFragment)
        {
            if (action instanceof CheckEmail)
            {
                // Turned back on so the user can edit the email and try again.
                enableButton(true);
                getBaseActivity().hideSpotsDialog();
                showSnackBar(view, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            }
        }
    }

}
