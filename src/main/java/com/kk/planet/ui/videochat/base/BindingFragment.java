/*
 * Base fragment that holds a view binding set by subclasses and read back through getViewBinding,
 * with no-op refresh and release hooks; onDestroyView clears its view cache, if one exists, after
 * the framework tears the view down.
 */
package com.kk.planet.ui.videochat.base;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

public class BindingFragment<T> extends Fragment {
    protected T viewBinding;
    private HashMap viewCache;

    protected final void setViewBinding(T viewBinding) {
        this.viewBinding = viewBinding;
    }

    public void clearCachedViews() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public void releaseResources() {}

    protected final T getViewBinding() {
        return viewBinding;
    }

    public void onRefresh() {}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }
}
