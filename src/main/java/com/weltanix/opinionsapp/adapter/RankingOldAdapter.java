/*
 * Binds Ranking entries into rows inflated from item_ranking_new. Position 0 uses a separate
 * first-place layout, and every other position uses the normal layout with a rank label; positions
 * 1 and 2 also get a colored indicator line. Both layouts show a Picasso-loaded photo, the first
 * name and a quantity, and tapping the photo passes an Author to the UserDetailListener. The
 * first-place choice depends only on the adapter position, so whichever entry is first in the list
 * is the one shown as first place.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanix.BuildConfig;
import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.listener.UserDetailListener;
import com.weltanix.opinionsapp.model.Author;
import com.weltanix.opinionsapp.model.Ranking;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.Comunity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class RankingOldAdapter extends RecyclerView.Adapter<RankingOldAdapter.ViewHolder> {

    private List<Ranking> lRanking;
    private Context context;
    private UserDetailListener userDetailListener;
    private User user;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RankingOldAdapter(Context context, List<Ranking> lRanking, UserDetailListener userDetailListener, User user) {
        this.lRanking = lRanking;
        this.context = context;
        this.userDetailListener = userDetailListener;
        this.user = user;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ranking_new, parent, false);
        return new ViewHolder(v, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Ranking ranking = lRanking.get(position);
        // Each bind sets the visibility of both layouts, so a recycled holder switches correctly
        // between the first-place and normal layouts.
        if (position > 0) {
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.firstPlaceLayout.setVisibility(View.GONE);

            // The image is keyed by Util.md5 of getIdPersonSocialPoint, while the tap handler
            // below uses getIdPerson.
            String url = "http://static.opinions.example/systems/api/user/edit/" + Util.md5(ranking.getIdPersonSocialPoint() + "") + ".jpg";
            // For these communities, chosen by the build's COMMUNITY value, the URL is set again
            // with the same host as the first-place branch.
            if (Comunity.WELTANIX.getId().intValue() == BuildConfig.COMMUNITY
                    || Comunity.HBOMAXVIP.getId().intValue() == BuildConfig.COMMUNITY
                    || Comunity.COMUNIDADES_ITAU.getId().intValue() == BuildConfig.COMMUNITY) {
                url = "http://static.opinions.example/systems/api/user/edit/" + Util.md5(ranking.getIdPersonSocialPoint() + "") + ".jpg";
            }

            Picasso.with(context).
                    load(url).
                    placeholder(R.drawable.imag_perfil).
                    into(holder.photoIMG);

            // The row shows getFirstname, but the Author sent on a tap uses getName.
            holder.nameTX.setText(ranking.getFirstname());
            // The rank gets a º suffix, so rank 4 shows as 4º. The count comes from getQtd.
            holder.positionTX.setText(ranking.getRank() + "º");
            holder.pointTX.setText(ranking.getQtd() + "");

            DecimalFormat df = new DecimalFormat("##.##");
            df.setRoundingMode(RoundingMode.DOWN);

            // Builds an Author with the ranking name as first name, an empty last name and
            // getIdPerson as id. userDetailListener is used without a null check, so it must be
            // non-null.
            holder.photoIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Author author = new Author();
                    author.setFirstName(ranking.getName());
                    author.setLastName("");
                    author.setId(ranking.getIdPerson());

                    userDetailListener.detail(author);
                }
            });

            // Adapter positions 1 and 2, the second and third list entries, tint the indicator
            // with the second_place and third_place colors. Other positions set no tint here.
            if (position == 1) {
                holder.lineIndicatorIMG.setImageResource(R.color.second_place);
            } else if (position == 2) {
                holder.lineIndicatorIMG.setImageResource(R.color.third_place);
            }
        } else {
            // Position 0 hides the normal layout and fills only the first-place views. It builds
            // the same photo URL as the other rows but loads it into photoFPIMG.
            holder.normalLayout.setVisibility(View.GONE);
            holder.firstPlaceLayout.setVisibility(View.VISIBLE);
            String url = "http://static.opinions.example/systems/api/user/edit/" + Util.md5(ranking.getIdPersonSocialPoint() + "") + ".jpg";

            Picasso.with(context).
                    load(url).
                    placeholder(R.drawable.imag_perfil).
                    into(holder.photoFPIMG);

            holder.nameFPTX.setText(ranking.getFirstname());
            // Same Author construction as the normal row, so both layouts send the same author
            // data for a given entry.
            holder.photoFPIMG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Author author = new Author();
                    author.setFirstName(ranking.getName());
                    author.setLastName("");
                    author.setId(ranking.getIdPerson());

                    userDetailListener.detail(author);
                }
            });
            holder.pointsFPTXV.setText(ranking.getQtd() + "");
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Zero rows while the list is null.
        if (lRanking != null) {
            return lRanking.size();
        }
        return 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTX;
        TextView positionTX;
        TextView pointTX;
        RelativeLayout mainLinearLayout;
        CircleImageView photoIMG;

        /**
         * normalLayout holds the views used for every position after the first; lineIndicatorIMG
         * is the colored bar in that layout.
         */
        LinearLayout normalLayout;
        ImageView lineIndicatorIMG;

        /**
         * The FP fields belong to firstPlaceLayout and are bound only at position 0.
         */
        TextView nameFPTX;
        TextView pointsFPTXV;
        CircleImageView photoFPIMG;
        RelativeLayout firstPlaceLayout;

        ViewHolder(final View view, final int viewType) {
            super(view);
            normalLayout = (LinearLayout) view.findViewById(R.id.normalLayout);
            nameTX = (TextView) view.findViewById(R.id.nameTX);
            positionTX = (TextView) view.findViewById(R.id.positionTX);
            pointTX = (TextView) view.findViewById(R.id.pointsTXV);
            mainLinearLayout = (RelativeLayout) view.findViewById(R.id.mainLinearLayout);
            lineIndicatorIMG = (ImageView) view.findViewById(R.id.lineIndicatorIMG);
            photoIMG = (CircleImageView) view.findViewById(R.id.photoIMG);
            firstPlaceLayout = (RelativeLayout) view.findViewById(R.id.firstPlaceLayout);
            photoFPIMG = (CircleImageView) view.findViewById(R.id.photoFPIMG);
            nameFPTX = (TextView) view.findViewById(R.id.nameFPTX);
            pointsFPTXV = (TextView) view.findViewById(R.id.pointsFPTXV);
        }
    }


}
