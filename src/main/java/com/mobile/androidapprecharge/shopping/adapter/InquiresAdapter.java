/*
 * Lists product inquiries, showing product, category, price, dates, count, user and an open or
 * closed status for each. Each row's update control reports that inquiry's product name, username
 * and id through the OnUpdateInquiryClick callback supplied to the constructor. The control is
 * shown only while the inquiry is open. Binding is split: onBindViewHolder wires the click, and
 * ViewHolder.bindData fills the text.
 */
package com.mobile.androidapprecharge.shopping.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.androidapprecharge.R;
import com.mobile.androidapprecharge.shopping.model.ModelProductInquiry;

import java.util.List;

public class InquiresAdapter extends RecyclerView.Adapter<InquiresAdapter.ViewHolder> {
    private final List<ModelProductInquiry> inquiries;
    /**
     * Receives update taps. It is invoked only from rows whose status is open, because closed rows
     * hide the control.
     */
    OnUpdateInquiryClick onUpdateInquiryClick;

    public InquiresAdapter(List<ModelProductInquiry> inquiries, OnUpdateInquiryClick onUpdateInquiryClick) {
        this.inquiries = inquiries;
        this.onUpdateInquiryClick = onUpdateInquiryClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inquiry_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ModelProductInquiry product = inquiries.get(position);
        holder.bindData(product);
        // The listener is replaced on every bind because holders are recycled. Without this, a
        // reused row would report the previous inquiry's id.
        holder.updateTV.setOnClickListener(v -> {
            onUpdateInquiryClick.onClick(product.getPName(), product.getUsername(), product.getId());
        });
    }

    @Override
    public int getItemCount() {
        return inquiries.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Instance field initializers run after the super(view) call in the constructor, so
         * itemView is already set when these lookups execute.
         */
        TextView tvProductName = itemView.findViewById(R.id.tvProductName);
        TextView tvCategory = itemView.findViewById(R.id.tvCatName);
        TextView tvMRP = itemView.findViewById(R.id.tvMRP);
        TextView tvDate = itemView.findViewById(R.id.tvDate);
        TextView tvSubCategory = itemView.findViewById(R.id.tvSubCatName);
        TextView tvUpdateDate = itemView.findViewById(R.id.tvUpdateDate);
        TextView tvTotalCount = itemView.findViewById(R.id.tvTotalCount);
        TextView updateTV = itemView.findViewById(R.id.tvUpdate);
        TextView tvUser = itemView.findViewById(R.id.tvUserName);
        TextView tvStatus = itemView.findViewById(R.id.tvStatus);


        public ViewHolder(View view) {
            super(view);
        }

        public void bindData(ModelProductInquiry product) {
            tvProductName.setText(product.getPName());
            tvCategory.setText(product.getCategory());
            tvSubCategory.setText(product.getSubCategory());
            // Prefixes the Indian rupee sign, so an MRP of "499" displays as "₹499".
            tvMRP.setText("\u20b9" + product.getMRP());
            tvUpdateDate.setText(product.getUpdateDate());
            tvTotalCount.setText(product.getTotalCount());
            tvDate.setText(product.getDate());
            tvUser.setText(product.getUsername());
            // Only a status of "true", in any letter case, counts as closed: it shows "Closed" in
            // green and hides the update control. Any other value shows "Open" in red with the
            // control visible. A null status throws NullPointerException.
            if (product.getStatus().equalsIgnoreCase("true")) {
                tvStatus.setText("Closed");
                updateTV.setVisibility(View.GONE);
                tvStatus.setTextColor(Color.parseColor("#5CB338"));
            } else {
                tvStatus.setText("Open");
                updateTV.setVisibility(View.VISIBLE);
                tvStatus.setTextColor(Color.parseColor("#A31D1D"));
            }
        }
    }
}
