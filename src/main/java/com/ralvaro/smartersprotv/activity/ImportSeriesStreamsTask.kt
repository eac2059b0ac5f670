/*
 * Replaces the user's stored series with the fetched list, then removes favourites and
 * continue-watching entries whose series no longer exists, and records the outcome as the series
 * import status. The old rows are deleted before the try, so a failed add leaves no series stored.
 * Cleanup runs only when adding returns true, and the status becomes downloaded only if both
 * cleanups finish; any exception, including a failed null assertion, leaves it failed. Each
 * cleanup scans the stored series ids once per entry and deletes all missing ids in one
 * comma-joined call.
 */
package com.ralvaro.smartersprotv.activity

import android.text.TextUtils
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.GetSeriesStreamCallback
import com.ralvaro.smartersprotv.model.FavouriteDBModel
import com.ralvaro.smartersprotv.model.SeriesDBModel
import com.ralvaro.smartersprotv.utils.AppConst

internal class ImportSeriesStreamsTask(private val activity: ImportDataActivity, private val getSeriesStreamCallback: List<GetSeriesStreamCallback>) {

    fun run() {
        activity.liveStreamDBHandlerActivity?.makeEmptySeriesStreams(activity.userID)
        var status = AppConst.FAILED_STATUS

        try {
            activity.setEmptySeries(false)
            // The list must be an ArrayList at runtime; otherwise the cast throws, is caught
            // below, and the status stays failed.
            val isDataAdded = activity.liveStreamDBHandlerActivity?.addAllSeriesStreams(getSeriesStreamCallback as ArrayList<GetSeriesStreamCallback>)
            // A null handler or a false result skips both cleanups and keeps the failed status.
            if (isDataAdded == true) {
                var missingIDs: ArrayList<String> = ArrayList()
                // Used by both the favourite and the continue-watching cleanup
                val data: ArrayList<SeriesDBModel> = activity.liveStreamDBHandlerActivity?.allSeriesIDs!!
                val favourites: ArrayList<FavouriteDBModel>? = activity.liveStreamDBHandlerActivity?.getAllFavouritesStreamIDs("series")
                // A null favourites result throws inside the try, so both cleanups are skipped and
                // the status becomes failed.
                if (favourites!!.size > 0) {

                    for (j in favourites.indices) {
                        var isAvailable = false
                        val streamId = favourites[j].streamID!!
                        // A favourite counts as missing only when at least one series is stored,
                        // so an empty series table removes no favourites.
                        if (data.size > 0) {
                            for (k in data.indices) {
                                // For favourites 5 and 9 with stored series 5 and 7, only 9 is
                                // collected.
                                if (streamId == data[k].seriesID) {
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
                    // Ids 9 and 12 become "9,12", deleted in a single handler call.
                    val streamIDs: String = TextUtils.join(",", missingIDs)
                    activity.liveStreamDBHandlerActivity?.deleteFavAfterUpdate(streamIDs)
                }
                // A fresh list keeps favourite ids, already deleted, out of the continue-watching
                // deletion.
                missingIDs = ArrayList()
                val continueList: ArrayList<GetEpisdoeDetailsCallback>? = activity.liveStreamDBHandlerActivity?.allSeriesContinueWatchingSeriesIDs
                // A null list throws here; the favourite deletions already made are not undone,
                // yet the status stays failed.
                if (continueList!!.size > 0) {
                    for (j in continueList.indices) {
                        var isAvailable = false
                        val streamId = continueList[j].seriesId!!
                        // With no series stored, no continue-watching entry is removed.
                        if (data.size > 0) {
                            for (k in data.indices) {
                                // Stored series ids are compared as strings against the
                                // continue-watching series id.
                                if (data[k].seriesID.toString() == streamId) {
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
                    val streamIds: String = TextUtils.join(",", missingIDs)
                    activity.liveStreamDBHandlerActivity?.deleteContinueWatchingSeriesAfterUpdate(streamIds)
                }
                status = AppConst.DOWNLOADED_STATUS
            }
        } catch (e: Exception) {
            // The import status stays failed when adding or the cleanup fails
        }
        // Runs whether or not the try threw, so the series status is always written when a handler
        // exists.
        activity.liveStreamDBHandlerActivity?.updateImportStatus(
            "series",
            status
        )
    }
}
