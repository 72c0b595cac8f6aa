/*
 * Shows a pull-to-refresh list of entries fetched from UserApi.chatBabies, each row with an
 * avatar, name, age and country text and an online or busy icon, followed by one footer row. When
 * the fragment becomes visible through onResume or being unhidden, it reloads the list if the list
 * is empty or older than three minutes, and it records a "called_p" show event while not hidden. A
 * successful response replaces babyList in place and redraws the adapter. Both success and error
 * stop the spinner and set the empty-state view. Tapping a row opens the info screen, tapping the
 * call button starts a video call, and each tap records a click event carrying the item's user id.
 */
package com.kk.planet.ui.baby

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.kk.planet.analytics.trackClick
import com.kk.planet.analytics.trackShow
import com.kk.planet.binding.CalledBinding
import com.kk.planet.network.RetrofitClient
import com.kk.planet.network.ResponseCallback
import com.kk.planet.network.model.BabyItem
import com.kk.planet.network.user.UserApi
import com.kk.planet.ui.BaseFragment
import com.kk.planet.ui.VideoChatLauncher
import com.kk.planet.ui.videochat.PeerUser
import com.kkplanet.chat.R
import java.util.HashMap

class CalledBabyFragment : BaseFragment() {

    private val babyList = mutableListOf<BabyItem>()
    private lateinit var mAdapter: BabyListAdapter

    /**
     * Holds the time of the last successful load in milliseconds. It starts at 0, so the first
     * staleness check always passes. It is set only in onSuccess, so a failed load leaves the list
     * counted as stale.
     */
    private var lastLoadTime = 0L
    /**
     * Mirrors the last onHiddenChanged value so that trackPageView records no show when onResume
     * runs on a fragment that is currently hidden.
     */
    private var hidden: Boolean = false

    private lateinit var mViewBinding: CalledBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewBinding = CalledBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        this.hidden = hidden

