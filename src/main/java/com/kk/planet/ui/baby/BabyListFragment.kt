/*
 * Shows a two-column grid of users loaded from the backend, with pull-to-refresh, an empty-state
 * label and a footer row after the last item. onViewCreated sets up the RecyclerView and starts
 * the first load. loadBabies replaces babyList in place and stores the time of each successful
 * load. refreshIfExpired compares against that time whenever the page is resumed or shown again.
 * The adapter reads babyList directly and always adds one footer item, so the footer's full-width
 * span and the empty check both depend on that extra count. Each row's button first sends a
 * greeting and saves a flag for that user pair; once the flag is set, the same button starts a
 * video chat instead.
 */
package com.kk.planet.ui.baby

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.kk.planet.analytics.trackClick
import com.kk.planet.analytics.trackShow
import com.kk.planet.im.GreetingSender
import com.kk.planet.im.ImSeduceManager
import com.kk.planet.network.ResponseCallback
import com.kk.planet.network.RetrofitClient
import com.kk.planet.network.service.BabyService
import com.kk.planet.network.user.UserSession
import com.kk.planet.network.model.BabyItem
import com.kk.planet.prefs.PrefsStore
import com.kk.planet.ui.BaseFragment
import com.kk.planet.ui.VideoChatLauncher
import com.kk.planet.ui.videochat.PeerUser
import com.kk.planet.utils.ScreenUtils
import com.kkplanet.chat.R

class BabyListFragment : BaseFragment() {

    private lateinit var adapter: BabyAdapter
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Shared by the adapter and the load callback; it is cleared and refilled rather than
     * reassigned, so the adapter always sees the current contents.
     */
    private val babyList = ArrayList<BabyItem>()

    /**
     * Mirrors the last onHiddenChanged value so trackPageView can skip the show event while the
     * fragment is hidden, including when onResume runs in that state.
     */
    private var hidden: Boolean = false

    /**
     * Cleared by trackPageView the first time it runs while the list has items.
     */
    private var firstLoad = true

