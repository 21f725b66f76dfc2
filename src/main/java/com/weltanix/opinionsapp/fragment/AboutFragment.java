package com.weltanix.opinionsapp.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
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

/**
 * Class that manage the fragment of the opinion score info. It has an instance of
 * WebViewClient that is the object which pilot the WebView.
 */
public class AboutFragment extends BaseFragment {

	private WebView wv;
	private View view;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private LinearLayout noItemLayout;
	private TextView noItemTXV;

	// Mandatory empty constructor for the factory of the app
	public AboutFragment() {
	}

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		// Init components
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		initScreen(view);
		
		// Set title
		getBaseActivity().setTitle(
				getString(R.string.opinions_score_menu));
		getBaseActivity().actualFragment = this;
		
		// Init refresh
		mSwipeRefreshLayout
					.setColorSchemeResources(
							R.color.button_text_color,
							R.color.colorPrimary,
							R.color.button_text_color,
							R.color.colorPrimary);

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

		// Only the two-letter code from pageLang ends up in the URL; any device language other
		// than "es" or "pt" falls back to the English page, e.g. "fr" loads
		// ".../EN/opinionscore/index.html".
		String language = "";
		String pageLang = "EN";
		if ("es".equalsIgnoreCase(getResources().getString(
				R.string.language_device))) {
			pageLang = "ES";
		} else if ("pt".equalsIgnoreCase(getResources().getString(
				R.string.language_device))) {
			pageLang = "PT";
		} else {
			pageLang = "EN";
		}
		
		language = pageLang;

		// load the url
		String url = "http://survey-info.example/" + language
				+ "/opinionscore/index.html";
		wv.loadUrl(url);
		return view;
	}
	 
	/**
	 * Drives the WebView: keeps the progress state in step with page loading and sends link clicks
	 * out of the app.
	 */
	private class eCWebClient extends WebViewClient {
		// open links in an external browser
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(browserIntent);
			return true;
		}

		/**
		 * Loading ends here, so the spinner stops and swipe-to-refresh is disabled for good; a
		 * pull cannot reload the page after that.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setEnabled(false);
			noItemLayout.setVisibility(View.GONE);
			wv.setVisibility(View.VISIBLE);
		}

		/**
		 * A load error of the page hides the WebView behind the problem message. A later
		 * onPageFinished can show the WebView again.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			notifyScreen(getString(R.string.about_problem));
		}

		/**
		 * Newer platforms call this overload, for the page's images and scripts too; it forwards
		 * the page's own errors to the older one so both report errors the same way.
		 */
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view,
				WebResourceRequest request, WebResourceError error) {
			if (request.isForMainFrame()) {
				onReceivedError(view, error.getErrorCode(), error
						.getDescription().toString(), request.getUrl()
						.toString());
			}
		}

	};
	
	/**
	 * setRefreshing is posted because calling it before the layout is measured may not show the
	 * spinner.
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
		notifyScreen(getString(R.string.loading));
	}

	/**
	 * Hides the WebView and shows the text in its place; onPageFinished undoes this.
	 */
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
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
	}
	
}
