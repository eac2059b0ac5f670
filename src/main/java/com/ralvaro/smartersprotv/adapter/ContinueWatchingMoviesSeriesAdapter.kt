/*
 * Shows a TV row of continue-watching posters for movies and series, and turns a click on one into
 * playback. updateDataSet filters and orders the incoming entries, and onBindViewHolder fills each
 * card with its title, progress bar, rating, favorite mark and poster, hiding the poster for adult
 * categories. A movie click plays at once through Common.playWithPlayerVOD. A series click asks
 * SeriesPresenter for the episode list; the reply arrives in getSeriesEpisodeInfo, is parsed by
 * seasonSetFromJson and episodeSetFromJson, and then starts series playback. A long press opens a
 * popup that writes favorite and recently-watched changes under the user's root node in the
 * Firebase Realtime Database, and blocked cards pass through a password dialog whose submit
 * callback replays the click from saved fields.
 */
package com.ralvaro.smartersprotv.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView

import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.APPInPurchaseActivity
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.callback.CustomKeyboardCallbackListener
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.SeasonsDetailCallback
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.interfaces.SeriesInterface
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriesClass
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.presenter.SeriesPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.gson.JsonElement

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

import org.json.JSONArray
import org.json.JSONObject

import coil.size.Scale

/**
 * continueWatchingList is replaced by updateDataSet and shrunk by notifyItemRemoval, and every
 * bind, click and lookup reads it by position. The date, format and key parameters feed the
 * playback gate that proceedToInfoActivity and getSeriesEpisodeInfo both evaluate. allowPlayback
 * is only ever assigned false in this class, so once the gate trips, playback stays off for the
 * rest of the adapter's life. posterBGColorPalleteView is the view whose background is animated to
 * a poster's dominant color on focus, and rowIndexContinueWatching is reported to the dashboard
 * whenever a card gains focus.
 */
