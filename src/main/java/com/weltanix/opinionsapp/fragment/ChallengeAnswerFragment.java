/*
 * Shows one challenge question at a time and sends the user's answer. Once the views are bound, a
 * CallFeedback request runs, and its completion starts a FindChallengeQuestionnaire request.
 * Results arrive in onSynchronizeCompleted(Object): a Question picks one of five input layouts,
 * and a String is loaded as a URL in the feedback WebView. The Next button or the keyboard Done
 * key reads the answer from the visible widget and sends it with SendAnswerChallenge, or sends the
 * chosen picture with SendPhotoChallenge for upload questions. The action field holds the request
 * last started, and the callbacks read it; they act only while the activity exists and its current
 * fragment is of this class.
 */
package com.weltanix.opinionsapp.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.adapter.AnswerQuestionAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.CallFeedback;
import com.weltanix.opinionsapp.connection.FindChallengeQuestionnaire;
import com.weltanix.opinionsapp.connection.FindProjectSocialPointQuestion;
import com.weltanix.opinionsapp.connection.SendAnswerChallenge;
import com.weltanix.opinionsapp.connection.SendPhotoChallenge;
import com.weltanix.opinionsapp.listener.EnableButtonListener;
import com.weltanix.opinionsapp.model.Item;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.Question;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.QuestionType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Challenge screen.
 */
public class ChallengeAnswerFragment extends BaseFragment implements EnableButtonListener {

    /**
     * Bundle keys under which newInstance stores the two serialized arguments and onCreate reads
     * them back.
     */
    private static final String ARG_PROJECT_POINT = "projectPoint";
    private static final String ARG_USER = "user";
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; they
     * belong to the permission channel, apart from the activity-result codes TAKE_PICTURE and
     * PICK_IMAGE, even though the values coincide.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int MY_PERMISSIONS_REQUEST_GALERY = 2;
    /**
     * Filled from the arguments in onCreate and passed to every request; both stay null if the
     * fragment was built without arguments.
     */
    private ProjectPoint projectPoint;
    private User user;

    private View view;
    private LinearLayout contentLayout;
    private LinearLayout fedebackLayout;
    /**
     * The request most recently started; the synchronize callbacks test its type to choose the
     * next step, so each new request is stored here before it runs.
     */
    private Action action;
    private TextView titleTX;
    private TextView statusScreenTXV;
    private WebView feedbackWebview;
    private WebView infoWebview;
    private Button nextBTN;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RatingBar ratingBar;
    private ImageView challengeIMG;
    /**
     * Path of the picture shown in challengeIMG, resolved from the picked URI or set to the camera
     * file.
     */
    private String imageFilePath;
    private EditText openQuestionETX;
    /**
     * Points to this fragment once onViewCreated runs; used as the target of permission requests
     * made from inside listeners.
     */
    private BaseFragment fragment;
    /**
     * Current question from the last Question result; null until one arrives, and both the rating
     * listener and prepareQuestion dereference it.
     */
    private Question question;
    /**
     * The two picker choices; index 0 is the gallery and index 1 the camera, matching the
     * positions the dialog's click handler tests.
     */
    private Item[] items = new Item[2];

    /**
     * Activity-result request codes for the camera and picker intents; setImage does not read
     * them.
     */
    private Integer TAKE_PICTURE = 1;
    private Integer PICK_IMAGE = 2;
    /**
     * File that sendPhoto uploads: the camera output file from openCamera, or the file built from
     * a local picked path in setImageProfileByImagePath.
     */
    private File image = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ChallengeAnswerFragment() {
    }

