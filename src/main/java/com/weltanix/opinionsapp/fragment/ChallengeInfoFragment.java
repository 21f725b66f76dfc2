/*
 * Shows a project point's instruction before a challenge and, on the next button, moves to
 * ChallengeAnswerFragment with the same project point and user. Both values come from the
 * arguments set by newInstance. onCreateView dereferences projectPoint, so the fragment must be
 * made through newInstance with a non-null point.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.ProjectPoint;
import com.weltanix.opinionsapp.model.User;

public class ChallengeInfoFragment extends BaseFragment
{
    private static final String ARG_PROJECT_POINT = "projectPoint";
    private static final String ARG_USER = "user";
    private TextView instructionTX;
    private Button nextBTN;
    private ProjectPoint projectPoint;
    private User user;


    public static ChallengeInfoFragment newInstance(ProjectPoint projectPoint, User user)
    {
        ChallengeInfoFragment fragment = new ChallengeInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROJECT_POINT, projectPoint);
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            projectPoint = (ProjectPoint) getArguments().getSerializable(ARG_PROJECT_POINT);
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_challenge_info, container, false);

        initScreen(view);
        // Marks this as the activity's current fragment, which the activity's callback checks use.
        getBaseActivity().actualFragment = this;
        getBaseActivity().setTitle(getString(R.string.challenge_answer));
        instructionTX.setText(projectPoint.getInstruction());
        nextBTN.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes the same objects on, so the answer screen works on the point whose
                // instruction was just shown.
                getBaseActivity().changeFragment(ChallengeAnswerFragment.newInstance(projectPoint, user));
            }
        });
        return view;
    }

    private void initScreen(View view)
    {
        getBaseActivity().actualFragment = this;

        instructionTX = (TextView) view.findViewById(R.id.instructionTX);
        nextBTN = (Button) view.findViewById(R.id.nextBTN);
    }
}
