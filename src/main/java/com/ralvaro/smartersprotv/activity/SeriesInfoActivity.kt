/*
 * Fills the info layout from intent extras, then asks SeriesPresenter for the series' episodes
 * using the saved login. The presenter answers through the SeriesInterface callbacks.
 * getSeriesEpisodeInfo turns the JSON into GetEpisdoeDetailsCallback objects, stores all episodes
 * and the first season's episodes in Common, and shows that season in a horizontal list. The other
 * callbacks do nothing.
 */
package com.ralvaro.smartersprotv.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.seriesEpisodesAdapterFor
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.interfaces.SeriesInterface
import com.ralvaro.smartersprotv.presenter.SeriesPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

/**
 * Shows the series it is handed and lists the episodes of its first season.
 */
class SeriesInfoActivity : BaseActivity(), SeriesInterface {
    /**
     * Set after showInfo and before the request, and copied into every parsed episode; it stays ""
     * when the extra is missing.
     */
    private var seriesID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showInfo(intent.getStringExtra("name"), intent.getStringExtra("rating"), intent.getStringExtra("plot"), intent.getStringExtra("cover"))
        seriesID = intent.getStringExtra("seriesID") ?: ""
        val prefs = Common.getLoginPreferences(this)
        SeriesPresenter(this, this).getSeriesEpisode(
            prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: "", prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: "", seriesID
        )
    }

    /**
     * Only JSON primitives give text; a missing key, JSON null, object or array gives null.
     */
    private fun JsonObject.text(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /** Episodes come keyed by season number, or as a list of seasons; the lowest season is shown. */
    override fun getSeriesEpisodeInfo(response: JsonElement?) {
        val episodes = response?.takeIf { it.isJsonObject }?.asJsonObject?.get("episodes")
        val seasons: List<JsonArray> = when {
            episodes == null -> emptyList()
            // Keys are ordered by the value Common.parseIntZero gives for them, and only then are
            // non-array values dropped, so the remaining seasons keep that order.
            episodes.isJsonObject -> episodes.asJsonObject.entrySet().sortedBy { Common.parseIntZero(it.key) }
                .map { it.value }.filter { it.isJsonArray }.map { it.asJsonArray }
            // In list form the seasons keep the server's order.
            episodes.isJsonArray -> episodes.asJsonArray.filter { it.isJsonArray }.map { it.asJsonArray }
            else -> emptyList()
        }
        // Non-object entries inside a season are skipped, and a missing info object makes every
        // info field null.
        val all = seasons.map { season ->
            season.filter { it.isJsonObject }.map { it.asJsonObject }.map { episode ->
                val info = episode.get("info")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                GetEpisdoeDetailsCallback().apply {
                    id = episode.text("id")
                    title = episode.text("title")
                    containerExtension = episode.text("container_extension")
                    // Parsed from text, so "3" and the number 3 both give 3, while a non-numeric
                    // value gives null.
                    seasonNumber = episode.text("season")?.toIntOrNull()
                    episodeNumber = episode.text("episode_num")?.toIntOrNull()
                    seriesId = seriesID
                    movieImage = info.text("movie_image")
                    rating = info.text("rating")
                    duration = info.text("duration")
                    duration_sec = info.text("duration_secs")
                    desc = info.text("plot")
                }
            }
        }
        // All seasons are flattened in order into episodeList, and only the first season in the
        // order above goes into currentSeasonEpisodeList; both are set before the adapter is
        // built.
        Common.episodeList = ArrayList(all.flatten())
        Common.currentSeasonEpisodeList = ArrayList(all.firstOrNull() ?: emptyList())
        findViewById<RecyclerView>(R.id.rv_episodes).apply {
            visibility = View.VISIBLE
            layoutManager = LinearLayoutManager(this@SeriesInfoActivity, LinearLayoutManager.HORIZONTAL, false)
            // The series cover is handed to the adapter with the type "series".
            adapter = seriesEpisodesAdapterFor(this@SeriesInfoActivity, intent.getStringExtra("cover") ?: "", "series")
        }
    }

    override fun atStart() {}
    override fun onFinish() {}
    override fun onFailed(message: String?) {}
    override fun seriesError(message: String?) {}
}
