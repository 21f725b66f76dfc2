/*
 * Posts a form request that marks a social-point project as finished for a user, then reports the
 * outcome to an ActionListener. doInBackground takes a User and a ProjectSocialPoint, sends the
 * URL-encoded body and stores the reply in defaultResult. onPostExecute reads that field, so it
 * relies on doInBackground having run first. Failures carry the server's error message when there
 * is one, and a string resource otherwise.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FinalizeProjectSocialPoint extends Action {
	private ActionListener listener;
	private Context context;
	private final String path = "v2/dialog/activity";
	private ResultAPI defaultResult;
	private ProjectSocialPoint projectSocialPoint;

	public FinalizeProjectSocialPoint(Context context, Object listener) {
		// The listener is cast here, so an object that is not an ActionListener fails at
		// construction rather than when the result arrives.
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	/**
	 * Method to get result after connection
	 */
	@Override
	protected void onPostExecute(Void v) {

		// There are three outcomes: a failed call with a server message forwards that message, a
		// successful call is checked further, and any other failure gets the generic
		// request-problem text.
		if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult
						.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		} else if (defaultResult.getResult()) {
			JsonParser parser = new JsonParser();
			JsonObject o = parser.parse(defaultResult.getResponse())
					.getAsJsonObject();

			// Transport success is not enough; the JSON body must also hold result true, and a
			// missing or false result reports the diamond-collection problem instead.
			if (o.get("result") != null && o.get("result").getAsBoolean()) {
				listener.onSynchronizeCompleted();
			} else {
				listener.onSynchronizeFailed(context
						.getString(R.string.problem_collect_diamond));
			}
		} else {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		}
	}

	@Override
	protected Void doInBackground(Object... params) {

		// Parameters are positional: params[0] is the User and params[1] the ProjectSocialPoint,
		// and passing them in another order fails at these casts.
		User user = (User) params[0];
		projectSocialPoint = (ProjectSocialPoint) params[1];
		/*
		Param format:
		fk_type: the id of the finalize type (94)
	    bo_networkfeed: false
	    id_usernet: the user's network id
	    st_value: $survey=<survey url>;
	    fk_feed: the feed id
	 */
		String param = "fk_type=94&bo_networkfeed=false&id_usernet="+user.getIdUserNet() + 
   		 				"&st_value=$survey="+projectSocialPoint.getUrl()+ ";" + "&fk_feed=" + projectSocialPoint.getId().toString();
		// The param string built above becomes the POST body by plain concatenation; for network
		// id 7 and feed id 3 it reads
		// fk_type=94&bo_networkfeed=false&id_usernet=7&st_value=$survey=<url>;&fk_feed=3.
		defaultResult = new HTTPConnection(context).connect(param, RequestMethod.POST,
				"API_TOKEN_PLACEHOLDER:", "https://api.opinions.example/" + path,
				ContentType.URL_ENCODED);

		// Returns null because the reply travels to onPostExecute through defaultResult, not
		// through the return value.
		return null;
	}
}