class ContinueWatchingMoviesSeriesAdapter(private val context: Context,
                                          private var continueWatchingList: java.util.ArrayList<ContinueWatchingMoviesSeriesClass?>?,
                                          private val posterBGColorPalleteView: View,
                                          private val liveStreamDBHandler: LiveStreamDBHandler?,
                                          private val lifecycleScope: LifecycleCoroutineScope, private var allowPlayback: Boolean,
                                          private var simpleDateFormat: SimpleDateFormat?,
                                          private var date: Date?,
                                          private var dateFormat: DateFormat?,
                                          private var expiryValue: String?,
                                          private var formatValue: String?,
                                          private var savedUserKey: String?,
                                          private var savedUserName: String?,
                                          private var userKey: String?,
                                          private var userName: String?,
                                          private val rowIndexContinueWatching: Int,
                                          private val loginSharedPreferences: SharedPreferences?
) : RecyclerView.Adapter<ContinueWatchingMoviesSeriesAdapter.ViewHolder>(),
    SeriesInterface,
    CustomKeyboardCallbackListener{ var episodeCover: String = ""
// These views belong to the most recently opened popup. showAddToFavPopup reassigns them each
// time, and OnFocusChangeAccountListenerPopup recolors them, so they always refer to the popup
// shown last.
private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null
    // Holds the last popup created. It is dismissed by the favorite click handler, by
    // deleteRecentlyWatchedMovieStatusInFirebase when its write completes, and by
    // removeRecentlyWatchedSeriesStatusInFirebase right after its write is sent.
    private var popupWindow: PopupWindow? = null
    // Season number of the clicked series entry. getSeriesEpisodeInfo keeps only the episodes
    // whose season equals this value.
    private var series_seasonNum: Int = 0
    private var tv_add_to_fav: TextView? = null
    private var tv_view_details: TextView? = null
    // Reused for every reply: it is cleared and refilled with the episodes of series_seasonNum
    // before being handed to Common.currentSeasonEpisodeList.
    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback>()

    // Collects the episodes of every season from one reply. getSeriesEpisodeInfo clears it before
    // parsing, and episodeSetFromJson appends to it.
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    // Filled by seasonSetFromJson with one entry per season object in the reply, and cleared at
    // the start of each parse form.
    private val seasonsDetailCallbacks = ArrayList<SeasonsDetailCallback>()


    // Copied from the clicked series entry in proceedToInfoActivity before the episode request
    // goes out. They are read later, when the reply arrives, to stamp each parsed episode and to
    // start playback. If a !! fails partway through the copy, the fields assigned before the
    // failure hold new values and the rest keep the previous click's values.
    private var series_cover: String = ""
    private var series_categoryID: String = ""
    private var series_ID: String = ""
    private var series_num: String = ""
    private var series_title: String = ""
    private var series_containerExtension: String = ""
    private var series_elapsedTime: String = ""
    private var series_episodeID: String = ""


    // Saved by a click on a blocked card and by a long press, then read by onSubmitButtonPressed.
    // The value is -1 until the first such action.
    private var currentlySelectedIndexPosition = -1
    private var currentlySelectedStreamID = -1
    private var selectedStreamType = ""
    // Both handlers are shared by every card's focus listener. Each focus change clears both of
    // them, so only the delayed work posted by the latest focus change can run.
    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var handlerGetBitmap: Handler? = Handler(Looper.getMainLooper())
    // Passes this adapter as the SeriesInterface, so the presenter's reply comes back through
    // getSeriesEpisodeInfo and the other overrides below.
    private var seriesPresenter: SeriesPresenter? = SeriesPresenter(context, this)


    // Writes a favorite at root/PARENT_PATH_FAV/(movies or series)/streamID. If the root lookup
    // throws, the catch leaves rootNodeAdress at its initial value and the write still goes ahead.
    private fun addFavoriteIntoFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, streamType: String) {
        var rootNodeAdress = ""
        try {
            rootNodeAdress = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)!!
        }catch (e: Exception) {
        }
        try {
            // Only "movies", "vod" and "movie" count as movies. Any other type, "series" included,
            // writes under CHILD_PATH_SERIES.
            val isMovie = streamType == "movies" || streamType == "vod" || streamType == "movie"
            // The cast throws when the context is not a DashboardTVActivity. The outer catch then
            // swallows it, and nothing is written.
            val ref = (context as DashboardTVActivity).ref?.child(rootNodeAdress)?.child(AppConst.PARENT_PATH_FAV)?.child(if (isMovie) AppConst.CHILD_PATH_MOVIES else AppConst.CHILD_PATH_SERIES)
            if (ref != null) {
                val map =
                    HashMap<String, Long>().apply {
                        // The value stored is epoch seconds, found by integer division of the
                        // millisecond time. For example, 1,700,000,123 ms is stored as 1,700,000.
                        put(
                            streamID,
                            System.currentTimeMillis() / 1000,
                        )
                    }
                // updateChildren sets only the key in the map, so the other favorites under the
                // same node stay as they are. The outcome is handed to AddFavoriteCallback with
                // the card's holder.
                ref.updateChildren(
                    map,
                    AddFavoriteCallback(holder),
                )
            }
        }catch (e: Exception) {
        }
    }

    // Removes the same path that addFavoriteIntoFirebaseRealtimeDatabase writes, chosen by the
    // same three-way movie test. The outcome goes to DeleteFavoriteCallback.
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(streamID: String, holder: ViewHolder, streamType: String) {
        var rootNodeAdress = ""

        try {
            rootNodeAdress = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)!!
            println(rootNodeAdress)
        }catch (e: Exception) {
        }

        try {
            val isMovie = streamType == "movies" || streamType == "vod" || streamType == "movie"
            val ref =
                (context as DashboardTVActivity).ref?.child(rootNodeAdress)?.child(AppConst.PARENT_PATH_FAV)?.child(if (isMovie) AppConst.CHILD_PATH_MOVIES else AppConst.CHILD_PATH_SERIES)
            if (ref != null) {
                ref.child(streamID).removeValue(DeleteFavoriteCallback(holder))
            }
        }catch (e: Exception) {
        }
    }

    // Deletes the whole movie entry under PARENT_PATH_RECENT. Series are handled differently, by
    // removeRecentlyWatchedSeriesStatusInFirebase, which only sets a flag.
    private fun deleteRecentlyWatchedMovieStatusInFirebase(streamID: String) {
        var rootNodeAdress = ""
        try {
            rootNodeAdress = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)!!
        }catch (e: Exception) {
        }

        try {
            // The is-check makes ref null for any other context, so the ?.removeValue below does
            // nothing and the popup stays open.
            val ref =
                if (context is DashboardTVActivity) {
                    context.ref
                        ?.child(rootNodeAdress)
                        ?.child(AppConst.PARENT_PATH_RECENT)
                        ?.child(AppConst.CHILD_PATH_MOVIES)
                        ?.child(streamID)
                } else {
                    null
                }
            ref?.removeValue(
                object : DatabaseReference.CompletionListener {
                    // Runs when the server answers, whether or not error is set, so the popup
                    // closes after the delete has finished or failed.
                    override fun onComplete(
                        error: DatabaseError?,
                        ref: DatabaseReference,
                    ) {
                        try {
                            if (popupWindow != null) {
                                if (popupWindow?.isShowing == true) {
                                    popupWindow?.dismiss()
                                }
                            }
                        }catch (e: Exception) {
                        }
                    }
                },
            )
        }catch (e: Exception) {
        }
    }

    // On API 33 and later the overload that takes PackageInfoFlags is called; older releases use
    // the int-flag overload. As a member extension, it can only be called from inside this
    // adapter, which cit does.
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(
        packageName: String,
        flags: Int = 0,
    ): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }


    // Turns a click into playback. Movies play at once; series first fetch their episode list, and
    // getSeriesEpisodeInfo later finishes the job. For series, streamID is the seriesID parsed in
    // onBindViewHolder. When AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff is true, the context must
    // be a DashboardTVActivity and the billing flag must be set; otherwise the first check does
    // nothing and the second opens APPInPurchaseActivity.
    private fun proceedToInfoActivity(position: Int, streamID: Int, streamType: String?) {
        var username: String? = ""
        var password: String? = ""
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {

            if (context is DashboardTVActivity) {
                val isBillingPurchased =
                    Common.getBillingP((context as DashboardTVActivity).billingSharedPreference)!!
                if (isBillingPurchased) {
                    if (streamType == "movies" || streamType == "vod" || streamType == "movie") {
                        // Packs the entry into a LiveStreamsDBModel. Common.vodList is replaced
                        // with a new list that holds only this movie.
                        val c = LiveStreamsDBModel()
                        c.setName(continueWatchingList?.get(position)?.name)
                        c.setStreamIcon(continueWatchingList?.get(position)?.streamIcon)
                        c.setStreamId(continueWatchingList?.get(position)?.streamID)
                        c.setStreamType(continueWatchingList?.get(position)?.streamType)
                        c.setContaiinerExtension(continueWatchingList?.get(position)?.containerExtension)
                        c.setCategoryId(continueWatchingList?.get(position)?.categoryID)
                        c.setNum("${continueWatchingList?.get(position)?.num}")
                        c.setUrl(continueWatchingList?.get(position)?.url)
                        c.setRatingFromTen(continueWatchingList?.get(position)?.rating)
                        c.setMovieDuraton(
                            continueWatchingList?.get(
                                position,
                            )?.movieDuration,
                        )

                        // movieDuration is a Long?, so null becomes 0 and toInt keeps only the low
                        // 32 bits of larger values.
                        var duration = 0
                        try {
                            duration =
                                continueWatchingList?.get(position)?.movieDuration?.toInt()
                                    ?: 0
                        }catch (e: Exception) {
                        }

                        Common.vodList = ArrayList()
                        Common.vodList!!.add(c)

                        // Playback stops once ux() days have passed since install and both the user key and name differ from the saved ones
                        val datesDifference = df(simpleDateFormat!!, simpleDateFormat!!.format(
                            Date(cit(context))), dateFormat?.format(date!!))

                        // df returns the whole days from the install date to date, both formatted
                        // and then parsed again with simpleDateFormat. Because ux() is 0, any day
                        // count of 0 or more meets the first test. For example, an install 10 days
                        // before date gives 10 >= 0. Playback is then turned off only if both
                        // saved values are set and userKey and userName both differ from them; a
                        // change in only one of them leaves playback allowed.
                        if (datesDifference >= ux() && savedUserKey != null && savedUserName != null) {
                            if (userKey != savedUserKey && userName != savedUserName) {
                                allowPlayback = false
                            }
                        }

                        // When the gate has turned allowPlayback off, the click produces nothing
                        // on screen.
                        if (allowPlayback) {
                            Common.playWithPlayerVOD(
                                context,
                                "",
                                streamID,
                                continueWatchingList?.get(position)?.streamType,
                                continueWatchingList?.get(
                                    position,
                                )?.containerExtension,
                                "${continueWatchingList?.get(position)?.num}",
                                continueWatchingList?.get(
                                    position,
                                )?.name,
                                "",
                                duration,
                            )
                        }
                    } else {
                        try {
                            // Each !! throws on a null field. The catch then ends the copy early,
                            // and the later series_* fields keep their old values.
                            series_ID = continueWatchingList?.get(position)?.seriesID!!
                            series_title = continueWatchingList?.get(position)?.name!!
                            series_cover = continueWatchingList?.get(position)?.mainSeriesImage!!
                            series_num = continueWatchingList?.get(position)?.num!!
                            series_categoryID = continueWatchingList?.get(position)?.categoryID!!
                            series_elapsedTime = "${continueWatchingList?.get(position)?.movieElapsedTime}"
                            series_containerExtension =
                                continueWatchingList?.get(position)?.containerExtension!!
                            series_seasonNum = continueWatchingList?.get(position)?.seasonNumber!!
                            series_episodeID = "${continueWatchingList?.get(position)?.id}"
                        }catch (e: Exception) {
                        }

                        // The episode request is sent only when both stored credentials are
                        // non-empty. Otherwise no loader is shown and nothing is requested.
                        username = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "")
                        password = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD, "")
                        if (username!!.isNotEmpty() && password!!.isNotEmpty()) {
                            // The loader shown here is dismissed in getSeriesEpisodeInfo once the
                            // reply has been handled.
                            Common.showProgressLoader(context, context.getString(R.string.please_wait))
                            if (seriesPresenter != null) {
                                seriesPresenter!!.getSeriesEpisode(username, password, streamID.toString())
                            }
                        }
                    }
                } else {
                    // A DashboardTVActivity without the purchase flag is sent to the purchase
                    // screen instead of playing.
                    val inPurchaseIntent = Intent(context, APPInPurchaseActivity::class.java)
                    context.startActivity(inPurchaseIntent)
                }
            }
        } else {
            // Runs the same movie and series paths as above, but without the purchase check. Here
            // the context does not need to be a DashboardTVActivity.
            if (streamType == "movies" || streamType == "vod" || streamType == "movie") {
                val c = LiveStreamsDBModel()
                c.setName(continueWatchingList?.get(position)?.name)
                c.setStreamIcon(continueWatchingList?.get(position)?.streamIcon)
                c.setStreamId(continueWatchingList?.get(position)?.streamID)
                c.setStreamType(continueWatchingList?.get(position)?.streamType)
                c.setContaiinerExtension(continueWatchingList?.get(position)?.containerExtension)
                c.setCategoryId(continueWatchingList?.get(position)?.categoryID)
                c.setNum("${continueWatchingList?.get(position)?.num}")
                c.setUrl(continueWatchingList?.get(position)?.url)
                c.setRatingFromTen(continueWatchingList?.get(position)?.rating)
                c.setMovieDuraton(
                    continueWatchingList?.get(
                        position,
                    )?.movieDuration,
                )

                var duration = 0
                try {
                    duration = continueWatchingList?.get(position)?.movieDuration?.toInt() ?: 0
                }catch (e: Exception) {
                }

                Common.vodList = ArrayList()
                Common.vodList!!.add(c)



                // Applies the same day-difference gate as the purchased branch, with the same
                // inputs and the same outcome.
                val datesDifference = df(simpleDateFormat!!, simpleDateFormat!!.format(
                    Date(cit(context))), dateFormat?.format(date!!))

                if (datesDifference >= ux() && savedUserKey != null && savedUserName != null) {
                    if (userKey != savedUserKey && userName != savedUserName) {
                        allowPlayback = false
                    }
                }

                if (allowPlayback) {
                    Common.playWithPlayerVOD(
                        context,
                        "",
                        streamID,
                        continueWatchingList?.get(position)?.streamType,
                        continueWatchingList?.get(
                            position,
                        )?.containerExtension,
                        "${continueWatchingList?.get(position)?.num}",
                        continueWatchingList?.get(
                            position,
                        )?.name,
                        "",
                        duration,
                    )
                }
            } else {
                // Copies the series fields in the same way as the purchased branch; a null field
                // ends the copy early.
                try {
                    series_ID = continueWatchingList?.get(position)?.seriesID!!
                    series_title = continueWatchingList?.get(position)?.name!!
                    series_cover = continueWatchingList?.get(position)?.mainSeriesImage!!
                    series_num = continueWatchingList?.get(position)?.num!!
                    series_categoryID = continueWatchingList?.get(position)?.categoryID!!
                    series_elapsedTime = "${continueWatchingList?.get(position)?.movieElapsedTime}"
                    series_containerExtension =
                        continueWatchingList?.get(position)?.containerExtension!!
                    series_seasonNum = continueWatchingList?.get(position)?.seasonNumber!!
                    series_episodeID = "${continueWatchingList?.get(position)?.id}"
                }catch (e: Exception) {
                }

                username = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "")
                password = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD, "")
                if (username!!.isNotEmpty() && password!!.isNotEmpty()) {
                    Common.showProgressLoader(context, "Please wait...")
                    if (seriesPresenter != null) {
                        seriesPresenter!!.getSeriesEpisode(username, password, streamID.toString())
                    }
                }
            }
        }
    }

    // Hides the series by setting showInContinueWatchingList to "false" on its node, rather than
    // deleting it. updateDataSet then drops series whose flag is not "true".
    private fun removeRecentlyWatchedSeriesStatusInFirebase(seriesId: String) {
        var rootNodeAdress = ""
        try {
            rootNodeAdress = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)!!
        }catch (e: Exception) {
        }

        try {
            val ref =
                if (context is DashboardTVActivity) {
                    context.ref
                        ?.child(rootNodeAdress)
                        ?.child(AppConst.PARENT_PATH_RECENT)
                        ?.child(
                            AppConst.CHILD_PATH_SERIES,
                        )?.child(seriesId)
                } else {
                    null
                }
            // With a context that is not a DashboardTVActivity, ref!! throws, the catch takes it,
            // and the popup below stays open.
            ref!!.updateChildren(
                HashMap<String, String>().apply {
                    put(
                        "showInContinueWatchingList",
                        "false",
                    )
                },
            )

            // The popup is dismissed as soon as the write is sent, without waiting for the server,
            // unlike the movie path.
            if (popupWindow != null) {
                if (popupWindow?.isShowing == true) {
                    popupWindow?.dismiss()
                }
            }
        }catch (e: Exception) {
        }
    }

    // Builds one SeasonsDetailCallback and appends it to seasonsDetailCallbacks. A missing
    // air_date, name, overview or season_number makes getString or getInt throw, and the outer
    // catch then drops the whole season. A missing episode_count or id only leaves that field at
    // its default.
    private fun seasonSetFromJson(
        jsonObjectSeason: JSONObject,
        key: String,
    ) {
        try {
            val singleSeason = SeasonsDetailCallback()

            val airDate = jsonObjectSeason.getString("air_date")
            if (!TextUtils.isEmpty(airDate)) {
                singleSeason.airDate = jsonObjectSeason.getString("air_date")
            } else {
                singleSeason.airDate = ""
            }

            try {
                // Zero and -1 are both stored as -1. For example, an episode_count of 0 becomes
                // -1, while 12 stays 12.
                if (jsonObjectSeason.getInt("episode_count") == -1 || jsonObjectSeason.getInt(
                        "episode_count",
                    ) == 0
                ) {
                    singleSeason.episodeCount = -1
                } else {
                    singleSeason.episodeCount = jsonObjectSeason.getInt("episode_count")
                }
            }catch (e: Exception) {
            }

            try {
                if (jsonObjectSeason.getInt("id") == -1 || jsonObjectSeason.getInt("id") == 0) {
                    singleSeason.id = -1
                } else {
                    singleSeason.id = jsonObjectSeason.getInt("id")
                }
            }catch (e: Exception) {
            }

            val name = jsonObjectSeason.getString("name")
            if (!TextUtils.isEmpty(name)) {
                singleSeason.name = jsonObjectSeason.getString("name")
            } else {
                singleSeason.name = ""
            }

            val overview = jsonObjectSeason.getString("overview")
            if (!TextUtils.isEmpty(overview)) {
                singleSeason.overview = jsonObjectSeason.getString("overview")
            } else {
                singleSeason.overview = ""
            }

            // This read sits outside any inner try, so a season without season_number is never
            // added. A season_number of 0 is stored as -1.
            if (jsonObjectSeason.getInt("season_number") == -1 || jsonObjectSeason.getInt(
                    "season_number",
                ) == 0
            ) {
                singleSeason.seasonNumber = -1
            } else {
                singleSeason.seasonNumber = jsonObjectSeason.getInt("season_number")
            }

            try {
                val cover = jsonObjectSeason.getString("cover")
                if (!TextUtils.isEmpty(cover)) {
                    // cover and cover_big also overwrite the shared episodeCover. When both are
                    // present, cover_big is read second and so wins.
                    episodeCover = jsonObjectSeason.getString("cover")
                    singleSeason.cover = episodeCover
                } else {
                    singleSeason.cover = ""
                }
            }catch (e: Exception) {
                singleSeason.cover = ""
            }

            try {
                val coverBig = jsonObjectSeason.getString("cover_big")
                if (!TextUtils.isEmpty(coverBig)) {
                    episodeCover = jsonObjectSeason.getString("cover_big")
                    singleSeason.coverBig = episodeCover
                } else {
                    singleSeason.coverBig = ""
                }
            }catch (e: Exception) {
                singleSeason.coverBig = ""
            }

            seasonsDetailCallbacks.add(singleSeason)
        }catch (e: Exception) {
        }
    }

    // Opens a full-screen popup for the long-pressed card, with a favorite toggle and a
    // hide-from-row action. When isBlocked is true, no poster is requested and the top shadow is
    // shown instead.
    private fun showAddToFavPopup(
        streamID: Int,
        categoryID: String?,
        position: Int,
        poster: String?,
        name: String?,
        holder: ViewHolder,
        item: ContinueWatchingMoviesSeriesClass,
        isBlocked: Boolean,
    ) {
        val view =
            LayoutInflater.from(
                context,
            ).inflate(R.layout.show_add_to_fav_popup, null)
        popupWindow = PopupWindow(context)
        popupWindow?.contentView = view
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Touch is turned off but focus is turned on, so the popup is driven by D-pad keys, and
        // focusing it takes key focus away from the row.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true
        val clWatchNow = view.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val clAddToFav = view.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val clViewDetails = view.findViewById<ConstraintLayout>(R.id.cl_view_details)
        val shadowTop = view.findViewById<View>(R.id.shadow_top)

        tv_add_to_fav = view.findViewById(R.id.tv_add_to_fav)
        tv_view_details = view.findViewById(R.id.tv_view_details)
        iv_add_to_fav = view.findViewById(R.id.iv_add_to_fav)
        iv_view_details = view.findViewById(R.id.iv_view_details)

        val movieIcon = view.findViewById<ImageView>(R.id.iv_poster)
        val tvMovieName = view.findViewById<TextView>(R.id.tv_movie_name)
        val tvMovieNameSecondary = view.findViewById<TextView>(R.id.tv_movie_name_secondary)

        val onFocusChangeListenerPopup = OnFocusChangeAccountListenerPopup()
        clWatchNow.onFocusChangeListener = onFocusChangeListenerPopup
        clAddToFav.onFocusChangeListener = onFocusChangeListenerPopup
        clViewDetails.onFocusChangeListener = onFocusChangeListenerPopup


        // The third option gets the delete icon and label, and its click below hides the entry
        // from the row.
        iv_view_details?.setImageResource(R.drawable.icon_delete_continue_watching)
        tv_view_details?.text = context.getString(R.string.delete_continue_watching)




        tvMovieName.text = name

        if (isBlocked) {
            shadowTop.visibility = View.VISIBLE
            tvMovieNameSecondary.visibility = View.GONE
        } else {
            // The long-press handler always passes a non-null string, at worst an empty one, so
            // the !! does not throw when called from there.
            val posterUrl: String = poster!!
            shadowTop.visibility = View.GONE

            try {
                val imageLoader: ImageLoader = Coil.imageLoader(movieIcon.context)
                val imageRequest: ImageRequest.Builder =
                    ImageRequest.Builder(
                        movieIcon.context,
                    ).data(posterUrl).target(movieIcon)
                imageRequest.placeholder(R.drawable.bg_poster_loading_failed)
                imageRequest.error(R.drawable.bg_poster_loading_failed)
                imageRequest.fallback(R.drawable.bg_poster_loading_failed)
                imageRequest.scale(Scale.FILL)
                imageRequest.crossfade(750)
                // allowHardware(false) asks Coil for a software bitmap instead of a hardware one.
                imageRequest.allowHardware(false)
                imageRequest.crossfade(true)
                imageRequest.listener(PopupPosterListener(isBlocked, tvMovieNameSecondary))
                imageLoader.enqueue(imageRequest.build())
            }catch (e: Exception) {
            }
        }

        // favoriteAction.element holds "add" or "remove", fixed when the popup opens. The click listener
        // reads it, so the label and the action agree.
        val favoriteAction = Ref.ObjectRef<String>()
        favoriteAction.element = ""

        // A movie matches when its streamId string equals streamID as text; for example, 42
        // matches "42". A series matches when its seriesID equals the Int streamID.
        var isFavourite = false
        val isMovie =
            (
                item.streamType == "movies" || item.streamType == "movie" ||
                    item.streamType == "vod"
            )
        if (isMovie) {
            for (c in AppConst.movieFavouritesList) {
                if (c.streamId == streamID.toString()) {
                    isFavourite = true
                    break
                }
            }
        } else {
            for (c in AppConst.seriesFavouritesList) {
                if (c.seriesID == streamID) {
                    isFavourite = true
                    break
                }
            }
        }

        // The label and the stored action are set together, once, when the popup opens.
        favoriteAction.element = if (isFavourite) {
            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
            "remove"
        } else {
            tv_add_to_fav?.text = context.getString(R.string.add_fav)
            "add"
        }

        // Series always pass "series" as the type. Movies pass their own streamType, so the add
        // and delete helpers pick the movies node.
        clAddToFav.setOnClickListener {

            if (!isMovie) {
                if (favoriteAction.element == "remove") {
                    deleteFavoriteFromFirebaseRealtimeDatabase(streamID.toString(), holder, "series")
                } else {
                    addFavoriteIntoFirebaseRealtimeDatabase(streamID.toString(), holder, "series")
                }
            } else {
                if (favoriteAction.element == "remove") {
                    deleteFavoriteFromFirebaseRealtimeDatabase(
                        streamID.toString(),
                        holder,
                        item.streamType!!,
                    )
                } else {
                    addFavoriteIntoFirebaseRealtimeDatabase(
                        streamID.toString(),
                        holder,
                        item.streamType ?: "",
                    )
                }
            }

            // The popup closes right after the request is sent, before Firebase answers.
            popupWindow?.dismiss()
        }

        // Movies are deleted from the recent node, while series only get their show flag set to
        // "false". Each helper closes the popup on its own.
        clViewDetails.setOnClickListener {

            if (!isMovie) {
                removeRecentlyWatchedSeriesStatusInFirebase(streamID.toString())
            } else {
                deleteRecentlyWatchedMovieStatusInFirebase(streamID.toString())
            }
        }

        // A null background leaves only the inflated layout on screen.
        popupWindow?.setBackgroundDrawable(null)
        popupWindow?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    // Passes this adapter as the keyboard callback listener, so a correct submit arrives in
    // onSubmitButtonPressed.
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    // Replays the blocked click from the saved fields. A long press writes the same fields, so
    // whichever of the two actions came last decides what is replayed.
    override fun onSubmitButtonPressed() {
        proceedToInfoActivity(
            currentlySelectedIndexPosition,
            currentlySelectedStreamID,
            selectedStreamType,
        )
    }

    override fun onCancelButtonPressed() {}

    // Errors and start and finish notices from SeriesPresenter are ignored here; only
    // getSeriesEpisodeInfo acts on a reply.
    override fun seriesError(message: String?) {}

    override fun onFailed(message: String?) {}

    override fun atStart() {}

    override fun onFinish() {}

    // Returns the app's first install time in epoch milliseconds, or 0 when the package is not
    // found.
    fun cit(context: Context): Long {
        var firstInstallTime = 0L
        try {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val packageInfo = packageManager.getPackageInfoCompat(packageName)
            firstInstallTime = packageInfo.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return firstInstallTime
    }

    // Parses both strings with the same format and converts date2 minus date1 into whole days,
    // truncating toward zero. For example, 36 hours gives 1 and minus 36 hours gives -1. A null
    // string or a failed parse returns 0.
    fun df(
        format: SimpleDateFormat,
        date1: String?,
        date2: String?,
    ): Long {
        var daysBetween = 0L
        try {
            daysBetween =
                TimeUnit.DAYS.convert(
                    format.parse(date2!!)!!.time - format.parse(date1!!)!!.time,
                    TimeUnit.MILLISECONDS,
                )
        }catch (_: Exception) {
        }
        return daysBetween
    }

    // Parses the seasons and episodes, which may arrive either as arrays or as objects keyed by
    // season. It then narrows the episodes to the clicked season, dismisses the loader, evaluates
    // the gate again and starts series playback. Playback is attempted even when response is null
    // or parsing fails, using the series_* fields saved at the click.
    override fun getSeriesEpisodeInfo(response: JsonElement?) {
        if (response != null) {
            try {
                val jsonObject = JSONObject(response.toString())

                val seasonsText = jsonObject.getString("seasons")
                val episodesText = jsonObject.getString("episodes")
                var jsonObjectSeasons = JSONObject()
                var jsonArraySeasons: JSONArray
                // The emptiness check compares raw text, so only a literal "[]" skips parsing.
                if (seasonsText != "[]") {
                    try {
                        jsonArraySeasons = jsonObject.getJSONArray("seasons")
                        val jsonArraySeasonsLength = jsonArraySeasons.length()
                        seasonsDetailCallbacks.clear()
                        for (a in 0..<jsonArraySeasonsLength) {
                            val `object` = jsonArraySeasons[a]
                            if (`object` is JSONObject) {
                                seasonSetFromJson(`object`, a.toString())
                            }
                        }
                    }catch (e: Exception) {
                    }
                    // Only one of the two forms can succeed. The one that fails throws at
                    // getJSONArray or getJSONObject, before its clear call runs, so the list built
                    // by the successful form is kept.
                    try {
                        jsonObjectSeasons = jsonObject.getJSONObject("seasons")
                        val keysSeasonGet = jsonObjectSeasons.keys()
                        seasonsDetailCallbacks.clear()
                        while (keysSeasonGet.hasNext()) {
                            val key = keysSeasonGet.next()
                            val `object` = jsonObjectSeasons.get(key)
                            if (`object` is JSONObject) {
                                seasonSetFromJson(`object`, key)
                            }
                        }
                    }catch (e: Exception) {
                    }
                }

                if (episodesText != "[]") {
                    try {
                        // In the array form, each element is itself the array of one season's
                        // episodes.
                        jsonArraySeasons = jsonObject.getJSONArray("episodes")
                        val jsonArraySeasonsLength = jsonArraySeasons.length()
                        episdoeDetailsCallbacksList.clear()
                        for (a in 0..<jsonArraySeasonsLength) {
                            val `object` = jsonArraySeasons[a]
                            if (`object` is JSONArray) {
                                val jsonArraySeason = JSONArray(jsonArraySeasons[a].toString())
                                val jsonArraySeasonLength = jsonArraySeason.length()
                                episodeSetFromJson(jsonArraySeason, jsonArraySeasonLength)
                            }
                        }
                    }catch (e: Exception) {
                    }

                    // When episodes is an array, this getJSONObject throws and the outer catch
                    // takes it. That happens before the clear below, so the episodes parsed from
                    // the array are kept.
                    jsonObjectSeasons = jsonObject.getJSONObject("episodes")

                    episdoeDetailsCallbacksList.clear()
                    val keysGet = jsonObjectSeasons.keys()
                    while (keysGet.hasNext()) {
                        val key = keysGet.next()
                        val `object` = jsonObjectSeasons.get(key)
                        if (`object` is JSONArray) {
                            val jsonArraySeason = JSONArray(jsonObjectSeasons.get(key).toString())
                            val jsonArraySeasonLength = jsonArraySeason.length()
                            episodeSetFromJson(jsonArraySeason, jsonArraySeasonLength)
                        }
                    }
                }
            }catch (e: Exception) {
            }
        }

        // Keeps only the episodes of the clicked season. For example, with series_seasonNum 2 and
        // episodes from seasons 1, 2 and 3, only season 2 is kept. If none match,
        // Common.currentSeasonEpisodeList is left unchanged.
        if (episdoeDetailsCallbacksList.size > 0) {
            Common.episodeList = episdoeDetailsCallbacksList
            singleSeasonEpisodes.clear()
            for (a in episdoeDetailsCallbacksList.indices) {
                val seasonNumber = episdoeDetailsCallbacksList[a].seasonNumber
                if (seasonNumber != null && seasonNumber == series_seasonNum) {
                    singleSeasonEpisodes.add(episdoeDetailsCallbacksList[a])
                }
            }
            if (singleSeasonEpisodes.size > 0) {
                Common.currentSeasonEpisodeList = singleSeasonEpisodes
            }
        }
        // The loader is dismissed before the gate runs, so it goes away even when playback is
        // refused.
        Common.dismissProgressLoader()
        val datesDifference = df(simpleDateFormat!!, simpleDateFormat!!.format(
            Date(cit(context))), dateFormat?.format(date!!))

        if (datesDifference >= ux() && savedUserKey != null && savedUserName != null) {
            if (userKey != savedUserKey && userName != savedUserName) {
                allowPlayback = false
            }
        }

        // Plays the entry's own episode: series_episodeID holds the entry's id, which
        // Common.parseIntZero turns into an Int.
        if (allowPlayback) {
            Common.playWithPlayerSeries(
                context, "",
                Common.parseIntZero(series_episodeID),
                "series",
                series_containerExtension,
                "0", series_title, null, "",
            )
        }
    }

    // Redraws the first entry whose key matches streamId, where the key is streamID for movies and
    // seriesID for series. Later matches are left alone.
    fun notifyItem(streamId: String) {
        if (continueWatchingList?.isNotEmpty() == true) {
            for (i in continueWatchingList!!.indices) {
                val streamIDFind =
                    if (continueWatchingList?.get(i)?.streamType == "movies" ||
                        continueWatchingList?.get(i)?.streamType == "vod" ||
                        continueWatchingList?.get(
                            i,
                        )?.streamType == "movie"
                    ) {
                        continueWatchingList?.get(i)?.streamID
                    } else {
                        continueWatchingList?.get(
                            i,
                        )?.seriesID
                    }

                if (streamIDFind!! == streamId) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    // The day threshold for the playback gate. Because it returns 0, the gate's first test passes
    // for any non-negative day count.
    fun ux(): Int = 0

    // Removes the entry and redraws from position onward. Click listeners capture their position
    // at bind time, so the items after the removed one must bind again to get their new index. An
    // index out of range throws, and the catch swallows it. 200 ms later, if the list is empty,
    // the dashboard removes the whole section.
    fun notifyItemRemoval(position: Int) {
        try {
            if (continueWatchingList?.isNotEmpty() == true) {
                continueWatchingList?.removeAt(position)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, itemCount)
                Handler(Looper.getMainLooper()).postDelayed({
                    if ((continueWatchingList?.isEmpty()) == true) {
                        if (context is DashboardTVActivity) {
                            context.removeContinueWatchingSection()
                        }
                    }
                }, 200)
            }
        } catch (_: Exception) {
        }
    }

    // For each ID, redraws the first entry whose key matches it, using the same movie and series
    // key rule as notifyItem. An empty ID list redraws every card instead.
    fun notifyStreamIDs(streamIDList: java.util.ArrayList<String>) {
        if (streamIDList.isNotEmpty()) {
            if (continueWatchingList?.isNotEmpty() == true) {
                for (index in streamIDList.indices) {
                    val size = continueWatchingList?.size ?: 0
                    for (i in 0..<size) {
                        val streamIDFind =
                            if (continueWatchingList?.get(i)?.streamType == "movies" ||
                                continueWatchingList?.get(i)?.streamType == "vod" ||
                                continueWatchingList?.get(
                                    i,
                                )?.streamType == "movie"
                            ) {
                                continueWatchingList?.get(i)?.streamID
                            } else {
                                continueWatchingList?.get(
                                    i,
                                )?.seriesID
                            }
                        if (streamIDList[index] == streamIDFind) {
                            notifyItemChanged(i)
                            break
                        }
                    }
                }
            }
        } else {
            if (continueWatchingList?.isNotEmpty() == true) {
                val count = continueWatchingList?.size ?: 0
                for (i in 0..<count) {
                    notifyItemChanged(i)
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.continue_watching_poster,
                parent,
                false,
            )
        return ViewHolder(view)
    }

    // Fills one card and sets up its click, long-press and focus handlers. The blocked flag is
    // kept in a Ref so that the click listener and PosterLoadListener read the same value.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val isAdultCategoryBlocked = Ref.BooleanRef()
        isAdultCategoryBlocked.element = false
        if (AppConst.adultCategoryIDList.isNotEmpty()) {
            // Each non-matching category resets the card to unlocked, and the first match sets it
            // to locked and stops the loop. The final state therefore depends only on whether any
            // category matches.
            for (index in AppConst.adultCategoryIDList.indices) {
                if (AppConst.adultCategoryIDList[index]?.categoryID == continueWatchingList?.get(position)?.categoryID) {


                    holder.ivPlayIcon?.visibility = View.GONE
                    holder.containerLock?.visibility = View.VISIBLE
                    holder.shadowTop?.visibility = View.VISIBLE

                    isAdultCategoryBlocked.element = true
                    break
                } else {
                    holder.ivPlayIcon?.visibility = View.VISIBLE
                    holder.shadowTop?.visibility = View.GONE
                    holder.containerLock?.visibility = View.GONE
                }
            }
        } else {
            holder.ivPlayIcon?.visibility = View.VISIBLE
            holder.shadowTop?.visibility = View.GONE
            holder.containerLock?.visibility = View.GONE
        }

        var rowTitle = ""
        try {
            // name wins over seriesName. If both are empty, the row shows no title.
            if (!continueWatchingList?.get(position)?.name.isNullOrEmpty()) {
                rowTitle = continueWatchingList?.get(position)?.name ?: ""
            } else if (!continueWatchingList?.get(position)?.seriesName.isNullOrEmpty()) {
                rowTitle = continueWatchingList?.get(position)?.seriesName ?: ""
            }
        }catch (e: Exception) {
        }

        holder.tvMovieName?.text = rowTitle

        // Blocked cards clear and hide the secondary title; the others show the same title again.
        if (isAdultCategoryBlocked.element) {
            holder.tvMovieNameSecondary?.text = ""
           holder.tvMovieNameSecondary?.visibility = View.GONE
        } else {
            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            holder.tvMovieNameSecondary?.text = rowTitle
        }

        val streamType = continueWatchingList?.get(position)?.streamType
        var streamIcon = ""
        // Holds the movie's streamID or the series' seriesID as an Int. This single value is used
        // for favorites, clicks and the popup.
        val streamID = Ref.IntRef()
        val movieDuration: Long
        val movieElapsedTime: Long
        var durationCalculated = 0f
        val isMovie =
            (
                streamType == "movies" || streamType == "vod" ||
                    streamType == "movie"
            )

        if (isMovie) {
            streamIcon = continueWatchingList?.get(position)?.streamIcon ?: ""
            try {
                streamID.element =
                    Common.parseIntZero(
                        continueWatchingList?.get(position)?.streamID ?: "",
                    )
            }catch (e: Exception) {
            }
        } else {
            streamIcon = continueWatchingList?.get(position)?.mainSeriesImage ?: ""
            try {
                streamID.element =
                    Common.parseIntZero(continueWatchingList?.get(position)?.seriesID ?: "")
            }catch (e: Exception) {
            }
        }
        try {
            movieElapsedTime = continueWatchingList?.get(position)?.movieElapsedTime ?: 0L
            movieDuration =
                continueWatchingList?.get(position)?.movieDuration ?: 0L
            // The bar shows the elapsed share as a whole percent. For example, 1,800,000 of
            // 5,400,000 gives 33.33, which rounds to 33. A zero duration gives 0, and so does a
            // share under 0.5 percent.
            durationCalculated = if (movieDuration > 0) movieElapsedTime.toFloat() / movieDuration * 100 else 0f
            val durationCalculatedRounded = Math.round(durationCalculated)

            if (durationCalculatedRounded != 0) {
                holder.progressContinueWatching?.visibility = View.VISIBLE
                holder.progressContinueWatching?.progress = durationCalculatedRounded
            } else {
                // INVISIBLE keeps the bar's space in the layout, so the card's layout does not
                // shift.
                holder.progressContinueWatching?.visibility = View.INVISIBLE
                holder.progressContinueWatching?.progress = 0
            }
        } catch (_: Exception) {
        }

        try {
            // A rating of "7" is shown as "7.0", while "7.5" is shown unchanged. An empty rating
            // or "0" hides the label.
            if (!continueWatchingList?.get(position)?.rating.isNullOrEmpty()) {
                if (continueWatchingList?.get(position)?.rating != "0") {
                    if (continueWatchingList?.get(position)?.rating?.length == 1) {
                        holder.tvRating?.text = continueWatchingList?.get(position)?.rating+".0"
                    } else {
                        holder.tvRating?.text = continueWatchingList?.get(position)?.rating
                    }
                    holder.tvRating?.visibility = View.VISIBLE
                } else {
                    holder.tvRating?.visibility = View.GONE
                }
            } else {
                holder.tvRating?.visibility = View.GONE
            }
        }catch (e: Exception) {
        }

        // Blocked cards skip the poster request entirely.
        if (isAdultCategoryBlocked.element) {
            holder.tvMovieNameSecondary?.visibility = View.GONE
        } else {
            try {
                val imageLoader: ImageLoader = Coil.imageLoader(holder.iv_playlist_icon!!.context)
                val imageRequest: ImageRequest.Builder =
                    ImageRequest.Builder(
                        holder.iv_playlist_icon!!.context,
                    ).data(streamIcon).target(holder.iv_playlist_icon!!)
                imageRequest.placeholder(R.drawable.bg_poster_loading_failed)
                imageRequest.error(R.drawable.bg_poster_loading_failed)
                imageRequest.fallback(R.drawable.bg_poster_loading_failed)
                imageRequest.scale(Scale.FILL)
                imageRequest.crossfade(750)
                imageRequest.allowHardware(false)
                imageRequest.crossfade(true)
                imageRequest.listener(PosterLoadListener(isAdultCategoryBlocked, holder))
                imageLoader.enqueue(imageRequest.build())
            }catch (e: Exception) {
            }
        }


        // Uses the same favorite test as showAddToFavPopup, so the card's mark agrees with the
        // popup's label.
        var isFavourite = false
        try {
            if (isMovie) {
                if (AppConst.movieFavouritesList.isNotEmpty()) {
                    for (c in AppConst.movieFavouritesList) {
                        if (c.streamId == streamID.element.toString()) {
                            isFavourite = true
                            break
                        }
                    }
                }
            } else {
                for (c in AppConst.seriesFavouritesList) {
                    if (c.seriesID == streamID.element) {
                        isFavourite = true
                        break
                    }
                }
            }
        } catch (_: Exception) {
        }


        try {
            if (isFavourite) {
                holder.ivFavorite?.visibility = View.VISIBLE
            } else {
                holder.ivFavorite?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }

        // position was captured when the card was bound. notifyItemRemoval rebinds the cards after
        // a removal so that this value stays current.
        holder.rlOuter?.setOnClickListener {
            if (!isAdultCategoryBlocked.element) {
                proceedToInfoActivity(
                    position, streamID.element, streamType,
                )
            } else {
                currentlySelectedStreamID = streamID.element
                currentlySelectedIndexPosition = position
                selectedStreamType = streamType ?: ""
                showPasswordDialog()
            }
        }

        // Returning true consumes the long press, so the click handler does not also fire.
        holder.rlOuter?.setOnLongClickListener {
            currentlySelectedStreamID = streamID.element
            currentlySelectedIndexPosition = position
            selectedStreamType = streamType ?: ""
            var poster = ""
            if (isMovie) {
                poster = continueWatchingList?.get(position)?.streamIcon ?: ""
            } else {
                poster = continueWatchingList?.get(position)?.mainSeriesImage ?: ""
            }
            showAddToFavPopup(
                streamID.element,
                continueWatchingList?.get(position)?.categoryID,
                position,
                poster,
                continueWatchingList?.get(position)?.name,
                holder,
                continueWatchingList?.get(
                    position,
                )!!,
                isAdultCategoryBlocked.element,
            )
            true
        }

        // A new focus listener is created on every bind and tied to this holder's views.
        holder.rlOuter?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)
    }

    // A null list counts as empty.
    override fun getItemCount(): Int = continueWatchingList?.size ?: 0


    /**
     * Sorts with ContinueWatchingComparator, then builds uniqueList. Entries with a null item or
     * null streamType are dropped. Series entries are kept only if both showInContinueWatchingList
     * and recentlyWatchedStatus are "true", and no kept entry has their seriesID and episodeNumber.
     * The result is then sorted again with LastWatchedComparator.
     */
    fun updateDataSet(newList: java.util.ArrayList<ContinueWatchingMoviesSeriesClass?>) {
        // An empty newList is stored as it is, without filtering, and the row still refreshes.
        if (newList.isNotEmpty()) {
            val uniqueList = java.util.ArrayList<ContinueWatchingMoviesSeriesClass?>()

            try {
                // Reversing after the sort puts the comparator's last items first. Because of
                // that, the first item kept for a seriesID and episodeNumber pair is the one
                // nearest that end.
                java.util.Collections.sort(newList, ContinueWatchingComparator())
                newList.reverse()
                for (item in newList) {
                    if (item != null) {
                        if (item.streamType != null) {
                            if (item.streamType == "series") {
                                if (item.showInContinueWatchingList != "true" || item.recentlyWatchedStatus != "true") continue
                                var element: ContinueWatchingMoviesSeriesClass?
                                var skip =
                                    false
                                for (i in uniqueList.indices) {
                                    element = uniqueList[i]
                                    // The duplicate test compares seriesID and episodeNumber,
                                    // against every kept entry, movies included.
                                    if ((element != null) && (element.seriesID == item.seriesID) && (element.episodeNumber == item.episodeNumber)
                                    ) {
                                        skip = true
                                        break
                                    }
                                }
                                if (skip) continue
                            }
                            uniqueList.add(item)
                        }
                    }
                }
                // If either sort or the loop throws, the catch leaves uniqueList holding only what
                // had been added so far, and that partial list is what gets stored.
                java.util.Collections.sort(uniqueList, LastWatchedComparator())
                uniqueList.reverse()
            }catch (e: Exception) {
            }

            this.continueWatchingList = uniqueList
        } else {
            this.continueWatchingList = newList
        }

        // Every card is redrawn, and the dashboard then moves focus back to this row.
        notifyDataSetChanged()
        if (context is DashboardTVActivity) {
            context.setFocusOnContinueWatchingRecyclerview()
        }
    }

    // Looks up each card's views once. ivFavorite is the favorite mark in the row layout; it is
    // not the popup's button of the same id.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView?
        var rlOuter: ConstraintLayout?
        var cardView: CardView?
        var tvMovieName: TextView?
        var tvRating: TextView?
        var tvMovieNameSecondary: TextView?
        var ivFavorite: ImageView?
        var progressContinueWatching: SeekBar?
        var ivPlayIcon: ImageView?

        var shadowTop: View?
        var containerLock: LinearLayout?


        init {
            rlOuter = itemView.findViewById(R.id.rl_outer)
            iv_playlist_icon = itemView.findViewById(R.id.iv_playlist_icon)
            cardView = itemView.findViewById(R.id.cardView)
            tvMovieName = itemView.findViewById(R.id.tv_movie_name)
            tvRating = itemView.findViewById(R.id.tv_rating)
            tvMovieNameSecondary = itemView.findViewById(R.id.tv_movie_name_secondary)
            ivFavorite = itemView.findViewById(R.id.iv_add_to_fav)
            progressContinueWatching = itemView.findViewById(R.id.progress_continue_watching)
            ivPlayIcon = itemView.findViewById(R.id.iv_play_icon)

            shadowTop = itemView.findViewById(R.id.shadow_top)
            containerLock = itemView.findViewById(R.id.container_lock)


        }

    }

    // On focus gain, reports the row to the dashboard, then after 300 ms lifts the card and reads
    // its poster bitmap. Palette then finds the dominant color, and 1000 ms later the title starts
    // to scroll and the shared background fades to that color. On focus loss, the card drops back
    // and its title stops scrolling.
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder, private val positionItems: Int) :
        View.OnFocusChangeListener {
        private var view: View?
        private var tvMovieName: TextView?
        private var cardView: CardView?
        private var iv_playlist_icon: ImageView?

        init {
            view = viewHolder.rlOuter
            tvMovieName = viewHolder.tvMovieName
            cardView = viewHolder.cardView
            iv_playlist_icon = viewHolder.iv_playlist_icon
        }


        private fun performTranslationYAnimation(translationY: Float) {
            val animator = ObjectAnimator.ofFloat(view!!, "translationY", translationY)
            animator.duration = 200
            animator.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(
            v: View,
            hasFocus: Boolean,
        ) {
            try {
                // Clearing every pending callback cancels the delayed lift and color work posted
                // by any card. When focus moves quickly, only the last card's work runs.
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
            } catch (_: Exception) {
            }

            if (hasFocus) {
                if (context is DashboardTVActivity) {
                    context.onReceiveRowIndex(rowIndexContinueWatching)
                }
                handlerGetBitmap?.postDelayed({

                    performTranslationYAnimation(context.resources.getDimensionPixelSize(R.dimen.continue_watching_poster_lift).toFloat())
                    // The drawing cache gives a bitmap of what the poster view shows, which is
                    // null until the view has been drawn; a null bitmap skips the color change.
                    iv_playlist_icon?.isDrawingCacheEnabled = true

                    val bitMap = iv_playlist_icon?.drawingCache
                    if (bitMap != null) {
                        try {
                            Palette.from(bitMap).generate {
                                handler?.postDelayed({
                                    try {
                                        tvMovieName?.isSelected = true
                                    } catch (_: Exception) {
                                    }
                                    try {
                                        // Starts the fade from the current background color when
                                        // it is a plain color, and from transparent otherwise.
                                        val colorFrom = (posterBGColorPalleteView.background as? ColorDrawable)?.color ?: Color.TRANSPARENT
                                        // The argument to getDominantColor is the value returned
                                        // when Palette finds no dominant swatch.
                                        val colorTo = it?.getDominantColor(1)

                                        val colorAnimation = ObjectAnimator.ofObject(
                                            posterBGColorPalleteView,
                                            "backgroundColor",
                                            ArgbEvaluator(),
                                            colorFrom,
                                            colorTo,
                                        )
                                        colorAnimation.setDuration(1000).start()
                                    }catch (_: Exception) {
                                    }
                                }, 1000)
                            }
                        }catch (_: Exception) {
                        }
                    }
                }, 300)
            } else {
                performTranslationYAnimation(0f)
                try {
                    tvMovieName?.isSelected = false
                } catch (_: Exception) {
                }
            }
        }
    }

    // Focused popup options scale to 1.15 and, except for watch-now and watch-trailer, turn their
    // icon and text white. Unfocused options return to scale 1 and the theme's category text
    // color.
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        private fun performScaleXAnimation(scaleX: Float, view: View) {
            val animator = ObjectAnimator.ofFloat(view, "scaleX", scaleX)
            animator.duration = 300
            animator.start()
        }

        private fun performScaleYAnimation(scaleY: Float, view: View) {
            val animator = ObjectAnimator.ofFloat(view, "scaleY", scaleY)
            animator.duration = 300
            animator.start()
        }

        override fun onFocusChange(view: View, hasFocus: Boolean) {

            if (hasFocus) {

                if (view.id != R.id.cl_watch_now && view.id != R.id.cl_watch_trailer) {
                    if (view.id == R.id.cl_add_to_fav) {
                        iv_add_to_fav?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                    } else if (view.id == R.id.cl_view_details) {
                        iv_view_details?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        tv_view_details?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))

                    }
                }
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)

            } else {
                val defaultAccentColor = Common.getColorAccordingToTheme(context, R.attr.colorCategoryText)
                if (view.id != R.id.cl_watch_now && view.id != R.id.cl_watch_trailer) {
                    if (view.id == R.id.cl_add_to_fav) {
                        iv_add_to_fav?.setColorFilter(defaultAccentColor)
                        tv_add_to_fav?.setTextColor(defaultAccentColor)
                    } else if (view.id == R.id.cl_view_details) {
                        iv_view_details?.setColorFilter(defaultAccentColor)
                        tv_view_details?.setTextColor(defaultAccentColor)
                    }
                }

                performScaleXAnimation(1f, view)
                performScaleYAnimation(1f, view)
            }
        }
    }

    // Parses one season's episode array and appends each episode to episdoeDetailsCallbacksList. A
    // missing id, title, direct_source, added, custom_sid or container_extension throws, and the
    // break then ends the loop, keeping the episodes parsed before it. The info fields fall back
    // to "" one by one.
    fun episodeSetFromJson(
        jsonArrayEpisode: JSONArray,
        length: Int,
    ) {
        for (a in 0..<length) {
            try {
                val jsonObjectEpisode = jsonArrayEpisode.getJSONObject(a)
                val singleEpisode = GetEpisdoeDetailsCallback()

                val id = jsonObjectEpisode.getString("id")
                if (!TextUtils.isEmpty(id)) {
                    singleEpisode.id = jsonObjectEpisode.getString("id")
                } else {
                    singleEpisode.id = ""
                }

                try {
                    // Only -1 is kept as -1; a season of 0 is stored as 0. getSeriesEpisodeInfo
                    // compares this value with series_seasonNum.
                    if (jsonObjectEpisode.getInt("season") == -1) {
                        singleEpisode.seasonNumber = -1
                    } else {
                        singleEpisode.seasonNumber = jsonObjectEpisode.getInt("season")
                    }
                }catch (e: Exception) {
                }


                // Every episode takes the clicked series' cover, not an image from the JSON.
                singleEpisode.image = series_cover

                val title = jsonObjectEpisode.getString("title")
                if (!TextUtils.isEmpty(title)) {
                    singleEpisode.title = jsonObjectEpisode.getString("title")
                } else {
                    singleEpisode.title = ""
                }

                val directSource = jsonObjectEpisode.getString("direct_source")
                if (!TextUtils.isEmpty(directSource)) {
                    singleEpisode.directSource = jsonObjectEpisode.getString("direct_source")
                } else {
                    singleEpisode.directSource = ""
                }

                val added = jsonObjectEpisode.getString("added")
                if (!TextUtils.isEmpty(added)) {
                    singleEpisode.added = jsonObjectEpisode.getString("added")
                } else {
                    singleEpisode.added = ""
                }

                val customSID = jsonObjectEpisode.getString("custom_sid")
                if (!TextUtils.isEmpty(customSID)) {
                    singleEpisode.customSid = jsonObjectEpisode.getString("custom_sid")
                } else {
                    singleEpisode.customSid = ""
                }

                val containerExtension = jsonObjectEpisode.getString("container_extension")
                if (!TextUtils.isEmpty(containerExtension)) {
                    singleEpisode.containerExtension =
                        jsonObjectEpisode.getString("container_extension")
                } else {
                    singleEpisode.containerExtension = ""
                }

                try {
                    // An episode_num of 0 or -1 is stored as -1; a missing key leaves the default
                    // value.
                    if (jsonObjectEpisode.getInt("episode_num") == -1 || jsonObjectEpisode.getInt("episode_num") == 0) {
                        singleEpisode.episodeNumber = -1
                    } else {
                        singleEpisode.episodeNumber = jsonObjectEpisode.getInt("episode_num")
                    }
                }catch (e: Exception) {
                }

                singleEpisode.categoryId = series_categoryID

                try {
                    // getJSONObject throws when info is missing rather than returning null, so the
                    // catch is what sets "" in that case.
                    if (jsonObjectEpisode.getJSONObject("info") != null && jsonObjectEpisode.getJSONObject(
                            "info",
                        ).getString("movie_image") != null
                    ) {
                        singleEpisode.movieImage =
                            jsonObjectEpisode.getJSONObject("info").getString("movie_image")
                    } else {
                        singleEpisode.movieImage = ""
                    }
                }catch (e: Exception) {
                    singleEpisode.movieImage = ""
                }

                try {
                    if (jsonObjectEpisode.getJSONObject("info") != null && jsonObjectEpisode.getJSONObject(
                            "info",
                        ).getString("rating") != null
                    ) {
                        singleEpisode.rating =
                            jsonObjectEpisode.getJSONObject("info").getString("rating")
                    } else {
                        singleEpisode.rating = ""
                    }
                }catch (e: Exception) {
                    singleEpisode.rating = ""
                }

                try {
                    if (jsonObjectEpisode.getJSONObject("info") != null && jsonObjectEpisode.getJSONObject(
                            "info",
                        ).getString("duration") != null
                    ) {
                        singleEpisode.duration =
                            jsonObjectEpisode.getJSONObject("info").getString("duration")
                    } else {
                        singleEpisode.duration = ""
                    }
                }catch (e: Exception) {
                    singleEpisode.duration = ""
                }

                try {
                    if (jsonObjectEpisode.getJSONObject("info") != null && jsonObjectEpisode.getJSONObject(
                            "info",
                        ).getString("duration_secs") != null
                    ) {
                        singleEpisode.duration_sec =
                            jsonObjectEpisode.getJSONObject("info").getString(
                                "duration_secs",
                            )
                    } else {
                        singleEpisode.duration_sec = ""
                    }
                }catch (e: Exception) {
                    singleEpisode.duration_sec = ""
                }

                try {
                    if (jsonObjectEpisode.getJSONObject("info") != null && jsonObjectEpisode.getJSONObject(
                            "info",
                        ).getString("plot") != null
                    ) {
                        singleEpisode.desc = jsonObjectEpisode.getJSONObject("info").getString("plot")
                    } else {
                        singleEpisode.desc = ""
                    }
                }catch (e: Exception) {
                    singleEpisode.desc = ""
                }

                // These fields come from the clicked entry as saved in proceedToInfoActivity, so
                // every episode in a reply carries that series' identity.
                singleEpisode.seriesId = series_ID
                singleEpisode.mainSeriesImg = series_cover
                singleEpisode.series_num = series_num
                singleEpisode.series_name = series_title

                episdoeDetailsCallbacksList.add(singleEpisode)
            }catch (e: Exception) {
                // A failed episode stops parsing for the rest of this array; arrays for other
                // seasons are still parsed by their own calls.
                break
            }
        }
    }
}
