/*
 * Fills the shared info layout from intent extras. The plot is passed as null, so the plot view is
 * hidden. showInfo replaces the activity's content and loads the cover through Coil
 * asynchronously.
 */
package com.ralvaro.smartersprotv.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.Coil
import coil.request.ImageRequest
import com.ralvaro.smartersprotv.R

/**
 * Shows the movie it is handed: cover, title and rating.
 */
class MoviesInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showInfo(intent.getStringExtra("title"), intent.getStringExtra("movieRating"), null, intent.getStringExtra("cover"))
    }
}

/** The info screen of a movie or series: cover, title, rating and plot. */
fun BaseActivity.showInfo(title: String?, rating: String?, plot: String?, cover: String?) {
    setContentView(R.layout.activity_info)
    findViewById<TextView>(R.id.tv_info_title).text = title
    findViewById<TextView>(R.id.tv_info_rating).text = rating
    findViewById<TextView>(R.id.tv_info_plot).apply {
        text = plot
        // Hidden for both null and "".
        visibility = if (plot.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
    val coverView = findViewById<ImageView>(R.id.iv_info_cover)
    // The same drawable covers a failed load (error) and a null cover (fallback).
    Coil.imageLoader(this).enqueue(
        ImageRequest.Builder(this).data(cover).target(coverView)
            .error(R.drawable.bg_poster_loading_failed).fallback(R.drawable.bg_poster_loading_failed).build()
    )
}