    /**
     * 请求大宝儿列表
     */
    private fun loadBabies() {
        enqueue(RetrofitClient.create(BabyService::class.java).babyList, object :
            ResponseCallback<List<BabyItem>?>() {
            override fun onSuccess(babies: List<BabyItem>?) {
                // The response can arrive after the view is destroyed; without this check,
                // requireView would throw IllegalStateException.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                    .isRefreshing = false
                // A null body keeps the previous rows, but the empty label and the refresh time
                // are still updated below.
                if (null != babies) {
                    babyList.clear()
                    babyList.addAll(babies)
                    adapter.notifyDataSetChanged()
                }
                requireView().findViewById<TextView>(R.id.tv_empty).visibility =
                    if (adapter.isEmpty) View.VISIBLE else View.GONE

                // Saved only on success, so after a failed load the old time stays and a later
                // resume can still find it expired and retry.
                PrefsStore.setLastRefreshTime(System.currentTimeMillis())
            }

            override fun onError(error: Throwable) {
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                    .isRefreshing = false
                // The rows from any earlier load are kept on error; the empty label appears only
                // if there were none.
                requireView().findViewById<TextView>(R.id.tv_empty).visibility =
                    if (adapter.isEmpty) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * 打开大宝儿详情
     */
    private fun openBaby(position: Int) {
        // adapterPosition can be -1 (NO_POSITION) while a row is being removed, or past the end
        // after the list was replaced; such clicks are ignored.
        if (position !in 0..(babyList.size - 1)) {
            return
        }
        with(babyList[position]) {
            // Opens the detail screen with a source tag, then logs the click with this item's
            // userId.
            BabyInfoPlanetActivity.start(requireActivity(), this, "kp_baby_fragment")
            HashMap<String, String>().apply {
                put("kp_baby_id", userId)
                trackClick("baby_p", this)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fgmt_baby, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Showing a hidden fragment does not trigger onResume, so the refresh check and the page event
     * run here too.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden
        if (!hidden) {
            refreshIfExpired()
            trackPageView()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshIfExpired()
        trackPageView()
    }

    private fun refreshIfExpired() {
        PrefsStore.getLastRefreshTime().apply {
            // A stored time of 0 means no load has succeeded yet, so nothing is reloaded here.
            // Example: 200000 ms since the last load is over the 180000 ms limit and reloads;
            // 60000 ms does not. In that case the rows are only rebound, which re-reads each
            // greeting flag from preferences.
            if (this != 0L && System.currentTimeMillis() - this > 180 * 1000) {
                loadBabies()
            } else {
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun trackPageView() {
        // The page event fires only when visible, and firstLoad is cleared below only once rows
        // exist.
        if (!hidden) trackShow("baby_p")
        if (babyList.isEmpty()) return
        if (firstLoad) {
            firstLoad = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setColorSchemeResources(R.color.colorAccent)

        adapter = BabyAdapter()
        // Two columns. The lookup gives the last position, the footer, both columns. Example: 5
        // items give itemCount 6, so position 5 spans 2.
        layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (position == adapter.itemCount - 1) 2 else 1
            }

        }
        requireView().findViewById<RecyclerView>(R.id.baby_recycler_view)
            .layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.baby_recycler_view)
            .addItemDecoration(SpacingDecoration())
        requireView().findViewById<RecyclerView>(R.id.baby_recycler_view)
            .adapter = adapter
        // The listener only forwards to the base class.
        requireView().findViewById<RecyclerView>(R.id.baby_recycler_view)
            .addOnScrollListener(ScrollStateListener())

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    loadBabies()
                }
            })
        // A load started from code does not show the spinner by itself, so it is turned on here;
        // both callbacks turn it off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        loadBabies()
    }

    /**
     * 大宝儿列表适配器
     */
    private inner class BabyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val footerViewType = 2

        private val itemType = 1

        private val extraCount = 1

        override fun getItemCount(): Int {
            // The footer is always counted. Example: 0 items give 1, and 4 items give 5. Both
            // branches equal babyList.size + 1.
            return if (babyList.isNotEmpty()) babyList.size + extraCount else extraCount  // 用于显示标签
        }

        override fun getItemViewType(position: Int): Int {
            // Only the final position is the footer; every earlier position is a row from
            // babyList.
            return if (position == itemCount - 1) {
                footerViewType
            } else {
                itemType
            }
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            return if (viewType == footerViewType) {
                FooterViewHolder(
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.layout_baby_list_footer, viewGroup, false)
                )
            } else {
                BabyViewHolder(
                    LayoutInflater.from(viewGroup.context)
                        .inflate(R.layout.layout_baby_item, viewGroup, false)
                )
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            when (viewHolder) {
                is BabyViewHolder -> {
                    viewHolder.apply {
                        with(babyList[position]) {
                            if (!TextUtils.isEmpty(this.avatar)) {
                                // avatar may hold several comma-separated URLs. Only the first is
                                // shown, trimmed of spaces and control characters (anything <= '
                                // ').
                                val avatarArray =
                                    avatar.split(",".toRegex()).toTypedArray()
                                avatarView.setImageURI(avatarArray[0].trim { it <= ' ' })
                            } else {
                                avatarView.setImageResource(R.drawable.meet_baby_placeholder)
                            }
                            // Shown as "age / location", for example "24 / Paris".
                            ageView.text = "$age / $location"
                            nameView.text = nickname
                            nameView.requestLayout()  //重绘名字
                            // Only "online" and "busy" have icons; any other status clears the
                            // image with resource 0.
                            if ("online" == this.status) {
                                onlineStatusView.setImageResource(R.drawable.meet_baby_online)
                            } else if ("busy" == this.status) {
                                onlineStatusView.setImageResource(R.drawable.meet_baby_busy)
                            } else {
                                onlineStatusView.setImageResource(0)
                            }

                            // The key joins the signed-in user's id with this row's userId, so
                            // each account keeps its own greeting flag for each listed user.
                            val hiKey = "kp_k_s_s_hi_${UserSession.getUserId()}_$userId"
                            val greeted = PrefsStore.getBooleanPref(hiKey, false)
                            phoneButton.setImageResource(
                                if (greeted) R.drawable.ic_list_call else R.drawable.hi_btn_select
                            )
                            // The flag is read again at click time, not taken from the bound
                            // value, so a second tap after greeting starts the call without a
                            // rebind.
                            phoneButton.setOnClickListener {
                                if (PrefsStore.getBooleanPref(hiKey, false)) {
                                    HashMap<String, String>().apply {
                                        put("kp_baby_id", this@with.userId)
                                        trackClick("btn_baby_phone", this)
                                    }
                                    // userId and age are converted with toLong and toInt, so both
                                    // must hold numeric text.
                                    VideoChatLauncher.startVideoChat(
                                        activity, "baby_p",
                                        PeerUser(
                                            this@with.userId.toLong(),
                                            this@with.nickname,
                                            this@with.avatar,
                                            1,
                                            this@with.location,
                                            this@with.age.toInt(),
                                            true
                                        )
                                    )
                                } else {
                                    // First tap: the icon switches to the call icon at once, the
                                    // greeting goes out through both senders, and then the flag is
                                    // saved so later taps start a call.
                                    phoneButton.setImageResource(R.drawable.ic_list_call)
                                    GreetingSender.sendGreeting(this@with.userId)
                                    ImSeduceManager.controller.sendSayHiMsg(this@with.userId.toLong())
                                    PrefsStore.putBooleanPref(hiKey, true)
                                }
                            }
                        }
                    }
                }

                is FooterViewHolder -> {
                    with(viewHolder.itemView as TextView) {
                        // With no items the footer text is cleared, so only the tv_empty label
                        // shows.
                        if (babyList.isEmpty()) {
                            text = ""
                        } else {
                            setText(R.string.meet_baby_footer)
                        }
                    }
                }
            }
        }

        /**
         * True only when the footer is the sole item, meaning babyList is empty.
         */
        val isEmpty: Boolean
            get() = itemCount == extraCount
    }


    private inner class FooterViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView)

    /**
     * 大宝儿列表项 ViewHolder
     */
    private inner class BabyViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Child views are looked up once per holder and reused on every bind.
         */
        val avatarView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_icon)
        val ageView: TextView = itemView.findViewById<TextView>(R.id.tv_age)
        val nameView: TextView = itemView.findViewById<TextView>(R.id.tv_name)
        val onlineStatusView: ImageView = itemView.findViewById<ImageView>(R.id.iv_online_status)
        val phoneButton: ImageView = itemView.findViewById<ImageView>(R.id.phone_btn)

        init {
            // A tap anywhere on the row opens the details; phoneButton has its own listener, set
            // in onBindViewHolder.
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            openBaby(adapterPosition)
        }
    }


    /**
     * 用于大宝儿列表项间距布局
     */
    class SpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View, parent: RecyclerView, state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // Even adapter positions (left column) get a 2 dp right gap and odd ones a 2 dp left
            // gap, which gives 4 dp between columns; every item gets 4 dp below. A position of -1
            // gives -1 % 2 == -1, so it takes the odd branch.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.set(0, 0, ScreenUtils.dp(2F), ScreenUtils.dp(4F))
            } else {
                outRect.set(ScreenUtils.dp(2F), 0, 0, ScreenUtils.dp(4F))
            }
        }
    }

    class ScrollStateListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
    }
}
