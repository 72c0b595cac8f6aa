/*
 * Builds the tab from its binding and fills the pager with a single BabyListFragment page. Because
 * the pages are child fragments, the tab passes its own hide and show on to them.
 */
package com.kk.planet.ui.baby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.kk.planet.binding.BabyTabBinding

/**
 * The Hosts tab of the main screen: a title over a pager whose one page is the host list.
 */
class BabyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BabyTabBinding.inflate(inflater, container, false)
        binding.babyTitle.isSelected = true
        // FragmentStateAdapter(this) keeps the pages in this fragment's childFragmentManager, the
        // same manager onHiddenChanged walks.
        binding.babyViewpager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 1

            override fun createFragment(position: Int): Fragment = BabyListFragment()
        }
        return binding.root
    }

    // The main screen hides and shows this tab; its pages learn of it only from here.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        childFragmentManager.fragments.forEach { it.onHiddenChanged(hidden) }
    }
}
