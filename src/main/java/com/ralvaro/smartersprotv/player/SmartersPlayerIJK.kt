/*
 * Reads the url, name and type extras that Common.openPlayer sets, and starts playback at once in
 * the VideoView. For type "series" it also shows a horizontal episode list whose adapter comes
 * from seriesEpisodesAdapterFor. playSeriesFromEpisodesAdapter switches to another episode in the
 * same view by building its address with Common.getStreamUrl.
 */
package com.ralvaro.smartersprotv.player

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.BaseActivity
import com.ralvaro.smartersprotv.adapter.seriesEpisodesAdapterFor
import com.ralvaro.smartersprotv.utils.Common

/**
 * Plays the stream it is handed in a VideoView; for a series it also lists the season's episodes.
 */
class SmartersPlayerIJK : BaseActivity() {
    private lateinit var videoView: VideoView
    private lateinit var tvTitle: TextView
    /**
     * The address now playing; it can be read from outside and is set only by play.
     */
    var currentUrl: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        videoView = findViewById(R.id.video_view)
        tvTitle = findViewById(R.id.tv_player_title)
        play(intent.getStringExtra("url"), intent.getStringExtra("name"))
        if (intent.getStringExtra("type") == "series") {
            findViewById<RecyclerView>(R.id.rv_player_episodes).apply {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this@SmartersPlayerIJK, LinearLayoutManager.HORIZONTAL, false)
                adapter = seriesEpisodesAdapterFor(this@SmartersPlayerIJK, "", "player")
            }
        }
    }

    private fun play(url: String?, name: String?) {
        // Each call replaces the title and the stream in the same view and starts it at once.
        currentUrl = url
        tvTitle.text = name
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
    }

    /** Plays another episode of the listed season. */
    fun playSeriesFromEpisodesAdapter(episodeID: Int, episodeName: String) {
        // Matches by trimmed text, so an episode whose id is " 57" matches episodeID 57. With no
        // match the extension is empty and the address ends in "57.".
        val episode = Common.currentSeasonEpisodeList.firstOrNull { it.id?.trim() == episodeID.toString() }
        play(Common.getStreamUrl(this, "series", episodeID, episode?.containerExtension ?: ""), episodeName)
    }

    override fun onPause() {
        // Pauses before super rather than stopping playback.
        videoView.pause()
        super.onPause()
    }
}
