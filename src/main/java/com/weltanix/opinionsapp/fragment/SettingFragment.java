/*
 * Shows five notification switches, starts them from AppPreference and writes each toggle straight
 * back. The preference object is taken from the activity in init, which must run before the
 * initial states are read. The listeners are attached only after those states are set, so the
 * initial setChecked calls do not write back.
 */
package com.weltanix.opinionsapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.weltanix.R;
import com.weltanix.opinionsapp.dao.AppPreference;
import com.weltanix.opinionsapp.model.User;

public class SettingFragment extends BaseFragment{

    /**
     * Bundle key under which newInstance stores the User and onCreate reads it back.
     */
    private static final String ARG_USER = "user";

    private Switch notificationSurveySwitch;
    private Switch notificationDiamondSwitch;
    private Switch notificationBottonSwitch;
    private Switch notificationRankingSwitch;
    private Switch notificationBuyStoreSwitch;

    /**
     * Shared preference store taken from the hosting activity in init; null until onViewCreated
     * runs.
     */
    private AppPreference appPreference;

    private User user;

    public static SettingFragment newInstance(User user){
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            user = (User) getArguments().getSerializable(ARG_USER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Registers as the activity's current fragment and sets the screen title before binding
        // the views.
        getBaseActivity().actualFragment = this;
        getBaseActivity().setTitle(getString(R.string.settings));
        // Must come first because it assigns appPreference, which the checks below read.
        init(view);
        // Switches are only turned on here; a false preference leaves whatever state the layout
        // defines.
        if (appPreference.isNotifySuvey()){
            notificationSurveySwitch.setChecked(true);
        }
        if (appPreference.isNotifyEarnDiamond()){
            notificationDiamondSwitch.setChecked(true);
        }
        if (appPreference.isNotifyNewBotton()){
            notificationBottonSwitch.setChecked(true);
        }
        if (appPreference.isNotifyNewPositionRanking()){
            notificationRankingSwitch.setChecked(true);
        }
        if (appPreference.isNotifyBuyStore()){
            notificationBuyStoreSwitch.setChecked(true);
        }
        // Each toggle is saved the moment it changes; there is no separate save step, and leaving
        // the screen keeps whatever was last set.
        notificationSurveySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked){
                appPreference.setNotifySuvey(checked);
            }
        });
        notificationDiamondSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked){
                appPreference.setNotifyEarnDiamond(checked);
            }
        });
        notificationBottonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked){
                appPreference.setNotifyNewBotton(checked);
            }
        });
        notificationRankingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked){
                appPreference.setNotifyNewPositionRanking(checked);
            }
        });
        notificationBuyStoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked){
                appPreference.setNotifyBuyStore(checked);
            }
        });
    }

    /**
     * Binds the five switches by id and fetches the preference store; onViewCreated depends on
     * both being set.
     */
    private void init(View view){
        notificationSurveySwitch = (Switch) view.findViewById(R.id.notificationSurveySwitch);
        notificationDiamondSwitch = (Switch) view.findViewById(R.id.notificationDiamondSwitch);
        notificationBottonSwitch = (Switch) view.findViewById(R.id.notificationBottonSwitch);
        notificationRankingSwitch = (Switch) view.findViewById(R.id.notificationRankingSwitch);
        notificationBuyStoreSwitch = (Switch) view.findViewById(R.id.notificationBuyStoreSwitch);
        appPreference = getBaseActivity().getAppPreference();
    }
}
