/*
 * Builds the Messages tab as a two-page ViewPager2 of child fragments, with the two toolbar titles
 * acting as tabs. The conversations page reloads its list from ChatManager on every resume and
 * whenever event 1 is posted on the EventBus. It also posts event 1 itself after a pin or delete.
 * Each row fills in its host's name and avatar asynchronously and checks that the row has not been
 * rebound first.
 */
package com.kk.planet.im.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.binding.ChatBinding;
import com.kk.planet.binding.ChatTabBinding;
import com.kk.planet.greendao.ConversationEntity;
import com.kk.planet.greendao.ConversationRepository;
import com.kk.planet.im.ChatManager;
import com.kk.planet.im.ConversationPlanetActivity;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.im.model.ConversationParams;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.baby.CalledBabyFragment;
import com.kkplanet.chat.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;

/**
 * The Messages tab: the conversations and the hosts the user has called (CalledBabyFragment), as
 * two pages under two titles; a tapped title selects its page.
 */
public class ConversationListFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ChatTabBinding binding = ChatTabBinding.inflate(inflater, container, false);
        // Passing the fragment makes the pages children of this fragment, which onHiddenChanged
        // below walks through.
        binding.chatViewpager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Any position other than 0 gives the called-hosts page, and getItemCount limits
                // positions to 0 and 1.
                return position == 0 ? new ConversationsPage() : new CalledBabyFragment();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        binding.commonToolbarTitle.setOnClickListener(v -> binding.chatViewpager.setCurrentItem(0));
        binding.commonToolbarTitleCalled.setOnClickListener(v -> binding.chatViewpager.setCurrentItem(1));
        binding.chatViewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                binding.commonToolbarTitle.setSelected(position == 0);
                binding.commonToolbarTitleCalled.setSelected(position == 1);
            }
        });
        return binding.getRoot();
    }

    // The main screen hides and shows this tab; its pages learn of it only from here.
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        for (Fragment page : getChildFragmentManager().getFragments()) {
            page.onHiddenChanged(hidden);
        }
    }

    /**
     * The conversations, newest first and pinned ones on top, each with its host, last message and
     * unread count (ChatManager.loadConversationList). A tap opens the chat; a long press pins or
     * unpins it in both stores, or deletes it. Refreshed on event 1.
     */
    public static class ConversationsPage extends Fragment {
        /**
         * Backing list for RowAdapter. show replaces all of its contents at once and then tells
         * the adapter that everything changed.
         */
        private final List<ConversationParams> items = new ArrayList<>();
        private ChatBinding binding;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            binding = ChatBinding.inflate(inflater, container, false);
            binding.conversationListRc.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.conversationListRc.setAdapter(new RowAdapter());
            // Registered here and unregistered in onDestroyView, so events arrive only while the
            // list view exists.
            EventBusHelper.register(this);
            return binding.getRoot();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads each time the page resumes, so the list is rebuilt whenever it returns to
            // the foreground.
            load();
        }

        @Override
        public void onDestroyView() {
            EventBusHelper.unregister(this);
            super.onDestroyView();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Integer code) {
            if (code == 1) load();
        }

        private void load() {
            ChatManager.loadConversationList(this::show);
        }

        private void show(List<ConversationParams> list) {
            // binding is null until onCreateView has run, so a result that arrives earlier is
            // dropped.
            if (binding == null) return;
            items.clear();
            items.addAll(list);
            binding.conversationListRc.getAdapter().notifyDataSetChanged();
            // An empty result shows the empty view instead of the list.
            binding.chatEmptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }

        private void showActions(ConversationParams params) {
            // The first entry is pin or unpin, depending on the current state, and the second is
            // delete. which is the index of the tapped entry.
            String[] actions = {getString(params.isPinned() ? R.string.im_unpin : R.string.im_pin), getString(R.string.im_delete)};
            new AlertDialog.Builder(requireContext()).setItems(actions, (dialog, which) -> {
                if (which == 0) {
                    // The local store is always updated. RongIM gets the same pin state only when
                    // a token exists.
                    ChatManager.updateMessageFlag(params.getTargetId(), !params.isPinned());
                    if (UserSession.hasRongCloudToken()) {
                        RongIMClient.getInstance().setConversationToTop(params.getConversationType(), params.getTargetId(), !params.isPinned(), null);
                    }
                } else {
                    ChatManager.deleteConversation(params.getTargetId());
                    if (UserSession.hasRongCloudToken()) {
                        RongIMClient.getInstance().removeConversation(params.getConversationType(), params.getTargetId(), null);
                    }
                }
                // Posting 1 makes this page reload. 2 is for other subscribers on the bus.
                EventBusHelper.post(1);
                EventBusHelper.post(2);
            }).show();
        }

        private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_conversation, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ConversationParams params = items.get(position);
                View row = holder.itemView;
                TextView title = row.findViewById(R.id.conversation_title);
                SimpleDraweeView avatar = row.findViewById(R.id.conversation_avatar);
                TextView unread = row.findViewById(R.id.conversation_unread);
                // The tag records which conversation the row shows now, so a late callback from an
                // earlier binding can be detected.
                row.setTag(params.getTargetId());
                // The title shows the peer id and the avatar stays cleared until the host loads,
                // so a recycled row never shows the previous host in the meantime.
                title.setText(params.getTargetId());
                avatar.setImageURI((String) null);
                // fetch is true, so a host that is not yet stored is fetched and saved. onEmpty
                // leaves the placeholder as it is.
                ConversationRepository.loadConversation(params.getTargetId(), true, new ConversationRepository.LoadCallback() {
                    @Override
                    public void onLoaded(ConversationEntity entity) {
                        // Example: a row bound to A is rebound to B before A's fetch returns. The
                        // tag now reads B, so A's result is dropped.
                        if (!entity.getTargetId().equals(row.getTag())) return;
                        title.setText(entity.getTitle());
                        avatar.setImageURI(entity.getAvatar());
                    }

                    @Override
                    public void onEmpty() {
                    }
                });
                ((TextView) row.findViewById(R.id.conversation_content)).setText(
                        params.getLatestMessage() == null ? "" : ChatManager.describe(params.getLatestMessage()));
                // The count is always set, but the badge shows only when it is above zero.
                unread.setText(String.valueOf(params.getUnreadCount()));
                unread.setVisibility(params.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
                row.setOnClickListener(v -> ConversationPlanetActivity.start(v.getContext(), params, "kp_m_im"));
                row.setOnLongClickListener(v -> {
                    showActions(params);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        }
    }
}
