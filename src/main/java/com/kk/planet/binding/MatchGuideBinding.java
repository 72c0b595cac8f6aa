/*
 * Wraps a guide view that is already built and whose root must be a GuideView. Before returning,
 * it confirms the view contains a guideline, two GuideAvatarView children and an image view. bind
 * is the only way in, so callers pass a view they inflated or found themselves, and getRoot
 * returns that view typed as GuideView.
 */
package com.kk.planet.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;

import com.kk.planet.ui.home.match.GuideAvatarView;
import com.kk.planet.ui.widget.GuideView;
import com.kkplanet.chat.R;

public final class MatchGuideBinding {
  @NonNull
  private final GuideView rootView;

  private MatchGuideBinding(@NonNull GuideView rootView, @NonNull Guideline avatarVerticalGuide,
      @NonNull GuideAvatarView guideAvatar1, @NonNull GuideAvatarView guideAvatar2,
      @NonNull AppCompatImageView matchGuideGifView) {
    this.rootView = rootView;
  }

  @NonNull
  public GuideView getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchGuideBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingName;
    // Checks run in the declared order, and the first absent ID ends the block with its name in
    // missingName. For example, a view that holds the guideline and guideAvatar1 but lacks
    // guideAvatar2 yields "Missing required view with ID: guideAvatar2".
    missingId: {
      missingName = "avatarVerticalGuide";
      Guideline avatarVerticalGuide = rootView.findViewById(R.id.avatar_vertical_guide);
      if (avatarVerticalGuide == null) {
        break missingId;
      }

      missingName = "guideAvatar1";
      GuideAvatarView guideAvatar1 = rootView.findViewById(R.id.guideAvatar1);
      if (guideAvatar1 == null) {
        break missingId;
      }

      missingName = "guideAvatar2";
      GuideAvatarView guideAvatar2 = rootView.findViewById(R.id.guideAvatar2);
      if (guideAvatar2 == null) {
        break missingId;
      }

      missingName = "matchGuideGifView";
      AppCompatImageView matchGuideGifView = rootView.findViewById(R.id.matchGuideGifView);
      if (matchGuideGifView == null) {
        break missingId;
      }

      // Throws ClassCastException unless rootView is a GuideView, and this check comes only after
      // all four children were found.
      return new MatchGuideBinding((GuideView) rootView, avatarVerticalGuide, guideAvatar1,
          guideAvatar2, matchGuideGifView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
