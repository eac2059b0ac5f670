package com.ralvaro.smartersprotv.model

/**
 * A stored favourite of the current user.
 */
class FavouriteDBModel(var streamID: Int? = null, var categoryID: String? = null, var type: String? = null)
