/*
 * Wipes a user's stored data table by table through the live stream database handler, then drops
 * the account through the multi-user handler. Each call is skipped without error when its handler
 * is null.
 */
package com.ralvaro.smartersprotv.adapter

import com.ralvaro.smartersprotv.utils.Common

// Removes all stored content of the given user, then the user entry itself
internal fun deleteUserData(userID: Int, type: String) {
    Common.liveStreamDBHandler?.makeEmptyLiveCategory(userID)
    Common.liveStreamDBHandler?.makeEmptyLiveStreams(userID)
    Common.liveStreamDBHandler?.makeEmptyMovieCategory(userID)
    Common.liveStreamDBHandler?.makeEmptyVODStreams(userID)
    Common.liveStreamDBHandler?.makeEmptySeriesCategories(userID)
    Common.liveStreamDBHandler?.makeEmptySeriesStreams(userID)
    // EPG entries, EPG sources, password data and import status are cleared by user ID and type,
    // while the other tables are cleared by user ID alone.
    Common.liveStreamDBHandler?.makeEmptyEPGWithUserID(userID, type)
    Common.liveStreamDBHandler?.deleteAllEPGSources(userID, type)
    Common.liveStreamDBHandler?.deleteFromParentalPasswordSkipStatus(userID)
    Common.liveStreamDBHandler?.deleteDataForUser(userID)
    Common.liveStreamDBHandler?.deletePasswordDataForUser(userID, type)
    Common.liveStreamDBHandler?.deleteImportStatusForUser(userID, type)
    Common.liveStreamDBHandler?.deleteFromRecentMoviesSeriesInfoTable(userID)
    Common.multiUserDBHandler?.deleteUserAPI(userID)
}
