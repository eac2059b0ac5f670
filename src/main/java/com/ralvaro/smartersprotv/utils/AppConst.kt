/*
 * Holds string keys and paths used across screens, plus mutable global lists and navigation
 * markers that any screen can read or replace. @JvmField makes the lists plain static fields for
 * Java callers. HomeFragment's Firebase listener overwrites the movie and series favourites whole
 * with ID-only models.
 */
package com.ralvaro.smartersprotv.utils

import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.PasswordStatusDBModel
import com.ralvaro.smartersprotv.model.SeriesDBModel

/**
 * Constants and the lists shared by the screens.
 */
object AppConst {
    const val LOGIN_TYPE_API = "api"
    const val LOGIN_TYPE_MAG = "mag"
    const val LOGIN_TYPE_M3U = "m3u"
    const val LOGIN_TYPE_VALIDATE = "validate"
    /**
     * Same value as LOGIN_TYPE_API; LoginPresenter stores this one as the app type and as the
     * saved user's type.
     */
    const val TYPE_API = "api"

    // Intent extras
    const val CLICK = "click"
    const val VIA = "via"
    const val VIAMENU = "viamenu"
    const val ALLOW_FORCE_SHOW = "allow_force_show"
    const val PARSING_FROM = "parsing_from"
    const val FROM_DEFAULT = "default"

    const val DOWNLOADED_STATUS = "downloaded"
    const val FAILED_STATUS = "failed"

    // Preference files and keys of the logged-in user
    const val LOGIN_PREF_SERVER_URL = "serverUrl"
    const val LOGIN_PREF_USERNAME = "username"
    const val LOGIN_PREF_PASSWORD = "password"
    const val LOGIN_PREF_USER_ID = "userID"
    const val LOGIN_PREF_APP_TYPE = "appType"
    const val LOGIN_PREF_CREDENTIALS_LIST = "credentialsList"
    const val LOGIN_PREF_SAVED_USER_KEY = "savedUserKey"
    const val LOGIN_PREF_SAVED_USER_NAME = "savedUserName"
    const val LOGIN_PREF_BILLING_P = "billingPreferences"
    /**
     * The key Common.getBillingP reads, false when absent.
     */
    const val BILLING_P_PURCHASED = "purchased"

    // Firebase Realtime Database paths
    const val PARENT_PATH_FAV = "fav"
    const val PARENT_PATH_RECENT = "recent"
    const val PARENT_PATH_PLAYLIST_IMAGES = "playlist_images"
    const val CHILD_PATH_MOVIES = "movies"
    const val CHILD_PATH_SERIES = "series"
    /**
     * Makes the user's Firebase node the 32-digit hex MD5 form built in
     * Common.getFirebaseRootNodeAddress.
     */
    const val useMD5forFirebaseEncryption = true

    /** The purchase check: on. */
    @JvmField
    val k12ee43cdsaceew32ljhlk1312c3c2DQff = true

    @JvmField
    var adultCategoryIDList: ArrayList<PasswordStatusDBModel?> = ArrayList()
    @JvmField
    var liveFavouritesList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField
    var movieFavouritesList: ArrayList<LiveStreamsDBModel> = ArrayList()
    @JvmField
    var seriesFavouritesList: ArrayList<SeriesDBModel> = ArrayList()

    // Where the movie and series info screens were opened from
    var moviesCalledFrom = ""
    var moviesFragmentResumedFrom = ""
    var moviesClickedIndex = -1
    var moviesCategoryIDToNotify = ""
    var seriesCalledFrom = ""
    var seriesFragmentResumedFrom = ""
    var seriesClickedIndex = -1
    var seriesCategoryIDToNotify = ""
}
