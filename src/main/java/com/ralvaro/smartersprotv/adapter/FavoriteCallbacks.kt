package com.ralvaro.smartersprotv.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

/** Marks the row as favourite once Firebase stored it. */
class AddFavoriteCallback(private val holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder) :
    DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        // On error the mark is left as it was; a null ivFavorite is never touched.
        if (error == null) holder.ivFavorite?.visibility = View.VISIBLE
    }
}

/** Unmarks the row once Firebase removed the favourite. */
class DeleteFavoriteCallback(private val holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder) :
    DatabaseReference.CompletionListener {
    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
        // On error the mark stays visible.
        if (error == null) holder.ivFavorite?.visibility = View.GONE
    }
}
