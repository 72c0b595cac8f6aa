/*
 * start packs the URL list and the index into the Intent; onCreate reads them back and builds a
 * ViewPager2 in code, one Fresco image page per URL. The pager is the whole content view, on
 * black, and each image is fitted inside the screen without cropping.
 */
package com.kk.planet.ui.baby

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.kk.planet.ui.BaseActivity

/**
 * Full-screen images that swipe left and right, opened at the tapped one; a tap closes it.
 */
class ImagePreviewPlanetActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, urls: ArrayList<String>, index: Int) {
            activity.startActivity(Intent(activity, ImagePreviewPlanetActivity::class.java)
                    .putStringArrayListExtra("urls", urls)
                    .putExtra("index", index))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty list, so the pager shows no pages instead of failing.
        val urls = intent.getStringArrayListExtra("urls") ?: arrayListOf()
        val pager = ViewPager2(this)
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = urls.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val image = SimpleDraweeView(parent.context)
                // ViewPager2 requires each page to fill the pager and throws otherwise, hence
                // MATCH_PARENT both ways.
                image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                image.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
                image.setOnClickListener { finish() }
                return object : RecyclerView.ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as SimpleDraweeView).setImageURI(urls[position])
            }
        }
        setContentView(pager)
        // Set after the adapter so the pager has pages to move to; false jumps straight to the
        // tapped image without scrolling past the ones before it, and a missing index opens the
        // first.
        pager.setCurrentItem(intent.getIntExtra("index", 0), false)
    }
}
