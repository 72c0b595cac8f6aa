/*
 * Base RecyclerView adapter that owns an item list, starting empty, and the insert and replace
 * helpers that keep it in step with change notifications. Subclasses build their holders from
 * ItemViewHolder, which sends clicks and long clicks to the adapter's listener fields with the
 * holder's adapter position.
 */
package com.kk.planet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected LayoutInflater inflater;

    protected List<T> items;
    protected Context context;

    protected OnItemClickListener itemClickListener;
    protected OnItemLongClickListener itemLongClickListener;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void addItem(T item) {
        // Appends at the current size and then reports the new last index, for example 3 items
        // gives an insert at index 3 and a notify for position 3.
        items.add(getItemCount(), item);
        notifyItemInserted(getItemCount() - 1);
    }

    public void addAll(List<T> list) {
        // The list must not be null, since ArrayList.addAll throws on null, and a full refresh is
        // used instead of a range insert.
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 数据拼接到前面
     */
    public void addAllToFront(List<T> list) {
        // Inserts the whole list at index 0 and keeps its order, so [c, d] added to [a, b] gives
        // [c, d, a, b].
        items.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * 如果原来有数据，先清空，再添加
     */
    public void replaceAll(List<T> list) {
        // Clearing first makes the front insert leave the adapter holding exactly the given list.
        items.clear();
        addAllToFront(list);
    }

    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to size minus 1, which
        // includes RecyclerView.NO_POSITION.
        return items.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);

            // Listener fields are read at event time, so a listener set after the holders exist
            // still receives events. getAdapterPosition can be NO_POSITION while the item is being
            // removed or before layout.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(v, getAdapterPosition());
                    }
                    // Returning false leaves the long press unconsumed, so when the finger lifts
                    // the view also performs a normal click and onItemClick fires as well.
                    return false;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
