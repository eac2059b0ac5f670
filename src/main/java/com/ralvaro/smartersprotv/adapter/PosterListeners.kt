/*
 * Shows or hides the text title laid over a poster depending on how a Coil image request ends. A
 * successful load hides the title, and a failed load shows it, but a blocked row always hides it.
 * Both listeners call the same helper: one reads the blocked flag from a shared Ref each time a
 * callback fires, and the other fixes the flag when it is built.
 */
package com.ralvaro.smartersprotv.adapter

import android.view.View
import android.widget.TextView
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlin.jvm.internal.Ref

/** The name is written over the poster only while no poster shows, and never on a locked row. */
private fun showSecondaryTitle(title: TextView?, posterShown: Boolean, blocked: Boolean) {
    // A null title view makes the call do nothing.
    title?.visibility = if (posterShown || blocked) View.GONE else View.VISIBLE
}

/**
 * The flag is read from isAdultCategoryBlocked.element when the callback runs, not when the
 * request is built, so a change to the shared Ref before the image arrives still takes effect.
 */
class PosterLoadListener(
    private val isAdultCategoryBlocked: Ref.BooleanRef,
    private val holder: ContinueWatchingMoviesSeriesAdapter.ViewHolder
) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) =
        showSecondaryTitle(holder.tvMovieNameSecondary, true, isAdultCategoryBlocked.element)

    override fun onError(request: ImageRequest, result: ErrorResult) =
        showSecondaryTitle(holder.tvMovieNameSecondary, false, isAdultCategoryBlocked.element)
}

/**
 * Here the blocked flag is copied at construction and cannot change afterwards.
 */
class PopupPosterListener(private val isBlocked: Boolean, private val tvMovieNameSecondary: TextView) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) =
        showSecondaryTitle(tvMovieNameSecondary, true, isBlocked)

    override fun onError(request: ImageRequest, result: ErrorResult) =
        showSecondaryTitle(tvMovieNameSecondary, false, isBlocked)
}
