package com.ralvaro.smartersprotv.model

/**
 * A stored parental PIN: the username it belongs to, the PIN and its status.
 */
class PasswordDBModel(var userDetail: String = "", var userPassword: String = "", var passwordStatus: String = "")
