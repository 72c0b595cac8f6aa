/*
 * Binds each IM message to one shared row layout. The row is mirrored for sent messages, and the
 * body view is chosen from the content class or a custom subtype. Every bind sets every view's
 * visibility, because rows are recycled across directions and message types. The child views
 * listed in the constructor report taps through the adapter's child click listener.
 */
package com.kk.planet.im.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.greendao.ConversationEntity;
import com.kk.planet.greendao.ConversationRepository;
import com.kk.planet.im.ChatManager;
import com.kk.planet.im.manager.CallMeMessageChecker;
import com.kk.planet.im.message.BaseCustomMessage;
import com.kkplanet.chat.R;

import java.util.List;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

/**
 * The messages of one chat. A received message shows the host's avatar on the left, a sent one
 * sits on the right with a fail icon when it could not be sent. The body is text, a voice bubble,
 * an image, a video or a call record (with a call-back button for a missed call).
 */
public class ChatMessageAdapter extends BaseQuickAdapter<Message, BaseViewHolder> {
    public ChatMessageAdapter(List<Message> data, Context context) {
        super(R.layout.item_chat_message, data);
        addChildClickViewIds(R.id.chat_item_header, R.id.chat_item_content_text, R.id.btn_action,
                R.id.chat_item_audio_layout_content, R.id.chat_item_fail, R.id.chat_item_content_image,
                R.id.chat_item_content_video);
    }

    @Override
    protected void convert(BaseViewHolder holder, Message message) {
        boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
        // RTL mirrors the same layout, so a sent message's content sits on the right with no
        // second layout.
        holder.itemView.setLayoutDirection(mine ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        holder.setGone(R.id.chat_item_header, mine)
                .setGone(R.id.chat_item_fail, !mine || message.getSentStatus() != Message.SentStatus.FAILED);
        if (!mine) {
            SimpleDraweeView header = holder.getView(R.id.chat_item_header);
            // fetch is false, so this reads only the local table and calls back before returning.
            // The header can't be set on a row that was rebound in the meantime, and a host with
            // no stored row gets a cleared avatar.
            ConversationRepository.loadConversation(message.getTargetId(), false, new ConversationRepository.LoadCallback() {
                @Override
                public void onLoaded(ConversationEntity entity) {
                    header.setImageURI(entity.getAvatar());
                }

                @Override
                public void onEmpty() {
                    header.setImageURI((String) null);
                }
            });
        }
        MessageContent content = message.getContent();
        // Only custom messages carry a subtype. For any other content it is null and matches none
        // of the strings below.
        String sub = content instanceof BaseCustomMessage ? ((BaseCustomMessage) content).mSubType : null;
        boolean voice = content instanceof VoiceMessage || "7004".equals(sub);
        boolean image = content instanceof ImageMessage || "7005".equals(sub);
        boolean video = "7001".equals(sub);
        // For example, a custom message with subtype 7005 shows the image view. The text view
        // shows only when no media view does, but its text is set either way.
        holder.setGone(R.id.chat_item_audio_layout_content, !voice)
                .setGone(R.id.chat_item_content_image, !image)
                .setGone(R.id.chat_item_content_video, !video)
                .setGone(R.id.chat_item_content_text, voice || image || video)
                .setGone(R.id.btn_action, !(content instanceof BaseCustomMessage && CallMeMessageChecker.isCallMeContent(content)))
                .setText(R.id.chat_item_content_text, ChatManager.describe(content));
        // An ImageMessage uses its media URI. Otherwise image came from subtype 7005, which only a
        // BaseCustomMessage carries, so the cast holds and the body is used as the URL.
        if (image) {
            SimpleDraweeView view = holder.getView(R.id.chat_item_content_image);
            view.setImageURI(content instanceof ImageMessage
                    ? String.valueOf(((ImageMessage) content).getMediaUrl()) : ((BaseCustomMessage) content).mBody);
        }
    }
}
