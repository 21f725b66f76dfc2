/*
 * Binds Ranking entries into rows inflated from item_ranking. Each row shows a profile photo
 * fetched by Picasso, the name, position, diamonds, likes, dislikes, stars and dialog counts, and
 * a toolbar that appears only for opened entries. Tapping the photo builds an Author from the
 * ranking row and hands it to the UserDetailListener. The layout manager drives
 * onCreateViewHolder, onBindViewHolder and getItemCount in the usual RecyclerView way.
 */
package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.listener.UserDetailListener;
import com.weltanix.opinionsapp.model.Author;
import com.weltanix.opinionsapp.model.Ranking;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.ViewHolder> {

    private List<Ranking> lRanking;
    private Context context;
    /**
     * Called on every photo tap without a null check, so it must be supplied.
     */
    private UserDetailListener userDetailListener;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RankingAdapter(Context context, List<Ranking> lRanking, UserDetailListener userDetailListener) {
        this.lRanking = lRanking;
        this.context = context;
        this.userDetailListener = userDetailListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ranking, parent, false);
        return new ViewHolder(v, viewType);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Ranking ranking = lRanking.get(position);
        // The photo URL is built from Util.md5 of the person id turned into text, so equal ids
        // always map to the same image file name.
        String url = "http://static.opinions.example/systems/api/user/edit/" + Util.md5(ranking.getIdPerson()+"") + ".jpg";

        // The imag_perfil placeholder shows until Picasso finishes loading the photo.
        Picasso.with(context).
                load(url).
                placeholder(R.drawable.imag_perfil).
                into(holder.photoIMG);

        holder.nameTX.setText(ranking.getName());
        holder.positionTX.setText(ranking.getPosition() + "");
        holder.pointTX.setText(ranking.getDiamonds() + "");
        holder.likeTX.setText(ranking.getLikes()+"");
        holder.dislikeTX.setText(ranking.getDisLikes()+"");
        // Stars are cut to at most two decimals and never rounded up, so 4.567 shows as 4.56,
        // 4.999 as 4.99 and 3.0 as 3.
        DecimalFormat df = new DecimalFormat("##.##");
        df.setRoundingMode(RoundingMode.DOWN);
        holder.starTX.setText(df.format(ranking.getStars())+"");
        holder.dialogTX.setText(ranking.getDialogs()+"");
        // isOpenned returns a Boolean, and null counts as closed. Both branches set visibility, so
        // a recycled row never keeps the previous row's toolbar state.
        if ( ranking.isOpenned() != null && ranking.isOpenned()) {
            holder.toolbar.setVisibility(View.VISIBLE);
        }else {
            holder.toolbar.setVisibility(View.GONE);
        }

        holder.photoIMG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Author gets the ranking's full name as first name, an empty last name and
                // the ranking's person id.
                Author author = new Author();
                author.setFirstName(ranking.getName());
                author.setLastName("");
                author.setId(ranking.getIdPerson());

                userDetailListener.detail(author);
            }
        });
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
        TextView likeTX;
        TextView dislikeTX;
        TextView starTX;
        TextView dialogTX;
        TextView pointTX;
        RelativeLayout mainLinearLayout;
        CircleImageView photoIMG;
        LinearLayout toolbar;

        /**
         * Looks up each child view once per inflated row. Several fields are bound to views whose
         * ids differ from the field names, such as likeTX from likesCountTXV and pointTX from
         * pointsTXV.
         */
        ViewHolder(final View view, final int viewType) {
            super(view);
            nameTX = (TextView) view.findViewById(R.id.nameTX);
            positionTX = (TextView) view.findViewById(R.id.positionTX);
            pointTX = (TextView) view.findViewById(R.id.pointsTXV);
            mainLinearLayout = (RelativeLayout) view.findViewById(R.id.mainLinearLayout);
            toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
            photoIMG = (CircleImageView) view.findViewById(R.id.photoIMG);
            likeTX = (TextView) view.findViewById(R.id.likesCountTXV);
            dislikeTX = (TextView) view.findViewById(R.id.dislikesCountTXV);
            starTX = (TextView) view.findViewById(R.id.starsCountTXV);
            dialogTX = (TextView) view.findViewById(R.id.questionsCountTXV);
        }
    }



}
