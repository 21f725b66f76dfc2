/*
 * Fetches one page of up to 50 quick surveys for a user through HTTPConnection and reports them to
 * an ActionListener. doInBackground saves the response in defaultResult. onPostExecute re-parses
 * the raw response body as JSON and checks its result, error_message and data fields before
 * decoding the data array.
 */
package com.weltanix.opinionsapp.connection;

import android.content.Context;

import com.weltanix.R;
import com.weltanix.opinionsapp.connection.rest.ContentType;
import com.weltanix.opinionsapp.connection.rest.HTTPConnection;
import com.weltanix.opinionsapp.connection.rest.RequestMethod;
import com.weltanix.opinionsapp.connection.rest.ResultAPI;
import com.weltanix.opinionsapp.listener.ActionListener;
import com.weltanix.opinionsapp.model.ProjectSocialPoint;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindListProjectSocialPoint extends Action {

	public FindListProjectSocialPoint(Context context, Object listener) {
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	private ActionListener listener;
	private Context context;

	private ResultAPI defaultResult;
	private String path = "v2/dialog/quicksurvey/user/";

	private User user;
	private Integer page;

	protected void onPostExecute(Void v) {
		
		// failedWithoutMessage covers a failure that carries no error text. That case is reported
		// with the generic string resource.
		if (defaultResult.failedWithoutMessage()) {
			listener.onSynchronizeFailed(context.getString(R.string.problem_request));
		} else {
			if (!defaultResult.getResult() && defaultResult.getErrors()!=null && defaultResult.getErrors().getMessage() != null) {
				listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
			} else {
				
				JsonObject jo = new JsonParser().parse(defaultResult.getResponse()).getAsJsonObject();

				// A missing result, a false result or a missing data field all count as a failed
				// request.
				if (jo.get("result") == null || !jo.get("result")
						.getAsBoolean() || jo.get("data") == null) {
					listener.onSynchronizeFailed(context.getString(R.string.problem_request));
					return;
				} else {
					// A true result with a non-empty error_message ends with the no-argument
					// completion callback and delivers no list.
					if (jo.get("result").getAsBoolean()
							&& jo.get("error_message").getAsString().length() != 0) {
						listener.onSynchronizeCompleted();
						return;
					}
				}

				List<ProjectSocialPoint> list = processList(jo.get("data").toString());
				
				// A null or empty decoded list also uses the no-argument callback, so the list
				// overload only receives lists with at least one item.
				if (list == null || list.size() <= 0) {
					listener.onSynchronizeCompleted();
				} else {
					listener.onSynchronizeCompleted(list);
				}
				
				
			}
		}
	}

	private List<ProjectSocialPoint> processList(String jsonResponse) {
		Type listType = new TypeToken<ArrayList<ProjectSocialPoint>>() {
		}.getType();
		return new Gson().fromJson(jsonResponse, listType);
	}

	protected Void doInBackground(Object... params) {
		
		User user = (User) params[0];
		// params holds the User and an Integer page number. The page is placed into the path as
		// /limit/50/page/<page>. The user part of the path comes from getIdUserNet, not getId.
		this.page = (Integer) params[1];

		defaultResult = new HTTPConnection(context).connect(null, RequestMethod.GET,
				"API_KEY:", "https://api-two.example/" + path
						+ user.getIdUserNet() + "/limit/50/page/" + page,
				ContentType.URL_ENCODED);		
		
		return null;
	}
}
