/*
 * Copies the series the database handler reports as last added into the activity's
 * lastAddedSeries; run throws when the handler or its result is null.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.model.SeriesDBModel

internal class ImportSeriesInfoTask(private val activity: ImportDataActivity) {

    fun run() {
        val lastAddedSeries: ArrayList<SeriesDBModel>? = activity.liveStreamDBHandlerActivity?.lastAddedSeries
        activity.lastAddedSeries = lastAddedSeries!!
    }
}
