/*
 * Wipes all of the listed stored data for userID on the IO dispatcher, then hides the dialog
 * shadow, dismisses the given dialog and calls proceedToRoutingActivity. Any exception during the
 * wipe is swallowed, so the UI steps run whether or not the deletions finished.
 */
package com.ralvaro.smartersprotv.activity

import android.view.View
import com.ralvaro.smartersprotv.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ImportDataActivity.clearUserData(
    availableNow: ImportDataActivity.CustomDialogNoContentAvailable
) {
    withContext(Dispatchers.IO) {
        try {

            // If the app type is null, the !! throws before any delete, the catch absorbs it, and
            // nothing is removed.
            val currentAPPType = Common.getCurrentAPPType(availableNow.context)!!

            // Every delete is skipped silently when liveStreamDBHandlerActivity is null, and an
            // exception partway leaves the remaining tables untouched.
            liveStreamDBHandlerActivity?.makeEmptyLiveCategory(userID)
            liveStreamDBHandlerActivity?.makeEmptyLiveStreams(userID)
            liveStreamDBHandlerActivity?.makeEmptyMovieCategory(userID)
            liveStreamDBHandlerActivity?.makeEmptyVODStreams(userID)
            liveStreamDBHandlerActivity?.makeEmptySeriesCategories(userID)
            liveStreamDBHandlerActivity?.makeEmptySeriesStreams(userID)
            liveStreamDBHandlerActivity?.makeEmptyEPGWithUserID(userID, currentAPPType)
            liveStreamDBHandlerActivity?.deleteAllEPGSources(userID, currentAPPType)
            liveStreamDBHandlerActivity?.deleteFromParentalPasswordSkipStatus(userID)
            liveStreamDBHandlerActivity?.deleteDataForUser(userID)
            liveStreamDBHandlerActivity?.deletePasswordDataForUser(userID, currentAPPType)
            liveStreamDBHandlerActivity?.deleteImportStatusForUser(userID, currentAPPType)
            liveStreamDBHandlerActivity?.deleteFromRecentMoviesSeriesInfoTable(userID)
            Common.getMultiUserDBHandler()?.deleteUserAPI(userID)
        } catch (exp: Exception) {
        }
    }
    // This runs after withContext returns, back on the caller's context.
    binding?.viewDialogShadow?.visibility = View.GONE
    availableNow.dismiss()
    proceedToRoutingActivity()
}
