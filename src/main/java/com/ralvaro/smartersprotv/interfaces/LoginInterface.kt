/*
 * A screen implementing this gets atStart once a request is made and onFinish when it ends. A
 * successful login reaches validateLogin or validateloginMultiDNS with its LoginCallback, and a
 * refusal reaches onFailed or magFailedtoLogin with a readable reason.
 */
package com.ralvaro.smartersprotv.interfaces

import com.ralvaro.smartersprotv.callback.LoginCallback

/**
 * What LoginPresenter reports back to the screen that logs in.
 */
interface LoginInterface {
    fun atStart()
    fun onFinish()
    fun onFailed(message: String)
    fun validateLoginActivation(serverUrl: String, macAddress: String)
    fun validateLoginActivationFailed(msg: String)
    fun reValidateLogin(callback: LoginCallback, userName: String, position: Int, dnsList: ArrayList<*>)
    fun stopLoaderMultiDNS(dnsList: ArrayList<*>, fromMethod: String)
    fun magFailedtoLoginMultiDNS(dnsList: ArrayList<*>, fromMethod: String)
    fun magFailedtoLogin(dnsList: String)
    fun stopLoader(dnsList: String)
    fun validateLogin(callback: LoginCallback?, dnsList: String)
    fun validateloginMultiDNS(callback: LoginCallback?, userName: String, dnsList: ArrayList<*>)
}
