/*
 * Obtains an OAuth access and refresh token for a user and saves both in the activity's
 * AppPreference. The constructor takes the preferences from the context, so the context must be a
 * BaseActivity. doInBackground picks a password grant when no token is saved, and a refresh grant
 * otherwise. It then posts the JSON body through HTTPSConnection.getOAuthToken and keeps the
 * result. onPostExecute maps failures to messages. On success it stores "token" and "refreshToken"
 * and reports completion with the have_OAuth string.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;
import android.util.Log;

import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.OAuth;
import com.weltanix.opinionsapp.connection.rest.ResultObjectAPI;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOAuthToken extends Action {

    private Context context;
    private String TAG = GetOAuthToken.class.getSimpleName();
    private ResultObjectAPI resultToken;
    private ActionListener listener;
    private AppPreference appPreference;
    private User user;

    public GetOAuthToken(Context pContext, Object pListener) {
        context = pContext;
        listener = (ActionListener) pListener;
        // Throws ClassCastException if the given context is not a BaseActivity.
        appPreference = ((BaseActivity)context).getAppPreference();
    }

    @Override
    protected Void doInBackground(Object... params) {

        // params[0] must be the User whose email, and password on the first login, go into the
        // body.
        this.user = (User) params[0];

        JSONObject body = new JSONObject();

        //Sem token salvo: login com senha; caso contrário: refresh token
        if(appPreference.getOAuthToken().equals("")) {
            try {
                body.put("grantType", OAuth.GRANT_TYPE.getValue());
                body.put("username", this.user.getEmail());
                body.put("password", this.user.getPassword());
                body.put("scope", OAuth.SCOPE.getValue());
            } catch (JSONException jsonE) {
                Log.e(TAG, jsonE.getMessage());
            }
        }else{
            try {
                body.put("grantType",OAuth.REFRESH_TOKEN.getValue());
                body.put("username",this.user.getEmail());
                body.put("scope",OAuth.SCOPE.getValue());
                // The refresh grant sends no password. It sends the stored refresh token instead,
                // so the saved pair must have been written by an earlier success.
                body.put("refresh_token",appPreference.getOauthRefreshToken());
            }catch (JSONException jsonE){
                Log.e(TAG,jsonE.getMessage());
            }
        }
        HTTPSConnection httpConnection = new HTTPSConnection(context);

        resultToken = httpConnection.getOAuthToken("https://api.example/auth/v1/oauth", body.toString());

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!resultToken.getResult()) {

            if(resultToken.getErrors() != null ){


                // Only an error message exactly equal to the unauthorized_message text is passed
                // on. Every other failure, with or without an error object, gets the generic
                // message below.
                if(context.getString(R.string.unauthorized_message).equals(resultToken.getErrors().getMessage())){
                    listener.onSynchronizeFailed(context.getString(R.string.unauthorized_message));
                    return;
                }

            }

            listener.onSynchronizeFailed(context.getString(R.string.problem_request));
            return;
        }

        JSONObject tokens;
        try {
            // A JSONException here is only logged, and completion is still reported below. The
            // token is written before the refresh token, so if "refreshToken" is missing the new
            // token is saved but the old refresh token stays.
            tokens = new JSONObject(resultToken.getData().toString());
            appPreference.setOAuthToken(tokens.getString("token"));
            appPreference.setOauthRefreshToken(tokens.getString("refreshToken"));
        } catch (JSONException e) {
            Log.e(TAG,e.getMessage());
        }

        listener.onSynchronizeCompleted(context.getResources().getString(R.string.have_OAuth));

    }
}
