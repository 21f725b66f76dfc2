package com.weltanix.opinionsapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltanix.R;
import com.weltanix.opinionsapp.model.Product;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells of store {@link Product}s: image, description and price in points.
 */
public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

    private List<Product> lProduct;
    private Context context;

    public StoreAdapter(Context context, List<Product> lProduct) {
        this.context = context;
        this.lProduct = lProduct;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_product, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product product = lProduct.get(position);
        Picasso.with(context).load(product.getImagePath()).into(holder.photoIMG);
        holder.descriptionTXV.setText(product.getDescription());
        holder.pointsTXV.setText(product.getPoints() + " " + context.getString(R.string.points));
    }

    @Override
    public int getItemCount() {
        // The server may answer with no list at all.
        return lProduct != null ? lProduct.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView photoIMG;
        public TextView descriptionTXV;
        public TextView pointsTXV;

        public ViewHolder(View v) {
            super(v);
            photoIMG = (ImageView) v.findViewById(R.id.photoIMG);
            descriptionTXV = (TextView) v.findViewById(R.id.descriptionTXV);
            pointsTXV = (TextView) v.findViewById(R.id.pointsTXV);
        }
    }
}
