/*
 * Shows a matched peer's card (avatar, an optional looping preview video and a countdown) and
 * turns the user's choice into a call on the hosting VideoChatPlanetActivity. The host calls
 * bindMatchInfo once the view exists. It stores the match, wires the buttons and calls
 * showPeerCard, which starts the video and begins observing the shared view model's cardVisible
 * flag. While that flag is true, a ValueAnimator counts the remaining milliseconds down to zero,
 * and reaching zero treats the peer as gone. Accept, next, back and name taps each cancel the
 * countdown and drop the visibility observer before acting.
 */
package com.kk.planet.ui.videochat.match

import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.facebook.drawee.view.SimpleDraweeView
import com.kk.planet.analytics.Analytics
import com.kk.planet.im.ChatHelper
import com.kk.planet.network.session.UserSession
import com.kk.planet.player.cache.PlayerCacheProvider
import com.kk.planet.ui.model.MatchInfo
import com.kk.planet.ui.video.player.VideoPlayer
import com.kk.planet.ui.videochat.ChatType
import com.kk.planet.ui.videochat.FreeVideoChecker
import com.kk.planet.ui.videochat.PeerProfile
import com.kk.planet.ui.videochat.VideoChatPlanetActivity
import com.kk.planet.ui.videochat.VideoChatViewModel
import com.kk.planet.ui.widget.RoundCornerCardView
import com.kk.planet.ui.widget.ViewStub
import com.kk.planet.ui.widget.scale.VideoScaleType
import com.kk.planet.utils.common.AnalyticsParams
import com.kk.planet.utils.common.MainThreadHandler
import com.kkplanet.chat.R

import java.io.IOException

