package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Shows the photo, name, e-mail, country and birth date of the user passed in.
 */
public class ProfileFragment extends BaseFragment {

    /**
     * Key shared by newInstance and onCreate; both must use the same string or the user is never
     * found.
     */
    private static final String ARG_USER = "user";

    private User user;

    public static ProfileFragment newInstance(User user) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        // The user travels in the arguments bundle, so it comes back when the system recreates the
        // fragment.
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the fragment was built without newInstance; user then
        // stays null.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks this fragment as the one on screen; other fragments check actualFragment before
        // touching their views.
        getBaseActivity().actualFragment = this;
        getBaseActivity().setTitle(getString(R.string.profile));

        // The placeholder shows until the photo has loaded.
        Picasso.with(getActivity()).load(user.getPhotoUrl()).placeholder(R.drawable.imag_perfil)
                .into((CircleImageView) view.findViewById(R.id.profileIMG));
        // A null, empty or blank last name shows the first name alone, with no trailing space:
        // "Ana" with "  " gives "Ana", "Ana" with "Ruiz" gives "Ana Ruiz".
        if (user.getLastName() == null || "".equals(user.getLastName().trim())) {
            ((TextView) view.findViewById(R.id.nameTXV)).setText(user.getFirstName());
        } else {
            ((TextView) view.findViewById(R.id.nameTXV)).setText(user.getFirstName() + " " + user.getLastName());
        }
        ((TextView) view.findViewById(R.id.emailTXV)).setText(user.getEmail());
        ((TextView) view.findViewById(R.id.countryTXV)).setText(user.getNameCountry());
        ((TextView) view.findViewById(R.id.birthDateTXV)).setText(user.getBirthDate());
    }
}
