package com.ralvaro.smartersprotv.model

/**
 * A saved user (playlist): magportal is its server URL, magportal2 its full login URL.
 */
class MultiUserDBModel(
    var id: Int = 0,
    var name: String? = null,
    var username: String? = null,
    var password: String? = null,
    var magportal: String? = null,
    var magportal2: String? = null,
    var type: String? = null
)
