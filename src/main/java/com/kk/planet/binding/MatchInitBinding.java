/*
 * Gives typed access to the match button and a nested binding for an included guide layout inside
 * fgmt_match_init, whose root is a FrameLayout. inflate builds and optionally attaches the tree,
 * then calls bind. bind finds the button, binds the included layout through MatchGuideBinding,
 * checks tvTitle, and throws on the first child it cannot find.
 */
package com.kk.planet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kk.planet.ui.widget.RoundCornerCardView;
import com.kkplanet.chat.R;

public final class MatchInitBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RoundCornerCardView btnMatch;

  /**
   * A binding of its own, so the children of the included layout are reached through its fields
   * rather than through this class.
   */
  @NonNull
  public final MatchGuideBinding guideAnim;

  private MatchInitBinding(@NonNull FrameLayout rootView, @NonNull RoundCornerCardView btnMatch,
      @NonNull MatchGuideBinding guideAnim, @NonNull ImageView tvTitle) {
    this.rootView = rootView;
    this.btnMatch = btnMatch;
    this.guideAnim = guideAnim;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchInitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachToParent true with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.fgmt_match_init, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MatchInitBinding bind(@NonNull View rootView) {
    // Each step records the view's name so a missing view can be reported.
    int id;
    String missingId;
    missingId: {
      id = R.id.btnMatch;
      missingId = "btnMatch";
      RoundCornerCardView btnMatch = rootView.findViewById(id);
      if (btnMatch == null) {
        break missingId;
      }

      id = R.id.guide_anim;
      missingId = "guideAnim";
      // The included layout is located by the id on its include element, then
      // MatchGuideBinding.bind checks that layout's own children; any failure there comes from
      // that call, before tvTitle is looked up.
      View guideAnim = rootView.findViewById(id);
      if (guideAnim == null) {
        break missingId;
      }
      MatchGuideBinding binding_guideAnim = MatchGuideBinding.bind(guideAnim);

      id = R.id.tv_title;
      missingId = "tvTitle";
      // tvTitle must exist for bind to succeed, although no field keeps it.
      ImageView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a FrameLayout, otherwise this cast throws ClassCastException.
      return new MatchInitBinding((FrameLayout) rootView, btnMatch, binding_guideAnim, tvTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
