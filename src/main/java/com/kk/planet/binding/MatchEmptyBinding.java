/*
 * Binds the empty-match layout, either by inflating R.layout.layout_match_empty or by wrapping an
 * existing view, and checks that its image and text children exist. Only the root is kept, and
 * getRoot returns it as a ConstraintLayout.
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

public final class MatchEmptyBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private MatchEmptyBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView blankImg,
      @NonNull TextView tvBlankCard) {
    this.rootView = rootView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added with addView, so that bind receives the layout's own
    // root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_match_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MatchEmptyBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingName;
    // missingName holds the lookup in progress, so if both children are absent a break reports
    // blankImg, since that check runs first.
    missingId: {
      missingName = "blankImg";
      ImageView blankImg = rootView.findViewById(R.id.blank_img);
      if (blankImg == null) {
        break missingId;
      }

      missingName = "tvBlankCard";
      TextView tvBlankCard = rootView.findViewById(R.id.tv_blank_card);
      if (tvBlankCard == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new MatchEmptyBinding((ConstraintLayout) rootView, blankImg, tvBlankCard);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
