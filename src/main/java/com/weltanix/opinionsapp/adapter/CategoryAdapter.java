package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.weltanix.opinionsapp.listener.CategoryListener;
import com.weltanix.opinionsapp.model.Category;
import com.weltanix.opinionsapp.model.Translation;
import com.weltanix.opinionsapp.model.enums.LanguageShortcut;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Adapter to handle {@link Category} objects.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private List<Category> lCategory;
    private Context context;
    private final CategoryListener categoryListener;

    /**
     * Constructor.
     *
     * @param lCategory list of {@link Category} to display
     */
    public CategoryAdapter(Context context, List<Category> lCategory, CategoryListener categoryListener) {
        this.lCategory = lCategory;
        this.context = context;
        this.categoryListener = categoryListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false);
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Category c = lCategory.get(position);
        // A null flag is replaced with false so the click handler can negate it without unboxing
        // null.
        if ( c.isSelected() == null ) c.setSelected(false);
        // Check if the current language is English to display the correct Category title
        if ( context.getString(R.string.language_device).equalsIgnoreCase(LanguageShortcut.EN.getType()) ) {
            holder.titleTXV.setText(c.getName());
        } else {
            // If no translation matches, the category's name is shown. When several match, the
            // last one wins.
            holder.titleTXV.setText(c.getName());
            for (Translation t : c.getTranslations()) {
                if ( context.getString(R.string.language_device).equalsIgnoreCase(t.getLanguage()) ) {
                    holder.titleTXV.setText(t.getText());
                }
            }
        }
        // Picasso holds the Target only weakly, so the holder keeps it until the load completes.
        // The request of the row this holder showed before is cancelled, so its late callback
        // cannot write that row's image and colours here.
        Picasso.with(context).cancelRequest(holder.target);
        holder.target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The selection is read when the bitmap arrives, not when the row was bound, so a
                // change in between is reflected.
                if ( c.isSelected() == null || c.isSelected() ) {
                    // Selected rows load the image again straight into the icon view; unselected
                    // rows reuse the downloaded bitmap in grayscale.
                    selectItem(holder.titleTXV, holder.iconIMG, c.getImagePath());
                } else {
                    diselectItem(holder.titleTXV, holder.iconIMG, bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) { }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }
        };

        Picasso.with(context).load("http://www.survey-panel.example/assets/images/categories/" + c.getImagePath())
                .into(holder.target);

        holder.mainInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the toggled state and the bound position; the listener decides what
                // changes and whether the list is refreshed.
                categoryListener.selectCategory(c, !c.isSelected(), position);
            }
        });
    }

    /**
     * Auxiliary method to add the item selected effects.
     *
     * @param titleTXV {@link TextView} corresponding to the category title
     * @param iconIMG {@link CircleImageView} corresponding to the category icon
     * @param imgPath path of the category image
     */
    private void selectItem(TextView titleTXV, CircleImageView iconIMG, String imgPath) {

        // Show img
        Picasso.with(context).load("http://www.survey-panel.example/assets/images/categories/" + imgPath).into(iconIMG);
        // Show circle
        iconIMG.setBorderColor(ContextCompat.getColor(context, R.color.button_text_color));
        // Change text color
        titleTXV.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark));
    }

    /**
     * Auxiliary method to remove the item selected effects.
     *
     * @param titleTXV {@link TextView} corresponding to the category title
     * @param iconIMG {@link CircleImageView} corresponding to the category icon
     * @param bitmap {@link Bitmap} to add some effects. In this case a {@link Bitmap} object is
     *                              used to show the img in gray.
     */
    private void diselectItem(TextView titleTXV, CircleImageView iconIMG, Bitmap bitmap) {

        // Show imgage in gray
        iconIMG.setImageBitmap(Util.toGrayscale(bitmap));
        // Gray circle
        iconIMG.setBorderColor(ContextCompat.getColor(context, R.color.background_gray));
        // Change text color
        titleTXV.setTextColor(ContextCompat.getColor(context, R.color.text_gray_button));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than throwing.
        if ( this.lCategory != null ) return this.lCategory.size();
        else return 0;
    }

    /**
     * Static class used to hold references to each item of the {@link Category} list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleTXV;
        public CircleImageView iconIMG;
        public CardView mainInfoCard;
        public Target target;

        public ViewHolder(View v, int viewType) {
            super(v);
            titleTXV = (TextView) v.findViewById(R.id.titleTXV);
            iconIMG = (CircleImageView) v.findViewById(R.id.iconIMG);
            mainInfoCard = (CardView) v.findViewById(R.id.mainInfoCard);
        }
    }

}
