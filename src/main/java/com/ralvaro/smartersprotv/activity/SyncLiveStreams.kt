/*
 * Replaces the stored live channels for userID with the given list, then drops live favourites
 * whose stream ID no longer exists, removes duplicate history entries and records the live import
 * status. The result goes back through liveStreamsSavedToDB. It is true only when the insert
 * returned true and the cleanup threw nothing, and the final status write reads it.
 */
package com.ralvaro.smartersprotv.activity

import android.text.TextUtils
import com.ralvaro.smartersprotv.callback.LiveStreamsCallback
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import kotlin.jvm.internal.Ref

fun ImportDataActivity.syncLiveStreams(
    liveStreamsCallbacks: List<LiveStreamsCallback>,
    liveStreamsSavedToDB: Ref.ObjectRef<Boolean>
) {

    liveStreamDBHandlerActivity?.makeEmptyLiveStreams(userID)
    emptyLive = false

    try {
        // A null handler yields null here and takes the failure branch.
        val isChannelsAdded: Boolean? =
            liveStreamDBHandlerActivity?.addAllAvailableChannel(
                liveStreamsCallbacks
            )

        if (isChannelsAdded == true) {

            val missingFavouriteIDs: MutableList<String> = ArrayList()
            val listAllFav =
                liveStreamDBHandlerActivity?.getAllFavouritesStreamIDs("live")
            if (listAllFav!!.size > 0) {
                val allLiveStreamIDs: List<LiveStreamsDBModel> =
                    liveStreamDBHandlerActivity!!.getAllLiveMoviesStreamIDs("live")
                for (fav in listAllFav) {
                    val streamID: String = fav.streamID!!.toString()
                    // If the new channel list is empty, no favourite counts as missing, so none
                    // are deleted.
                    if (allLiveStreamIDs.size > 0) {
                        var isFound = false
                        // This is a linear scan per favourite, so 50 favourites against 2000
                        // channels take up to 100000 comparisons.
                        for (liveStreamDb in allLiveStreamIDs) {
                            if (liveStreamDb.streamId == streamID) {
                                isFound = true
                                break
                            }
                        }
                        if (!isFound) {
                            missingFavouriteIDs.add(streamID)
                        }
                    }
                }
            }

            // Removes duplicate entries from the channel history.
            liveStreamDBHandlerActivity?.deleteChannelsHistoryDuplicate()

            //delete favourites whose stream is no longer available
            if (missingFavouriteIDs.size > 0) {
                // IDs are joined with commas, so 12 and 57 become "12,57".
                val idJoinedForLiveFav: String =
                    TextUtils.join(",", missingFavouriteIDs)
                liveStreamDBHandlerActivity?.deleteFavAfterUpdate(idJoinedForLiveFav)
            }
            liveStreamsSavedToDB.element = true
        } else {
            liveStreamsSavedToDB.element = false
        }
    } catch (e: Exception) {
        // Any exception, including from the !! checks above, marks the sync as failed.
        liveStreamsSavedToDB.element = false
    }

    // The import status is set to failed when saving or the cleanup failed.
    liveStreamDBHandlerActivity?.updateImportStatus("live", if (liveStreamsSavedToDB.element == true) AppConst.DOWNLOADED_STATUS else AppConst.FAILED_STATUS)
}
