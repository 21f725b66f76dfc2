/*
 * Fetches one page of up to 100 users that the given user follows in the build's community, and
 * passes the decoded Connection list to an ActionListener. doInBackground turns a page number into
 * an offset and stores the response in defaultResult. onPostExecute reads that response afterwards
 * and reports either a failure message or the list.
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
import com.weltanix.opinionsapp.model.Connection;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FindMyConnection extends Action {

	public FindMyConnection(Context context, Object listener) {
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	private static String TAG = "FindConnection";

	private ActionListener listener;
	private Context context;

	private ResultListAPI defaultResult;
	private Integer limit = 100;
	/**
	 * The path is built at construction from limit, which is declared just above, so the query
	 * holds limit=100. Changing limit later does not update the path.
	 */
	private String path = "ecforce/iv2/relationships/users?type=followings&&limit="+limit;

	private User user;
	private String nextPage;

	protected void onPostExecute(Void v) {

		if (!defaultResult.getResult() && defaultResult.getErrors() == null) {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		} else {
			if (!defaultResult.getResult() && defaultResult.getErrors() != null
					&& defaultResult.getErrors().getMessage() != null) {
				listener.onSynchronizeFailed(defaultResult.getErrors()
						.getMessage());
			} else {

				List<Connection> list;
				// Missing or empty data is reported as a null list.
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

	private List<Connection> processList(String jsonResponse) {
		Type listType = new TypeToken<ArrayList<Connection>>() {
		}.getType();
		return new Gson().fromJson(jsonResponse, listType);
	}

	protected Void doInBackground(Object... params) {

		User user = (User) params[0];
		Integer page = (Integer) params[1];
		// Pages are zero-based: page 0 gives offset 0 and page 2 gives offset 200. A null page
		// throws NullPointerException when unboxed.
		Integer offset = limit*page;

		defaultResult = (ResultListAPI) new HTTPSConnection(context)
				.connectWithoutOAuth(
						null,
						RequestMethod.GET,
						"API_USER:API_KEY",
						"https://api-one.example/" + path + "&offset="+offset+"&cmy="+BuildConfig.COMMUNITY+"&pid="+user.getId(),
						ContentType.JSON_ECG, true);

		return null;
	}
}
