/*
 * Binds the views of the login screen layout to typed fields, either by inflating
 * R.layout.kk_acty_login or by wrapping a view that already holds it. Both inflate overloads end
 * in bind. bind looks up eleven child IDs in a fixed order and throws on the first one that is
 * absent. Only the root, the four login buttons and the close image are kept as fields, and
 * callers reach them once inflate or bind returns.
 */
package com.kk.planet.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kkplanet.chat.R;

public final class LoginActivityBinding {
  /**
   * The same view object that was passed to bind, held as a ConstraintLayout so getRoot can return
   * it typed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnFblogin;

  @NonNull
  public final Button btnGoglelogin;

  @NonNull
  public final Button btnIdpawdLogin;

  @NonNull
  public final Button btnVisitorLogin;

  @NonNull
  public final ImageView closeBtn;

  /**
   * Reached only through bind, after every lookup has returned non-null, which is what the NonNull
   * annotations on these parameters rely on.
   */
  private LoginActivityBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
      @NonNull LinearLayout bottomConstrain, @NonNull View bottomPlanetSurface,
      @NonNull Button btnFblogin, @NonNull Button btnGoglelogin, @NonNull Button btnIdpawdLogin,
      @NonNull Button btnVisitorLogin, @NonNull TextView centerText, @NonNull ImageView closeBtn,
      @NonNull TextView leftLine, @NonNull TextView rightLine) {
    this.rootView = rootView;
    this.btnFblogin = btnFblogin;
    this.btnGoglelogin = btnGoglelogin;
    this.btnIdpawdLogin = btnIdpawdLogin;
    this.btnVisitorLogin = btnVisitorLogin;
    this.closeBtn = closeBtn;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below, because with true LayoutInflater returns the parent
    // rather than the inflated root, and bind needs the root. A non-null parent still supplies the
    // root's layout params.
    View root = inflater.inflate(R.layout.kk_acty_login, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginActivityBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingName;
    // Each step records its name before the lookup, so breaking out of this block leaves
    // missingName set to the first absent view, and the throw after the block runs only then. For
    // example, if close_btn is absent, nine lookups pass, missingName is "closeBtn", and the
    // message reads "Missing required view with ID: closeBtn".
    missingId: {
      missingName = "background";
      View background = rootView.findViewById(R.id.background);
      if (background == null) {
        break missingId;
      }

      missingName = "bottomConstrain";
      LinearLayout bottomConstrain = rootView.findViewById(R.id.bottom_constrain);
      if (bottomConstrain == null) {
        break missingId;
      }

      missingName = "bottomPlanetSurface";
      View bottomPlanetSurface = rootView.findViewById(R.id.bottomPlanetSurface);
      if (bottomPlanetSurface == null) {
        break missingId;
      }

      missingName = "btnFblogin";
      // findViewById checks rootView and its descendants and yields null when no view has the ID.
      // The assignment's cast to Button throws ClassCastException if the view under that ID is of
      // another type.
      Button btnFblogin = rootView.findViewById(R.id.btn_fblogin);
      if (btnFblogin == null) {
        break missingId;
      }

      missingName = "btnGoglelogin";
      Button btnGoglelogin = rootView.findViewById(R.id.btn_goglelogin);
      if (btnGoglelogin == null) {
        break missingId;
      }

      missingName = "btnIdpawdLogin";
      Button btnIdpawdLogin = rootView.findViewById(R.id.btn_idpawd_login);
      if (btnIdpawdLogin == null) {
        break missingId;
      }

      missingName = "btnVisitorLogin";
      Button btnVisitorLogin = rootView.findViewById(R.id.btn_visitor_login);
      if (btnVisitorLogin == null) {
        break missingId;
      }

      missingName = "centerText";
      TextView centerText = rootView.findViewById(R.id.center_text);
      if (centerText == null) {
        break missingId;
      }

      missingName = "closeBtn";
      ImageView closeBtn = rootView.findViewById(R.id.close_btn);
      if (closeBtn == null) {
        break missingId;
      }

      missingName = "leftLine";
      TextView leftLine = rootView.findViewById(R.id.left_line);
      if (leftLine == null) {
        break missingId;
      }

      missingName = "rightLine";
      TextView rightLine = rootView.findViewById(R.id.right_line);
      if (rightLine == null) {
        break missingId;
      }

      // Runs only after all eleven lookups succeed, and throws ClassCastException if the layout's
      // root is not a ConstraintLayout.
      return new LoginActivityBinding((ConstraintLayout) rootView, background, bottomConstrain,
          bottomPlanetSurface, btnFblogin, btnGoglelogin, btnIdpawdLogin, btnVisitorLogin,
          centerText, closeBtn, leftLine, rightLine);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
