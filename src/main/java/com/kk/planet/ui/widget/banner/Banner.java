/*
 * Wraps a ViewPager2 whose inner RecyclerView adapter gets its page views and binding from a
 * BannerAdapter and its items from setData, while the Banner itself is the Runnable that advances
 * the pages. start posts run on the view's handler every 3 seconds, and run moves one page and
 * then posts itself again. Detaching from the window cancels the pending step but keeps started
 * set, so attaching again resumes the paging.
 */
package com.kk.planet.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through its items, one every 3 seconds once started; with loop on it goes from the last
 * back to the first, else it stops at the last.
 */
public class Banner extends FrameLayout implements Runnable {
    private static final long INTERVAL = 3000L;
    private final ViewPager2 pager;
    /**
     * Holds its own copy of the list passed to setData, so later changes to the caller's list
     * don't reach the pager until setData runs again.
     */
    private final List<Object> items = new ArrayList<>();
    private BannerAdapter<Object, View> adapter;
    private boolean loop;
    private boolean started;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = adapter.createView(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                adapter.bindView(holder.itemView.getContext(), items.get(position), holder.itemView);
            }

            @Override
            public int getItemCount() {
                // There are zero pages until an adapter is set, so onCreateViewHolder and
                // onBindViewHolder never run with a null adapter.
                return adapter == null ? 0 : items.size();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BannerAdapter<?, ? extends View> bannerAdapter) {
        // The cast is unchecked, so the items passed to setData must fit the adapter's item type,
        // or bindView fails when a page is bound.
        adapter = (BannerAdapter<Object, View>) bannerAdapter;
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setData(List<?> data) {
        items.clear();
        items.addAll(data);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item, false);
    }

    public void start() {
        started = true;
        // Drops any pending step first, so repeated start calls don't stack several timers.
        removeCallbacks(this);
        postDelayed(this, INTERVAL);
    }

    @Override
    public void run() {
        int next = pager.getCurrentItem() + 1;
        // With 3 items and page 2 showing, next is 3: with loop on it wraps to 0, otherwise run
        // returns without posting again and paging stops until start is called.
        if (next >= items.size()) {
            if (!loop) {
                return;
            }
            next = 0;
        }
        // Wrapping back to 0 jumps without animation, while forward steps scroll smoothly.
        pager.setCurrentItem(next, next != 0);
        postDelayed(this, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
