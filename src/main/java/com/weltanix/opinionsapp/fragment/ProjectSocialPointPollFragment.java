/*
 * Shows the result of a poll once the answer fragment has finalized it: the question text, plus a
 * list built by ResultPollAdapter from the per-option results and the total answer count in the
 * ResultQuestion passed in. Next replaces it with FeedbackSocialPointFragment for the same user.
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
import com.weltanix.opinionsapp.adapter.ResultPollAdapter;
import com.weltanix.opinionsapp.model.ResultQuestion;
import com.weltanix.opinionsapp.model.User;

public class ProjectSocialPointPollFragment extends BaseFragment {

    private static final String ARG_USER = "user";
    private static final String ARG_RESULT_QUESTION = "resultQuestion";
    private TextView questionTX;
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
    public static ProjectSocialPointPollFragment newInstance(User user, ResultQuestion resultQuestion) {
        ProjectSocialPointPollFragment fragment = new ProjectSocialPointPollFragment();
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
        View view = inflater.inflate(R.layout.fragment_project_social_point_poll, container, false);
        initComponents(view);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Needs resultQuestion to be non-null, since its question text is read here without a
        // check.
        this.questionTX.setText(resultQuestion.getQuestion());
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
        questionTX = (TextView) v.findViewById(R.id.questionTX);
        nextBTN = (Button) v.findViewById(R.id.nextBTN);
    }

    /**
     * Swaps in a new layout manager, replacing the one set in onCreateView, then attaches the
     * results adapter.
     */
    private void setAdapter() {
        mAdapter = new ResultPollAdapter(getActivity(), resultQuestion.getlParcialPoll(), resultQuestion.getTotalAnswers());
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }
}
