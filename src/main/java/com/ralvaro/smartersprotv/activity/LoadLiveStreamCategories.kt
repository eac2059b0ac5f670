/*
 * Replaces the stored live categories for userID by clearing them first and returning the insert
 * result; the !! throws if there is no handler.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallback

fun ImportDataActivity.loadLiveStreamCategories(liveStreamCategoriesCallback: List<LiveStreamCategoriesCallback>): Boolean {
    liveStreamDBHandlerActivity?.makeEmptyLiveCategory(userID)
    return liveStreamDBHandlerActivity!!.addLiveCategories(liveStreamCategoriesCallback)
}
