/*
 * Gives typed access to the list, the pull-to-refresh container and the empty-state text of the
 * fgmt_called layout. inflate creates the tree without attaching it during inflation, adds it to
 * the parent only when asked, and passes it to bind. bind fetches the three children in order and
 * fails at once, naming the first one it cannot find.
 */
package com.kk.planet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kkplanet.chat.R;

public final class CalledBinding {
  /**
   * The view given to bind, cast to ConstraintLayout, and returned unchanged by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView babyRecyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView tvEmpty;

  private CalledBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView babyRecyclerView, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.babyRecyclerView = babyRecyclerView;
    this.refreshLayout = refreshLayout;
    this.tvEmpty = tvEmpty;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here, so attachToParent true with a null parent
    // fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.fgmt_called, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalledBinding bind(@NonNull View rootView) {
    // Each step records the view's name so a missing view can be reported.
    int id;
    String missingId;
    missingId: {
      // Lookups run in the order written, so when several views are missing only the first one,
      // babyRecyclerView here, is named in the exception.
      id = R.id.baby_recycler_view;
      missingId = "babyRecyclerView";
      RecyclerView babyRecyclerView = rootView.findViewById(id);
      if (babyRecyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      missingId = "refreshLayout";
      SwipeRefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      missingId = "tvEmpty";
      TextView tvEmpty = rootView.findViewById(id);
      if (tvEmpty == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, even when all three
      // children were found.
      return new CalledBinding((ConstraintLayout) rootView, babyRecyclerView, refreshLayout,
          tvEmpty);
    }
    // For example, a layout with no tv_empty breaks out after the third lookup and throws "Missing
    // required view with ID: tvEmpty".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
