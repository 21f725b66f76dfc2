/*
 * Runs one social-point activity for a user: it loads the questions, collects the answers, sends
 * them, finalizes the activity and then opens a result screen. Each server call is an Action kept
 * in the action field, and each onSynchronize callback checks which Action class is current to
 * pick the next step, so the order is load, then send, then finalize. Open and poll activities use
 * a single Question from the Object callback, while other types use the List callback and are
 * paged one question at a time. Answers build up in a JSONObject keyed by question id, which is
 * sent as text and later reread to build the quiz summary.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.adapter.AnswerQuestionAdapter;
import com.weltanix.opinionsapp.connection.Action;
import com.weltanix.opinionsapp.connection.FinalizeProjectSocialPoint;
import com.weltanix.opinionsapp.connection.FindProjectSocialPointQuestion;
import com.weltanix.opinionsapp.connection.SendAnswerProjectSocialPoint;
import com.weltanix.opinionsapp.listener.EnableButtonListener;
import com.weltanix.opinionsapp.model.AnswerQuestion;
import com.weltanix.opinionsapp.model.ParcialQuiz;
import com.weltanix.opinionsapp.model.ProjectSocialPoint;
import com.weltanix.opinionsapp.model.Question;
import com.weltanix.opinionsapp.model.ResultQuestion;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.CodeErro;
import com.weltanix.opinionsapp.model.enums.NotificationType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EnableButtonListener so setEnableButton can be called from outside as well as by the
 * text watcher; the refresh listener is never fired because swiping is turned off in
 * onViewCreated.
 */
