/*
 * Base for RecyclerView adapters that holds one optional ItemClickListener, which subclasses read
 * from clickListener to report a tapped item's data.
 */
package com.sylavik.games.sdk.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public interface ItemClickListener {
        void onItemClick(Object data);
    }

    protected ItemClickListener clickListener;

    public void setClickListener(ItemClickListener listener) {
        clickListener = listener;
    }
}