    @SuppressWarnings("unused")
    public static ChallengeAnswerFragment newInstance(ProjectPoint projectPoint, User user) {
        // Both objects are serialized into the arguments bundle so the system can rebuild the
        // fragment with them through the empty constructor.
        ChallengeAnswerFragment fragment = new ChallengeAnswerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROJECT_POINT, projectPoint);
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when present; without them projectPoint and user stay null and
        // reach the requests as null.
        if (getArguments() != null) {
            projectPoint = (ProjectPoint) getArguments().getSerializable(ARG_PROJECT_POINT);
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the layout unattached; the views are bound later in onViewCreated.
        return inflater.inflate(R.layout.fragment_challenge_answer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        // Registers this fragment as current; every network callback checks this field and ignores
        // results once another fragment has taken its place.
        getBaseActivity().actualFragment = this;
        // Views must be bound before callFeedback, because notifyScreen writes to them at once.
        initScreen(view);
        callFeedback();
        // Built here because getString needs the fragment attached; the dialog reads these entries
        // by position.
        items[0] = new Item(android.R.drawable.ic_menu_gallery, getString(R.string.gallery));
        items[1] = new Item(android.R.drawable.ic_menu_camera, getString(R.string.camera));
        fragment = this;
        // The Done key on the keyboard submits the answer as the Next button does; other editor
        // actions return false and keep their default handling.
        openQuestionETX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    prepareQuestion(v);
                    return true;
                }
                return false;
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary,
                R.color.button_text_color, R.color.colorPrimary);

        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareQuestion(view);
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Star answers are built from the first N answer options, each in double quotes
                // and joined by commas; three stars over options A, B, C give "A","B","C". Zero
                // stars hides the button so nothing is sent.
                int stars = (int) rating;
                if (stars == 0) {
                    setButtonVisible(false);
                } else {
                    String answer = "";
                    for (int i = 0; i < stars; i++){
                        answer += "\""+question.getlAnswerQuestion().get(i).getAttributeAnswer()+"\"";
                        if(i != stars -1 )
                            answer+=",";
                    }
                    setButtonVisible(true);
                    question.setAnswer(answer.substring(0, answer.length()));
                }
            }
        });

        // Tapping the picture opens the gallery-or-camera chooser; this is how an upload question
        // gets its photo.
        challengeIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    /**
     * Reads the answer from the widget that matches the question type and sends it. Upload
     * questions send the photo and return early; star answers were already stored by the rating
     * listener, so they fall through to answerChallenge unchanged.
     */
    private void prepareQuestion(View v) {
        getBaseActivity().hideKeyboard();
        if (question.getAttributeQuestionType() == QuestionType.UPLOAD_QUESTION.getId()) {

            sendPhoto();
            return;
        } else if (question.getAttributeQuestionType() == QuestionType.OPEN_QUESITON.getId()) {
            question.setAnswer(openQuestionETX.getText().toString());
        } else if (question.getAttributeQuestionType() == QuestionType.RADIO_QUESITON.getId() ||
                question.getAttributeQuestionType() == QuestionType.SYMBOL_QUESITON.getId()) {
            // The list adapter keeps the chosen option in a static field, reset to 0 in
            // setListQuestionLayout; its value is sent as text.
            question.setAnswer(AnswerQuestionAdapter.answerQuestionSelected + "");
        } else if (question.getAttributeQuestionType() == QuestionType.INFO_QUESTION.getId()) {
            // No answer text is read for info questions; the page is cleared, with about:blank on
            // API 18 and later and clearView before that, and the question goes out with whatever
            // answer it already carries.
            if (Build.VERSION.SDK_INT >= 18)
                infoWebview.loadUrl("about:blank");
            else
                infoWebview.clearView();
        }

        answerChallenge();
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.search_image));

        // The adapter fills the built-in dialog row with each item's label and icon.
        ListAdapter adapter = new ArrayAdapter<Item>(
                getActivity(),
                android.R.layout.select_dialog_item,
                android.R.id.text1,
                items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                //Use super class to create the View
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setText(items[position].getOption());

                //Put the image on the TextView
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].getIcon(), 0, 0, 0);

                //Add margin between image and text (support various screen densities)
                int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                // dp5 is 5 dp in pixels, rounded by adding 0.5 before the int cast: density 1.5
                // gives 8.0, so 8; density 3.0 gives 15.5, so 15.
                tv.setCompoundDrawablePadding(dp5);

                return v;
            }
        };

        // The click position picks the source: 0 the gallery, 1 the camera, following the order of
        // items.
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    getPhotoFromGalery();
                } else if (item == 1) {
                    getPhotoFromCamera();
                }
            }
        }).show();
    }

    /**
     * Uploads the file held in image, which stays null until a photo is taken or a local file is
     * chosen.
     */
    private void sendPhoto() {
        action = new SendPhotoChallenge(getActivity(), this);
        // notifyScreen hides the content and the Next button, so the button is gone while the
        // upload runs.
        notifyScreen(getString(R.string.sending_photo_question));
        action.execute(user, projectPoint, question, image);
    }

    private void answerChallenge() {
        // The listener is the activity's current fragment, which onViewCreated set to this one.
        action = new SendAnswerChallenge(getActivity(), getBaseActivity().actualFragment);
        notifyScreen(getString(R.string.sending_question));
        action.execute(user, projectPoint, question);
    }

    /**
     * Binds view references only; listeners are attached afterwards in onViewCreated.
     */
    private void initScreen(View view) {

        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        feedbackWebview = (WebView) view.findViewById(R.id.feedbackWebView);
        infoWebview = (WebView) view.findViewById(R.id.infoWebView);
        titleTX = (TextView) view.findViewById(R.id.titleTX);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        challengeIMG = (ImageView) view.findViewById(R.id.challengeIMG);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        openQuestionETX = (EditText) view.findViewById(R.id.openQuestionETX);
        statusScreenTXV = (TextView) view.findViewById(R.id.statusScreenTXV);
        fedebackLayout = (LinearLayout) view.findViewById(R.id.fedebackLayout);
        nextBTN = (Button) view.findViewById(R.id.nextBTN);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

    }

    /**
     * First request of the screen: it shows the loading text and the spinner, and its completion
     * starts findChallengeQuestionnaire through onSynchronizeCompleted().
     */
    private void callFeedback() {
        action = new CallFeedback(getActivity(), this);
        notifyScreen(getString(R.string.loading_challenge));
        showProgress();
        action.execute(projectPoint);
    }

    /**
     * Second step, started once CallFeedback completes; its result reaches
     * onSynchronizeCompleted(Object).
     */
    private void findChallengeQuestionnaire() {
        action = new FindChallengeQuestionnaire(getActivity(), this);
        notifyScreen(getString(R.string.loading_question));
        action.execute(projectPoint, user);
    }

    private void enableScreen() {
        contentLayout.setVisibility(View.VISIBLE);
        fedebackLayout.setVisibility(View.GONE);
    }

    /**
     * Switches to the status state: the content and the Next button are hidden and the text
     * appears in the feedback layout. Each request calls it before it runs, and failures call it
     * again with an error text.
     */
    private void notifyScreen(String text) {
        contentLayout.setVisibility(View.GONE);
        nextBTN.setVisibility(View.GONE);
        fedebackLayout.setVisibility(View.VISIBLE);
        statusScreenTXV.setText(text);
    }

    private void showProgress() {
        // setRefreshing is posted to the layout's message queue so it runs after the view is
        // attached, which the spinner needs in order to show.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }


    @Override
    public void onSynchronizeCompleted(Object object) {
        // Results are dropped if the activity is gone or another fragment has become current,
        // since these views may no longer be on screen.
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ChallengeAnswerFragment) {
            // A String result is a URL for the feedback WebView and hides the Next button; any
            // other object must be a Question, or the cast fails.
            if (object instanceof String) {
                setButtonVisible(false);
                enableScreen();
                setFeedbackLayout((String) object);
            } else {
                question = (Question) object;
                // Each question type chooses one layout, and radio and symbol share the list
                // layout. A type matching none of these leaves the status screen from notifyScreen
                // in place.
                if (question.getAttributeQuestionType() == QuestionType.UPLOAD_QUESTION.getId()) {
                    setUploaQuestiondLayout(question.getTitle());
                } else if (question.getAttributeQuestionType() == QuestionType.OPEN_QUESITON.getId()) {
                    setOpenQuestionLayout(question.getTitle());
                } else if (question.getAttributeQuestionType() == QuestionType.INFO_QUESTION.getId()) {
                    setInfoQuestionLayout(question.getTitle());
                } else if (question.getAttributeQuestionType() == QuestionType.RADIO_QUESITON.getId() ||
                        question.getAttributeQuestionType() == QuestionType.SYMBOL_QUESITON.getId()) {
                    setListQuestionLayout(question);
                } else if (question.getAttributeQuestionType() == QuestionType.STAR_QUESITON.getId()) {
                    setStarQuestionLayout(question.getTitle());
                }
                // The spinner stops and pull-to-refresh is turned off, so a swipe does not start
                // it again.
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(false);
            }
        }
    }

    /**
     * Each set...Layout method shows its one input widget, hides the others and swaps the status
     * layout for the content. The rating starts at 0, and the button stays hidden from
     * notifyScreen until the listener sees a star.
     */
    private void setStarQuestionLayout(String title) {
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setRating(0);
        titleTX.setVisibility(View.VISIBLE);
        titleTX.setText(title);
        infoWebview.setVisibility(View.GONE);
        feedbackWebview.setVisibility(View.GONE);
        challengeIMG.setVisibility(View.GONE);
        openQuestionETX.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        fedebackLayout.setVisibility(View.GONE);
    }

    private void setListQuestionLayout(Question question) {
        // Reset before the new adapter is built so a choice from an earlier question is not sent
        // with this one.
        AnswerQuestionAdapter.answerQuestionSelected = 0;
        recyclerView.setVisibility(View.VISIBLE);
        titleTX.setVisibility(View.VISIBLE);
        setAdapter();
        titleTX.setText(question.getTitle());
        infoWebview.setVisibility(View.GONE);
        feedbackWebview.setVisibility(View.GONE);
        challengeIMG.setVisibility(View.GONE);
        openQuestionETX.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        fedebackLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a placeholder picture that the user taps to pick a photo; the button appears once a
     * picture has loaded.
     */
    private void setUploaQuestiondLayout(String title) {
        challengeIMG.setVisibility(View.VISIBLE);
        titleTX.setVisibility(View.VISIBLE);
        challengeIMG.setScaleType(ImageView.ScaleType.FIT_XY);
        challengeIMG.setImageResource(R.drawable.inserir_imagem);
        titleTX.setText(title);
        infoWebview.setVisibility(View.GONE);
        feedbackWebview.setVisibility(View.GONE);
        openQuestionETX.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        fedebackLayout.setVisibility(View.GONE);
    }

    private void setOpenQuestionLayout(String title) {
        openQuestionETX.setVisibility(View.VISIBLE);
        titleTX.setVisibility(View.VISIBLE);
        // The text is cleared before the watcher is added, and an empty text never enables the
        // button, so this clear leaves the button as it was.
        openQuestionETX.setText("");
        openQuestionETX.addTextChangedListener(mTextEditorWatcher);
        titleTX.setText(title);
        infoWebview.setVisibility(View.GONE);
        feedbackWebview.setVisibility(View.GONE);
        challengeIMG.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        fedebackLayout.setVisibility(View.GONE);
    }

    /**
     * For info questions the title holds HTML, rendered with loadData, and the button is enabled
     * at once since there is nothing to fill in.
     */
    private void setInfoQuestionLayout(String title) {
        infoWebview.setVisibility(View.VISIBLE);
        titleTX.setVisibility(View.GONE);
        setEnableButton(true);
        challengeIMG.setVisibility(View.GONE);
        openQuestionETX.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        feedbackWebview.setVisibility(View.GONE);
        // eCWebClient sends taps on links to an outside viewer and, when the page finishes, stops
        // the spinner and shows the content.
        infoWebview.setWebViewClient(new eCWebClient());
        infoWebview.setBackgroundColor(ContextCompat.getColor(getBaseActivity(), R.color.white));
        infoWebview.loadData(title, "text/html; charset=UTF-8", null);
        contentLayout.setVisibility(View.VISIBLE);
        fedebackLayout.setVisibility(View.GONE);
    }

    /**
     * Enables the Next button as soon as the open answer has text. It only enables; deleting the
     * text afterwards does not disable the button.
     */
    final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (s.length() > 0)
                setEnableButton(true);
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Shows the feedback page; eCWebClient2 lets links open inside the WebView and stops the
     * spinner when the page finishes.
     */
    private void setFeedbackLayout(String url) {
        contentLayout.setVisibility(View.VISIBLE);
        fedebackLayout.setVisibility(View.GONE);
        infoWebview.setVisibility(View.GONE);
        titleTX.setVisibility(View.GONE);
        openQuestionETX.setVisibility(View.GONE);
        challengeIMG.setVisibility(View.GONE);
        ratingBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        feedbackWebview.setVisibility(View.VISIBLE);
        feedbackWebview.setWebViewClient(new eCWebClient2());
        feedbackWebview.loadUrl(url);
    }

    @Override
    public void onSynchronizeCompleted() {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ChallengeAnswerFragment) {
            if (action instanceof CallFeedback) {
                findChallengeQuestionnaire();
            }
        }
    }

    @Override
    public void onSynchronizeFailed(String messageError) {
        // A failure of any of the four request types replaces the screen with the problem text and
        // stops the spinner.
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ChallengeAnswerFragment) {
            if (action instanceof FindChallengeQuestionnaire || action instanceof
                    CallFeedback || action instanceof SendAnswerChallenge || action instanceof SendPhotoChallenge) {
                notifyScreen(getString(R.string.problem_challenge));
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void setEnableButton(Boolean isEnable) {

        setButtonVisible(true);
        if (!isEnable) {
            nextBTN.setEnabled(false);
            nextBTN.setBackgroundResource(R.drawable.button_transparent_border_primary_color);
            nextBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_transparent));
        } else {
            nextBTN.setEnabled(true);
            nextBTN.setBackgroundResource(R.drawable.button_main_border_rounded);
            nextBTN.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
    }

    /**
     * Hides with GONE rather than INVISIBLE, so the button's space is removed from the layout as
     * well.
     */
    public void setButtonVisible(boolean isVisible) {
        if (isVisible)
            nextBTN.setVisibility(View.VISIBLE);
        else
            nextBTN.setVisibility(View.GONE);
    }

    /**
     * The adapter gets this fragment as its EnableButtonListener, so it can call setEnableButton;
     * symbol is true only for the symbol question type.
     */
    private void setAdapter() {
        boolean symbol = question.getAttributeQuestionType() == QuestionType.SYMBOL_QUESITON.getId();
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AnswerQuestionAdapter(getBaseActivity(), question.getlAnswerQuestion(), this, symbol);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * On API 23 and later, when Util.isGalleryAllowed reports false, the permission is requested
     * and the gallery opens from onRequestPermissionsResult once granted; older versions open it
     * directly.
     */
    public void getPhotoFromGalery() {
        if (Build.VERSION.SDK_INT >= 23 && !Util.isGalleryAllowed(getContext())) {
            FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_GALERY);
        } else
            openGallery();
    }

    /**
     * Same flow as the gallery: the camera opens at once or after the CAMERA permission is
     * granted.
     */
    private void getPhotoFromCamera() {
        if (android.os.Build.VERSION.SDK_INT >= 23 && !Util.isCameraAllowed(getContext())) {
            FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
        } else
            openCamera();
    }

    /**
     * The camera app writes into a new file named from the app name, an underscore, the current
     * milliseconds and .jpg. Its URI comes from a FileProvider whose authority is the package name
     * plus ".provider", which must match the provider declared in the manifest.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".jpg";
        image = new File(Environment.getExternalStorageDirectory(), fileName);
        Uri imageUri = FileProvider.getUriForFile(getBaseActivity(), getBaseActivity().getApplicationContext().getPackageName() + ".provider", image);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // setImage takes the branch without a data URI and reads the photo back from image.
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Asks for any image through the system chooser; the chosen content URI comes back in
     * onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each case reopens the picker that asked for the permission once the first result is
        // granted; an empty result, as when the request is cancelled, counts as refused and shows
        // a snackbar.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    showSnackBar(view, getString(R.string.camera_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_GALERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    showSnackBar(view, getString(R.string.galery_permission_is_required), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to setImage, which ignores the request code.
        setImage(requestCode, resultCode, data);
    }

    /**
     * Turns a picker or camera result into the picture in challengeIMG; results other than
     * RESULT_OK are ignored. A result with a data URI is resolved to a file path, and one without
     * falls back to the camera file in image.
     */
    private void setImage(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int rotate = 0;
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                // Cleared first, so a pick that resolves to no path never reuses the previous one.
                imageFilePath = null;
                // Document URIs from the storage access framework are sorted by provider: external
                // storage, downloads or media; other providers leave the path null.
                if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(getActivity(), uri)) {
                    if (Util.isExternalStorageDocument(uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        // Document ids have the form "volume:path". Only the primary volume is
                        // mapped, so other volumes leave imageFilePath null.
                        String[] split = docId.split(":");
                        String type = split[0];
                        if ("primary".equalsIgnoreCase(type)) {
                            // "primary:DCIM/a.jpg" becomes the external storage root followed by
                            // "/DCIM/a.jpg".
                            imageFilePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                        }
                    } else if (Util.isDownloadsDocument(uri) && DocumentsContract.getDocumentId(uri).matches("\\d+")) {
                        // Only a numeric id is a row of the downloads table; newer versions also
                        // give ids such as "msf:12" or "raw:/storage/...", which leave the path null.
                        String id = DocumentsContract.getDocumentId(uri);
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        imageFilePath = Util.getDataColumn(getActivity(), contentUri, null, null);
                    } else if (Util.isMediaDocument(uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        // Media ids have the form "type:rowId"; for "image:42" the images table is
                        // queried with _id=42.
                        String[] split = docId.split(":");
                        String type = split[0];

                        Uri mediaUri = null;
                        if ("image".equals(type)) {
                            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        String selection = "_id=?";
                        String[] selectionArgs = new String[]{
                                split[1]
                        };
                        imageFilePath = Util.getDataColumn(getActivity(), mediaUri, selection, selectionArgs);

                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    // Plain content URIs are queried for their data column directly, while file
                    // URIs already carry the path.
                    imageFilePath = Util.getDataColumn(getActivity(), uri, null, null);

                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    imageFilePath = uri.getPath();
                }

                // imageFilePath stays null if no branch above resolved it, and the photo cannot be
                // read. A path that starts with "http" is loaded from the web through Picasso.
                if (imageFilePath == null) {
                    showSnackBar(view, getString(R.string.catch_photo_problem), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                } else if (imageFilePath.startsWith("http") || imageFilePath.startsWith("https")) {
                    setImageFromWeb();
                } else
                    setImageProfileByImagePath();

            } else {
                try {
                    // Camera branch: the photo is read back from the file the camera app wrote.
                    if (image != null && image.getPath() != null) {

                        imageFilePath = image.getAbsolutePath();

                        ExifInterface ei = new ExifInterface(image.getPath());
                        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                        // The EXIF tag gives how far the picture must be turned; other values,
                        // normal included, keep rotate at 0.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }

                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at half width and half height, a quarter of the pixels; a
                        // 4000×3000 picture loads as 2000×1500.
                        options.inSampleSize = 2;

                        // The bitmap is decoded from the file returned by Util.compressFile, while
                        // imageFilePath keeps the path of image.
                        File compressedFile = Util.compressFile(image);
                        FileInputStream fis = new FileInputStream(compressedFile);
                        Bitmap origBitmap = BitmapFactory.decodeStream(fis, null, options);


                        // The matrix turns the bitmap; with rotate 90 a 2000×1500 bitmap becomes
                        // 1500×2000.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(origBitmap, 0, 0,
                                origBitmap.getWidth(), origBitmap.getHeight(), matrix, true);
                        BitmapDrawable background = new BitmapDrawable(
                                getResources(), rotatedBitmap);

                        challengeIMG.setImageDrawable(background);
                        // The button is enabled only after the picture is shown.
                        setEnableButton(true);
                    } else {
                        showSnackBar(view, getString(R.string.catch_photo_problem), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
                    }
                } catch (IOException e) {
                    // Read and memory errors are only logged; the screen and the button stay as
                    // they were.
                    Log.w("TAG", "-- Error in setting image");
                } catch (OutOfMemoryError oom) {
                    Log.w("TAG", "-- OOM Error in setting image");
                }
            }
        }
    }

    /**
     * Remote paths are loaded by Picasso; success enables the button and an error leaves it
     * visible but disabled.
     */
    private void setImageFromWeb() {
        Picasso
                .with(getBaseActivity())
                .load(imageFilePath)
                .into(challengeIMG, new Callback() {
                    @Override
                    public void onSuccess() {
                        challengeIMG.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        setEnableButton(true);
                    }

                    @Override
                    public void onError() {
                        challengeIMG.setScaleType(ImageView.ScaleType.CENTER);
                        setEnableButton(false);
                    }
                });
    }

    private void setImageProfileByImagePath() {

        // image is replaced by the chosen file so sendPhoto uploads the picture the user sees.
        image = new File(imageFilePath);

        FileInputStream fs = null;
        try {
            fs = new FileInputStream(Util.compressFile(image));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the stream could not be opened, fs is null and the decode yields null: the user is
        // asked for another photo.
        Bitmap origBitmap = BitmapFactory.decodeStream(fs, null, null);
        if (origBitmap == null) {
            showSnackBar(view, getString(R.string.select_other_photo), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_light);
            return;
        }
        // Unlike the camera branch, no EXIF rotation is applied; the bitmap, decoded without
        // options at full size, is copied with no matrix.
        Bitmap rotatedBitmap = Bitmap.createBitmap(origBitmap, 0, 0, origBitmap.getWidth(), origBitmap.getHeight(), null, true);
        BitmapDrawable background = new BitmapDrawable(getResources(), rotatedBitmap);

        challengeIMG.setImageDrawable(background);
        challengeIMG.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setEnableButton(true);
    }

    private class eCWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links in an info page open in an outside activity through ACTION_VIEW; returning
            // true for every URL keeps the WebView itself on its page.
            if (question.getAttributeQuestionType() == QuestionType.INFO_QUESTION.getId()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            // Loading finished: the spinner stops, the content replaces the status layout, and the
            // three load flags in the app preferences are set to true.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
            contentLayout.setVisibility(View.VISIBLE);
            fedebackLayout.setVisibility(View.GONE);
            getBaseActivity().getAppPreference().setLoadProjectPoint(true);
            getBaseActivity().getAppPreference().setLoadCountPointProject(true);
            getBaseActivity().getAppPreference().setLoadBalancePoint(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error of the page replaces the content with the survey problem message.
            notifyScreen(getString(R.string.survey_problem));
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // On API 23+ the newer callback is forwarded to the older signature so both paths
            // share one handler; as there, only the page itself counts, not its images or scripts.
            if (req.isForMainFrame()) {
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        }
    }

    /**
     * Client of the feedback WebView: unlike eCWebClient it returns false, so links load inside
     * the WebView.
     */
    private class eCWebClient2 extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // No layouts change here, as setFeedbackLayout already showed the WebView; it stops
            // the spinner and sets the same three preference flags as eCWebClient.
            super.onPageFinished(view, url);
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
            getBaseActivity().getAppPreference().setLoadProjectPoint(true);
            getBaseActivity().getAppPreference().setLoadCountPointProject(true);
            getBaseActivity().getAppPreference().setLoadBalancePoint(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A page error hides the feedback page behind the survey problem text.
            notifyScreen(getString(R.string.survey_problem));
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
        }

        @TargetApi(Build.VERSION_CODES.M)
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
