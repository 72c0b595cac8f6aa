/*
 * Gives typed access to the peer details, the next button and the video stub in the
 * activity_matched_result layout. inflate creates the tree without attaching it during inflation,
 * adds it to the parent only on request and passes it to bind. bind checks eleven children in a
 * fixed order and keeps six of them as fields; a missing child ends the lookup at once with an
 * exception naming it. The other five, btnAccept, btnAcceptContent, btnBackArrow, btnMargin and
 * peerVideoCard, must still exist in the layout for any bind to succeed.
 */
package com.kk.planet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.ui.widget.RoundCornerCardView;
import com.kk.planet.ui.widget.ViewStub;
import com.kkplanet.chat.R;

public final class MatchedResultBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout, and returned as is by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView btnNext;

  @NonNull
  public final AppCompatTextView peerAgeAndLocation;

  @NonNull
  public final AppCompatTextView peerName;

  @NonNull
  public final SimpleDraweeView peerPicture;

  @NonNull
  public final SimpleDraweeView peerProfile;

  /**
   * Typed as the ViewStub from com.kk.planet.ui.widget, not android.view.ViewStub, so the view
   * with this id in the layout must be that class or assignment fails.
   */
  @NonNull
  public final ViewStub peerVideoViewStub;

  private MatchedResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerCardView btnAccept, @NonNull AppCompatTextView btnAcceptContent,
      @NonNull ImageView btnBackArrow, @NonNull View btnMargin, @NonNull AppCompatTextView btnNext,
      @NonNull AppCompatTextView peerAgeAndLocation, @NonNull AppCompatTextView peerName,
      @NonNull SimpleDraweeView peerPicture, @NonNull SimpleDraweeView peerProfile,
      @NonNull CardView peerVideoCard, @NonNull ViewStub peerVideoViewStub) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.peerAgeAndLocation = peerAgeAndLocation;
    this.peerName = peerName;
    this.peerPicture = peerPicture;
    this.peerProfile = peerProfile;
    this.peerVideoViewStub = peerVideoViewStub;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MatchedResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root proper layout params;
    // attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_matched_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MatchedResultBinding bind(@NonNull View rootView) {
    // Each step records the view's name so a missing view can be reported.
    int id;
    String missingId;
    missingId: {
      // The order of these lookups decides which name is reported when several views are missing;
      // btnAccept is checked first.
      id = R.id.btnAccept;
      missingId = "btnAccept";
      RoundCornerCardView btnAccept = rootView.findViewById(id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnAcceptContent;
      missingId = "btnAcceptContent";
      AppCompatTextView btnAcceptContent = rootView.findViewById(id);
      if (btnAcceptContent == null) {
        break missingId;
      }

      id = R.id.btnBackArrow;
      missingId = "btnBackArrow";
      ImageView btnBackArrow = rootView.findViewById(id);
      if (btnBackArrow == null) {
        break missingId;
      }

      id = R.id.btn_margin;
      missingId = "btnMargin";
      // Looked up as a plain View, so any view type with this id satisfies the check.
      View btnMargin = rootView.findViewById(id);
      if (btnMargin == null) {
        break missingId;
      }

      id = R.id.btnNext;
      missingId = "btnNext";
      AppCompatTextView btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.peerAgeAndLocation;
      missingId = "peerAgeAndLocation";
      AppCompatTextView peerAgeAndLocation = rootView.findViewById(id);
      if (peerAgeAndLocation == null) {
        break missingId;
      }

      id = R.id.peerName;
      missingId = "peerName";
      AppCompatTextView peerName = rootView.findViewById(id);
      if (peerName == null) {
        break missingId;
      }

      id = R.id.peerPicture;
      missingId = "peerPicture";
      SimpleDraweeView peerPicture = rootView.findViewById(id);
      if (peerPicture == null) {
        break missingId;
      }

      id = R.id.peerProfile;
      missingId = "peerProfile";
      SimpleDraweeView peerProfile = rootView.findViewById(id);
      if (peerProfile == null) {
        break missingId;
      }

      id = R.id.peerVideoCard;
      missingId = "peerVideoCard";
      // peerVideoCard is the last of the five children that are checked but not kept in fields.
      CardView peerVideoCard = rootView.findViewById(id);
      if (peerVideoCard == null) {
        break missingId;
      }

      id = R.id.peer_video_view_stub;
      missingId = "peerVideoViewStub";
      // findViewById returns the view typed as the declared class; a view of another class with
      // this id throws ClassCastException here instead of reaching the null check.
      ViewStub peerVideoViewStub = rootView.findViewById(id);
      if (peerVideoViewStub == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a ConstraintLayout.
      return new MatchedResultBinding((ConstraintLayout) rootView, btnAccept, btnAcceptContent,
          btnBackArrow, btnMargin, btnNext, peerAgeAndLocation, peerName, peerPicture, peerProfile,
          peerVideoCard, peerVideoViewStub);
    }
    // A layout lacking peerName breaks out after seven lookups and throws "Missing required view
    // with ID: peerName".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
