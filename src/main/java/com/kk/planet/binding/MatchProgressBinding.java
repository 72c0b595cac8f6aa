/*
 * Binds the matching-in-progress layout, either by inflating R.layout.layout_match_progress or by
 * wrapping a view that already has it. bind requires a back-arrow image, a GifImageView and a text
 * view to be present, and then keeps only the ConstraintLayout root for getRoot.
 */
package com.kk.planet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kkplanet.chat.R;

import pl.droidsonroids.gif.GifImageView;

public final class MatchProgressBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private MatchProgressBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBackArrow,
      @NonNull GifImageView matchingIcon, @NonNull TextView tvMatchLooking) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation, so the returned binding wraps the inflated root
    // rather than the parent. A true value needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_match_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MatchProgressBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingName;
    missingId: {
      missingName = "btnBackArrow";
      ImageView btnBackArrow = rootView.findViewById(R.id.btnBackArrow);
      if (btnBackArrow == null) {
        break missingId;
      }

      missingName = "matchingIcon";
      // The type comes from the assignment, so a matchingIcon view that is not a GifImageView
      // raises ClassCastException rather than breaking out.
      GifImageView matchingIcon = rootView.findViewById(R.id.matchingIcon);
      if (matchingIcon == null) {
        break missingId;
      }

      missingName = "tvMatchLooking";
      TextView tvMatchLooking = rootView.findViewById(R.id.tvMatchLooking);
      if (tvMatchLooking == null) {
        break missingId;
      }

      return new MatchProgressBinding((ConstraintLayout) rootView, btnBackArrow, matchingIcon,
          tvMatchLooking);
    }
    // Reached only by a break, with missingName naming the first view that findViewById could not
    // find.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
