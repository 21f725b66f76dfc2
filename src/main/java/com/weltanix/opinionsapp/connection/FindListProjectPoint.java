/*
 * Fetches the surveys and projects available to a user in the build's community and passes the
 * decoded ProjectPoint list to an ActionListener. doInBackground stores the server response in
 * defaultResult. onPostExecute, which must run afterwards, turns that response into either
 * onSynchronizeFailed or onSynchronizeCompleted.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPSConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultListAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindListProjectPoint extends Action {

	public FindListProjectPoint(Context context, Object listener) {
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	private static String TAG = "FindListProjectPoint";

	private ActionListener listener;
	private Context context;

	private ResultListAPI defaultResult;
	/**
	 * The path ends with the pid query key, so doInBackground appends the user id directly after
	 * it.
	 */
	private String path = "eckrm/v1/surveys?pid=";

	private User user;
	private String period;

	protected void onPostExecute(Void v) {

		// A failure without an error object yields the generic string resource. A failure with a
		// message passes that message through.
		if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		} else {
			if (!defaultResult.getResult() && defaultResult.getErrors() != null
					&& defaultResult.getErrors().getMessage() != null) {
				listener.onSynchronizeFailed(defaultResult.getErrors()
						.getMessage());
			} else {

				List<ProjectPoint> list;
				// A missing or empty data array is reported as a null list rather than an empty
				// one.
				if (defaultResult.getData() == null
						|| defaultResult.getData().size() <= 0) {
					list = null;
				} else {
					list = processList(defaultResult.getData().toString());
				}

				listener.onSynchronizeCompleted(list);
			}
		}
	}

	private List<ProjectPoint> processList(String jsonResponse) {
		Type listType = new TypeToken<ArrayList<ProjectPoint>>() {
		}.getType();
		return new Gson().fromJson(jsonResponse, listType);
	}

	protected Void doInBackground(Object... params) {

		// params[0] must be a User. The query limits results to mobile-friendly projects of the
		// four listed project types.
		User user = (User) params[0];

		defaultResult = (ResultListAPI) new HTTPSConnection(context)
				.connectWithoutOAuth(
						null,
						RequestMethod.GET,
						"API_USER:API_KEY",
						"https://api-one.example/" + path + user.getId()+"&cmy="+BuildConfig.COMMUNITY+"&mobileFriendly=true&contactType=MOBILE&projectType=ECINSTANT,SURVEY,CHALLENGE,SAMPLE_EXCHANGE",
						ContentType.JSON_ECG, true);

		return null;
	}
}
