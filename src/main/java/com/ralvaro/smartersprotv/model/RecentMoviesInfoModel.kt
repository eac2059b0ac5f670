package com.ralvaro.smartersprotv.model

/**
 * A row of the recent movies/series info table, shown by the home slider.
 */
class RecentMoviesInfoModel(
    var name: String? = null,
    var director: String? = null,
    var backdropPath: String? = null,
    var cast: String? = null,
    var streamID: String? = null,
    var description: String? = null,
    var genre: String? = null,
    var categoryID: String? = null,
    var releaseDate: String? = null,
    var rating: String? = null,
    var type: String? = null,
    var url: String? = null,
    var seasons: Int = 0,
    var cover: String? = null,
    var youtubeTrailer: String? = null,
    var lastModified: String? = null,
    var num: String? = null,
    var containerExtension: String? = null
)
