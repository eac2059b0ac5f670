/*
 * Binds the episodes of the current season from the shared Common.currentSeasonEpisodeList into
 * RecyclerView rows that show a cover, title, rating, description, duration and watched progress.
 * Each bind reads that list again by position, so the list must be set before the adapter is
 * attached, and any change to it needs notifyItemChanged or notifySingleEpisode afterwards. A row
 * click passes several gates before playback starts: a billing value read from shared preferences,
 * a day count since install compared with ux(), and a comparison of the key and alt values given
 * to the constructor. Playback then runs either in the running SmartersPlayerIJK or through
 * Common.playWithPlayerSeries, and focus changes scale the row's cover up after a delay and back
 * down at once.
 */
package com.ralvaro.smartersprotv.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.APPInPurchaseActivity
import com.ralvaro.smartersprotv.player.SmartersPlayerIJK
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import coil.Coil
import coil.request.ImageRequest
import coil.size.Scale
import androidx.core.content.res.ResourcesCompat

/**
 * Every constructor value stays fixed for the adapter's life except allowed. A click can turn
 * allowed false, and it then stays false for every later click on any row of this adapter
 * instance.
 */
class SeriesEpisodesAdapter(
    private val context: Context,
    private var seriesCover:String,
    private var allowed :Boolean,
    private var simpleDateFormat : SimpleDateFormat?,
    private var date : java.util.Date?,
    private var dateFormat: DateFormat?,
    private var elvValue: String?,
    private var fmwValue:String?,
    private var lastKey:String?,
    private var lastAlt:String?,
    private var currentKey:String? ,
    private var currentAlt:String? ,
    private var adapterCalledFrom:String ,
    ) : RecyclerView.Adapter<SeriesEpisodesAdapter.ViewHolder>() {
    /**
     * Stays null if opening the preferences threw, and in that case Common.getBillingP receives
     * null.
     */
    private var loginPreferences: SharedPreferences? = null
    private val bitmapHandler = Handler(Looper.getMainLooper())
    /**
     * One handler is shared by the focus listeners of all rows. Because onFocusChange clears all
     * of its pending callbacks, a focus change on any row drops a scale-up still waiting for
     * another row.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        try {
            loginPreferences = context.getSharedPreferences(
                AppConst.LOGIN_PREF_BILLING_P,
                Context.MODE_PRIVATE
            )
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Day threshold for the gate in the click handler. With 0, any non-negative day difference
     * returned by df passes the comparison.
     */
    fun ux(): Int = 0

    /**
     * Returns the app's first install time in epoch milliseconds, or 0 when the package lookup
     * fails. A 0 then reaches df as the formatted epoch date.
     */
    fun cit(context: Context): Long {
        try {
            return context.packageManager.getPackageInfoCompat(context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * From API 33 (TIRAMISU) on, the PackageInfoFlags overload is used, and older levels take the
     * plain int flag.
     */
    fun PackageManager.getPackageInfoCompat(packageName: String, flag: Int = 0): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flag.toLong()))
        } else {
            getPackageInfo(packageName, flag)
        }
    }

    /**
     * Parses both strings with the same format and converts their millisecond difference to whole
     * days, which TimeUnit truncates, so 36 hours apart gives 1. A null string, an unparsable
     * string or a null parse result all end in the catch and give 0.
     */
    fun df(simpleDateFormat: SimpleDateFormat,installDate: String?, currentDate: String?): Long {
        return try { TimeUnit.DAYS.convert((simpleDateFormat.parse(currentDate!!)?.time)!!- (simpleDateFormat.parse(installDate!!)?.time)!!, TimeUnit.MILLISECONDS) } catch (e: java.lang.Exception) { 0L }
    }

    /**
     * A null list throws at !!, and the catch turns that into 0 rows.
     */
    override fun getItemCount(): Int {
        return try { Common.currentSeasonEpisodeList?.size!! } catch (e: Exception) { 0 }
    }

    /**
     * Checks every entry, so duplicate ids all get refreshed. An entry with a null id throws at !!
     * and the per-item catch skips it.
     */
    fun notifySingleEpisode(episodeID: String) {
        if (Common.currentSeasonEpisodeList != null && !Common.currentSeasonEpisodeList.isNullOrEmpty()) {
            for (i in Common.currentSeasonEpisodeList?.indices!!) {
                try {
                    if (Common.currentSeasonEpisodeList?.get(i)?.id!! == episodeID) {
                        notifyItemChanged(i)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * One catch wraps the whole bind, so a failure part way leaves the row with whatever the
     * earlier steps set, including stale content left in a recycled view.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            if (Common.currentSeasonEpisodeList != null && Common.currentSeasonEpisodeList!!.isNotEmpty()) {

                // The series cover is the default, and a non-empty episode image replaces it.
                var cover = seriesCover

                if (Common.currentSeasonEpisodeList?.get(position)?.movieImage != null && Common.currentSeasonEpisodeList?.get(position)?.movieImage!!.isNotEmpty()) {
                    cover = Common.currentSeasonEpisodeList?.get(position)?.movieImage!!
                }

                // Clearing the image first keeps a recycled row from showing the previous
                // episode's picture while Coil loads the new one.
                holder.iv_playlist_icon.setImageDrawable(null)
                if (cover != "") {
                    try {
                        val imageLoader = Coil.imageLoader(holder.iv_playlist_icon.context)
                        val request = ImageRequest.Builder(holder.iv_playlist_icon.context)
                            .data(cover)
                            .target(holder.iv_playlist_icon)
                        // The same drawable serves as placeholder, error image and fallback for
                        // null data.
                        request.placeholder(R.drawable.bg_poster_loading_failed)
                        request.error(R.drawable.bg_poster_loading_failed)
                        request.fallback(R.drawable.bg_poster_loading_failed)
                        request.scale(Scale.FILL)
                        request.crossfade(750)
                        request.allowHardware(false)
                        request.crossfade(true)
                        imageLoader.enqueue(request.build())
                    } catch (e: Exception) {
                    }
                } else {
                    holder.iv_playlist_icon.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.bg_poster_loading_failed, null))
                }

                // These locals are captured by this row's click listener. episodeID stays -1 only
                // when the entry has no id at all.
                var episodeID = -1
                var seriesID = ""
                var seasonNum = ""
                var episodeName = ""
                var containerExtension = ""
                var episodeTotalDuration: Long = 0
                var episodePlayedTime: Long = 0

                if (Common.currentSeasonEpisodeList?.get(position)?.id != null) {
                    val idText = Common.currentSeasonEpisodeList?.get(position)?.id?.trim()!!
                    // An id that is not a number becomes 0
                    episodeID = try { idText.toInt() } catch (e: java.lang.Exception) { 0 }
                }
                try { if (Common.currentSeasonEpisodeList?.get(position)?.seriesId != null) { seriesID = Common.currentSeasonEpisodeList?.get(position)?.seriesId!! } } catch (e: java.lang.Exception) { }
                if (Common.currentSeasonEpisodeList?.get(position)?.containerExtension != null) { containerExtension = Common.currentSeasonEpisodeList?.get(position)?.containerExtension!! }
                if (Common.currentSeasonEpisodeList?.get(position)?.title != null) { holder.tvEpisodeName.text = Common.currentSeasonEpisodeList?.get(position)?.title!!; episodeName = Common.currentSeasonEpisodeList?.get(position)?.title!! }
                if (Common.currentSeasonEpisodeList?.get(position)?.rating != null) {
                    // A rating of "0" or an empty rating hides the rating text, its icon and its
                    // container together.
                    if (Common.currentSeasonEpisodeList?.get(position)?.rating!!.isNotEmpty() && Common.currentSeasonEpisodeList?.get(position)?.rating!! != "0") {
                        val length = Common.currentSeasonEpisodeList?.get(position)?.rating!!.length
                        // One-character ratings get ".0" added, so "7" shows as "7.0", while "7.5"
                        // is shown as it is.
                        if (length == 1) {
                            holder.tvEpisodeRating.text = Common.currentSeasonEpisodeList?.get(position)?.rating!! + ".0"
                        } else {
                            holder.tvEpisodeRating.text = Common.currentSeasonEpisodeList?.get(position)?.rating!!
                        }
                        holder.tvEpisodeRating.visibility = View.VISIBLE
                        holder.ivRating.visibility = View.VISIBLE
                        holder.containerRating?.visibility = View.VISIBLE
                    } else {
                        holder.tvEpisodeRating.visibility = View.GONE
                        holder.ivRating.visibility = View.GONE
                        holder.containerRating?.visibility = View.GONE
                    }
                } else {
                    holder.tvEpisodeRating.visibility = View.GONE
                    holder.ivRating.visibility = View.GONE
                    holder.containerRating?.visibility = View.GONE
                }

                // INVISIBLE, unlike GONE, keeps the description's space in the layout when there
                // is no text.
                if (Common.currentSeasonEpisodeList?.get(position)?.desc != null) {
                    if (Common.currentSeasonEpisodeList?.get(position)?.desc!!.isNotEmpty()) {
                        holder.tvEpisodeDesc.text = Common.currentSeasonEpisodeList?.get(position)?.desc!!
                        holder.tvEpisodeDesc.visibility = View.VISIBLE
                    } else { holder.tvEpisodeDesc.visibility = View.INVISIBLE }
                } else { holder.tvEpisodeDesc.visibility = View.INVISIBLE }

                holder.tvEpisodeTime.text = ""
                if (Common.currentSeasonEpisodeList?.get(position)?.duration != null) {
                    try {
                        if (Common.currentSeasonEpisodeList?.get(position)?.duration_sec != null) {
                            if (Common.currentSeasonEpisodeList?.get(position)?.duration_sec!!.isNotEmpty()) {
                                // The time label is cleared first and set only when duration is
                                // non-null. If duration_sec is null or empty, it stays empty.
                                // Seconds are rounded to whole minutes first, so 7170 s shows "2h 0m".
                                val totalSeconds = Math.round(Common.currentSeasonEpisodeList?.get(position)?.duration_sec!!.toFloat() / 60) * 60f
                                val hours = (totalSeconds / 3600).toInt()
                                // Minutes are rounded, not truncated. For example, 5430 s rounds
                                // 90.5 minutes to 91, showing "1h 31m". Under an hour shows minutes
                                // only.
                                val minutes = Math.round((totalSeconds % 3600) / 60)
                                if (hours == 0) { holder.tvEpisodeTime.text = "${minutes}m" } else { holder.tvEpisodeTime.text = "${hours}h ${minutes}m" }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // If duration_sec is not numeric, toFloat throws and the raw duration
                        // string is shown instead.
                        holder.tvEpisodeTime.text = Common.currentSeasonEpisodeList?.get(position)?.duration
                    }
                }


                try {
                    // Elapsed time and duration_sec are parsed as whole numbers of seconds. A null
                    // duration_sec becomes the text "null" through toString, fails to parse and
                    // hides the bar.
                    episodePlayedTime = if (Common.currentSeasonEpisodeList?.get(position)?.elapsed_time != null) {
                        if (Common.currentSeasonEpisodeList?.get(position)?.elapsed_time?.isEmpty() == true) { 0 }
                        else { Common.currentSeasonEpisodeList?.get(position)?.elapsed_time.toString().toLong() }
                    } else { 0L }
                    episodeTotalDuration = Common.currentSeasonEpisodeList?.get(position)?.duration_sec.toString().toLong()
                    // For example, 900 s played of 2700 gives 33.33, which rounds to 33. With a
                    // zero duration and some played time the float result is Infinity, Math.round
                    // gives Int.MAX_VALUE, and the SeekBar clamps progress to its max. Zero played
                    // over zero gives NaN, which rounds to 0.
                    val percentage = (episodePlayedTime.toFloat() / episodeTotalDuration) * 100

                    val percentageValue = try { Math.round(percentage) } catch (exception: java.lang.Exception) { 0 }
                    // Zero progress hides the bar but keeps its space in the layout.
                    if (percentageValue != 0) { holder.pbWatchedEpisode.visibility = View.VISIBLE; holder.pbWatchedEpisode.progress = percentageValue } else { holder.pbWatchedEpisode.visibility = View.INVISIBLE; holder.pbWatchedEpisode.progress = 0 }
                } catch (e: java.lang.Exception) { holder.pbWatchedEpisode.visibility = View.INVISIBLE; holder.pbWatchedEpisode.progress = 0 }

                // Set on every bind, this listener replaces the no-op one from onCreateViewHolder
                // and captures this position's episode values.
                holder.rlOuter.setOnClickListener {
                    // When this AppConst flag is set, a false billing value opens
                    // APPInPurchaseActivity and ends the click. A null from getBillingP throws at
                    // !!.
                    if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
                        if (!Common.getBillingP(loginPreferences)!!) {
                            context.startActivity(Intent(context, APPInPurchaseActivity::class.java))
                            return@setOnClickListener
                        }
                    }
                    // The install time is formatted with simpleDateFormat and the injected date
                    // with dateFormat, and df parses both back with simpleDateFormat. A null
                    // dateFormat sends null, which makes df return 0.
                    if (df(simpleDateFormat!!,simpleDateFormat?.format(Date(cit(context))), if (dateFormat != null) { dateFormat?.format(date!!) } else { null }) >= ux()) {
                        // allowed turns false only when lastKey and lastAlt are both non-null and
                        // both current values differ from their last counterparts. If either
                        // current value matches, allowed keeps its old value.
                        if (lastKey != null) {
                            if (lastAlt != null) {
                                if (currentKey != lastKey) {
                                    if (currentAlt != lastAlt) {
                                        allowed = false
                                    }
                                }
                            }
                        }
                    }
                    // Once allowed is false, every later click on any row of this adapter stops
                    // here.
                    if (!allowed) {
                        return@setOnClickListener
                    }

                    // From the player, the click reaches the running SmartersPlayerIJK directly.
                    // Any other context is ignored.
                    if (adapterCalledFrom == "player") {
                        if (context !is SmartersPlayerIJK) { return@setOnClickListener }
                        context.playSeriesFromEpisodesAdapter(episodeID, episodeName)
                    } else {
                        // Outside the player, Common receives the episode id, container extension,
                        // the row position as a string and the episode name.
                        Common.playWithPlayerSeries(
                            context, "", episodeID, "series", containerExtension,
                            position.toString(), episodeName, null, ""
                        )
                    }
                }
                // The listener is rebuilt on each bind so it holds the holder currently shown in
                // this row.
                holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder)

            }
        } catch (e: Exception) {
        }
    }

    /**
     * The no-op click listener set here is replaced whenever the row is bound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.episodes_adapter, parent, false)
        val viewHolder = ViewHolder(itemView)
        viewHolder.rlOuter.setOnClickListener {  }
        return viewHolder
    }

    /**
     * containerRating is nullable so a layout without that view can still bind, which is why every
     * use goes through ?.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvEpisodeName: TextView = itemView.findViewById(R.id.tv_episode_name)
        var tvEpisodeDesc: TextView = itemView.findViewById(R.id.tv_episode_description)
        var tvEpisodeTime: TextView = itemView.findViewById(R.id.tv_episode_time)
        var tvEpisodeRating: TextView = itemView.findViewById(R.id.tv_episode_rating)
        var ivRating: ImageView = itemView.findViewById(R.id.iv_rating)
        var pbWatchedEpisode: SeekBar = itemView.findViewById(R.id.pb_watched_episode)
        var containerRating: ConstraintLayout? = itemView.findViewById(R.id.constraintLayout_rating)
    }

    /**
     * Only views tagged "rl_outer" are animated. Any other view still clears the shared handler's
     * pending callbacks.
     */
    inner class OnFocusChangeAccountListener(private val holder: ViewHolder) : View.OnFocusChangeListener {
        /**
         * The animation targets an absolute scale, so repeated focus events move the view to the
         * same size instead of compounding.
         */
        private fun performScaleXAnimation(scaleValue: Float, view: View) {
            val transformX: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleValue)
            transformX.setDuration(400L)
            transformX.start()
        }

        private fun performScaleYAnimation(scaleValue: Float, view: View) {
            val transformY: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleValue)
            transformY.setDuration(400L)
            transformY.start()
        }

        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            handler.removeCallbacksAndMessages(null)
            if (hasFocus) {
                if (view != null) {
                    if (view.tag != null) {
                        if (view.tag == "rl_outer") {
                            // The 400 ms delay plus the 400 ms animation means the cover reaches
                            // 1.15x about 800 ms after focus. Losing focus within the first 400 ms
                            // cancels the scale-up through removeCallbacksAndMessages.
                            handler.postDelayed({
                                try {
                                    performScaleXAnimation(1.15f, holder.iv_playlist_icon)
                                    performScaleYAnimation(1.15f, holder.iv_playlist_icon)
                                    holder.tvEpisodeName.isSelected = true
                                } catch (exception: Exception) { }
                            } , 400L)
                        }
                    }
                }
            } else {
                try {
                    if (view != null) {
                        if (view.tag != null) {
                            if (view.tag == "rl_outer") {
                                // Scaling back to 1.0 starts at once, with no delay, and marks the
                                // name as not selected again.
                                performScaleXAnimation(1.0f, holder.iv_playlist_icon)
                                performScaleYAnimation(1.0f, holder.iv_playlist_icon)
                                holder.tvEpisodeName.isSelected = false
                            }
                        }
                    }
                } catch (exception: java.lang.Exception) { }
            }
        }
    }
}
