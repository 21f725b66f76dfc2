/*
 * Shows answer options as radio rows, with one row picked at a time. Tapping a row stores its
 * position in selected, rebinds every row and tells the host fragment through
 * setEnableButton(true). While binding, the picked row writes its answer value into the static
 * answerQuestionSelected: the attribute answer when the host is a ChallengeAnswerFragment,
 * otherwise the item id. The constructor resets that field to 0, so a new list starts with no
 * recorded answer. The host fragment must implement EnableButtonListener, because the constructor
 * casts it.
 */
package com.weltanix.opinionsapp.adapter;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.weltanix.R;
import com.weltanix.opinionsapp.fragment.ChallengeAnswerFragment;
import com.weltanix.opinionsapp.listener.EnableButtonListener;
import com.weltanix.opinionsapp.model.AnswerQuestion;

import java.util.List;

/**
 * Adapter to handle {@link AnswerQuestion} objects.
 */
public class AnswerQuestionAdapter extends RecyclerView.Adapter<AnswerQuestionAdapter.ViewHolder> {

    private List<AnswerQuestion> lAnswerQuestion;
    private Context context;
    private EnableButtonListener listener;
    /**
     * When true, the first five rows each get their own icon and the background image is hidden.
     */
    private final Boolean isSymbolic;
    private Fragment fragment;
    /**
     * -1 matches no position, so every row binds unselected until the first tap.
     */
    private int selected = -1;

    /**
     * Static, so one value is shared by every adapter instance and stays readable after the
     * adapter itself is gone.
     */
    public static Integer answerQuestionSelected = 0;

    /**
     * Constructor.
     *
     * @param lAnswerQuestion list of {@link AnswerQuestion}
     * @param fragment host fragment, also used as {@link EnableButtonListener}
     * @param isSymbolic true in case there are symbolic questions, false otherwise
     */
    public AnswerQuestionAdapter(Context context, List<AnswerQuestion> lAnswerQuestion, Fragment fragment, Boolean isSymbolic) {
        this.lAnswerQuestion = lAnswerQuestion;
        this.context = context;
        // Throws ClassCastException here if the fragment does not implement EnableButtonListener.
        this.listener = (EnableButtonListener) fragment;
        this.isSymbolic = isSymbolic;
        this.fragment = fragment;
        AnswerQuestionAdapter.answerQuestionSelected = 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_answer_question_list, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final AnswerQuestion aq = lAnswerQuestion.get(position);
        // A non-null title is preferred, and the attribute text is the fallback.
        if ( aq.getTitle() != null ) {
            holder.itemRB.setText(aq.getTitle());
        } else {
            holder.itemRB.setText(aq.getAttribute());
        }
        // The answer value is recorded only when the picked row is bound, so
        // answerQuestionSelected changes after the rebind that follows a tap.
        if (position == selected) {
            if (fragment instanceof ChallengeAnswerFragment) {
                answerQuestionSelected = aq.getAttributeAnswer();
            } else {
                // Parses the id's text form as an int, so an id whose text is not a plain integer
                // makes parseInt throw NumberFormatException.
                answerQuestionSelected = Integer.parseInt( aq.getId() + "");
            }
            // Selection is also mirrored into the model on each bind, so the items in the list
            // show which one is picked.
            aq.setSelected(true);
            holder.itemRB.setChecked(true);
            holder.itemRB.setTextColor(
                    ContextCompat.getColor(context, R.color.white));
            holder.mainLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            aq.setSelected(false);
            holder.itemRB.setChecked(false);
            holder.itemRB.setTextColor(
                    ContextCompat.getColor(context, R.color.text_color));
            holder.mainLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.background_gray));
        }

        // The tag carries the row's position into the shared click handler. For example, tapping
        // the row at position 2 sets selected to 2.
        holder.itemRB.setTag(position);
        holder.itemRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = (Integer) v.getTag();
                // Rebinds all rows so that the previous choice is repainted unselected and the new
                // one selected.
                notifyDataSetChanged();
                listener.setEnableButton(true);
            }
        });
        if (isSymbolic) {
            holder.backgrounIMG.setVisibility(View.GONE);
            // Positions above 4 get no icon from this chain.
            if (position == 0) {
                holder.itemRB.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.felizao, 0, 0, 0);
            } else if (position == 1) {
                holder.itemRB.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.beleza, 0, 0, 0);
            } else if (position == 2) {
                holder.itemRB.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.legal, 0, 0, 0);
            } else if (position == 3) {
                holder.itemRB.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.mal, 0, 0, 0);
            } else if (position == 4) {
                holder.itemRB.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.nervoso, 0, 0, 0);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        if ( this.lAnswerQuestion != null ) return this.lAnswerQuestion.size();
        else return 0;
    }

    /**
     * Static class used to hold references to each item of the {@link AnswerQuestion} list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RadioButton itemRB;
        public RelativeLayout mainLayout;

        public ImageView backgrounIMG;

        public ViewHolder(View v, int viewType) {
            super(v);
            itemRB = (RadioButton) v.findViewById(R.id.itemRB);
            backgrounIMG = (ImageView) v.findViewById(R.id.backgrounIMG);
            mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
        }
    }

}