        if (!hidden) {
            refreshIfStale()
            trackPageView()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshIfStale()
        trackPageView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mViewBinding.refreshLayout.setColorSchemeResources(R.color.colorAccent)
        mAdapter = BabyListAdapter()

        mViewBinding.babyRecyclerView.run {
            layoutManager = LinearLayoutManager(activity)
            adapter = mAdapter
            addOnScrollListener(ScrollListener())
        }

        mViewBinding.refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { loadBabies() })
        // The spinner is cleared only by loadBabies callbacks. On first display, onResume triggers
        // that load through refreshIfStale because babyList is still empty.
        mViewBinding.refreshLayout.isRefreshing = true
    }

    private class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    inner class BabyListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val itemViewType = 1
        private val footerViewType = 2

        /**
         * Counts the single footer row that is always appended after the items.
         */
        private val extraItemCount = 1

        override fun getItemViewType(position: Int): Int {
            // The last position is always the footer. With an empty list, itemCount is 1, so
            // position 0 is the footer and babyList is never indexed.
            return if (position == itemCount - 1) footerViewType else itemViewType
        }

        override fun getItemCount(): Int {
            return if (babyList.isNotEmpty()) {
                babyList.size + extraItemCount // footer
            } else extraItemCount
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == footerViewType) {
                FooterViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_baby_list_footer, viewGroup, false))
            } else {
                BabyViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_called, viewGroup, false))
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is BabyViewHolder) {
                // Items occupy positions before the footer. For example, with 3 items, positions 0
                // to 2 bind babyList[0..2] and position 3 is the footer.
                val item = babyList[position]
                viewHolder.bind(item)
            } else {
                val textView = (viewHolder as FooterViewHolder).itemView as TextView
                // The footer text is cleared only when there are no items; otherwise it keeps
                // whatever the layout supplies.
                if (babyList.isEmpty()) {
                    textView.text = ""
                }
            }
        }

        /**
         * This is true exactly when babyList is empty, because itemCount equals 1 only then.
         */
        fun isListEmpty() = itemCount == extraItemCount
    }

    private inner class BabyViewHolder constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val avatar: SimpleDraweeView = itemView.findViewById(R.id.sdv_avatar)
        private val nameView: TextView = itemView.findViewById(R.id.tv_name)
        private val descView: TextView = itemView.findViewById(R.id.tv_desc)
        private val statusView: ImageView = itemView.findViewById(R.id.iv_online_status)
        private val callButton: ImageView = itemView.findViewById(R.id.imv_action_call)

        init {
            callButton.setOnClickListener(this)
            // adapterPosition can be -1 while a layout update is pending; the bounds check in
            // openBabyInfo drops such taps.
            itemView.setOnClickListener { openBabyInfo(adapterPosition) }
        }

        fun bind(babyItem: BabyItem) {
            val avatars = babyItem.avatar
            if (!TextUtils.isEmpty(avatars)) {
                // the first entry of the comma separated avatar list is shown
                val defaultAvatar = avatars.split(",".toRegex()).toTypedArray()[0].trim { it <= ' ' }
                avatar.setImageURI(defaultAvatar)
            } else {
                avatar.setImageResource(R.drawable.meet_baby_placeholder)
            }

            descView.text = getString(R.string.called_man_desc, babyItem.age, babyItem.country)
            nameView.text = babyItem.name
            // Status is matched against literal strings. Any other value clears the icon by
            // setting resource 0.
            if ("online" == babyItem.status) {
                statusView.setImageResource(R.drawable.meet_baby_online)
            } else if ("busy" == babyItem.status) {
                statusView.setImageResource(R.drawable.meet_baby_busy)
            } else {
                statusView.setImageResource(0)
            }
        }

        override fun onClick(v: View) {
            if (v.id == R.id.imv_action_call) {
                callBaby(adapterPosition)
            }
        }
    }

    private fun callBaby(i: Int) {
        // Like openBabyInfo, a position outside the list (none just after a refresh) is ignored.
        if (i < 0 || i >= babyList.size) return
        val babyItem = babyList[i]
        // userId is a String here (it is also stored in a String map), so a non-numeric value
        // makes toLong throw before the call starts.
        val peer = PeerUser(babyItem.userId.toLong(), babyItem.name, babyItem.avatar, 1, babyItem.country, babyItem.age.toInt(), true)
        VideoChatLauncher.startCalledVideo(activity, peer)

        val eventMap = HashMap<String, String>()
        eventMap["kp_baby_id"] = babyItem.userId
        trackClick("btn_called_phone", eventMap)
    }

    private fun openBabyInfo(i: Int) {
        if (i >= 0 && i < babyList.size) {
            val babyItem = babyList[i]
            BabyInfoPlanetActivity.start(requireActivity(), babyItem, "kp_called_fragment")

            val eventMap = HashMap<String, String>()
            eventMap["kp_baby_id"] = babyItem.userId
            trackClick("called_p", eventMap)
        }
    }

    private fun refreshIfStale() {
        // The limit is 3 * 60 * 1000 = 180000 ms. For example, with a load at time t, becoming
        // visible at t + 2 min skips the reload, while at t + 4 min it reloads.
        if (babyList.isEmpty() || System.currentTimeMillis() - lastLoadTime > 3 * 60 * 1000) {
            loadBabies()
        }
    }

    private fun trackPageView() {
        // onHiddenChanged calls this only when not hidden, so the check matters for the onResume
        // path.
        if (!hidden) {
            trackShow("called_p")
        }
    }

    private fun loadBabies() {
        val iUserApi = RetrofitClient.create(UserApi::class.java)
        enqueue(iUserApi.chatBabies, object : ResponseCallback<List<BabyItem>>() {
            override fun onSuccess(response: List<BabyItem>?) {
                // The callback may arrive after the view is gone, so it returns before touching
                // mViewBinding or mAdapter when isAlive() is false.
                if (!isAlive()) return

                mViewBinding.refreshLayout.isRefreshing = false
                // A null response keeps the previous list but still stamps lastLoadTime, which
                // delays the next automatic reload by three minutes.
                response?.run {
                    babyList.clear()
                    babyList.addAll(this)
                    mAdapter.notifyDataSetChanged()
                }
                mViewBinding.tvEmpty.visibility = if (mAdapter.isListEmpty()) View.VISIBLE else View.GONE
                lastLoadTime = System.currentTimeMillis()
            }

            override fun onError(e: Throwable) {
                if (!isAlive()) return

                // Unlike onSuccess, lastLoadTime is not updated here, so the next time the
                // fragment becomes visible it tries again.
                mViewBinding.refreshLayout.isRefreshing = false
                mViewBinding.tvEmpty.visibility = if (mAdapter.isListEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    private class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
