/*
 * Holds one episode's fields as plain mutable nullable properties. They carry no serialization
 * annotations, so every value stays null until code sets it.
 */
package com.ralvaro.smartersprotv.callback

/**
 * One episode of a series, read from get_series_info.
 */
class GetEpisdoeDetailsCallback {
    var id: String? = null
    var seasonNumber: Int? = null
    var episodeNumber: Int? = null
    var image: String? = null
    var title: String? = null
    var directSource: String? = null
    var added: String? = null
    var customSid: String? = null
    var containerExtension: String? = null
    var categoryId: String? = null
    var movieImage: String? = null
    var rating: String? = null
    var duration: String? = null
    var duration_sec: String? = null
    var desc: String? = null
    /**
     * When LiveStreamDBHandler reads continue-watching rows, it sets only this field and leaves
     * the others null.
     */
    var seriesId: String? = null
    var mainSeriesImg: String? = null
    var series_num: String? = null
    var series_name: String? = null
    var elapsed_time: String? = null
}
