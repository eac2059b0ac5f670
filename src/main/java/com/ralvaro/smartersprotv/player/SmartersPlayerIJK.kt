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
import com.ralvaro.smartersprotv.activity.DeviceUtils
import com.ralvaro.smartersprotv.adapter.SeriesEpisodesAdapter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Plays the stream it is handed in a VideoView; for a series it also lists the season's episodes.
 */
class SmartersPlayerIJK : BaseActivity() {
    private lateinit var videoView: VideoView
    private lateinit var tvTitle: TextView
    var currentUrl: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        videoView = findViewById(R.id.video_view)
        tvTitle = findViewById(R.id.tv_player_title)
        play(intent.getStringExtra("url"), intent.getStringExtra("name"))
        if (intent.getStringExtra("type") == "series") {
            val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            val prefs = Common.getLoginPreferences(this)
            findViewById<RecyclerView>(R.id.rv_player_episodes).apply {
                visibility = View.VISIBLE
                layoutManager = LinearLayoutManager(this@SmartersPlayerIJK, LinearLayoutManager.HORIZONTAL, false)
                adapter = SeriesEpisodesAdapter(
                    this@SmartersPlayerIJK, "", true, dateFormat, Date(), dateFormat, null, null,
                    prefs.getString(AppConst.LOGIN_PREF_SAVED_USER_KEY, null), prefs.getString(AppConst.LOGIN_PREF_SAVED_USER_NAME, null),
                    DeviceUtils.getUniqueID(this@SmartersPlayerIJK), prefs.getString(AppConst.LOGIN_PREF_USERNAME, ""), "player"
                )
            }
        }
    }

    private fun play(url: String?, name: String?) {
        currentUrl = url
        tvTitle.text = name
        videoView.setVideoURI(Uri.parse(url))
        videoView.start()
    }

    /** Plays another episode of the listed season. */
    fun playSeriesFromEpisodesAdapter(episodeID: Int, episodeName: String) {
        val episode = Common.currentSeasonEpisodeList.firstOrNull { it.id?.trim() == episodeID.toString() }
        play(Common.getStreamUrl(this, "series", episodeID, episode?.containerExtension ?: ""), episodeName)
    }

    override fun onPause() {
        videoView.pause()
        super.onPause()
    }
}
