/*
 * Fetches one page of poll, quiz, survey and open-question feed items for a user in a single
 * community. It reports the decoded list and the next-page cursor to an ActionListener.
 * doInBackground stores the server response in defaultResult and onPostExecute turns it into a
 * listener callback, so the two must run in that order.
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
import com.weltanix.opinionsapp.model.Feed;
import com.weltanix.opinionsapp.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FindFeedSocialPoint extends Action {

	public FindFeedSocialPoint(Context context, Object listener) {
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	private static String TAG = "FindListProjectPoint";

	private ActionListener listener;
	private Context context;

	private ResultListAPI defaultResult;
	private String path = "ecforce/iv2/feeds";

	private User user;
	private String period, nextPage;
	private Boolean isFirstPage;
	private Integer community;

	/**
	 * A failed result with no error object reports the generic string resource. A failed result
	 * carrying a message reports that message. Everything else is treated as success.
	 */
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

				// This is null when the response has no data or an empty data array.
				List<Feed> list = null;
				if (defaultResult.getData() != null
						&& defaultResult.getData().size() > 0) {
					list = processList(defaultResult.getData().toString());
				}

				// It is empty when the response carries no after cursor, which marks the last
				// page. Otherwise the cursor is URL-encoded as UTF-8 before it is handed back to
				// the listener.
				nextPage = "";
				if (defaultResult.getMetaData() != null
						&& defaultResult.getMetaData().getCursors() != null
						&& defaultResult.getMetaData().getCursors().getAfter() != null) {
					try {
						nextPage = URLEncoder.encode(defaultResult
								.getMetaData().getCursors().getAfter(),
								"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				listener.onSynchronizeCompleted(list, nextPage);

			}
		}
	}

	private List<Feed> processList(String jsonResponse) {
		Type listType = new TypeToken<ArrayList<Feed>>() {
		}.getType();
		return new Gson().fromJson(jsonResponse, listType);
	}

	/**
	 * params holds, in order, a User, the after cursor, a Boolean and an Integer community id.
	 */
	protected Void doInBackground(Object... params) {

		User user = (User) params[0];
		this.nextPage = (String) params[1];
		this.isFirstPage = (Boolean) params[2];
		this.community = (Integer) params[3];

		// A null id falls back to BuildConfig.COMMUNITY, so cmy is present in every request. For
		// example, null with COMMUNITY 3 sends "&cmy=3".
		if (community == null) {
			community = BuildConfig.COMMUNITY;
		}

		String nextPageQ = "";
		// A null or empty cursor requests the first page. Any other value is appended unchanged as
		// the after parameter.
		if (nextPage != null && !nextPage.equals("")) {
			nextPageQ = "&after=" + nextPage;
		}

		defaultResult = (ResultListAPI) new HTTPSConnection(context)
				.connectWithoutOAuth(
						null,
						RequestMethod.GET,
						"API_USER:API_KEY",
						"https://api-one.example/" + path + "?type=OPEN_QUESTION,POLL,QUIZ,SURVEY&limit=50&&status=PUBLISHED,APPROVED&cmy="+community+"&include=resource&contextUser="
								+ user.getId() + nextPageQ,
						ContentType.JSON_ECG, true);

		return null;
	}
}
