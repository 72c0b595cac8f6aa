/*
 * Shows the detail screen for one profile passed in the launch Intent. It logs a view event,
 * fetches detail info, and fills in the name, age and location, status, a localized description,
 * an album of photos with an optional video, and a row of gift tiles. The chat button sends a
 * greeting on first use and opens a private Rong conversation after that; whether the greeting was
 * sent is remembered per current user and profile in PrefsStore. Once the detail response arrives,
 * its fields override the list item's when a conversation or call is built. Video thumbnails are
 * extracted off the main thread and cached in BitmapCache.
 */
package com.kk.planet.ui.baby

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

import com.kk.planet.analytics.getUserLevel
import com.kk.planet.analytics.trackClick
import com.kk.planet.analytics.trackShowWithParams
import com.kk.planet.cache.BitmapCache
import com.kk.planet.im.ConversationPlanetActivity
import com.kk.planet.im.GreetingSender
import com.kk.planet.im.ImSeduceManager
import com.kk.planet.im.model.ConversationItem
import com.kk.planet.network.ResponseCallback
import com.kk.planet.network.RetrofitClient
import com.kk.planet.network.service.BabyService
import com.kk.planet.network.user.UserSession
import com.kk.planet.network.model.BabyDetailInfo
import com.kk.planet.network.model.BabyItem
import com.kk.planet.network.model.CommonConfig
import com.kk.planet.prefs.PrefsStore
import com.kk.planet.ui.BaseActivity
import com.kk.planet.ui.PlayPlanetActivity
import com.kk.planet.ui.VideoChatLauncher
import com.kk.planet.ui.adapter.ListItem
import com.kk.planet.ui.adapter.RecyclerAdapter
import com.kk.planet.ui.adapter.ViewHolder
import com.kk.planet.ui.videochat.PeerUser
import com.kk.planet.utils.CommonConfigUtil
import com.kk.planet.utils.ScreenUtils
import com.kk.planet.utils.task.DelayedTaskRunner
import com.kkplanet.chat.R

import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

import java.util.Locale

class BabyInfoPlanetActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context, babyItem: BabyItem, from: String) {
            context.startActivity(Intent(context, BabyInfoPlanetActivity::class.java)
                    .putExtra("baby", babyItem)
                    .putExtra("from", from))
        }
    }

    /**
     * Set in onCreate from the Intent before any other method reads it.
     */
    private lateinit var mBabyItem: BabyItem
    private var fromSource = ""
    /**
     * Stays null until getBabyInfo succeeds; while it is null, openConversation and startVideoCall
     * fall back to mBabyItem's fields.
     */
    private var mBabyDetailInfo: BabyDetailInfo? = null
    /**
     * Mirrors the persisted greeting flag; false means the next tap sends a greeting instead of
     * opening the conversation.
     */
    private var chatStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_info)
        setLightStatusBar(this, true)

        mBabyItem = intent.getSerializableExtra("baby") as BabyItem
        fromSource = intent.getStringExtra("from")!!

        val params = HashMap<String, String>()
        params["kp_k_from"] = fromSource
        params["kp_baby_id"] = mBabyItem.userId
        trackShowWithParams("baby_detail_p", params)

        val scrollView = findViewById<NestedScrollView>(com.kk.planet.ResourceIds.scroll_view)
        val bottomLayout = findViewById<ConstraintLayout>(com.kk.planet.ResourceIds.bottom_layout)
        // The bar's height is unknown until layout, so padding is set from the first layout pass
        // and the listener then removes itself. For example, a 180px bar with dpToPx(15) = 45
        // gives 225px of bottom padding.
        bottomLayout.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                bottomLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Keep the scroll content clear of the bottom bar
                val bottomLayoutHeight = findViewById<View>(com.kk.planet.ResourceIds.bottom_layout).height
                scrollView.setPadding(0, 0, 0, bottomLayoutHeight+ScreenUtils.dpToPx(15))
            }
        })

        findViewById<ImageView>(com.kk.planet.ResourceIds.btn_back).setOnClickListener { finish() }

        // The key joins the current user id and the profile id, so the greeting state is kept per
        // pair of accounts; the same key is written in the click handler below.
        chatStarted = PrefsStore.getBooleanPref("kp_k_s_s_hi_"+UserSession.getUserId()+"_"+mBabyItem.userId, false)
        val chatBtn = findViewById<ImageView>(com.kk.planet.ResourceIds.iv_chat)
        chatBtn.setImageResource(if(chatStarted) R.drawable.message_btn_select else R.drawable.hi_btn_select)
        chatBtn.setOnClickListener {
            if(chatStarted) {
                openConversation()
            } else {
                sayHi(mBabyItem)
                chatStarted = true
                chatBtn.setImageResource(R.drawable.message_btn_select)
            }
            // Runs after either branch, so every tap stores true, including taps that only open
            // the conversation.
            PrefsStore.putBooleanPref("kp_k_s_s_hi_"+UserSession.getUserId()+"_"+mBabyItem.userId, true)
            trackClick("btn_bd_message_kp", buildTrackingParams())
        }
        findViewById<View>(com.kk.planet.ResourceIds.video_chat).setOnClickListener {
            startVideoCall()
            trackClick("btn_bd_video_kp", buildTrackingParams())
        }

        requestBabyDetail()
    }

    private fun requestBabyDetail() {
        // Cost is filled independently of the detail request. A failed request is ignored, and a
        // null result leaves the detail views unbound.
        loadCost()
        val apiService = RetrofitClient.create(BabyService::class.java)
        enqueue(apiService.getBabyInfo(mBabyItem.userId), object : ResponseCallback<BabyDetailInfo>() {
            override fun onSuccess(result: BabyDetailInfo?) {
                result?.let {
                    bindDetail(it)
                }
            }

            override fun onError(throwable: Throwable) {
            }
        })
    }

    /**
     * Every item reports type 0; isVideo alone decides how an item is bound and what a click
     * opens.
     */
    private class PhotoItem(val url: String, val isVideo: Boolean): ListItem {
        override fun getItemType() = 0
    }

    /**
     * Holds the album adapter's items, with the video at index 0 if there is one.
     */
    private val photoItems = ArrayList<PhotoItem>()
    /**
     * Holds image urls only and is passed to the image preview, so a preview index is looked up
     * here rather than taken from the adapter position.
     */
    private val photoUrls = ArrayList<String>()

    private fun bindDetail(result: BabyDetailInfo) {
        mBabyDetailInfo = result
        val nameTV = findViewById<TextView>(com.kk.planet.ResourceIds.tv_title)
        nameTV.text = result.name

        val ageAddressTV = findViewById<TextView>(com.kk.planet.ResourceIds.age_address)
        ageAddressTV.text = "${result.age} / ${result.location}"
        val ivStatus = findViewById<ImageView>(com.kk.planet.ResourceIds.iv_status)
        // Status comes from the list item passed in, not from the detail response; any value other
        // than "online" or "busy" hides the icon.
        if (mBabyItem.status == "online") {
            ivStatus.visibility = View.VISIBLE
            ivStatus.setImageResource(R.drawable.meet_baby_online)
        } else if (mBabyItem.status == "busy") {
            ivStatus.visibility = View.VISIBLE
            ivStatus.setImageResource(R.drawable.meet_baby_busy)
        } else {
            ivStatus.visibility = View.GONE
        }
        val descriptionMap = result.descriptions
        if(descriptionMap != null) {
            // Falls back to "en" when the device language has no entry; if "en" is also missing,
            // the lookup yields null and the text is cleared.
            var localLang = Locale.getDefault().language
            if(!descriptionMap.containsKey(localLang)) {
                localLang = "en"
            }
            val descriptionTV = findViewById<TextView>(com.kk.planet.ResourceIds.tv_description)
            descriptionTV.text = descriptionMap[localLang]
        }

        val avatar = result.avatar
        if(!avatar.isNullOrEmpty()) {
            // The avatar field is a comma-separated list: "a.jpg, b.jpg" yields the two trimmed
            // urls "a.jpg" and "b.jpg".
            avatar.split(",").forEach {
                photoItems.add(PhotoItem(it.trim(), false))
                photoUrls.add(it.trim())
            }
        }

        // Checked before the video is inserted, so the banner shows the first photo and never the
        // video url.
        if(photoItems.isNotEmpty()) {
            val topImageView = findViewById<SimpleDraweeView>(com.kk.planet.ResourceIds.banner_top)
            topImageView.setImageURI(photoItems[0].url)
        }

        // The video, if any, is shown first in the album
        val video = result.video
        if(!video.isNullOrEmpty()) {
            // Inserting at index 0 shifts the photos right by one, which is why the click handler
            // looks images up by url.
            photoItems.add(0, PhotoItem(video.trim(), true))
        }

        if(photoItems.isNotEmpty()) {
            val adapter = AlbumAdapter().apply {
                setItemLayout(R.layout.baby_image_item)
                setItems(photoItems)
            }
            val layoutManager = LinearLayoutManager(this).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            val recyclerView = findViewById<RecyclerView>(com.kk.planet.ResourceIds.album_recyclerview).apply {
                setLayoutManager(layoutManager)
                setAdapter(adapter)
                addItemDecoration(ItemSpacingDecoration())
            }
            adapter.onItemClickListener = object : RecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, viewType: Int) {
                    val photoItem = adapter.getItem(position)
                    if(photoItem.isVideo) {
                        PlayPlanetActivity.start(this@BabyInfoPlanetActivity, photoItem.url, "")
                    } else {
                        // indexOf returns the first match, so duplicate urls open the preview at
                        // the earlier copy.
                        ImagePreviewPlanetActivity.start(this@BabyInfoPlanetActivity, photoUrls, photoUrls.indexOf(photoItem.url))
                    }
                }
            }
        } else {
            findViewById<TextView>(com.kk.planet.ResourceIds.tv_my_album).visibility = View.GONE
            findViewById<ViewGroup>(com.kk.planet.ResourceIds.album_recyclerview).visibility = View.GONE
        }

        val giftLayout = findViewById<LinearLayout>(com.kk.planet.ResourceIds.gift_layout)
        // Clears old tiles so repeated binding does not stack gifts.
        giftLayout.removeAllViews()
        result.gifts?.forEach {
            addGiftView(it)
        }
    }

    private inner class AlbumAdapter : RecyclerAdapter<PhotoItem>() {

        override fun bindItem(holder: ViewHolder, position: Int, type: Int, dataItem: PhotoItem) {
            // Square tiles sized to 26% of the screen width: on a 1080px screen, 1080 × 0.26 =
            // 280.8, truncated to 280px.
            holder.itemView.layoutParams.width = (resources.displayMetrics.widthPixels * 0.26).toInt()
            holder.itemView.layoutParams.height = holder.itemView.layoutParams.width

            val item = getItem(position)
            val imageView = holder.getView<SimpleDraweeView>(R.id.image_item)!!
            // The position tag lets the background thumbnail loader check that this view still
            // shows the same item before setting the frame.
            imageView.tag = position
            if(item.isVideo) {
                val videoPlay = holder.getView<View>(R.id.meet_baby_info_play_btn)!!
                videoPlay.visibility = View.VISIBLE


                // A cached frame is used directly; otherwise extraction starts, and the frame is
                // set as the placeholder when it is ready.
                val bitmap = BitmapCache.getInstance().get(item.url)
                if(bitmap == null) {
                    loadVideoThumbnail(imageView, item.url, position)
                } else {
                    imageView.hierarchy.setPlaceholderImage(BitmapDrawable(bitmap))
                }

            } else {
                // Setting an empty uri first resets a recycled view's previous image before the
                // new url loads.
                imageView.setImageURI("")
                imageView.setImageURI(dataItem.url)
                val videoPlay = holder.getView<View>(R.id.meet_baby_info_play_btn)!!
                videoPlay.visibility = View.GONE
            }
        }
    }

    private fun loadVideoThumbnail(imageView: SimpleDraweeView, url: String, position: Int) {
        if(TextUtils.isEmpty(url)) return
        // Extraction runs on a background thread with an empty header map. Exceptions are only
        // printed, and the retriever is released in the finally block whether or not extraction
        // succeeded.
        DelayedTaskRunner.runInBackground {
            var retriever: MediaMetadataRetriever? = null
            try {
                retriever = MediaMetadataRetriever()
                val header = HashMap<String, String>()
                retriever.setDataSource(url, header)
                val bitmap = retriever.frameAtTime

                // Cached before the tag check, so a later bind of this item finds the frame even
                // if this view has moved to another position.
                BitmapCache.getInstance().put(url, bitmap)

                // Skip if the view has been recycled for another position meanwhile
                if((imageView.tag as Int) == position) {
                    DelayedTaskRunner.runOnMainThread {
                        imageView.hierarchy.setPlaceholderImage(BitmapDrawable(bitmap))
                    }
                }
            } catch(e: Exception) {
                e.printStackTrace()
            } finally {
                retriever?.release()
            }
        }
    }

    private fun addGiftView(giftItem: BabyDetailInfo.GiftItem) {
        val giftView = LayoutInflater.from(this).inflate(R.layout.received_gift_item, findViewById<LinearLayout>(com.kk.planet.ResourceIds.gift_layout), false) as LinearLayout
        val giftImageView = giftView.findViewById<SimpleDraweeView>(R.id.gift_icon)
        val giftCount = giftView.findViewById<TextView>(R.id.gift_count)
        giftCount.text = "x "+giftItem.count
        giftImageView.setImageURI(giftItem.url)

        // Gift tiles take two ninths of the width left after 30dp: on a 1080px screen with
        // dpToPx(30) = 90, (1080 − 90) / 9 = 110, so each tile is 220px wide.
        val width = (resources.displayMetrics.widthPixels - ScreenUtils.dpToPx(30))/9
        val layoutParams = giftView.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = width * 2
        findViewById<LinearLayout>(com.kk.planet.ResourceIds.gift_layout).addView(giftView, layoutParams)
    }

    private class ItemSpacingDecoration: RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildAdapterPosition(view)
            // The first item gets no left gap; every later item is offset 10dp from its neighbour.
            if (position > 0) {
                outRect.left = ScreenUtils.dpToPx(10)
            }
        }
    }

    private fun sayHi(babyInfo: BabyItem) {
        GreetingSender.sendGreeting(babyInfo.userId)
        // toLong throws NumberFormatException if the user id is not numeric.
        ImSeduceManager.controller.sendSayHiMsg(babyInfo.userId.toLong())
    }

    private fun buildTrackingParams(): java.util.HashMap<String, String> {
        // Built fresh on each call so the user level reflects its value at click time.
        var params = HashMap<String, String>()
        params["kp_baby_id"] = mBabyItem.userId
        params["kp_k_from"] = fromSource
        params["kp_user_type"] = getUserLevel()
        return params
    }

    private fun openConversation() {
        var name = mBabyItem.name
        // Prefers the name from the detail response once it has loaded.
        mBabyDetailInfo?.let {
            name = it.name
        }

        // With a Rong token, the stored conversation is looked up; a null result is replaced by a
        // new private conversation. onError is empty, so a failed lookup opens nothing.
        if(UserSession.hasRongCloudToken()) {
            RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, mBabyItem.userId, object : RongIMClient.ResultCallback<Conversation>() {
                override fun onSuccess(conversation: Conversation?) {
                    ConversationPlanetActivity.startWithPrePage(this@BabyInfoPlanetActivity, ConversationItem(conversation?: Conversation.obtain(Conversation.ConversationType.PRIVATE, mBabyItem.userId, name)), "baby_detail_p", fromSource)
                }

                override fun onError(errorCode: RongIMClient.ErrorCode) {
                }
            })
        } else {
            val conversation = Conversation.obtain(Conversation.ConversationType.PRIVATE, mBabyItem.userId, name)
            ConversationPlanetActivity.startWithPrePage(this@BabyInfoPlanetActivity, ConversationItem(conversation), "baby_detail_p", fromSource)
        }
    }

    private fun startVideoCall() {
        var name = mBabyItem.name

        // These defaults stand until detail loads: level 1, age 0, and the first trimmed url of
        // the list item's avatar field.
        var level = 1
        var age = 0
        var avatar = ""
        if(!TextUtils.isEmpty(mBabyItem.avatar)) {
            avatar = mBabyItem.avatar.split(",")[0].trim()
        }

        var location = mBabyItem.location
        mBabyDetailInfo?.let {
            level = it.level
            age = it.age
            if(!it.avatar.isNullOrEmpty()) {
                avatar = it.avatar.split(",")[0].trim()
            }
            name = it.name
            location = it.location
        }

        val peerUser = PeerUser(mBabyItem.userId.toLong(), name, avatar, level, location, age, true)
        // Only "online" counts as online; "busy" is passed as offline.
        peerUser.online = mBabyItem.status == "online"
        VideoChatLauncher.startBabyDetailCall(this, peerUser, fromSource)
    }

    private fun loadCost() {
        // A cached config fills the cost at once. Otherwise the config is fetched; the result is
        // shown only if the activity is still alive, and it is saved in either case.
        CommonConfigUtil.getCachedConfig()?.let {
            findViewById<TextView>(com.kk.planet.ResourceIds.tv_cost).text = it.cost.toString()
        }?: CommonConfigUtil.fetchConfig(object: ResponseCallback<CommonConfig>() {
            override fun onSuccess(result: CommonConfig?) {
                if(isFinishing || isDestroyed) {
                    return
                }

                result?.let {
                    findViewById<TextView>(com.kk.planet.ResourceIds.tv_cost).text = it.cost.toString()
                }

                result?.let {
                    CommonConfigUtil.saveConfig(it)
                }
            }

            override fun onError(throwable: Throwable) {
            }
        })
    }
}
