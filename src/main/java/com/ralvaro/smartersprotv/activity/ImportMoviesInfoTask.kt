/*
 * Copies the movies the database handler reports as last added into the activity's
 * lastAddedMovies; run throws if the handler or its result is null.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.model.LiveStreamsDBModel

internal class ImportMoviesInfoTask(private val activity: ImportDataActivity) {

    fun run() {
        val lastAddedMovies: ArrayList<LiveStreamsDBModel>? = activity.liveStreamDBHandlerActivity?.getLastAddedMovies("movie")
        activity.lastAddedMovies = lastAddedMovies!!
    }
}
