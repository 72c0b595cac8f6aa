/*
 * Renders ChatLiveItem rows in a RecyclerView. Each item's own viewType picks the layout and its
 * status picks how the avatar, background and text colour are drawn. onCreateViewHolder inflates
 * chat_live_over_one_line_item for view type 2 and chat_live_item for any other type.
 * onBindViewHolder passes the item at that position to ChatLiveViewHolder.bind, which does all
 * per-row styling.
 */
package com.kk.planet.ui.videochat;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.BaseListAdapter;
import com.kkplanet.chat.R;

public class ChatLiveAdapter extends BaseListAdapter<ChatLiveAdapter.ChatLiveItem> {
	@Override
	public int getItemViewType(int position) {
		// The type comes from the stored item, not from the position, so mixed layouts follow
		// whatever data built the list.
		return this.getItem(position).viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChatLiveAdapter.ChatLiveItem item = this.getItem(position);
		((ChatLiveAdapter.ChatLiveViewHolder)holder).bind(item);
	}

	@Override
	public ChatLiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater;
		View view;
		if (viewType == 2) {
			inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.chat_live_over_one_line_item, parent, false);
		} else {
			inflater = LayoutInflater.from(parent.getContext());
			view = inflater.inflate(R.layout.chat_live_item, parent, false);
		}

		return new ChatLiveViewHolder(view);
	}

	public ChatLiveAdapter(Context context) {
		super(context);
	}

	static class ChatLiveViewHolder extends RecyclerView.ViewHolder {
		SimpleDraweeView avatarView;
		TextView contentView;

		public void bind(ChatLiveAdapter.ChatLiveItem item) {
			GenericDraweeHierarchy hierarchy = this.avatarView.getHierarchy();
			this.contentView.setText(item.nickname);
			// Reset on every bind because a recycled view may still carry the end-tip background
			// set for status 4.
			this.itemView.setBackgroundResource(R.drawable.user_info_bg);
			// Status picks the branch. 2 shows the item's own avatar, 1 shows the signed-in user's
			// avatar, 3 only makes the avatar visible, and 4 swaps in the end-tip background and
			// hides the avatar. Any other value returns right after the nickname and default
			// background are set. Statuses 3, 4 and unknown values return before the text colour
			// line, so those rows keep the colour from the view's last bind or layout.
			int i = item.status;
			if (i != 2) {
				if (i != 1) {
					if (i == 3) {
						this.avatarView.setVisibility(View.VISIBLE);
						return;
					}
					if (i != 4) {
						return;
					}
					this.itemView.setBackgroundResource(R.drawable.bg_freecall_end_tip);
					// INVISIBLE, so the avatar keeps its layout space.
					this.avatarView.setVisibility(View.INVISIBLE);
				} else {
					UserBean user = UserSession.getUser();
					// Sex 1 selects the female placeholder; any other value, or no user, the male one.
					if (user != null && user.sex == 1) {
						hierarchy.setPlaceholderImage(R.drawable.meet_default_header_icon_female);
					} else {
						hierarchy.setPlaceholderImage(R.drawable.meet_default_header_icon_male);
					}

					// With no signed-in user a null URI is passed, so only the placeholder chosen
					// above is shown.
					this.avatarView.setImageURI(user != null ? user.getAvatar() : null);
					this.avatarView.setVisibility(View.VISIBLE);
				}
			} else {
				// Here the row's own gender field picks the placeholder, with 1 meaning female as
				// in the signed-in user branch.
				if (item.gender == 1) {
					hierarchy.setPlaceholderImage(R.drawable.meet_default_header_icon_female);
				} else {
					hierarchy.setPlaceholderImage(R.drawable.meet_default_header_icon_male);
				}

				this.avatarView.setImageURI(item.avatarUrl);
				this.avatarView.setVisibility(View.VISIBLE);
			}

			Resources res = MeetPlanetApp.getInstance().getResources();
			this.contentView.setTextColor(res.getColor(R.color.common_white));
		}

		public ChatLiveViewHolder(View view) {
			super(view);
			this.avatarView = (SimpleDraweeView)view.findViewById(R.id.user_icon);
			this.contentView = (TextView)view.findViewById(R.id.item_content);
		}
	}

	/**
	 * Plain mutable data for one row. The adapter reads it only at bind time, so changing a field
	 * shows up only after that row is bound again.
	 */
	public static class ChatLiveItem {
		public String avatarUrl;
		public String nickname;
		public int status;
		public int gender;
		/**
		 * Package-private and read only by getItemViewType, where 2 selects the one-line layout.
		 */
		int viewType;

		public ChatLiveItem(String avatarUrl, String nickname, int status, int gender, int viewType) {
			this.avatarUrl = avatarUrl;
			this.nickname = nickname;
			this.status = status;
			this.gender = gender;
			this.viewType = viewType;
		}
	}
}
