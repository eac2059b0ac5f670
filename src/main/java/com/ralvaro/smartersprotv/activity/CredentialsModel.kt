package com.ralvaro.smartersprotv.activity

/**
 * A saved playlist, kept as a JSON list in the login preferences.
 */
class CredentialsModel(
    var name: String? = null,
    var serverUrl: String? = null,
    var username: String? = null,
    var password: String? = null,
    var playlist_logo: String? = null
)
