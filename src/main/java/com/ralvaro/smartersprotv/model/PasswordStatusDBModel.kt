package com.ralvaro.smartersprotv.model

/**
 * A category locked behind the parental PIN.
 */
class PasswordStatusDBModel(var categoryID: String? = null)