import kotlin.random.Random

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class MatchedCardFragment : Fragment() {

    /**
     * Set only in onAttach when the host is a VideoChatPlanetActivity; under any other host it
     * stays uninitialized, and the first access throws.
     */
    private lateinit var viewModel: VideoChatViewModel

    private var matchInfo: MatchInfo? = null

    private var videoPlayer: VideoPlayer? = null

    /**
     * Pending start of a free video chat, kept so onDestroy can remove it from the main-thread
     * handler.
     */
    private var timeoutRunnable: Runnable? = null

    private var gifDrawable: GifDrawable? = null

    private var countdownAnimator: ValueAnimator? = null
    /**
     * Remaining countdown in milliseconds, starting at 12000. Cancelling the animator leaves the
     * last value here, so the next visible event resumes from it instead of restarting.
     */
    private var countdownMillis = COUNTDOWN_DURATION

    companion object {
        private const val COUNTDOWN_DURATION = 12_000 // ms
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is VideoChatPlanetActivity) {
            val activity = activity as VideoChatPlanetActivity
            // Scoping to the activity gives this fragment the same VideoChatViewModel instance the
            // activity holds.
            viewModel = ViewModelProvider(activity).get(VideoChatViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_matched_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable background consumes touches, so taps on empty card areas do not reach views
        // beneath it.
        requireView().findViewById<ConstraintLayout>(R.id.bgView).isClickable = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the runnable stops a pending free-video start from firing after the fragment is
        // destroyed.
        videoPlayer?.release()
        timeoutRunnable?.let { MainThreadHandler.removeCallbacks(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Only the animator stops here; countdownMillis keeps its value until cardVisible emits
        // true again.
        cancelCountdown()
    }

    private fun onAcceptClicked() {
        cancelCountdown()
        // Dropping the observer stops a later visibility change from restarting the countdown or
        // calling onPeerLeft after the user has chosen.
        viewModel.cardVisible().removeObservers(this)
        val params = AnalyticsParams.newParams()
        params["chat_type_kp"] = viewModel.chatType?.typeName() ?: ""
        // The buttons are wired only in bindMatchInfo, which sets matchInfo first, so it is
        // non-null here.
        params["kp_baby_id"] = matchInfo!!.babyId.toString()
        Analytics.logEvent("accept_btn_kp", params)

        viewModel.currentMatch()?.let {
            ChatHelper.notifyMatched(it.babyId)
        }

        // Three paths follow: accept at once, a simulated wait before a free video, or the normal
        // connecting flow shown with the matching animation.
        if (!UserSession.shouldAcceptDirectly()) {
            showMatchingGif()
            requireView().findViewById<Group>(R.id.bottomBtnGroup).visibility = View.GONE
            requireView().findViewById<Group>(R.id.matchingStateGroup).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvMatchingHint).text =
                getString(R.string.peer_match_connecting)
            // 若是赠送视频通话,则匹配过程延迟显示
            if (FreeVideoChecker.isFreeVideo(viewModel.chatType)) {
                Analytics.logEvent("free_video_accept_kp", null)
                // The activity is read again when the runnable fires, since the fragment may be
                // detached or the activity finishing by then.
                timeoutRunnable = Runnable {
                    viewModel.startFreeVideo()
                    val activity = activity
                    if (activity is VideoChatPlanetActivity && !activity.isFinishing) {
                        activity.startFreeVideoChat()
                    }
                }
                // 赠送时间设置为2-5s, 做假等待
                MainThreadHandler.postDelayed(timeoutRunnable!!, Random.nextLong(2000L, 5000L))
            } else {
                ResourcesCompat.getDrawable(resources, R.drawable.peer_connecting, null)
                val activity = activity
                if (activity is VideoChatPlanetActivity && !activity.isFinishing) {
                    activity.startConnecting()
                }
            }
        } else {
            val activity = activity
            if (activity is VideoChatPlanetActivity && !activity.isFinishing) {
                activity.acceptDirectly()
            }
        }
    }

    private fun onNextClicked() {
        cancelCountdown()
        viewModel.cardVisible().removeObservers(this)
        val params = AnalyticsParams.newParams()
        params["chat_type_kp"] = viewModel.chatType?.typeName() ?: ""
        params["kp_baby_id"] = matchInfo!!.babyId.toString()
        Analytics.logEvent("next_btn_kp", params)
        val activity = activity
        if (activity is VideoChatPlanetActivity && !activity.isFinishing) {
            activity.finish()
        }
    }

    private fun showMatchingGif() {
        // The drawable is built once and reused on later calls; after an IOException it stays null
        // and no image is set.
        if (gifDrawable == null) {
            try {
                gifDrawable = GifDrawable(resources, R.drawable.peer_connecting)
                gifDrawable!!.a(0)
            } catch (e: IOException) {
                // 加载失败时不显示动图
            }
        }
        gifDrawable?.let {
            requireView().findViewById<GifImageView>(R.id.givMatchingGifView)
                .setImageDrawable(it)
        }
    }

    private fun showPeerCard() {
        matchInfo?.let { matchInfo ->
            if (ChatType.CALL_FAKE_VIDEO == viewModel.chatType) {
                requireView().findViewById<AppCompatTextView>(R.id.btnAcceptContent).text =
                    getString(R.string.peer_match_accept_free)
            }

            val peerProfile: SimpleDraweeView =
                requireView().findViewById(R.id.peerProfile)
            peerProfile.hierarchy.a(R.drawable.meet_baby_placeholder)
            peerProfile.setImageURI(matchInfo.avatar)

            // Without a video URL the card shows only the avatar; no player is created, and
            // pauseMedia and onDestroy skip it.
            if (!matchInfo.videoUrl.isNullOrEmpty()) {
                val peerMultiMediaView = requireView().findViewById<ViewStub>(R.id.peerMultiMediaView)
                    .inflate(MediaViewType.TEXTURE) as TextureView

                videoPlayer = VideoPlayer(context, peerMultiMediaView)
                videoPlayer!!.setScaleType(VideoScaleType.CENTER_CROP)

                // A cached copy of the match's video is preferred over streaming the URL.
                val cachedVideo = PlayerCacheProvider.instance().find(matchInfo)
                if (cachedVideo == null) {
                    videoPlayer!!.setDataSource(Uri.parse(matchInfo.videoUrl), true, true)
                } else {
                    videoPlayer!!.setDataSource(cachedVideo.source(), true, true)
                }
                videoPlayer!!.prepare()
                videoPlayer!!.setListener(MatchPlayerListener(this, peerMultiMediaView))

                // The cache entry is attached only after the source, prepare and listener are set.
                cachedVideo?.attach(videoPlayer!!)
                videoPlayer!!.start()
            }

            // The countdown depends on this observer, so it never runs when matchInfo is null.
            observeVisibility()
        }
    }

    /**
     * 监听是否可见, 可见时倒计时
     */
    private fun observeVisibility() {
        viewModel.cardVisible().observe(this, Observer { visible ->
            if (visible) { // 展示
                // Zero here means the countdown already ran out, so the card closes as soon as it
                // is shown again.
                if (countdownMillis == 0) { // 倒计时已结束
                    onPeerLeft()
                } else {
                    countdownAnimator =
                        ValueAnimator.ofInt(countdownMillis, 0).apply {
                            duration = countdownMillis.toLong()
                            interpolator = LinearInterpolator()
                            addUpdateListener {
                                // The value is stored on every frame so a cancel keeps the exact
                                // remaining time.
                                countdownMillis = it.animatedValue.toString().toInt()
                                if (countdownMillis == 0) {
                                    onPeerLeft()
                                }
                            }
                            start()
                        }
                }
            } else { // 不可见，取消计时
                // Hiding the card pauses the countdown; it does not reset it.
                cancelCountdown()
            }
        })
    }

    private fun cancelCountdown() {
        countdownAnimator?.cancel()
    }

    private fun onPeerLeft() {
        // Reaching zero is treated as the peer having left: a short message, then the activity
        // closes.
        Toast.makeText(context, R.string.peer_leave_channel, Toast.LENGTH_SHORT).show()
        val activity = activity
        if (activity is VideoChatPlanetActivity && !activity.isFinishing) {
            activity.finish()
        }
    }

    fun bindMatchInfo(info: MatchInfo) {
        matchInfo = info
        // The text reads like "Nick / 23" and is set only when the view model already holds a
        // profile.
        viewModel.peerProfile().value?.let { peer ->
            requireView().findViewById<AppCompatTextView>(R.id.peerNameAndAge).text =
                peer.nickname + " / " + peer.age
        }

        requireView().findViewById<RoundCornerCardView>(R.id.btnAccept)
            .setOnClickListener { onAcceptClicked() }
        requireView().findViewById<AppCompatTextView>(R.id.btnNext)
            .setOnClickListener { onNextClicked() }
        requireView().findViewById<ImageView>(R.id.btnBackArrow)
            .setOnClickListener { onNextClicked() }

        // Tapping the name or the video card notifies the match and closes the activity, without
        // the accept analytics or the connecting UI.
        val nameClickHandler: (View) -> Unit = {
            cancelCountdown()
            viewModel.cardVisible().removeObservers(this)

            viewModel.currentMatch()?.let { match ->
                ChatHelper.notifyMatched(match.babyId)
            }

            val activity = activity
            if (activity is VideoChatPlanetActivity && !activity.isFinishing) {
                activity.finish()
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.peerNameAndAge)
            .setOnClickListener(nameClickHandler)
        requireView().findViewById<CardView>(R.id.peerVideoCard)
            .setOnClickListener(nameClickHandler)

        showPeerCard()
    }

    fun showMatchRejected() {
        // Only the hint text changes; the matching group and animation keep their state.
        requireView().findViewById<AppCompatTextView>(R.id.tvMatchingHint).text =
            getString(R.string.peer_match_rejected)
    }

    /**
     * The countdown is not touched here; it follows the cardVisible flag instead.
     */
    fun pauseMedia() {
        videoPlayer?.pause()
        gifDrawable?.pause()
        gifDrawable?.stop()
    }
}
