package com.ralvaro.smartersprotv.callback

/**
 * One season of a series, read from get_series_info.
 */
class SeasonsDetailCallback {
    var airDate: String? = null
    var episodeCount: Int? = null
    var id: Int? = null
    var name: String? = null
    var overview: String? = null
    var seasonNumber: Int? = null
    /**
     * Two separate image URLs, and either can be null.
     */
    var cover: String? = null
    var coverBig: String? = null
}
