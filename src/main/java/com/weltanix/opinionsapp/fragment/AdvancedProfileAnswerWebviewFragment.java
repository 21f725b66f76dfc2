package com.weltanix.opinionsapp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.AdvancedProfile;
import com.weltanix.opinionsapp.model.User;

/**
 * Class that manage the fragment of the advanced profile. It has an instance of
 * WebViewClient that is the object which pilot the WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdvancedProfileAnswerWebviewFragment extends BaseFragment {

	// Parameter names
	private static final String ARG_ADVANCED_PROFILE = "advancedProfile";
	private static final String ARG_USER = "user";

	// layout
	private WebView wv;
	private View view;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LinearLayout noItemLayout;
	private TextView noItemTXV;

	// Data
	private User user;
	private AdvancedProfile advancedProfile;

	// Mandatory empty constructor for the factory of the app
	public AdvancedProfileAnswerWebviewFragment() {
	}

	public static AdvancedProfileAnswerWebviewFragment newInstance(User user,
			AdvancedProfile advancedProfile) {
		AdvancedProfileAnswerWebviewFragment fragment = new AdvancedProfileAnswerWebviewFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_ADVANCED_PROFILE, advancedProfile);
		args.putSerializable(ARG_USER, user);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			user = (User) getArguments().getSerializable(ARG_USER);
			advancedProfile = (AdvancedProfile) getArguments().getSerializable(
					ARG_ADVANCED_PROFILE);
		}
	}

	/**
	 * Stops loading so a page that is still going doesn't keep loading or calling back while the
	 * fragment is not in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// stop loading the page
		wv.stopLoading();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_project_point_answer_webview,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initScreen(view);

		// Set title
		getBaseActivity()
				.setTitle(getString(R.string.answer_advanced_profile));
		getBaseActivity().actualFragment = this;

		// Init refresh
		mSwipeRefreshLayout
				.setColorSchemeResources(R.color.button_text_color,
						R.color.colorPrimary, R.color.button_text_color,
						R.color.colorPrimary);

		// Shows the spinner and loading text first; the client below clears them when the page
		// finishes.
		showProgress();
		// Enable JavaScript inside the WebView
		wv.getSettings().setJavaScriptEnabled(true);
		// associating the WebViewClient to our WebView
		wv.setWebViewClient(new eCWebClient());
		// delete old webpage images
		wv.destroyDrawingCache();
		// delete old cached content (warning: if the same page is
		// loading all the time and there are changes to the WebView
		// they won't be loaded)
		wv.clearCache(true);

		// advancedProfile comes only from the arguments, so a fragment created without newInstance
		// throws a NullPointerException here.
		String url = advancedProfile.getUrl();
		wv.loadUrl(url);
	}

	/**
	 * Unlike the about screen, there is no link override, so navigation stays inside this WebView.
	 */
	private class eCWebClient extends WebViewClient {
		/**
		 * Reaching the end of a page load marks the advanced profile as loaded in the app
		 * preferences. This is set on every finished page, including pages reached inside the
		 * WebView.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(false);
			noItemLayout.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);
			// set profile load on load web page
			getBaseActivity().getAppPreference().setLoadAdvancedProfile(true);
		}

		/**
		 * A load error of the page swaps the WebView for the survey-problem message.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			notifyScreen(getString(R.string.survey_problem));
		}

		/**
		 * Newer platforms call this overload, for the page's images and scripts too; it forwards
		 * the page's own errors to the older one so both handle errors the same way.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			if (request.isForMainFrame()) {
				onReceivedError(view, error.getErrorCode(), error.getDescription()
						.toString(), request.getUrl().toString());
			}
		}

	};

	/**
	 * setRefreshing is posted so it runs after the SwipeRefreshLayout has been laid out.
	 */
	private void showProgress() {
		// Progress
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
		// Loading message
		notifyScreen(getString(R.string.loading_advanced_profile));
	}

	private void notifyScreen(String text) {
		wv.setVisibility(View.GONE);
		noItemLayout.setVisibility(View.VISIBLE);
		noItemTXV.setText(text);
	}

	private void initScreen(View view) {
		getBaseActivity().actualFragment = this;

		wv = (WebView) view.findViewById(R.id.webView);
		noItemLayout = (LinearLayout) view.findViewById(R.id.noItemLayout);
		noItemTXV = (TextView) view.findViewById(R.id.noItemTXV);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
	}
}
