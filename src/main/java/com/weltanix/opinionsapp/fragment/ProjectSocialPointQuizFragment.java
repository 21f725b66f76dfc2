/*
 * Shows a quiz result once the answer fragment has finalized it: the score line made from the
 * formatted accuracy, plus a per-question list built by ResultQuizAdapter from the ParcialQuiz
 * entries. Next replaces it with FeedbackSocialPointFragment for the same user.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.adapter.ResultQuizAdapter;
import com.weltanix.opinionsapp.model.ResultQuestion;
import com.weltanix.opinionsapp.model.User;

public class ProjectSocialPointQuizFragment extends BaseFragment {

    private static final String ARG_USER = "user";
    private static final String ARG_RESULT_QUESTION = "resultQuestion";
    private TextView acurancyTX;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Button nextBTN;
    private ResultQuestion resultQuestion;
    private User user;

    /**
     * Both values are stored as Serializable and read back in onCreate, which runs before
     * onCreateView uses them.
     */
    public static ProjectSocialPointQuizFragment newInstance(User user, ResultQuestion resultQuestion) {
        ProjectSocialPointQuizFragment fragment = new ProjectSocialPointQuizFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RESULT_QUESTION, resultQuestion);
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
            resultQuestion = (ResultQuestion) getArguments().getSerializable(ARG_RESULT_QUESTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_social_point_quiz, container, false);
        initComponents(view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The accuracy is already a formatted text such as "87.5%" and is put into the scored
        // string as is.
        acurancyTX.setText(String.format(getString(R.string.scored), resultQuestion.getAccuracy()));
        setAdapter();
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().changeFragment(FeedbackSocialPointFragment.newInstance(user));
            }
        });
        return view;
    }

    private void initComponents(View v) {
        // Becomes the current fragment, so late callbacks to the answer fragment fail their
        // actualFragment check and do nothing.
        getBaseActivity().actualFragment = this;
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycleListView);
        acurancyTX = (TextView) v.findViewById(R.id.acurancyTX);
        nextBTN = (Button) v.findViewById(R.id.nextBTN);
    }

    private void setAdapter() {
        // Each entry pairs a question with its correct option and the user's option, as built by
        // processParcialQuiz.
        mAdapter = new ResultQuizAdapter(getActivity(), resultQuestion.getlParcialQuiz(), resultQuestion.getTotalAnswers());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }
}
