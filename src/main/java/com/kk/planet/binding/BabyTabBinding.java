/*
 * Wraps the inflated fgmt_baby_tab layout and gives typed access to its gradient title and its
 * view pager. Callers either go through inflate, which builds the view tree and passes its root to
 * bind, or call bind on a view they already hold. bind looks up every required child once, in a
 * fixed order, and either builds the holder or throws with the name of the first child it could
 * not find.
 */
package com.kk.planet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.kk.planet.ui.widget.GradientColorTextView;
import com.kkplanet.chat.R;

public final class BabyTabBinding {
  /**
   * Always the exact view passed to bind, cast to ConstraintLayout; getRoot hands it back so
   * callers can attach or return the whole tree.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GradientColorTextView babyTitle;

  @NonNull
  public final ViewPager2 babyViewpager;

  private BabyTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull GradientColorTextView babyTitle, @NonNull ViewPager2 babyViewpager,
      @NonNull ImageView bgView, @NonNull ConstraintLayout titleLayout) {
    this.rootView = rootView;
    this.babyTitle = babyTitle;
    this.babyViewpager = babyViewpager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BabyTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent supply layout params without attaching during
    // inflation; attaching is done by hand next, so attachToParent true with a null parent throws
    // a NullPointerException at addView.
    View root = inflater.inflate(R.layout.fgmt_baby_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BabyTabBinding bind(@NonNull View rootView) {
    // Each step records the view's name so a missing view can be reported.
    int id;
    String missingId;
    missingId: {
      id = R.id.baby_title;
      missingId = "babyTitle";
      GradientColorTextView babyTitle = rootView.findViewById(id);
      if (babyTitle == null) {
        break missingId;
      }

      id = R.id.baby_viewpager;
      missingId = "babyViewpager";
      ViewPager2 babyViewpager = rootView.findViewById(id);
      if (babyViewpager == null) {
        break missingId;
      }

      // bgView and titleLayout are not stored in fields, yet bind still requires them, so a layout
      // without either makes every bind throw.
      id = R.id.bg_view;
      missingId = "bgView";
      ImageView bgView = rootView.findViewById(id);
      if (bgView == null) {
        break missingId;
      }

      id = R.id.title_layout;
      missingId = "titleLayout";
      ConstraintLayout titleLayout = rootView.findViewById(id);
      if (titleLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the given root view is not a ConstraintLayout.
      return new BabyTabBinding((ConstraintLayout) rootView, babyTitle, babyViewpager, bgView,
          titleLayout);
    }
    // Reached only through a break; a layout lacking baby_viewpager leaves missingId as
    // "babyViewpager", so the message ends with that field name rather than the numeric id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
