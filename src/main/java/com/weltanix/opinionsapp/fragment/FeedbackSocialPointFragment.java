/*
 * Shows a congratulation line with the user's first name and a button that moves on to
 * ActivityFragment for the same user.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.User;

public class FeedbackSocialPointFragment extends BaseFragment {

    private static final String ARG_USER = "user";
    private User user;

    private TextView congratsTXV;
    private Button nextBTN;

    public FeedbackSocialPointFragment() {

    }
    
    /**
     * The user travels in the arguments bundle and is read back in onCreate, so it survives the
     * fragment being recreated.
     */
    public static FeedbackSocialPointFragment newInstance(User user) {
        FeedbackSocialPointFragment fragment = new FeedbackSocialPointFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feedback_social_point, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks this fragment as the activity's current one, the same check other screens use
        // before acting on callbacks.
        getBaseActivity().actualFragment = this;
        init(view);

        // Needs a non-null user from newInstance; the congrats string is a format pattern into
        // which the first name is placed.
        congratsTXV.setText(String.format(getString(R.string.congrats),user.getFirstName()));
        
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().changeFragment(ActivityFragment.newInstance(user, false));
            }
        });
    }

    //Initializes all view elements
    private void init(View view) {
        congratsTXV = (TextView) view.findViewById(R.id.congratsTXV);
        nextBTN = (Button) view.findViewById(R.id.nextBTN);
    }
}
