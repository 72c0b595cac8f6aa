/*
 * Holds its own copy of the items; getItemViewType and bindItem both read each item's getItemType,
 * while every type is inflated from the same layout. Each holder's click listener is set once and
 * reads the listener field at tap time, so a listener swapped in later reaches existing rows too.
 */
package com.kk.planet.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown with one row layout; subclasses fill each row in bindItem. A tap on a row
 * reaches the click listener with the row's position and view type.
 */
public abstract class RecyclerAdapter<T extends ListItem> extends RecyclerView.Adapter<ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, int viewType);
    }

    private final List<T> items = new ArrayList<>();
    private int itemLayout;
    private OnItemClickListener onItemClickListener;

    public abstract void bindItem(ViewHolder holder, int position, int type, T dataItem);

    /**
     * Must be set before the first row is made, since onCreateViewHolder inflates whatever id this
     * holds.
     */
    public void setItemLayout(int layoutRes) {
        itemLayout = layoutRes;
    }

    public void setItems(List<T> list) {
        // Copies the list, so later changes to the caller's list show only after another setItems;
        // notifyDataSetChanged redraws every row.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // Position is read at tap time, not bind time, so it stays right after inserts or
            // moves; NO_POSITION during a removal skips the tap.
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(v, position, holder.getItemViewType());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T item = items.get(position);
        bindItem(holder, position, item.getItemType(), item);
    }
}
