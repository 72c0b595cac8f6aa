/*
 * Shows one matched peer taken from the parent fragment's shared HomeViewModel queue: name, age
 * and country, pictures, and an optional muted video preview, with accept, next and back controls.
 * While the shared cardSession value is true, a linear countdown runs down the remaining time, and
 * reaching zero asks the parent HomeFragment to start matching again. Accepting sends a match
 * message, then either opens the user card in MainPlanetActivity or, if the balance is below the
 * limit, shows the no-coin dialog and a toast and pauses the preview. Every handler reads
 * mUserBean, so onViewCreated must fill it first. onDestroy releases the player, countdown and
 * dialog.
 */
package com.kk.planet.ui.videochat.match

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import com.kk.planet.ResourceIds
import com.kk.planet.analytics.trackClick
import com.kk.planet.binding.MatchedResultBinding
import com.kk.planet.im.ImSeduceManager
import com.kk.planet.network.user.UserSession
import com.kk.planet.payment.PayStateHolder
import com.kk.planet.ui.MainPlanetActivity
import com.kk.planet.ui.SettingsLauncher
import com.kk.planet.ui.baby.BabyInfoPlanetActivity
import com.kk.planet.ui.chat.MatchUser
import com.kk.planet.ui.homestate.HomeFragment
import com.kk.planet.ui.homestate.HomeFragment.HomeViewModel
import com.kk.planet.ui.homestate.player.TextureVideoPlayer
import com.kk.planet.ui.videochat.CallType
import com.kk.planet.ui.videochat.NotEnoughCoinDialog
import com.kk.planet.ui.videochat.base.BindingFragment
import com.kk.planet.ui.widget.videoscale.VideoScaleType
import com.kk.planet.utils.ext.commonParams
import com.kk.planet.utils.ext.findOrCreateChild
import com.kkplanet.chat.R

class MatchedResultFragment : BindingFragment<MatchedResultBinding>() {
  private lateinit var mUserBean: MatchUser
  /**
   * Scoped to the parent fragment, so the peer queue and cardSession are shared with HomeFragment;
   * requireParentFragment throws if this fragment is not nested.
   */
  private val viewModel: HomeViewModel by viewModels(ownerProducer = {
    requireParentFragment()
  })

  /**
   * Remaining countdown in milliseconds. It keeps the last animated value after a cancel, so a
   * restart resumes from there: cancelled at 5000, the next run goes from 5000 to 0 over 5000 ms.
   */
  private var timeoutMillis = 12000

  private var countdownAnimator: ValueAnimator? = null

  private var player: TextureVideoPlayer? = null

  private var noCoinDialog: NotEnoughCoinDialog? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val resultBinding = MatchedResultBinding.inflate(inflater, container, false)
    viewBinding = resultBinding
    return resultBinding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Removes the head of the shared queue, so each instance consumes one peer. An empty queue
    // sends the parent back to its initial state and binds nothing, leaving mUserBean
    // uninitialised.
    val matchUser = viewModel.beanList.pollFirstOrNull() as MatchUser?
    if (matchUser == null) {
      (parentFragment as? HomeFragment)?.showInit()
      return
    }

