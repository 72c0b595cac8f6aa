/*
 * Kotlin helpers for analytics parameters and for a sibling view kept next to a given view.
 */
package com.kk.planet.utils.ext

import android.content.Context
import android.view.View
import android.view.ViewGroup

/** Kotlin form of AnalyticsParams.newParams(). */
fun commonParams(): MutableMap<String, String> = AnalyticsParams.newParams()

/**
 * Returns the view that factory made for this view earlier, or makes one and adds it to the same
 * parent right above this view, with the same layout params. Made views are tagged with factory.
 */
fun View.findOrCreateChild(factory: (Context) -> View): View {
    val parent = parent as ViewGroup
    for (i in 0 until parent.childCount) {
        val child = parent.getChildAt(i)
        // Children are matched by identity, so the same function object must be passed each time
        // for the earlier child to be found.
        if (child.tag === factory) return child
    }
    val child = factory(context)
    child.tag = factory
    // Copies only the width and height from this view's layout params.
    parent.addView(child, parent.indexOfChild(this) + 1, ViewGroup.LayoutParams(layoutParams))
    return child
}
