/*
 * Starts the app's shared services once per process and keeps the Application instance for code
 * that has no context of its own. onCreate publishes the instance first, then sets up the activity
 * stack, Fresco, the session boot time, analytics, the chat layer and popup registration, in that
 * order.
 */
package com.kk.planet

import android.app.Application
import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.kk.planet.analytics.AppsFlyerHelper
import com.kk.planet.analytics.DefaultAnalyticsProvider
import com.kk.planet.im.ChatManager
import com.kk.planet.network.user.UserSession
import com.kk.planet.ui.widget.PopupManager
import com.kk.planet.utils.ActivityStack

/**
 * The application: keeps the instance for the code that needs a context, and does the start-up
 * work that nothing else does.
 */
class MeetPlanetApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned before any other step because the getters below read this lateinit field, and
        // they throw UninitializedPropertyAccessException until it is set.
        instance = this
        ActivityStack.init(this)
        Fresco.initialize(this)
        UserSession.initBootTime()
        DefaultAnalyticsProvider.init(this)
        AppsFlyerHelper.init()
        ChatManager.init(this)
        PopupManager.ActivityLifecycleRegistrar.register()
    }

    companion object {
        @JvmStatic
        lateinit var instance: MeetPlanetApp
            private set

        @JvmStatic
        fun getApp(): MeetPlanetApp = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