    // extract user info
    mUserBean = matchUser
    bindPeerInfo()
  }

  override fun onDestroy() {
    super.onDestroy()
    releaseResources()
  }

  private fun setClickListeners(vararg views: View) {
    // One listener is shared by all profile views. It stops the countdown before opening the
    // profile activity.
    val listener: (View) -> Unit = {
      cancelCountdown()
      val babyItem = mUserBean.toChatInfo()
      BabyInfoPlanetActivity.start(requireActivity(), babyItem, "kp_match_result")
      trackClick("peer_video_preview_kp", commonParams().apply {
        this["kp_baby_id"] = mUserBean.userId.toString()
      })
    }
    views.forEach {
      it.setOnClickListener(listener)
    }
  }

  private fun acceptCall() {
    cancelCountdown()
    // After this, cardSession changes no longer start or cancel the countdown for this peer.
    viewModel.cardSession.removeObservers(viewLifecycleOwner)
    trackClick("accept_btn_kp", commonParams().apply {
      this["chat_type_kp"] = CallType.CALLING.value
      this["kp_baby_id"] = mUserBean.userId.toString()
    })

    // The match message goes out before the balance check, so it is sent even when the call then
    // fails for lack of coins.
    ImSeduceManager.controller.sendMatchMsg(mUserBean.userId)
    if (UserSession.isBalanceBelowLimit()) {
      if (parentFragment is HomeFragment) {
        showCallFailed()
      }
      return
    }

    (parentFragment?.activity as? MainPlanetActivity)?.showUserCard(mUserBean)
  }

  private fun nextPeer() {
    cancelCountdown()
    viewModel.cardSession.removeObservers(viewLifecycleOwner)
    trackClick("next_btn_kp", commonParams().apply {
      this["chat_type_kp"] = CallType.CALLING.value
      this["kp_baby_id"] = mUserBean.userId.toString()
    })
    (parentFragment as? HomeFragment)?.startMatching()
  }

  private fun observeVisibility() {
    viewModel.cardSession.observe(viewLifecycleOwner, Observer { visible ->
      if (visible) {
        // If an earlier run already reached zero, becoming visible again counts the peer as gone
        // at once instead of starting a zero-length animator.
        if (timeoutMillis == 0) {
          onPeerLeft()
          return@Observer
        }
        // count the remaining time down; at zero the peer counts as gone
        val animator = ValueAnimator.ofInt(timeoutMillis, 0)
        // The duration equals the start value, so the count drops one unit per millisecond: 12000
        // reaches 0 after 12 s.
        animator.duration = timeoutMillis.toLong()
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
          timeoutMillis = it.animatedValue.toString().toInt()
          if (timeoutMillis == 0) {
            onPeerLeft()
          }
        }
        // Only the latest animator is kept, and cancelCountdown cancels that one.
        countdownAnimator = animator
        animator.start()
      } else {
        cancelCountdown()
      }
    })
  }

  private fun setupVideoPreview() {
    val textureView = viewBinding.peerVideoViewStub.replaceWith { TextureView(it) } as TextureView
    TextureVideoPlayer(context, textureView).apply {
      setScaleType(VideoScaleType.CENTER_CROP)

      // Reuses a player that PayStateHolder already holds for this user, if there is one;
      // otherwise it loads videoUrl. Only a reused player gets this listener attached below.
      val findPlayer = PayStateHolder.INSTANCE.state.findPlayer(mUserBean)
      if (findPlayer == null) {
        attachUri((Uri.parse(mUserBean.videoUrl)), true, false)
      } else {
        attachPlayer(findPlayer.player, true, false)
      }
      mute()

      setListener(object : TextureVideoPlayer.VideoStateListener {
        override fun onRenderStart() {
          requireView().findViewById<CardView>(ResourceIds.peerVideoCard).setCardBackgroundColor(
            ResourcesCompat.getColor(resources, R.color.common_white, null)
          )
        }

        override fun onBufferingStart() {

        }

        override fun onBufferingEnd() {
        }

        override fun onPlaybackComplete() {
        }

        // On error the card turns white and the cover image is shown in a child view obtained from
        // the texture view.
        override fun onPlaybackError(what: Int, extra: Int) {
          val whiteColor = ResourcesCompat.getColor(resources, R.color.common_white, null)
          val cardView = requireView().findViewById<CardView>(ResourceIds.peerVideoCard)
          cardView.setCardBackgroundColor(whiteColor)
          val thumbnail = textureView.findOrCreateChild(DraweeViewFactory.INSTANCE) as SimpleDraweeView
          thumbnail.setImageURI(mUserBean.videoCover)
        }
      })

      findPlayer?.attachListener(this)

      player = this
      start()
    }
  }

  /**
   * bind person's name, age.
   */
  @SuppressLint("SetTextI18n")
  private fun bindPeerInfo() {
    viewBinding.peerName.text = mUserBean.nickName
    viewBinding.peerAgeAndLocation.text = "${mUserBean.age} / ${mUserBean.country}"
    viewBinding.peerPicture.setImageURI(mUserBean.matchPageAvatar)
    viewBinding.peerProfile.setImageURI(mUserBean.avatar)

    // set `btn_next` underline
    viewBinding.btnNext.text = HtmlCompat.fromHtml("<u>NEXT</u>", HtmlCompat.FROM_HTML_MODE_COMPACT)

    // The preview is built only for a non-empty URL. Otherwise player stays null, and pausing or
    // releasing does nothing.
    if (mUserBean.videoUrl.isNullOrEmpty().not()) {
      setupVideoPreview()
    }

    view!!.findViewById<View>(ResourceIds.btnAccept).setOnClickListener { acceptCall() }
    view!!.findViewById<View>(ResourceIds.btnNext).setOnClickListener { nextPeer() }
    view!!.findViewById<View>(ResourceIds.btnBackArrow).setOnClickListener {
      (parentFragment as? HomeFragment)?.showInit()
    }

    setClickListeners(
      requireView().findViewById(ResourceIds.peerName),
      requireView().findViewById(ResourceIds.peerAgeAndLocation),
      requireView().findViewById(ResourceIds.peerPicture),
      requireView().findViewById(ResourceIds.peerProfile),
      requireView().findViewById(ResourceIds.peerVideoCard))

    // The observer is registered last, so the countdown only starts once a peer is bound.
    observeVisibility()
  }

  private fun showCallFailed() {
    showNoCoinDialog()
    Toast.makeText(context, R.string.call_fail_no_coin, Toast.LENGTH_SHORT).show()
    // Pauses the preview while the dialog is up.
    pausePlayer()
  }

  private fun cancelCountdown() {
    countdownAnimator?.cancel()
  }

  private fun showNoCoinDialog() {
    val dialog = noCoinDialog
    // Stops a second dialog from stacking when accept is tapped again while one is showing.
    if (dialog != null && dialog.isShowing) {
      return
    }
    activity?.let {
      noCoinDialog = NotEnoughCoinDialog.showDialog(
        it,
        "kp_m_match",
        mUserBean.userId.toString(),
        "",
        mUserBean.matchPageAvatar
      ) { isConfirmed ->
        trackClick(if (isConfirmed) "no_coin_dialog_continue_kp" else "no_coin_dialog_close_kp", null)
        // Confirming opens the settings page with this bundle; closing returns to the matching
        // pool.
        if (isConfirmed) {
          // open the coin page, tagged with where it came from
          val bundle = Bundle()
          bundle.putString("kp_k_from", "fp_coin_not_enough_kp")
          bundle.putInt("a_p_s_a", 11)
          SettingsLauncher.startActivityPageForResult(it, bundle, 1)
        } else {
          //back to home pool
          (parentFragment as? HomeFragment)?.startMatching()
        }
      }
    }
  }

  private fun pausePlayer() {
    player?.pause()
  }

  private fun onPeerLeft() {
    // The countdown can reach zero after the fragment is detached. This check skips both the toast
    // and the restart of matching in that case.
    if (context != null) {
      Toast.makeText(context, R.string.peer_leave_channel, Toast.LENGTH_SHORT).show()
      (parentFragment as? HomeFragment)?.startMatching()
    }
  }

  /**
   * Called from onDestroy; a dialog still showing or a running countdown would otherwise outlive
   * the fragment.
   */
  override fun releaseResources() {
    // Also runs when no preview was built; the null-safe calls make each step a no-op when its
    // resource was never created.
    player?.release()
    cancelCountdown()
    noCoinDialog?.let {
      if (it.isShowing) it.dismiss()
    }
  }
}
