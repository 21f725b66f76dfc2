/*
 * Shows one row per advanced profile. Each row matches the identifier to a localized title and
 * loads an icon with Picasso into a circular image. The picture and border color depend on whether
 * the profile is closed. A null list yields an empty list rather than an error.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.AdvancedProfile;
import com.weltanix.opinionsapp.model.enums.AdvancedProfileType;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class AdvancedProfileAdapter extends RecyclerView.Adapter<AdvancedProfileAdapter.ViewHolder> {

    private Context context;
    private List<AdvancedProfile> lAdvancedProfile;

    public AdvancedProfileAdapter(Context context, List<AdvancedProfile> lAdvancedProfile) {

        this.lAdvancedProfile = lAdvancedProfile;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_profile, parent, false);

        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Position indexes lAdvancedProfile directly, since there is no header row.
        final AdvancedProfile advancedProfile = lAdvancedProfile.get(position);

        // Each check calls equalsIgnoreCase on the enum's type string with the identifier as the
        // argument, so a null identifier fails every test instead of throwing. An identifier
        // matching none of the fourteen types leaves titleTXV with its previous text, such as a
        // recycled row's title.
        if (AdvancedProfileType.AUTOMOBILES.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.automobiles);
        } else if (AdvancedProfileType.HEALTH.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.health);
        } else if (AdvancedProfileType.SOCIAL_NETWORKS.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.social_networks);
        } else if (AdvancedProfileType.TRAVEL.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.travel);
        } else if (AdvancedProfileType.WORK.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.work);
        } else if (AdvancedProfileType.VIDEO_GAMES.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.video_games);
        } else if (AdvancedProfileType.FAMILY.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.family);
        } else if (AdvancedProfileType.FINANCAS.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.financas);
        } else if (AdvancedProfileType.PREMIUM.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.premium);
        } else if (AdvancedProfileType.ENTERTAINMENT.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.entertainment);
        } else if (AdvancedProfileType.MOBILE.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.mobile);
        } else if (AdvancedProfileType.INTERNET.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.internet);
        } else if (AdvancedProfileType.HOME.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.home);
        } else if (AdvancedProfileType.PAYTV.getType().equalsIgnoreCase(advancedProfile.getIdentifier())) {
            holder.titleTXV.setText(R.string.paytv);
        }

        // Closed profiles are shown with the disabled image and a gray border
        if ("t".equalsIgnoreCase(advancedProfile.getClosed())) {
            holder.iconIMG.setBorderColor(ContextCompat.getColor(context, R.color.background_gray));
            // Picasso loads asynchronously, so the border is set at once while the image appears
            // later.
            Picasso.with(context).load(advancedProfile.getUrlImageDisabled()).into(holder.iconIMG);
        } else {
            Picasso.with(context).load(advancedProfile.getUrlImage()).into(holder.iconIMG);
            // Open profiles get the normal image and the button text color as border. Both
            // branches set the border, so recycled rows never keep the other state's color.
            holder.iconIMG.setBorderColor(ContextCompat.getColor(context, R.color.button_text_color));
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before its data exists.
        if (lAdvancedProfile != null) {
            return lAdvancedProfile.size();
        }
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView descriptionTXV;
        public TextView titleTXV;
        public CircleImageView iconIMG;

        /**
         * All three views are looked up once per holder and reused on each bind.
         */
        public ViewHolder(View view, int viewType) {
            super(view);

            descriptionTXV = (TextView) view.findViewById(R.id.descriptionTXV);
            titleTXV = (TextView) view.findViewById(R.id.titleTXV);
            iconIMG = (CircleImageView) view.findViewById(R.id.iconIMG);
        }
    }
}
