/*
 * Gives typed access to the empty-state text and the conversation list inside the fgmt_chat
 * layout. inflate builds the tree, attaches it only on request and hands it to bind, which finds
 * both children and returns the holder or throws with the missing view's name.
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

import com.kkplanet.chat.R;

public final class ChatBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView chatEmptyView;

  @NonNull
  public final RecyclerView conversationListRc;

  private ChatBinding(@NonNull ConstraintLayout rootView, @NonNull TextView chatEmptyView,
      @NonNull RecyclerView conversationListRc) {
    this.rootView = rootView;
    this.chatEmptyView = chatEmptyView;
    this.conversationListRc = conversationListRc;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent without attaching gives correct layout params; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fgmt_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBinding bind(@NonNull View rootView) {
    // Each step records the view's name so a missing view can be reported.
    int id;
    String missingId;
    missingId: {
      // chatEmptyView is checked first, so if both views are missing the exception names
      // chatEmptyView.
      id = R.id.chat_empty_view;
      missingId = "chatEmptyView";
      TextView chatEmptyView = rootView.findViewById(id);
      if (chatEmptyView == null) {
        break missingId;
      }

      id = R.id.conversation_list_rc;
      missingId = "conversationListRc";
      RecyclerView conversationListRc = rootView.findViewById(id);
      if (conversationListRc == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, otherwise this cast throws ClassCastException.
      return new ChatBinding((ConstraintLayout) rootView, chatEmptyView, conversationListRc);
    }
    // A layout lacking conversation_list_rc throws "Missing required view with ID:
    // conversationListRc".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
