/*
 * Fetches one page of feed items for a user and hands the decoded Feed list, plus a next-page
 * cursor, to an ActionListener. doInBackground reads its inputs from params, builds the query and
 * stores the server response in defaultResult. onPostExecute then reads defaultResult, so it must
 * run only after doInBackground has finished. Failures go to onSynchronizeFailed, either with a
 * generic string resource or with the server's own error message.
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

public class FindFeed extends Action {

	public FindFeed(Context context, Object listener) {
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
	 * There are three outcomes. A failed result with no error object gives the generic string. A
	 * failed result with an error message passes that message on. Every other response takes the
	 * success branch.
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

				// This stays null when data is missing or empty, so listeners must accept a null
				// list.
				List<Feed> list = null;
				if (defaultResult.getData() != null
						&& defaultResult.getData().size() > 0) {
					list = processList(defaultResult.getData().toString());
				}

				// It is reset to empty so that a response without an after cursor tells the caller
				// there is no further page. Passing that empty value back makes the next
				// doInBackground omit the after parameter.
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
	 * params must hold, in order, a User, the after cursor (null or empty for the first page), a
	 * Boolean and an Integer community id, which may be null.
	 */
	protected Void doInBackground(Object... params) {

		User user = (User) params[0];
		this.nextPage = (String) params[1];
		this.isFirstPage = (Boolean) params[2];
		this.community = (Integer) params[3];

		String communityQ = "";
		// Example: with BuildConfig.COMMUNITY 3, a community of 7 adds "&cmy=7", while null or 3
		// adds "&mainCmy=3".
		if (community != null && community.intValue() != BuildConfig.COMMUNITY.intValue()) {
			communityQ = "&cmy=" + community;
		} else {
			communityQ = "&mainCmy=" + BuildConfig.COMMUNITY;
		}

		String nextPageQ = "";
		if (nextPage != null && !nextPage.equals("")) {
			// The cursor is appended as given. Cursors returned by onPostExecute are already
			// URL-encoded.
			nextPageQ = "&after=" + nextPage;
		}

		defaultResult = (ResultListAPI) new HTTPSConnection(context)
				.connectWithoutOAuth(
						null,
						RequestMethod.GET,
						"API_USER:API_KEY",
						"https://api-one.example/" + path + "?type=DIALOG,OPEN_QUESTION,POLL,QUIZ,SURVEY&limit=30&&status=PUBLISHED,APPROVED"+communityQ+"&include=resource&contextUser="
								+ user.getId() + nextPageQ,
						ContentType.JSON_ECG, true);

		return null;
	}
}
