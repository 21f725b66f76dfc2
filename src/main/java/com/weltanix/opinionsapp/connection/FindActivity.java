/*
 * Fetches one page of feed items of the open-question, poll, quiz and survey types for a user and
 * community from the feeds API. It hands them to an ActionListener together with a cursor for the
 * next page. doInBackground builds the GET URL from its parameters and stores the reply in
 * defaultResult. onPostExecute then deserializes the data array with Gson and URL-encodes the
 * "after" cursor. An empty nextPage passed to the listener means no cursor came back.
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

public class FindActivity extends Action {

	private static String TAG = "FindListProjectPoint";

	private ActionListener listener;
	private Context context;
	private String path = "ecforce/iv2/feeds";
	private ResultListAPI defaultResult;
	private String nextPage;
	private Boolean isFirstPage;
	private User user;
	private Integer community;
	private String period;

	public FindActivity(Context context, Object listener) {
		this.listener = (ActionListener) listener;
		this.context = context;
	}

	/**
	 * Method to get result after connection
	 */
	@Override
	protected void onPostExecute(Void v) {

		if (!defaultResult.getResult() && defaultResult.getErrors() != null && defaultResult
						.getErrors().getMessage() != null) {
			listener.onSynchronizeFailed(defaultResult.getErrors().getMessage());
		} else if (defaultResult.getResult() || defaultResult.getErrors() != null) {

			// This branch also runs when the call failed with an error object that has no message;
			// such a reply is treated as a page. With missing or empty data, listFeed stays null
			// rather than becoming an empty list.
			List<Feed> listFeed = null;
			if (defaultResult.getData() != null && defaultResult.getData().size()>0)
				listFeed = processList(defaultResult.getData().toString());
			// nextPage is reset before the cursor is read, so the listener gets "" when there is
			// no after cursor or when encoding throws.
			nextPage = "";
			if (defaultResult.getMetaData() != null && defaultResult.getMetaData().getCursors() != null 
					&& defaultResult.getMetaData().getCursors().getAfter() != null)
			try {
				// The cursor is encoded here, and a later call passes it back, where
				// doInBackground appends it unchanged after &after=, so it enters the query
				// already encoded.
				nextPage = URLEncoder.encode(defaultResult
						.getMetaData().getCursors().getAfter(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			listener.onSynchronizeCompleted(listFeed, nextPage);
		} else {
			listener.onSynchronizeFailed(context
					.getString(R.string.problem_request));
		}
	}

	private List<Feed> processList(String json) {
		Type listType = new TypeToken<ArrayList<Feed>>() {
		}.getType();
		return new Gson().fromJson(json, listType);
	}

	@Override
	protected Void doInBackground(Object... params) {
		User user = (User) params[0];
		// Parameters are positional: user, cursor, first-page flag, then community; the casts fail
		// if they arrive in another order.
		nextPage = (String) params[1];
		isFirstPage = (Boolean) params[2];
		community = (Integer) params[3];

		// A null community falls back to the community configured for the build.
		if (community == null)
			community = BuildConfig.COMMUNITY;

		String paramAfterCursor = "";
		// Only a non-null, non-empty cursor adds &after=, so a first request without a cursor asks
		// for the first page.
		if (nextPage != null && !nextPage.equals("")) {
			paramAfterCursor = "&after=" + nextPage;
		}
		// The query asks for up to 50 published or approved items with their resource included,
		// seen as this user; for example, community 5, user 12 and cursor abc end in
		// cmy=5&include=resource&contextUser=12&after=abc.
		defaultResult = (ResultListAPI) new HTTPSConnection(context)
				.connectWithoutOAuth(
						null,
						RequestMethod.GET,
						"API_USER_PLACEHOLDER:API_TOKEN_PLACEHOLDER",
						"https://api.feeds.example/" + path
								+ "?"
								+ "type=OPEN_QUESTION,POLL,QUIZ,SURVEY&limit=50&"
								+ "&status=PUBLISHED,APPROVED&cmy="
								+ community
								+ "&include=resource&contextUser="
								+ user.getId() + paramAfterCursor,
						ContentType.JSON_ECG, true);
		return null;
	}
}
