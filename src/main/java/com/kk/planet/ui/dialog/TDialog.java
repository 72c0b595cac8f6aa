/*
 * Turns a builder's settings into a finished dialog in one pass. TDialogBuilder collects the
 * settings, and build hands the builder to the private constructor, which inflates the layout,
 * runs the bind hook, wires the click ids and sizes the window. The ViewHolder made there is
 * shared by the bind hook and by every click callback, so a view found in one is cached for the
 * other. Any setting left out keeps the builder's default.
 */
package com.kk.planet.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog made from one layout: its size (pixels, or a ratio of the screen width), gravity, dim,
 * cancelable flag, a bind hook that fills the views, and ids whose clicks go to one listener.
 */
public class TDialog extends Dialog {

    public interface OnBindListener {
        void bind(ViewHolder viewHolder);
    }

    public interface OnViewClickListener {
        void onViewClick(ViewHolder viewHolder, View view, TDialog tDialog);
    }

    private TDialog(TDialogBuilder b) {
        super(b.context);
        // The no-title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // layoutRes must be set on the builder. Inflating with a null parent leaves the root's own
        // layout params unused, so the window size set below decides the dialog's size.
        View content = LayoutInflater.from(b.context).inflate(b.layoutRes, null);
        setContentView(content);
        setCancelable(b.cancelable);
        setOnDismissListener(b.dismissListener);
        ViewHolder holder = new ViewHolder(content);
        // Binding runs before clicks are wired, so the hook fills the views first. A click
        // listener that the hook sets on a listed id is replaced below.
        if (b.bindListener != null) {
            b.bindListener.bind(holder);
        }
        if (b.clickListener != null) {
            // An id that is missing from the layout is skipped. Every click passes the shared
            // holder, the clicked view and this dialog.
            for (int id : b.clickIds) {
                View view = holder.getView(id);
                if (view != null) {
                    view.setOnClickListener(v -> b.clickListener.onViewClick(holder, v, this));
                }
            }
        }
        Window window = getWindow();
        // A transparent window background lets only the layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = b.context.getResources().getDisplayMetrics().widthPixels;
        // widthRatio wins over width: on a 1080 px wide screen a ratio of 0.8 gives 864 px. With
        // no ratio set, a width of 0 or less falls back to WRAP_CONTENT.
        params.width = b.widthRatio > 0 ? (int) (screenWidth * b.widthRatio)
                : b.width > 0 ? b.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = b.height > 0 ? b.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = b.gravity;
        params.dimAmount = b.dimAmount;
        window.setAttributes(params);
        // FLAG_DIM_BEHIND makes the window use dimAmount, which stays 0.2 unless setDimAmount
        // changes it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static class TDialogBuilder {
        private final Context context;
        private int layoutRes;
        private int width;
        private int height;
        private float widthRatio;
        private int gravity = Gravity.CENTER;
        private float dimAmount = 0.2f;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener dismissListener;
        private OnBindListener bindListener;
        /**
         * Empty by default, so a click listener given without ids wires nothing. setClickIds
         * replaces the whole array.
         */
        private int[] clickIds = new int[0];
        private OnViewClickListener clickListener;

        public TDialogBuilder(Context context) {
            this.context = context;
        }

        public TDialogBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public TDialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public TDialogBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public TDialogBuilder setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
            return this;
        }

        public TDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public TDialogBuilder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public TDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public TDialogBuilder setOnBindListener(OnBindListener listener) {
            this.bindListener = listener;
            return this;
        }

        public TDialogBuilder setClickIds(int... ids) {
            this.clickIds = ids;
            return this;
        }

        public TDialogBuilder setOnViewClickListener(OnViewClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public TDialog build() {
            return new TDialog(this);
        }
    }
}
