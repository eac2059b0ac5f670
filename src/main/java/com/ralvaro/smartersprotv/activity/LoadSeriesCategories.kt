/*
 * Replaces the stored series categories for userID with the given list, returning null when there
 * is no database handler.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.callback.GetSeriesStreamCategoriesCallback

fun ImportDataActivity.loadSeriesCategories(
    getSeriesStreamCategoriesCallback: List<GetSeriesStreamCategoriesCallback>
): Boolean? {
    liveStreamDBHandlerActivity?.makeEmptySeriesCategories(userID)

    // The list must be an ArrayList at runtime, or this cast throws.
    return liveStreamDBHandlerActivity?.addSeriesCategories(getSeriesStreamCategoriesCallback as ArrayList<GetSeriesStreamCategoriesCallback>)
}
