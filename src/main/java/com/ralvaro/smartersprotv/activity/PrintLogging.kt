/*
 * Writes a debug-level message to the Android log under the given tag.
 */
package com.ralvaro.smartersprotv.activity

import android.util.Log

object PrintLogging {
    fun printLog(tag: String, message: String) {
        Log.d(tag, message)
    }
}
