/*
 * Replaces the user's stored movies with the fetched list, then removes vod favourites and movie
 * continue-watching entries whose stream no longer exists, and records the result as the movies
 * import status. Cleanup runs only when adding returns true, and the status becomes downloaded
 * only if both cleanups finish; any exception, including a failed null assertion, leaves it
 * failed. Each cleanup scans the stored movie ids once per entry and deletes every missing id with
 * one comma-joined call.
 */
package com.ralvaro.smartersprotv.activity

import android.text.TextUtils
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import com.ralvaro.smartersprotv.model.FavouriteDBModel
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.utils.AppConst

internal class ImportVodStreamsTask(private val activity: ImportDataActivity, private val vodStreamsCallbacks: List<VodStreamsCallback>) {

    fun run() {
        // Existing movies are cleared before the try, so a failed add leaves the table empty,
        // marked failed.
        activity.liveStreamDBHandlerActivity?.makeEmptyVODStreams(activity.userID)
        activity.setEmptyMovies(false)
        var status = AppConst.FAILED_STATUS

        try {
            val isDataAdded = activity.liveStreamDBHandlerActivity?.addAllAvailableMovies(vodStreamsCallbacks)
            // A null handler or a false result skips both cleanups and keeps the failed status.
            if (isDataAdded == true) {
                var missingIDs: ArrayList<String> = ArrayList()
                // Used by both the favourite and the continue-watching cleanup
                val data: ArrayList<LiveStreamsDBModel> = activity.liveStreamDBHandlerActivity?.getAllLiveMoviesStreamIDs("movie")!!
                // Favourites are read under "vod" while stored movies are read under "movie"; a
                // null result throws here and skips both cleanups.
                val favourites: ArrayList<FavouriteDBModel>? = activity.liveStreamDBHandlerActivity?.getAllFavouritesStreamIDs("vod")
                if (favourites!!.size > 0) {
                    for (j in favourites.indices) {
                        var isAvailable = false
                        val streamId = favourites[j].streamID!!
                        // A favourite counts as missing only when at least one movie is stored, so
                        // an empty table removes no favourites.
                        if (data.size > 0) {
                            for (k in data.indices) {
                                // Ids are compared as strings: favourite 12 matches a stored
                                // streamId of "12", and favourite 30 with stored ids "12" and "15"
                                // is collected.
                                if (data[k].streamId.equals(streamId.toString())) {
                                    isAvailable = true
                                    break
                                }
                            }
                            if (!isAvailable) {
                                missingIDs.add(streamId.toString())
                            }
                        }
                    }
                }
                if (missingIDs.size > 0) {
                    // Ids 30 and 41 become "30,41", deleted in a single handler call.
                    val streamIDs: String = TextUtils.join(",", missingIDs)
                    activity.liveStreamDBHandlerActivity?.deleteFavAfterUpdate(streamIDs)
                }


                // A fresh list keeps favourite ids, already deleted, out of the continue-watching
                // deletion.
                missingIDs = ArrayList()
                val continuousList: ArrayList<LiveStreamsDBModel>? = activity.liveStreamDBHandlerActivity?.allMoviesContinueWatchingStreamIDs
                // A null list throws here after favourites were already deleted, and the status
                // stays failed.
                if (continuousList!!.size > 0) {

                    for (j in continuousList.indices) {
                        var isAvailable = false
                        val streamId = continuousList[j].streamId!!

                        // With no movies stored, no continue-watching entry is removed.
                        if (data.size > 0) {

                            for (k in data.indices) {
                                // A stored movie with a null streamId makes this assertion throw,
                                // which ends the cleanup with a failed status.
                                if (data[k].streamId?.equals(streamId)!!) {
                                    isAvailable = true
                                    break
                                }
                            }

                            if (!isAvailable) {
                                missingIDs.add(streamId)
                            }

                        }
                    }

                }
                if (missingIDs.size > 0) {
                    val streamsIDs: String = TextUtils.join(",", missingIDs)
                    activity.liveStreamDBHandlerActivity?.deleteContinueWatchingAfterUpdate(streamsIDs)
                }
                status = AppConst.DOWNLOADED_STATUS
            }
        } catch (e: Exception) {
            // The import status stays failed when adding or the cleanup fails
        }

        // Runs whether or not the try threw, so the movies status is always written when a handler
        // exists.
        activity.liveStreamDBHandlerActivity?.updateImportStatus(
            "movies",
            status
        )
    }
}
