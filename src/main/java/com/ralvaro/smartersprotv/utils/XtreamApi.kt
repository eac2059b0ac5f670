/*
 * Declares the Retrofit endpoints of the server's player API and builds clients for them. Every
 * catalogue call is a GET on player_api.php with a fixed action and the username and password as
 * query parameters. Login is the exception: the caller passes the whole address. The companion
 * builds a client that parses answers with Gson and posts callbacks to the main looper. Its
 * Context overload takes the server address from the login preferences, so it can only reach a
 * server once one has been saved there.
 */
package com.ralvaro.smartersprotv.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonElement
import com.ralvaro.smartersprotv.callback.GetSeriesStreamCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamsCallback
import com.ralvaro.smartersprotv.callback.LoginCallback
import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The server's player_api.php.
 */
interface XtreamApi {
    @GET
    fun login(@Url loginUrl: String): Call<LoginCallback>

    @GET("player_api.php?action=get_live_categories")
    fun liveCategories(@Query("username") username: String?, @Query("password") password: String?): Call<List<LiveStreamCategoriesCallback>>

    @GET("player_api.php?action=get_live_streams")
    fun liveStreams(@Query("username") username: String?, @Query("password") password: String?): Call<List<LiveStreamsCallback>>

    /**
     * VOD and series categories reuse the live category type, so all three answers are read into
     * the same fields.
     */
    @GET("player_api.php?action=get_vod_categories")
    fun vodCategories(@Query("username") username: String?, @Query("password") password: String?): Call<List<LiveStreamCategoriesCallback>>

    @GET("player_api.php?action=get_vod_streams")
    fun vodStreams(@Query("username") username: String?, @Query("password") password: String?): Call<List<VodStreamsCallback>>

    @GET("player_api.php?action=get_series_categories")
    fun seriesCategories(@Query("username") username: String?, @Query("password") password: String?): Call<List<LiveStreamCategoriesCallback>>

    @GET("player_api.php?action=get_series")
    fun series(@Query("username") username: String?, @Query("password") password: String?): Call<List<GetSeriesStreamCallback>>

    @GET("player_api.php?action=get_vod_info")
    fun vodInfo(@Query("username") username: String?, @Query("password") password: String?, @Query("vod_id") vodId: String?): Call<VodInfoCallback>

    /**
     * Returned as raw JSON rather than a typed callback, so the caller walks the tree itself; the
     * app reads its episodes block in more than one shape.
     */
    @GET("player_api.php?action=get_series_info")
    fun seriesInfo(@Query("username") username: String?, @Query("password") password: String?, @Query("series_id") seriesId: String?): Call<JsonElement>

    companion object {
        fun create(serverUrl: String): XtreamApi = Retrofit.Builder()
            .baseUrl(serverUrl.trimEnd('/') + "/")
            .addConverterFactory(GsonConverterFactory.create())
            // Answers reach their callbacks on the main thread, as on a device.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(XtreamApi::class.java)

        /** For the logged-in user's server. */
        fun create(context: Context): XtreamApi =
            create(Common.getLoginPreferences(context).getString(AppConst.LOGIN_PREF_SERVER_URL, "") ?: "")
    }
}
