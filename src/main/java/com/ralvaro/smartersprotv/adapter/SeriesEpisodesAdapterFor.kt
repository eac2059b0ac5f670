package com.ralvaro.smartersprotv.adapter

import android.content.Context
import com.ralvaro.smartersprotv.activity.DeviceUtils
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The episode list of Common.currentSeasonEpisodeList, with the trial-check values read from where
 * the app keeps them: the install date against today, and the saved user key and name (none unless
 * stored) against this device and user.
 */
fun seriesEpisodesAdapterFor(context: Context, seriesCover: String, calledFrom: String): SeriesEpisodesAdapter {
    // Locale.US keeps the digits ASCII whatever the device language. This one format instance is
    // passed twice.
    val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
    val prefs = Common.getLoginPreferences(context)
    // Today is fixed once, when the adapter is built. A missing username gives "" rather than
    // null.
    return SeriesEpisodesAdapter(
        context, seriesCover, true, dateFormat, Date(), dateFormat, null, null,
        prefs.getString(AppConst.LOGIN_PREF_SAVED_USER_KEY, null), prefs.getString(AppConst.LOGIN_PREF_SAVED_USER_NAME, null),
        DeviceUtils.getUniqueID(context), prefs.getString(AppConst.LOGIN_PREF_USERNAME, ""), calledFrom
    )
}
