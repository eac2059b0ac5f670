/*
 * Creates the two database handlers once per process and stores them in Common, where the app's
 * screens read them.
 */
package com.ralvaro.smartersprotv

import android.app.Application
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.database.MultiUserDBHandler
import com.ralvaro.smartersprotv.utils.Common

/**
 * Opens the app's databases once, when the app starts.
 */
class SmartersApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity is created, so these fields are set before
        // the first screen uses them.
        Common.liveStreamDBHandler = LiveStreamDBHandler(this)
        Common.multiUserDBHandler = MultiUserDBHandler(this)
    }
}
