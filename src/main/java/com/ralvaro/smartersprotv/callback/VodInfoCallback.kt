/*
 * Maps the info object of a get_vod_info answer for Gson. A field missing from the JSON stays
 * null.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * The answer of get_vod_info.
 */
class VodInfoCallback(@SerializedName("info") var info: Info? = null) {
    /**
     * backdropPath allows null entries inside the list, so each element needs its own null check.
     */
    class Info(
        @SerializedName("duration_secs") var durationSec: Int? = null,
        @SerializedName("director") var director: String? = null,
        @SerializedName("cast") var cast: String? = null,
        @SerializedName("releasedate") var releasedate: String? = null,
        @SerializedName("rating") var rating: String? = null,
        @SerializedName("plot") var plot: String? = null,
        @SerializedName("genre") var genre: String? = null,
        @SerializedName("backdrop_path") var backdropPath: List<String?>? = null
    )
}
