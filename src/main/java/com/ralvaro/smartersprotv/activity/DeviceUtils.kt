package com.ralvaro.smartersprotv.activity

import android.content.Context
import android.provider.Settings

object DeviceUtils {
    /** The device's Android ID, or "" where the device has none. */
    fun getUniqueID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
