package com.ralvaro.smartersprotv.model

/**
 * A series row of the catalogue.
 */
class SeriesDBModel(
    var seriesID: Int = 0,
    var num: String? = null,
    var name: String? = null,
    var cover: String? = null,
    var plot: String? = null,
    var cast: String? = null,
    var director: String? = null,
    var genre: String? = null,
    var releaseDate: String? = null,
    var lastModified: String? = null,
    var rating: String? = null,
    var categoryId: String? = null,
    var youtubeTrailer: String? = null,
    var backdrop: String? = null
)
