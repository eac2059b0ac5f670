/*
 * Runs importAll on the IO dispatcher inside lifecycleScope, then goes back to the main thread and
 * checks three empty flags. If all three stayed true, it shows a non-cancellable dialog; otherwise
 * it opens the dashboard. importAll fetches six lists in order (live categories and streams, VOD
 * categories and streams, series categories and series), hands each non-empty list to its loader,
 * and runs the movie and series info tasks. It then rewrites this user's recent info rows from the
 * first entries of lastAddedMovies and lastAddedSeries. The currentSeries fields and seasonsArray
 * are filled just before saveSeriesEpisodeInfo is called.
 */
package com.ralvaro.smartersprotv.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.callback.SeasonsDetailCallback
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ActivityImportDataBinding
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.model.SeriesDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.XtreamApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import kotlin.jvm.internal.Ref

/**
 * Fetches the logged-in user's catalogue from the server into the database, then opens the
 * dashboard; with no streams at all it offers to clear the user's data instead.
 */
class ImportDataActivity : BaseActivity() {
    var binding: ActivityImportDataBinding? = null
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    /**
     * Stays -1 until onCreate reads it from Common.getUserID, and the recent info table is keyed
     * by it.
     */
    var userID = -1
    /**
     * All three flags start true. emptyLive is public and the other two have setters. The launch
     * block reads them only after importAll has returned.
     */
    var emptyLive = true
    private var emptyMovies = true
    private var emptySeries = true
    /**
     * importAll reads only the first element of each list as "the newest", and an empty list skips
     * that part.
     */
    var lastAddedMovies = ArrayList<LiveStreamsDBModel>()
    var lastAddedSeries = ArrayList<SeriesDBModel>()

    // The newest series, as saved to the recent info table
    var currentSeriesInfoName: String? = null
    var currentSeriesInfoDirector: String? = null
    var currentSeriesInfoBackdrop: String? = null
    var currentSeriesInfoCast: String? = null
    var currentSeriesInfoSeriesID: Int? = null
    var currentSeriesInfoPlot: String? = null
    var currentSeriesInfoGenre: String? = null
    var currentSeriesInfoCategoryID: String? = null
    var currentSeriesReleaseDate: String? = null
    var currentSeriesInfoRating: String? = null
    var currentMovieURL: String? = null
    var currentSeriesInfoCover: String? = null
    var currentSeriesInfoTrailer: String? = null
    var currentSeriesInfoLastModified: String? = null
    var currentSeriesNum: String? = null
    /**
     * Replaced with a fresh list each time importAll reaches the series step.
     */
    var seasonsArray = ArrayList<SeasonsDetailCallback>()

    fun setEmptyMovies(empty: Boolean) {
        emptyMovies = empty
    }

