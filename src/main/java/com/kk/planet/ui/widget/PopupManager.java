/*
 * Manages floating popup views placed over an activity's window through one lazily created
 * instance. showView hands the activity and its WindowManager to the popup, restores or records
 * its position per popup class, builds overlay LayoutParams from that position and the popup's
 * size, and shows it only if the popup agrees. ActivityLifecycleRegistrar hooks app-wide activity
 * creation to show a PageTracker popup on three specific screens. Separately, dismissable objects
 * can be tagged with an event class and then all dismissed together by that class.
 */
package com.kk.planet.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.im.ConversationPlanetActivity;
import com.kk.planet.im.popup.listener.PopupDismissable;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.baby.BabyInfoPlanetActivity;
import com.kk.planet.ui.charge.PageTracker;
import com.kk.planet.ui.charge.PurchaseSuccessEvent;
import com.kk.planet.utils.ActivityLifecycleAdapter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 弹出窗体管理器.
 */
public class PopupManager {

    /**
     * Weak keys let a dismissable be garbage-collected once nothing else refers to it, which drops
     * its entry.
     */
    private WeakHashMap<PopupDismissable, Class<? extends PurchaseSuccessEvent>> viewClassMap = new WeakHashMap<>();

    /**
     * Keyed by the popup's class name, so every popup of one class shares a single position
     * object.
     */
    private Map<String, PopupPosition> positionCache = new ArrayMap<>();

    private PopupManager() {

    }

    /**
     * Returns whatever the popup's getView produces.
     */
    private View createView(Activity mainActivity, PopupView popupView) {

        return popupView.getView();
    }

    /**
     * Builds a transparent, non-focusable overlay window anchored at the top-left corner, placed
     * at the popup's x and y and sized by getWidth and getHeight; the params are also stored on
     * the popup so its own show can use them.
     */
    private WindowManager.LayoutParams createLayoutParams(PopupView popupView) {
        // 设置LayoutParams相关参数
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.TRANSPARENT;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                // 悬浮窗外的触摸事件传给后面的窗口
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                // 设置窗口全屏
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                // 导航栏半透明
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        // 调整悬浮窗坐标
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        // 以屏幕左上角为原点设置坐标
        layoutParams.x = popupView.getX();
        layoutParams.y = popupView.getY();

        // 设置悬浮窗口长宽数据
        layoutParams.width = popupView.getWidth();
        layoutParams.height = popupView.getHeight();
        popupView.setLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * INSTANCE is created when the holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static PopupManager getInstance() {
        return PopupSingleTon.INSTANCE;
    }

    /**
     * Does nothing for a null or finishing activity.
     */
    public static void showIfAlive(FragmentActivity activity, PopupView view) {
        if(activity!=null && !activity.isFinishing()) {
            getInstance().showView(activity, view);
        }
    }

    public static final class ActivityLifecycleRegistrar {

        /**
         * Each call registers one more callback, so calling this twice gives every matching
         * activity two popups.
         */
        public static void register(){
            MeetPlanetApp.getInstance().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity instanceof FragmentActivity) {
                        // Only the main, conversation and baby info activities get a popup, each
                        // with its own page tag; other activities are ignored.
                        if (activity instanceof MainPlanetActivity) {
                            PopupManager.showIfAlive(((FragmentActivity)activity), new PageTracker("kp_m_main"));
                        }  else if (activity instanceof ConversationPlanetActivity) {
                            PopupManager.showIfAlive((FragmentActivity)activity, new PageTracker("kp_m_im"));
                        } else if (activity instanceof BabyInfoPlanetActivity) {
                            PopupManager.showIfAlive((FragmentActivity)activity, new PageTracker("kp_m_baby"));
                        }
                    }
                }
            });
        }
    }

    /**
     * The first popup of a class stores its own position object; later popups of that class adopt
     * that same object, so changes made through setX or setY on it carry over to all of them.
     */
    private void cachePosition(PopupView view) {
        PopupPosition position = positionCache.get(view.getClass().getName());
        if(position==null) {
            position = view.getPosition();
            positionCache.put(view.getClass().getName(), position);
        } else {
            view.setPosition(position);
        }
    }

    /**
     * attach runs first so the popup has the activity and WindowManager, and the cached position
     * must be applied before createLayoutParams reads x and y.
     */
    public void showView(FragmentActivity mainActivity, PopupView<FragmentActivity> view) {
        view.attach(mainActivity, mainActivity.getWindowManager());
        cachePosition(view);
        // 获取弹窗对应的View
        createView(mainActivity, view);

        // 创建LayoutParams
        createLayoutParams(view);
        // The LayoutParams are built and stored even when the popup declines to show.
        if(!view.shouldShow()) {
            return;
        }
        view.show();
    }

    /**
     * Tags a dismissable with an event class; tagging the same dismissable again replaces its
     * class.
     */
    public void bindViewClass(PopupDismissable dismissable, Class<? extends PurchaseSuccessEvent> cls) {
        viewClassMap.put(dismissable, cls);
    }

    public void dismissByType(Class<? extends PurchaseSuccessEvent> type) {
        for(Map.Entry<PopupDismissable, Class<? extends PurchaseSuccessEvent>> entry : viewClassMap.entrySet()) {
            // Compares classes by identity, so only the exact class matches, not its subclasses.
            if(entry.getValue()==type) {
                PopupDismissable dismissable = entry.getKey();
                if(dismissable!=null) {
                    dismissable.onDismiss();
                }
            }
        }
    }

    private static class PopupSingleTon {
        private static PopupManager INSTANCE = new PopupManager();
    }

    /**
     * Base for popups: subclasses supply the view, size, show decision and display, while the
     * position starts at the constructor's x and y and may be replaced by the cached one in
     * showView.
     */
    public static abstract class PopupView<T extends Context> {
        protected WindowManager.LayoutParams layoutParams;
        protected PopupPosition position;

        public PopupView(int x, int y) {
            this.position = new PopupPosition(x, y);
        }

        protected abstract void attach(T mainActivity, WindowManager windowManager);

        /**
         * 显示
         */
        protected abstract void show();

        protected abstract boolean shouldShow();

        public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
        }

        public void setPosition(PopupPosition position) {
            this.position = position;
        }

        public PopupPosition getPosition() {
            return position;
        }

        protected abstract View getView();

        protected abstract int getWidth();

        protected abstract int getHeight();

        public int getX() {
            return position.getX();
        }

        public int getY() {
            return position.getY();
        }

    }

    /**
     * Mutable coordinates; one instance can be shared by several popups through the position
     * cache.
     */
    public static class PopupPosition {
        private int x;
        private int y;

        public PopupPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
