/*
 * Retrieves the quick-survey count for a user's network id and stores it in the app preferences.
 * doInBackground takes the User from params[0], sends a GET to the count endpoint, and keeps the
 * reply in defaultResult. onPostExecute parses the raw response as JSON. A false result flag
 * yields onSynchronizeCompleted(0), a non-empty error_message yields a count of 0, and otherwise
 * the total of the first data element is used. The last two cases also save the count and clear
 * the load flag, so the context must be a BaseActivity.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.BaseActivity;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.CountSocialPointProject;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FindCountSocialPointProject extends Action {

	private static String TAG = "FindCountSocialPointProject";
	private ResultAPI defaultResult;
	private ActionListener listener;
	private Context context;

	private String path = "v2/dialog/quicksurvey/user/";
	
	public FindCountSocialPointProject(Context context, Object listener) {

		this.listener = (ActionListener) listener;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (defaultResult.failedWithoutMessage()) {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		}else if (!defaultResult.getResult() && defaultResult.getErrors() != null
				&& defaultResult.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		}else {
				
			JsonParser parser = new JsonParser();
			JsonObject o = parser.parse(defaultResult.getResponse()).getAsJsonObject();

			// conferir se deu certo a chamada
			if (!o.get("result").getAsBoolean()) {
				// Here the listener receives the integer 0 rather than a CountSocialPointProject,
				// and the preferences are left unchanged, so callers handle both argument types.
				listener.onSynchronizeCompleted(0);
			} else {

				CountSocialPointProject countSocialPointProject = new CountSocialPointProject();
				
				// Any non-empty error_message counts as zero surveys: the count is set to 0 and is
				// still saved like a real total.
				if (o.get("error_message").getAsString().length() > 0) {
					countSocialPointProject.setValue(0L);
					
					((BaseActivity) context).getAppPreference().setLoadCountSocialPointProject(false);
					((BaseActivity) context).getAppPreference().setCountSocialPointProject(countSocialPointProject.getValue());
					
					listener.onSynchronizeCompleted(countSocialPointProject);
				} else {
					// Only the first element of data is read, and its total field gives the count;
					// for example, {"total":3} saves 3.
					JsonObject objet = o.get("data").getAsJsonArray().get(0).getAsJsonObject();

					countSocialPointProject.setValue(objet.get("total")
							.getAsLong());
					
					((BaseActivity) context).getAppPreference().setLoadCountSocialPointProject(false);
					((BaseActivity) context).getAppPreference().setCountSocialPointProject(countSocialPointProject.getValue());

					listener.onSynchronizeCompleted(countSocialPointProject);
				}
			}
		}
	}


	@Override
	protected Void doInBackground(Object... params) {

		User user = (User) params[0];
		
		HTTPConnection connectionAPI = new HTTPConnection(context);
		// The path ends with the user's network id followed by /count/1, whereas the other
		// requests here use getId.
		defaultResult = connectionAPI.connect(
				null,
				RequestMethod.GET,
				"API_SECRET:",
				"https://api.opinion-panel.example/"+path+user.getIdUserNet()+"/count/1", 
						ContentType.URL_ENCODED);
		
		return null;
	}

}
