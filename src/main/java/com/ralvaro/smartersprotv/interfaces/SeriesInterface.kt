/*
 * SeriesPresenter calls atStart, then onFinish, followed by either getSeriesEpisodeInfo with the
 * raw body or onFailed.
 */
package com.ralvaro.smartersprotv.interfaces

import com.google.gson.JsonElement

/**
 * What SeriesPresenter reports back.
 */
interface SeriesInterface {
    fun atStart()
    fun onFinish()
    fun onFailed(message: String?)
    fun seriesError(message: String?)
    fun getSeriesEpisodeInfo(response: JsonElement?)
}
