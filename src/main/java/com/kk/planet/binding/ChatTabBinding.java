/*
 * Gives typed access to the view pager and the two gradient title texts of the fgmt_chat_tab
 * layout, whose root is a RelativeLayout rather than a ConstraintLayout. inflate creates the tree,
 * optionally adds it to the parent and defers to bind. bind checks five children in order; three
 * are kept as fields, and all five must be present or it throws with the first missing name.
 */
package com.kk.planet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewpager2.widget.ViewPager2;

import com.kk.planet.ui.widget.GradientColorTextView;
import com.kkplanet.chat.R;

public final class ChatTabBinding {
  /**
   * A RelativeLayout, unlike the other layouts in this package, so getRoot returns that type and
   * callers must not assume ConstraintLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager2 chatViewpager;

  @NonNull
  public final GradientColorTextView commonToolbarTitle;

  @NonNull
  public final GradientColorTextView commonToolbarTitleCalled;

  private ChatTabBinding(@NonNull RelativeLayout rootView, @NonNull ViewPager2 chatViewpager,
      @NonNull GradientColorTextView commonToolbarTitle,
      @NonNull GradientColorTextView commonToolbarTitleCalled,
      @NonNull Guideline middleGuideline, @NonNull ConstraintLayout titlebar) {
    this.rootView = rootView;
    this.chatViewpager = chatViewpager;
    this.commonToolbarTitle = commonToolbarTitle;
    this.commonToolbarTitleCalled = commonToolbarTitleCalled;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent only supplies layout params; attachToParent true
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fgmt_chat_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatTabBinding bind(@NonNull View rootView) {
    // Each step records the view's name so a missing view can be reported.
    int id;
    String missingId;
    missingId: {
      id = R.id.chat_viewpager;
      missingId = "chatViewpager";
      ViewPager2 chatViewpager = rootView.findViewById(id);
      if (chatViewpager == null) {
        break missingId;
      }

      id = R.id.common_toolbar_title;
      missingId = "commonToolbarTitle";
      GradientColorTextView commonToolbarTitle = rootView.findViewById(id);
      if (commonToolbarTitle == null) {
        break missingId;
      }

      id = R.id.common_toolbar_title_called;
      missingId = "commonToolbarTitleCalled";
      GradientColorTextView commonToolbarTitleCalled = rootView.findViewById(id);
      if (commonToolbarTitleCalled == null) {
        break missingId;
      }

      // middleGuideline and titlebar are required for binding to succeed even though no field
      // keeps them, so renaming or removing either in the layout breaks every bind.
      id = R.id.middle_guideline;
      missingId = "middleGuideline";
      Guideline middleGuideline = rootView.findViewById(id);
      if (middleGuideline == null) {
        break missingId;
      }

      id = R.id.titlebar;
      missingId = "titlebar";
      ConstraintLayout titlebar = rootView.findViewById(id);
      if (titlebar == null) {
        break missingId;
      }

      // Throws ClassCastException if the view given to bind is not a RelativeLayout.
      return new ChatTabBinding((RelativeLayout) rootView, chatViewpager, commonToolbarTitle,
          commonToolbarTitleCalled, middleGuideline, titlebar);
    }
    // A layout without common_toolbar_title_called stops at the third lookup and throws "Missing
    // required view with ID: commonToolbarTitleCalled".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