    fun setEmptySeries(empty: Boolean) {
        emptySeries = empty
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportDataBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        liveStreamDBHandlerActivity = Common.liveStreamDBHandler
        userID = Common.getUserID(this)
        // The blocking execute() calls inside importAll must stay off the main thread, hence
        // Dispatchers.IO. The check below runs after withContext returns, back on lifecycleScope's
        // main dispatcher, and the whole block is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { importAll() }
            // The dialog appears only when no kind of content was found; one non-empty kind is
            // enough to continue to the dashboard.
            if (emptyLive && emptyMovies && emptySeries) {
                binding?.viewDialogShadow?.visibility = View.VISIBLE
                CustomDialogNoContentAvailable(this@ImportDataActivity).show()
            } else {
                proceedToRoutingActivity()
            }
        }
    }

    /**
     * Runs the call synchronously. A thrown exception and a null body both become an empty list,
     * so a failed request looks the same as an empty catalogue and its loader is skipped.
     */
    private fun <T> fetch(call: Call<List<T>>): List<T> =
        try { call.execute().body() ?: emptyList() } catch (e: Exception) { emptyList() }

    private fun importAll() {
        val prefs = Common.getLoginPreferences(this)
        val username = prefs.getString(AppConst.LOGIN_PREF_USERNAME, "")
        val password = prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "")
        val api = XtreamApi.create(this)

        // Each list reaches its loader only when non-empty, and in each kind the categories are
        // fetched and stored before their streams.
        fetch(api.liveCategories(username, password)).takeIf { it.isNotEmpty() }?.let { loadLiveStreamCategories(it) }
        // A fresh, empty Ref.ObjectRef is passed as the second argument on every import.
        fetch(api.liveStreams(username, password)).takeIf { it.isNotEmpty() }?.let { syncLiveStreams(it, Ref.ObjectRef()) }
        fetch(api.vodCategories(username, password)).takeIf { it.isNotEmpty() }?.let { ImportVodCategoriesTask(this, it).run() }
        fetch(api.vodStreams(username, password)).takeIf { it.isNotEmpty() }?.let { ImportVodStreamsTask(this, it).run() }
        fetch(api.seriesCategories(username, password)).takeIf { it.isNotEmpty() }?.let { loadSeriesCategories(it) }
        fetch(api.series(username, password)).takeIf { it.isNotEmpty() }?.let { ImportSeriesStreamsTask(this, it).run() }
        // These two run even when every fetch above came back empty.
        ImportMoviesInfoTask(this).run()
        ImportSeriesInfoTask(this).run()

        // The newest movie and the newest series are kept in the recent info table.
        liveStreamDBHandlerActivity?.deleteFromRecentMoviesSeriesInfoTable(userID)
        // The delete has already run, so even when both lists are empty this user's recent rows
        // end up cleared.
        lastAddedMovies.firstOrNull()?.let { movie ->
            val movieInfo = try { api.vodInfo(username, password, movie.streamId).execute().body()?.info } catch (e: Exception) { null }
            liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(RecentMoviesInfoModel(
                name = movie.name, streamID = movie.streamId, cover = movie.streamIcon, categoryID = movie.categoryId,
                rating = movie.ratingFromTen, num = movie.num, containerExtension = movie.contaiinerExtension, type = "movie",
                description = movieInfo?.plot, backdropPath = movieInfo?.backdropPath?.firstOrNull()
            ))
        }
        // With no series the method ends here, after the movie row is saved; in that case
        // saveSeriesEpisodeInfo is not called.
        val newest = lastAddedSeries.firstOrNull() ?: return
        // A failed series info request gives null, and every field below then falls back to the
        // series list entry.
        val response = try {
            api.seriesInfo(username, password, newest.seriesID.toString()).execute().body()
        } catch (e: Exception) {
            null
        }
        // The response must be a JSON object and its info member an object too; otherwise an empty
        // JsonObject is used, so every text() lookup returns null.
        val seriesInfo = response?.takeIf { it.isJsonObject }?.asJsonObject
        val info = seriesInfo?.get("info")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        // Only JSON primitives are read as text. A missing key, JSON null, object or array gives
        // null, so the list value is kept; e.g. info without "plot" keeps newest.plot.
        fun text(key: String) = info.get(key)?.takeIf { it.isJsonPrimitive }?.asString
        currentSeriesInfoSeriesID = newest.seriesID
        currentSeriesInfoName = text("name") ?: newest.name
        currentSeriesInfoDirector = text("director") ?: newest.director
        // Only the first element of the backdrop_path array is kept; if the key is absent, not an
        // array, or an empty array, newest.backdrop is used.
        currentSeriesInfoBackdrop = info.get("backdrop_path")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.firstOrNull()?.asString ?: newest.backdrop
        currentSeriesInfoCast = text("cast") ?: newest.cast
        currentSeriesInfoPlot = text("plot") ?: newest.plot
        currentSeriesInfoGenre = text("genre") ?: newest.genre
        // The category ID and num always come from the list entry, never from info.
        currentSeriesInfoCategoryID = newest.categoryId
        currentSeriesReleaseDate = text("releaseDate") ?: newest.releaseDate
        currentSeriesInfoRating = text("rating") ?: newest.rating
        currentSeriesInfoCover = text("cover") ?: newest.cover
        currentSeriesInfoTrailer = text("youtube_trailer") ?: newest.youtubeTrailer
        currentSeriesInfoLastModified = text("last_modified") ?: newest.lastModified
        currentSeriesNum = newest.num
        // Reset before filling, so seasons from an earlier run can't stay behind.
        seasonsArray = ArrayList()
        // Each season keeps only its name and season_number, and a missing or non-array seasons
        // member leaves the list empty.
        seriesInfo?.get("seasons")?.takeIf { it.isJsonArray }?.asJsonArray?.forEach {
            seasonsArray.add(SeasonsDetailCallback().apply {
                val season = it.asJsonObject
                name = season.get("name")?.asString
                seasonNumber = season.get("season_number")?.asInt
            })
        }
        // Called only after every currentSeries field and seasonsArray have been set.
        saveSeriesEpisodeInfo()
    }

    fun proceedToRoutingActivity() {
        startActivity(Intent(this, DashboardTVActivity::class.java))
        // Finishing removes the import screen, so Back from the dashboard doesn't return to it.
        finish()
    }

    /** Says the playlist holds no content; its button clears the user's data and routes on. */
    inner class CustomDialogNoContentAvailable(activity: Activity) : Dialog(activity) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content)
            // Back and outside taps can't close it, so the only way on is the button.
            setCancelable(false)
            findViewById<TextView>(R.id.tv_no_content_ok).setOnClickListener {
                // Uses the activity's lifecycleScope and passes the dialog itself to
                // clearUserData.
                lifecycleScope.launch { clearUserData(this@CustomDialogNoContentAvailable) }
            }
        }
    }
}
