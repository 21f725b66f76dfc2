/*
 * Removes a push token's server registration with a DELETE to the users path plus the token,
 * tagged with BuildConfig.COMMUNITY, and on success clears the local notification settings. The
 * IntentService constructor uses the service itself as the listener, so that service must
 * implement ActionListener. On success the preferences are written before the listener is told,
 * which means a completion handler already sees the cleared state.
 */
package com.weltanix.opinionsapp.connection;

import android.app.IntentService;
import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.User;

public class UnregisterPushNotification extends Action {
  private ActionListener listener;
  private ResultAPI defaultResult;
  private Context context;
  private User user;
  private String gcmToken;
  /**
   * Static and never read in the shown code.
   */
  private static String PLATFORM = "ANDROID";
  private String path = "/v1/users/";

  public UnregisterPushNotification(IntentService context) {
    // Casting the service means any IntentService not implementing ActionListener fails here.
    this.listener = (ActionListener) context;
    this.context = context;
  }

  public UnregisterPushNotification(Context context, Object listener) {
    this.listener = (ActionListener) listener;
    this.context = context;
  }

  @Override
  protected void onPostExecute(Void result) {
    // A failure with no errors gets the generic text, while one with a message forwards that
    // message.
    if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
      listener.onSynchronizeFailed(context.getString(R.string.problem_request));
    } else if (!defaultResult.getResult() && defaultResult.getErrors() != null
        && defaultResult.getErrors().getMessage() != null) {
      listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
    } else {
      if (!defaultResult.getResult()) {
        listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
      } else {

        // Notifications are switched off, the unregistered flag is set, and the stored token is
        // set to an empty string.
        AppPreference appPreference = new AppPreference(context);
        appPreference.setNotifySuvey(false);
        appPreference.setFlagNotification(false);
        appPreference.setUnregisterTokenToServer(true);
        appPreference.setGcmToken("");

        listener.onSynchronizeCompleted();
      }
    }
  }

  @Override
  protected Void doInBackground(Object... params) {
    // params[0] is the token; it becomes part of the URL path without encoding.
    this.gcmToken = (String) params[0];

    String apiKey = "API_USER:API_KEY";
    String urlProject = "https://push.example" + path + gcmToken + "?cmy=" + BuildConfig.COMMUNITY;

    HTTPConnection connection = new HTTPConnection(context);
    defaultResult = connection.connect(null, RequestMethod.DELETE, apiKey, urlProject,
        ContentType.URL_ENCODED);
    return null;
  }
}
