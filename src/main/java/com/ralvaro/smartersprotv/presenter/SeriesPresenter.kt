/*
 * Fetches series info through an XtreamApi built from the context, using the given username,
 * password and series ID. The JSON body is handed back unparsed, with atStart before the request
 * and onFinish before either result.
 */
package com.ralvaro.smartersprotv.presenter

import android.content.Context
import com.google.gson.JsonElement
import com.ralvaro.smartersprotv.interfaces.SeriesInterface
import com.ralvaro.smartersprotv.utils.XtreamApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the server for a series' seasons and episodes.
 */
class SeriesPresenter(private val context: Context, private val seriesInterface: SeriesInterface) {

    fun getSeriesEpisode(username: String, password: String, seriesID: String) {
        seriesInterface.atStart()
        XtreamApi.create(context).seriesInfo(username, password, seriesID).enqueue(object : Callback<JsonElement> {
            // A non-2xx answer also arrives here with a null body, so getSeriesEpisodeInfo must
            // accept null.
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                seriesInterface.onFinish()
                seriesInterface.getSeriesEpisodeInfo(response.body())
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                seriesInterface.onFinish()
                seriesInterface.onFailed(t.message)
            }
        })
    }
}
