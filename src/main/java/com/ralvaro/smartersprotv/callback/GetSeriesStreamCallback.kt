package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * A series of get_series.
 */
class GetSeriesStreamCallback(
    @SerializedName("num") var num: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("series_id") var seriesId: Int? = null,
    @SerializedName("cover") var cover: String? = null,
    @SerializedName("plot") var plot: String? = null,
    @SerializedName("cast") var cast: String? = null,
    @SerializedName("director") var director: String? = null,
    @SerializedName("genre") var genre: String? = null,
    @SerializedName("releaseDate") var releaseDate: String? = null,
    @SerializedName("last_modified") var lastModified: String? = null,
    @SerializedName("rating") var rating: String? = null,
    @SerializedName("category_id") var categoryId: String? = null,
    @SerializedName("youtube_trailer") var youtubeTrailer: String? = null,
    @SerializedName("backdrop_path") var backdropPath: List<String>? = null,
    @SerializedName("is_adult") var isAdult: String? = null
)
