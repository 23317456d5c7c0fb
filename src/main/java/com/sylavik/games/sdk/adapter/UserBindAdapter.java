/*
 * Shows a list of BindItem rows in a RecyclerView and reports taps on a row's status text through
 * the inherited click listener. setItems swaps the backing list and triggers a full refresh, and
 * getItemCount and onBindViewHolder read that same list. Each view holder fills its row from one
 * BindItem: a title, an icon, and a status label whose text and color depend on the item's type
 * and checked flag.
 */
package com.sylavik.games.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.bean.BindItem;

import java.util.List;

public class UserBindAdapter extends BaseAdapter<UserBindAdapter.UserBindViewHolder> {
    private List<BindItem> items;

    /**
     * Compares by reference, so passing the same list again after changing its contents does not
     * notify; pass a new list or call notifyDataSetChanged to redraw.
     */
    public void setItems(List<BindItem> items) {
        if (this.items != items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public UserBindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ujoy_item_user_account_bind_view, parent, false);
        return new UserBindViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserBindViewHolder holder, int position) {
        // A null list or a position past its end leaves the row unbound instead of throwing.
        if (items == null || position >= items.size()) {
            return;
        }
        holder.bindItem(items.get(position), position);
    }

    class UserBindViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        UserBindViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }

        void bindItem(BindItem item, int idx) {
            TextView subTitle = rootView.findViewById(R.id.ujoy_bind_item_text);
            subTitle.setText(item.titleRes);

            final TextView actionButton = rootView.findViewById(R.id.ujoy_bind_item_status_text);
            // A new listener is set on every bind, so a recycled row reports the item it currently
            // shows, not the one it first held.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(item);
                    }
                }
            });
            // Type 5 rows use their own pair of labels, and every other type shows the bound or
            // to-bind label; in both branches checked gives green text and unchecked gives black.
            if (item.type == 5) {
                if (item.checked) {
                    actionButton.setTextColor(rootView.getContext().getResources().getColor(R.color.ujoy_color_green));
                    actionButton.setText(R.string.ujoy_string_information1);
                } else {
                    actionButton.setTextColor(rootView.getContext().getResources().getColor(R.color.ujoy_color_text_black));
                    actionButton.setText(R.string.ujoy_string_publish);
                }
            } else if (item.checked) {
                actionButton.setText(R.string.ujoy_string_user_has_bound);
                actionButton.setTextColor(rootView.getContext().getResources().getColor(R.color.ujoy_color_green));
            } else {
                actionButton.setText(R.string.ujoy_string_usermanger_to_bind);
                actionButton.setTextColor(rootView.getContext().getResources().getColor(R.color.ujoy_color_text_black));
            }
            ImageView icon = rootView.findViewById(R.id.ujoy_bind_item_icon);
            icon.setImageResource(item.iconRes);
        }
    }
}
