/*
 * Clears the user's movie categories, then adds the fetched ones and returns the add result, or
 * null when there is no handler.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.callback.VodCategoriesCallback

internal class ImportVodCategoriesTask(private val activity: ImportDataActivity, private val vodCategoriesCallback: List<VodCategoriesCallback>) {

    fun run() : Boolean? {
        activity.liveStreamDBHandlerActivity?.makeEmptyMovieCategory(activity.userID)
        return activity.liveStreamDBHandlerActivity?.addMovieCategories(vodCategoriesCallback)
    }
}