public class ProjectSocialPointAnswerFragment extends BaseFragment implements EnableButtonListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_USER = "user";
    private static final String ARG_PROJECT_SOCIAL_POINT = "projectSocialPoint";
    private static final String ARG_NOBACK = "noBack";
    private static final String TAG = "PSPAnswerFragment";

    private Question question;
    private User user;
    private Action action;
    /**
     * Static, so it is shared by every instance, and each new fragment overwrites it in onCreate.
     */
    public static Boolean noBack;
    private ProjectSocialPoint projectSocialPoint;
    private List<Question> lQuestion;
    /**
     * Maps a question id string to the answer: the typed text for open questions, or the chosen
     * answer id as a decimal string, e.g. {"12":"45"}; putting the same id again replaces the
     * earlier answer.
     */
    private JSONObject answers = new JSONObject();
    /**
     * Zero-based index into lQuestion for the paged flow; the screen shows page + 1.
     */
    private Integer page = 0;
    private RecyclerView recyclerMultipleAnswer;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private Button nextBTN;
    private EditText openETX;
    private ImageView lineIMG;
    private TextView pageTXV, questionTXV, statusScreenTXV;
    /**
     * Set from the send result; read when finalizing, for accuracy and for the poll result screen.
     */
    private ResultQuestion resultQuestion;
    private String accuracy;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout fedebackLayout;

    public static ProjectSocialPointAnswerFragment newInstance(User user, ProjectSocialPoint projectSocialPoint, Boolean noBack) {
        ProjectSocialPointAnswerFragment fragment = new ProjectSocialPointAnswerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putSerializable(ARG_PROJECT_SOCIAL_POINT, projectSocialPoint);
        args.putSerializable(ARG_NOBACK, noBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_social_point_answer, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
            projectSocialPoint = (ProjectSocialPoint) getArguments().getSerializable(ARG_PROJECT_SOCIAL_POINT);
            // The value was stored as a Serializable Boolean; getBoolean reads it back, and a null
            // noBack comes back as false.
            noBack = getArguments().getBoolean(ARG_NOBACK);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment as current; every callback checks actualFragment, so results
        // that arrive after navigating away are ignored.
        getBaseActivity().actualFragment = this;
        getBaseActivity().setTitle(getString(R.string.activities));
        init(view);
        // Pressing Done on the keyboard runs the same step as the Next button.
        openETX.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    prepareQuestion(v);
                    return true;
                }
                return false;
            }
        });

        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerMultipleAnswer.setLayoutManager(mLayoutManager);
        recyclerMultipleAnswer.setHasFixedSize(true);
        recyclerMultipleAnswer.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout.setColorSchemeResources(R.color.button_text_color, R.color.colorPrimary, R.color.button_text_color, R.color.colorPrimary);
        // Swiping is disabled, so the layout serves only as a loading spinner driven by
        // setRefreshing; onRefresh does nothing.
        mSwipeRefreshLayout.setEnabled(false);

        // Starts the load; the result arrives in one of the onSynchronizeCompleted or
        // onSynchronizeFailed overloads.
        listQuestions();
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareQuestion(view);
            }
        });

        // Only matters for open questions, where the text field is the visible input.
        openETX.addTextChangedListener(textWatcher);
    }

    /**
     * Handles Next and Done: checks the input, stores the answer, then either moves to the next
     * page or sends all answers.
     */
    private void prepareQuestion(View v) {
        getBaseActivity().hideKeyboard();
        // After a failed finalize the answers are already sent, so Next only finalizes again.
        if (action instanceof FinalizeProjectSocialPoint) {
            finalizeProjectSocialPoint();
            return;
        }
        // The trimmed text must be 1 to 255 characters long, but the stored value is the untrimmed
        // text, so "  hi  " passes and is saved with its spaces.
        if (getString(R.string.type_open).equalsIgnoreCase(projectSocialPoint.getType())) {
            String text = openETX.getText().toString().trim();
            if (text.equals("")) {
                showSnackBar(v, getString(R.string.insert_answer), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                return;
            } else if (text.length() > 255) {
                showSnackBar(v, getString(R.string.insert_answer_less_than_255), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                return;
            }
            putQuestionAnswerQuestion();
            sendAnswerQuestions();
        } else {
            // The selection is a static field shared through the adapter class, and 0 means
            // nothing is chosen.
            Integer answerQuestionSelected = AnswerQuestionAdapter.answerQuestionSelected;
            if (answerQuestionSelected == 0) {
                showSnackBar(v, getString(R.string.insert_answer), Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
                return;
            }
            // A poll has a single question, so its answer is sent right away.
            if (getString(R.string.type_poll).equalsIgnoreCase(projectSocialPoint.getType())) {
                putMultipleAnswerQuestion(question, answerQuestionSelected);
                sendAnswerQuestions();
            } else {
                // Paged flow: with 3 questions, answering at page 0 stores that answer, moves to
                // page 1 and shows "2/3"; answering at page 2 sends everything.
                putMultipleAnswerQuestion(lQuestion.get(page), answerQuestionSelected);
                if (page != lQuestion.size() - 1) {
                    page++;
                    setPageNumberInScreen(page + 1, lQuestion.size());
                    // Clears the previous page's choice so it is not counted for the new question.
                    AnswerQuestionAdapter.answerQuestionSelected = 0;
                    setAdapter(lQuestion.get(page).getlAnswerQuestion());
                    questionTXV.setText(lQuestion.get(page).getTitle());
                } else {
                    sendAnswerQuestions();
                }
            }
        }
    }

    /**
     * Enables Next only while the trimmed text is not empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!openETX.getText().toString().trim().equals("")) {
                setEnableButton(true);
            } else {
                setEnableButton(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void putQuestionAnswerQuestion() {
        try {
            // JSON errors are only logged, and the answer is then missing from the payload.
            answers.put(question.getId().toString(), openETX.getText().toString());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void putMultipleAnswerQuestion(Question question, Integer answerQuestionSelected) {
        try {
            // The answer id is stored as a string; processParcialQuiz parses it back with
            // Long.parseLong.
            answers.put(question.getId().toString(), answerQuestionSelected.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void listQuestions() {
        // action is set before execute so the callbacks can tell that this result belongs to the
        // load step.
        action = new FindProjectSocialPointQuestion(getActivity(), this);
        disableScreen(getString(R.string.loading_activity));
        showProgress();
        action.execute(user, projectSocialPoint);
    }

    private void sendAnswerQuestions() {
        action = new SendAnswerProjectSocialPoint(getBaseActivity(), this);
        disableScreen(getString(R.string.send_answers));
        // All collected answers go out in one call, as JSON text; unlike the load, no spinner is
        // shown, only the status message.
        action.execute(user, projectSocialPoint, answers.toString());
    }

    private void finalizeProjectSocialPoint() {
        action = new FinalizeProjectSocialPoint(getBaseActivity(), this);
        disableScreen(getString(R.string.getting_social_points));
        // Success arrives in the no-argument onSynchronizeCompleted.
        action.execute(user, projectSocialPoint);
    }

    /**
     * Acts only on a failed load: the question widgets stay hidden and the status text explains
     * why, and no retry path is offered.
     */
    @Override
    public void onSynchronizeFailed(CodeErro codeErro) {
        // Only load failures come with a code.
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ProjectSocialPointAnswerFragment) {
            if (action instanceof FindProjectSocialPointQuestion) {
                if (codeErro == CodeErro.QUESTIO_ALREADY_ANSWERED) {
                    disableScreen(getString(R.string.activity_already_answered));
                } else {
                    disableScreen(getString(R.string.problem_request));
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * A failed load leaves the status message on screen; a failed send or finalize brings the
     * question widgets back.
     */
    @Override
    public void onSynchronizeFailed(String message) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ProjectSocialPointAnswerFragment) {
            if (action instanceof FindProjectSocialPointQuestion) {
                disableScreen(message);
                mSwipeRefreshLayout.setRefreshing(false);
            } else if (action instanceof SendAnswerProjectSocialPoint || action instanceof FinalizeProjectSocialPoint) {
                // The question comes back with the answer given and the error, so Next tries again.
                if (getString(R.string.type_open).equalsIgnoreCase(projectSocialPoint.getType())) {
                    enableOpenQuestionScreen();
                } else {
                    enableQuestionScreen();
                }
                // Anchored to the Next button, which is visible again at this point.
                showSnackBar(nextBTN, message, Snackbar.LENGTH_LONG, R.color.white, android.R.color.holo_red_dark);
            }
        }
    }

    /**
     * Paged questions arrive here; page is still 0, so the first question is shown with its
     * options and "1/N".
     */
    @Override
    public void onSynchronizeCompleted(List list) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ProjectSocialPointAnswerFragment) {
            if (action instanceof FindProjectSocialPointQuestion) {
                this.lQuestion = (List<Question>) list;
                questionTXV.setText(lQuestion.get(page).getTitle());
                enableQuestionScreen();
                setAdapter(lQuestion.get(page).getlAnswerQuestion());
                setPageNumberInScreen(page + 1, lQuestion.size());
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * A single question shows the text field for open activities and the options list for others,
     * and it is always labelled "1/1".
     */
    @Override
    public void onSynchronizeCompleted(Object object) {
        if (getActivity() != null && getBaseActivity().actualFragment instanceof ProjectSocialPointAnswerFragment) {
            if (action instanceof FindProjectSocialPointQuestion) {
                this.question = (Question) object;
                questionTXV.setText(question.getTitle());
                if (getString(R.string.type_open).equalsIgnoreCase(projectSocialPoint.getType())) {
                    enableOpenQuestionScreen();
                } else {
                    enableQuestionScreen();
                    setAdapter(question.getlAnswerQuestion());
                }
                setPageNumberInScreen(1, 1);
                mSwipeRefreshLayout.setRefreshing(false);
            } else if (action instanceof SendAnswerProjectSocialPoint) {
                // A send that returns data keeps the result and goes straight on to finalize.
                resultQuestion = (ResultQuestion) object;
                finalizeProjectSocialPoint();
            }
        }
    }

    /**
     * A send with no payload also goes on to finalize, leaving resultQuestion as it was; a
     * finished finalize awards the points and moves to a result screen.
     */
    @Override
    public void onSynchronizeCompleted() {
        if (getActivity() == null || !(getBaseActivity().actualFragment instanceof ProjectSocialPointAnswerFragment)) {
            return;
        }
        if (action instanceof SendAnswerProjectSocialPoint) {
            finalizeProjectSocialPoint();
        } else if (action instanceof FinalizeProjectSocialPoint) {
            // Accuracy is formatted to at most two decimals with a percent sign, e.g. "87.5"
            // becomes "87.5%" and "50.0" becomes "50%".
            if (resultQuestion != null && resultQuestion.getAccuracy() != null && !"".equals(resultQuestion.getAccuracy())) {
                DecimalFormat format = new DecimalFormat("##.##");
                accuracy = format.format(Float.valueOf(resultQuestion.getAccuracy())).replace(".0", "") + "%";
            }
            // Flags the ranking list for reload and adds 20 to the stored balance, and only
            // notifies about the same 20 if the user turned that on.
            getBaseActivity().getAppPreference().setLoadListRanking(true);
            getBaseActivity().getAppPreference().setBalanceSocialPoint(getBaseActivity().getAppPreference().getBalanceSocialPoint() + 20L);
            if (getBaseActivity().getAppPreference().isNotifyEarnDiamond()) {
                this.createNotification(R.drawable.diamond, Util.now(), String.format(getString(R.string.you_earned_diamond), "20"), NotificationType.INTERNAL);
            }
            // Both sides are compared ignoring case, so the toLowerCase call does not change the
            // result.
            if (projectSocialPoint.getType().equalsIgnoreCase(getString(R.string.type_poll).toLowerCase())) {
                getBaseActivity().changeFragment(ProjectSocialPointPollFragment.newInstance(user, resultQuestion));
            } else if (projectSocialPoint.getType().equalsIgnoreCase(getString(R.string.type_quiz).toLowerCase())) {
                // The quiz summary is built here from the accuracy and the answers collected on
                // this screen.
                ResultQuestion rq = new ResultQuestion();
                rq.setAccuracy(accuracy);
                rq.setlParcialQuiz(processParcialQuiz());
                getBaseActivity().changeFragment(ProjectSocialPointQuizFragment.newInstance(user, rq));
            } else {
                getBaseActivity().changeFragment(FeedbackSocialPointFragment.newInstance(user));
            }
        }
    }

    /**
     * For each question, the correct option is the one whose id matches the first entry in
     * lCorrecAnswerQuestion. The user's option is the one matching the stored answer of
     * lQuestion.get(posAux), and posAux advances only on a match. Example: questions 7 and 8 with
     * answers {"7":"31","8":"40"}: option 31 matches in question 7 (posAux becomes 1), option 40
     * in question 8 (posAux becomes 2), and the size check then skips further lookups. A missing
     * answer key throws JSONException, which is printed, and that option is skipped.
     */
    private List<ParcialQuiz> processParcialQuiz() {
        List<ParcialQuiz> lParcialQuiz = new ArrayList<>();
        int posAux = 0;
        for (Question question : lQuestion) {
            ParcialQuiz pq = new ParcialQuiz();
            pq.setQuestion(question);
            for (AnswerQuestion answerQuestion : question.getlAnswerQuestion()) {
                if (answerQuestion.getId().longValue() == question.getlCorrecAnswerQuestion().get(0).getId().longValue()) {
                    pq.setCorrectAnswerQuestion(answerQuestion);
                }

                try {
                    if (posAux < lQuestion.size()) {
                        if (answerQuestion.getId().longValue() == Long.parseLong((String) answers.get(lQuestion.get(posAux).getId().toString()))) {
                            pq.setMyAnswerQuestion(answerQuestion);
                            posAux++;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            lParcialQuiz.add(pq);
        }
        return lParcialQuiz;
    }

    /**
     * Builds a new layout manager and adapter on each call, replacing the previous page's rows;
     * the fragment itself is passed to the adapter.
     */
    private void setAdapter(List<AnswerQuestion> list) {
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        recyclerMultipleAnswer.setLayoutManager(mLayoutManager);
        mAdapter = new AnswerQuestionAdapter(getBaseActivity(), list, ProjectSocialPointAnswerFragment.this, false);
        recyclerMultipleAnswer.setAdapter(mAdapter);
    }

    private void setPageNumberInScreen(int page, int size) {
        // One-based position over total, e.g. "2/3".
        pageTXV.setText(page + "/" + size);
    }

    private void showProgress() {
        // Posted to the view's queue so the spinner is set after the current layout pass.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Hides every question widget and shows only the status layout with the given message.
     */
    private void disableScreen(String statusMessage) {
        nextBTN.setVisibility(View.GONE);
        lineIMG.setVisibility(View.GONE);
        pageTXV.setVisibility(View.GONE);
        questionTXV.setVisibility(View.GONE);
        openETX.setVisibility(View.GONE);
        recyclerMultipleAnswer.setVisibility(View.GONE);
        fedebackLayout.setVisibility(View.VISIBLE);
        statusScreenTXV.setText(statusMessage);
    }

    /**
     * Shows the text field and hides the options list.
     */
    private void enableOpenQuestionScreen() {
        nextBTN.setVisibility(View.VISIBLE);
        lineIMG.setVisibility(View.VISIBLE);
        pageTXV.setVisibility(View.VISIBLE);
        questionTXV.setVisibility(View.VISIBLE);
        openETX.setVisibility(View.VISIBLE);
        fedebackLayout.setVisibility(View.GONE);
        recyclerMultipleAnswer.setVisibility(View.GONE);
    }

    /**
     * Shows the options list and hides the text field.
     */
    private void enableQuestionScreen() {
        nextBTN.setVisibility(View.VISIBLE);
        lineIMG.setVisibility(View.VISIBLE);
        pageTXV.setVisibility(View.VISIBLE);
        questionTXV.setVisibility(View.VISIBLE);
        openETX.setVisibility(View.GONE);
        fedebackLayout.setVisibility(View.GONE);
        recyclerMultipleAnswer.setVisibility(View.VISIBLE);

    }

    /**
     * Must run before any other method touches the views; every view field is set only here.
     */
    private void init(View view) {
        nextBTN = (Button) view.findViewById(R.id.nextBTN);
        lineIMG = (ImageView) view.findViewById(R.id.lineIMG);
        pageTXV = (TextView) view.findViewById(R.id.pageTXV);
        questionTXV = (TextView) view.findViewById(R.id.questionTXV);
        recyclerMultipleAnswer = (RecyclerView) view.findViewById(R.id.recyclerMultipleAnswer);
        openETX = (EditText) view.findViewById(R.id.openETX);
        statusScreenTXV = (TextView) view.findViewById(R.id.statusScreenTXV);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        fedebackLayout = (LinearLayout) view.findViewById(R.id.fedebackLayout);
    }

    /**
     * Needs the fragment attached, because the colors are read through getActivity().
     */
    @Override
    public void setEnableButton(Boolean enableButton) {
        if (!enableButton) {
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
     * Never triggered, because swiping is disabled during setup.
     */
    @Override
    public void onRefresh() {

    }
}
