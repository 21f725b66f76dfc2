/*
 * Shows the survey answer page of a ProjectPoint inside a WebView, loading only http or https URLs
 * on the panel.example host or its subdomains. onViewCreated shows a loading message and the
 * spinner, resolves the point's URL, checks it with isPanelUrl and either loads it or shows a
 * problem message. The nested eCWebClient then stops the spinner and, on success, swaps the
 * message for the page and sets three preference flags. A main-frame load error sets loadFailed so
 * the message stays, and links that fail the URL check are handed to an outside app.
 */
package com.weltanix.opinionsapp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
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
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.User;

import java.util.Locale;

/**
 * JavaScript is switched on for the WebView in onViewCreated, which is why the lint warning is
 * suppressed.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ProjectPointAnswerWebviewFragment extends BaseFragment {

    private View view;
    private static final String ARG_USER = "user";
    private static final String ARG_PROJECT_POINT = "projectPoint";
    private User user = null;

    private ProjectPoint projectPoint = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout noItemLayout;
    private TextView noItemTXV;
    private WebView wv;
    /**
     * Set by onReceivedError and cleared before each load; onPageFinished reads it to decide
     * between showing the page and keeping the error text.
     */
    private boolean loadFailed = false;

    public static ProjectPointAnswerWebviewFragment newInstance(User user, ProjectPoint projectPoint) {
        ProjectPointAnswerWebviewFragment fragment = new ProjectPointAnswerWebviewFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROJECT_POINT, projectPoint);
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    public ProjectPointAnswerWebviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
            projectPoint = (ProjectPoint) getArguments().getSerializable(ARG_PROJECT_POINT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Halts any page that is still loading when the fragment leaves the foreground.
        wv.stopLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_point_answer_webview, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initScreen(view);
        getBaseActivity().setTitle(getString(R.string.survey_answer));
        getBaseActivity().actualFragment = this;
        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        showProgress();
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new eCWebClient());
        // Clearing the cache, including its disk files, makes each visit fetch the page anew.
        wv.destroyDrawingCache();
        wv.clearCache(true);
        String url = projectPoint.getUrl();
        if(!isPanelUrl(url)) {
            url = "http://panel.example" + url;
        }
        // The prefixed result is checked again, because prefixing does not guarantee a panel host;
        // anything still rejected shows the survey problem text instead of loading.
        if(isPanelUrl(url)) {
            loadFailed = false;
            wv.loadUrl(url);
        }else{
            mSwipeRefreshLayout.setRefreshing(false);
            notifyScreen(getString(R.string.survey_problem));
        }
    }

    private static boolean isPanelUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("panel.example") || host.endsWith(".panel.example");
    }

    private void showProgress(){
        // Posting the setRefreshing call defers it to the view's message queue instead of running
        // it while onViewCreated is still executing.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        notifyScreen(getString(R.string.loading_survey));
    }

    private void notifyScreen(String text) {
        // Hides the WebView whenever a message is shown; onPageFinished reverses this only after a
        // load without errors.
        wv.setVisibility(View.GONE);
        noItemLayout.setVisibility(View.VISIBLE);
        noItemTXV.setText(text);
    }

    private void initScreen(View view) {
        getBaseActivity().actualFragment = this;
        wv = (WebView)view.findViewById(R.id.webView);
        noItemLayout = (LinearLayout)view.findViewById(R.id.noItemLayout);
        noItemTXV = (TextView)view.findViewById(R.id.noItemTXV);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    }

    private class eCWebClient extends WebViewClient {
        /**
         * Only the panel's own hosts stay inside the WebView; other links open outside it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the panel page itself; returning true after
            // starting the intent cancels the load in the WebView.
            if (isPanelUrl(url)) {
                return false;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stops the spinner after both successful and failed loads, and disables the pull
            // gesture so the page cannot be refreshed by pulling.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
            // A page that failed to load also finishes; its error message stays in place.
            if (loadFailed) {
                return;
            }
            noItemLayout.setVisibility(View.GONE);
            wv.setVisibility(View.VISIBLE);
            // The three flags are set only after a load without errors, and they are skipped when
            // the activity or its preference object is null.
            if(getBaseActivity() != null && getBaseActivity().getAppPreference() != null){
                getBaseActivity().getAppPreference().setLoadBalancePoint(true);
                getBaseActivity().getAppPreference().setLoadCountPointProject(true);
                getBaseActivity().getAppPreference().setLoadProjectPoint(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            notifyScreen(getString(R.string.survey_problem));
        }

        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Redirect to deprecated method, so you can use it in all SDK versions; as there, only
            // the page itself counts, not its images or scripts.
            if (req.isForMainFrame()) {
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        }
    }
}
