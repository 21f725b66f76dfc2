/*
 * Asks the server to start a password reset for an email address and reports the outcome to an
 * ActionListener. doInBackground builds a URL-encoded form with the email and the build's
 * community value, sends it with PUT through HTTPConnection, and keeps the ResultAPI in a field.
 * onPostExecute reads that field afterwards, so it relies on doInBackground having run first. Its
 * failure checks run in order and the first match picks the message. If none matches, the raw
 * response is parsed again as a ResultAPI so the server's own result flag decides success.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.HttpResponseCode;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ForgotPassword extends Action {

    private ResultAPI defaultResult;
    private String path = "rest/ecforce/credentials";
    private ActionListener listener;
    private Context context;

    private static String TAG = ForgotPassword.class.getSimpleName();

    public ForgotPassword(Context pContext, Object pListener) {
        listener = (ActionListener) pListener;
        this.context = pContext;
    }

    @Override
    protected Void doInBackground(Object... params) {

        // params[0] must be a String. Any other type throws ClassCastException, and a null email
        // is sent as an empty value.
        String email = (String) params[0];

        String parameters = "email=" + encodeParameter(email) + "&cmy=" + encodeParameter(BuildConfig.COMMUNITY.toString());
        HTTPConnection httpConnection = new HTTPConnection(context);
        defaultResult = httpConnection.connect(parameters, RequestMethod.PUT, "YOUR_API_CREDENTIALS", "https://legacy-api.example/" + path, ContentType.URL_ENCODED);
        return null;
    }

    /**
     * Returns "" for null, so the key is still sent. UTF-8 is a charset every Java platform must
     * support, so the checked exception is rethrown unchecked rather than declared.
     */
    private static String encodeParameter(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // A failure that has no error object, or has one without a code, cannot be told apart from
        // other failures, so it gets the generic request-problem message.
        if (!defaultResult.getResult() && (defaultResult.getErrors() == null || (defaultResult.getErrors() != null && defaultResult.getErrors().getCode() == null))) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
            return;
        }

        // A failure whose code matches the bad-request code is taken to mean the email is unknown.
        if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getCode() == HttpResponseCode.CODE_BAD_REQUEST.getCode()) {
            listener.onSynchronizeFailed(context.getString(R.string.email_not_found));
            return;
        }

        if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult.getErrors().getMessage() != null) {
            listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
            return;
        }

        try {
            // The transport reported success, so the response body is read as a ResultAPI and
            // replaces the field. A false result there also means the email was not found. A body
            // that does not parse, or that yields a null result, lands in the catch and gets the
            // generic message.
            defaultResult = new Gson().fromJson(defaultResult.getResponse(), ResultAPI.class);
            if (!defaultResult.getResult()) {
                listener.onSynchronizeFailed(context.getString(R.string.email_not_found));
                return;
            }
            listener.onSynchronizeCompleted();
        } catch (Exception e) {
            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
        }
    }
}
