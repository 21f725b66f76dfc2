/*
 * Entry screen that links to login, registration and a terms dialog, and runs Facebook sign-in.
 * The Facebook button reports to a callback through the fragment's callback manager, which gets
 * its results from onActivityResult. On success the token is saved and a Graph "me" request fills
 * a new User. checkEmail then checks the email format and starts a CheckEmail action. The activity
 * reports back through onSynchronizeCompleted or onSynchronizeFailed, which open registration with
 * that User or clear the Facebook session. The action, user and view fields carry state between
 * these steps, and the activity's actualCompactFragment decides whether a report still applies
 * here.
 */
package com.weltanix.opinionsapp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.CheckEmail;
import com.weltanix.opinionsapp.model.User;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

public class DirectFragment extends BaseCompactFragment {

    /**
     * Created in onCreate, so it exists before onViewCreated registers the Facebook callback on it
     * and before onActivityResult forwards results to it.
     */
    private CallbackManager callbackManager;
    private Button loginBTN, registerBTN, termsPrivicyBTN;
    private LoginButton facebookBTN;
    private ProfileTracker profileTracker;
    private View view;
    /**
     * Last network action started here; the synchronize callbacks check its type so they react
     * only to a CheckEmail run.
     */
    private Action action;
    /**
     * Built from the Graph response and handed to RegisterFragment once the email check succeeds.
     */
    private User user;

    public DirectFragment() {
        // Required empty public constructor
    }


    public static DirectFragment newInstance() {
        return new DirectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_direct, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        this.view = view;
        // Marks this fragment as current, so the synchronize callbacks can ignore results that
        // arrive after another fragment has taken its place.
        getBaseActivity().actualCompactFragment = this;
        termsPrivicyBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAlertTerms();
            }
        });
        loginBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().changeFragment(LoginFragment.newInstance(null));
            }
        });
        registerBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().changeFragment(CheckEmailFragment.newInstance());
            }
        });
        // The email and birthday read from the Graph response later depend on these permissions
        // being granted.
        facebookBTN.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
        // Sends the login result to this fragment's onActivityResult instead of the activity's.
        facebookBTN.setFragment(this);
        // Callback registration
        facebookBTN.registerCallback(callbackManager, callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog is shown for every result this fragment receives; the Facebook callback paths
        // hide it again.
        getBaseActivity().showSpotsDialog(getString(R.string.connecting_facebook));
        // Passes the result to the callback manager, which calls onSuccess, onCancel or onError on
        // the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void createAlertTerms() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle(getString(R.string.terms));

        final View termsView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_terms_privacy, null);
        builder.setView(termsView);
        // The listener does nothing, so pressing OK only closes the dialog.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    private void init(View view) {
        termsPrivicyBTN = (Button) view.findViewById(R.id.termsPrivicyBTN);
        loginBTN = (Button) view.findViewById(R.id.loginBTN);
        registerBTN = (Button) view.findViewById(R.id.registerBTN);
        facebookBTN = (LoginButton) view.findViewById(R.id.facebookBTN);

        // From API 24 fromHtml takes a mode flag; older releases use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsPrivicyBTN.setText(Html.fromHtml(String.format(getString(R.string.termsAccepted)), Html.FROM_HTML_MODE_LEGACY));
        } else {
            termsPrivicyBTN.setText(Html.fromHtml(String.format(getString(R.string.termsAccepted))));
        }

    }

    @Override
    public void onSynchronizeCompleted() {
        // A null activity means the fragment is detached. A different current fragment means the
        // result no longer belongs to this screen.
        if (getActivity() != null && getBaseActivity().actualCompactFragment instanceof DirectFragment) {
            if (action instanceof CheckEmail) {
                getBaseActivity().hideSpotsDialog();
                getBaseActivity().changeFragment(RegisterFragment.newInstance(user));

            }
        }
    }

    @Override
    public void onSynchronizeFailed(String cause) {
        if (getActivity() != null && getBaseActivity().actualCompactFragment instanceof DirectFragment) {
            if (action instanceof CheckEmail) {
                getBaseActivity().hideSpotsDialog();
                // Clearing the saved token and logging out means the next tap starts a fresh
                // Facebook login, not a reused session.
                getBaseActivity().getAppPreference().setFacebookToken("");
                LoginManager.getInstance().logOut();
                // The failure cause from the action is shown as it is, in a red snackbar.
                showSnackBar(view, cause, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            }
        }
    }

    /**
     * Expects user to be set by the Graph callback before it is called.
     */
    private void checkEmail() {
        // Check if the email is valid
        if (!Util.isEmailValid(user.getEmail())) {
            showSnackBar(view, getString(R.string.email_format_wrong), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            getBaseActivity().hideSpotsDialog();
            return;
        }
        // Hiding and showing again replaces the "authenticated" message with the "checking email"
        // message.
        getBaseActivity().hideSpotsDialog();
        getBaseActivity().showSpotsDialog(getString(R.string.checking_email));
        // This fragment is passed as the listener, so the outcome arrives through
        // onSynchronizeCompleted or onSynchronizeFailed.
        action = new CheckEmail(getBaseActivity(), this);
        action.execute(user.getEmail());
    }

    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            final AccessToken accessToken = loginResult.getAccessToken();
            // The token is saved before the profile is fetched. The error and failed-check paths
            // reset it to an empty string.
            getBaseActivity().getAppPreference().setFacebookToken(accessToken.getToken());
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // On a Graph error no User is built and checkEmail is not reached.
                            if (response.getError() != null) {
                                getBaseActivity().hideSpotsDialog();
                                showSnackBar(view, getString(R.string.problem_fb_login), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                            } else {
                                getBaseActivity().hideSpotsDialog();
                                getBaseActivity().showSpotsDialog(getString(R.string.facebook_authenticated));
                                user = new User();
                                user.setFirstname(object.optString("first_name"));
                                // The middle name goes before the last name with a space; if
                                // either field is absent, optString yields an empty string, so the
                                // joined name is trimmed.
                                user.setLastname((object.optString("middle_name") + " " + object.optString("last_name")).trim());
                                user.setEmail(object.optString("email"));
                                // Facebook gives MM/DD/YYYY; the register form reads DD/MM/YYYY.
                                user.setBirthDate(object.optString("birthday").replaceFirst("^(\\d\\d)/(\\d\\d)/", "$2/$1/"));
                                // The comparison ignores case, so "male" or "Male" counts. A
                                // missing gender gives an empty string and sets male to false.
                                if ("MALE".equalsIgnoreCase(object.optString("gender"))) {
                                    user.setMale(true);
                                } else {
                                    user.setMale(false);
                                }
                                checkEmail();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // id and picture are requested as well, but only the name, gender, email and birthday
            // fields are read in onCompleted.
            parameters.putString("fields", "id, first_name, middle_name, last_name, gender,email,birthday,picture");
            request.setParameters(parameters);
            // Runs in the background. The dialog stays up until onCompleted hides it.
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            // A cancelled login only closes the dialog; no token has been saved yet on this path.
            getBaseActivity().hideSpotsDialog();
        }

        @Override
        public void onError(FacebookException e) {
            // Appending "" means a null message is logged as the text "null".
            Log.i("TEST", e.getMessage() + "");
            getBaseActivity().getAppPreference().setFacebookToken("");
            LoginManager.getInstance().logOut();
            getBaseActivity().hideSpotsDialog();
            showSnackBar(view, getString(R.string.problem_fb_login), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
        }
    };

}
