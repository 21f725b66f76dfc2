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

import java.util.List;

/**
 * Rows of the fixed store categories, each a {@link Product} holding an icon resource id and a
 * description.
 */
public class StoreCategoryAdapter extends RecyclerView.Adapter<StoreCategoryAdapter.ViewHolder> {

    private List<Product> lProduct;

    public StoreCategoryAdapter(List<Product> lProduct, Context context) {
        this.lProduct = lProduct;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option_attachment, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product product = lProduct.get(position);
        holder.optionTX.setText(product.getDescription());
        holder.iconIMG.setImageResource(product.getIcon());
    }

    @Override
    public int getItemCount() {
        return lProduct.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView optionTX;
        public ImageView iconIMG;

        public ViewHolder(View v) {
            super(v);
            optionTX = (TextView) v.findViewById(R.id.optionTX);
            iconIMG = (ImageView) v.findViewById(R.id.iconIMG);
        }
    }
}
