package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.utils.AppConst

/**
 * The login type in use: API unless set.
 */
object LoginPage {
    /**
     * Never assigned here, so it always reports the API type.
     */
    private var activeState: String = AppConst.LOGIN_TYPE_API

    fun getActiveState(): String = activeState
}
