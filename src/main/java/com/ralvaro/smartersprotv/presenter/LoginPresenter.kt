/*
 * Sends a login URL to the server through XtreamApi and sorts the answer into four outcomes:
 * refused authentication, expired, any other status that is not Active, and success. Both public
 * entry points go through login and differ only in how the server URL is found and which callback
 * hears the result. On success saveLogin runs before the callback. The screen that hears it can
 * therefore already read the new user from the login preferences and Common.getUserID.
 */
package com.ralvaro.smartersprotv.presenter

import android.content.Context
import android.net.Uri
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.CredentialsModel
import com.ralvaro.smartersprotv.callback.LoginCallback
import com.ralvaro.smartersprotv.interfaces.LoginInterface
import com.ralvaro.smartersprotv.model.MultiUserDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.XtreamApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Logs in against the server. An active account is saved as the logged-in user; anything else is
 * reported with its reason.
 */
class LoginPresenter(private val loginInterface: LoginInterface) {

    fun validateloginMultiDNS(context: Context, serverUrl: String?, fullUrl: String?) {
        // The single full URL is passed on as a one-item DNS list, and a refusal goes to onFailed.
        login(context, serverUrl, fullUrl, {
            loginInterface.validateloginMultiDNS(it, it.userInfo?.username ?: "", arrayListOf(fullUrl))
        }, { loginInterface.onFailed(it) })
    }

    fun validateLogin(context: Context, fullUrl: String?) {
        // The server URL is everything before "player_api.php", so
        // "S/player_api.php?username=a&password=b" gives "S/". Without that marker,
        // substringBefore returns the whole URL.
        login(context, fullUrl?.substringBefore("player_api.php"), fullUrl, {
            loginInterface.validateLogin(it, fullUrl ?: "")
        }, { loginInterface.magFailedtoLogin(it) })
    }

    private fun login(
        context: Context, serverUrl: String?, fullUrl: String?,
        onLoggedIn: (LoginCallback) -> Unit, onRefused: (String) -> Unit
    ) {
        // A null argument or an address XtreamApi rejects ends here with the generic message. This
        // happens before atStart, so the screen gets no start and finish pair.
        val call = try {
            XtreamApi.create(serverUrl!!).login(fullUrl!!)
        } catch (e: Exception) {
            onRefused(context.getString(R.string.login_failed))
            return
        }
        loginInterface.atStart()
        call.enqueue(object : Callback<LoginCallback> {
            override fun onResponse(call: Call<LoginCallback>, response: Response<LoginCallback>) {
                loginInterface.onFinish()
                val callback = response.body()
                val info = callback?.userInfo
                when {
                    // auth must be exactly 1. A null body, missing user info or any other auth
                    // value gives the generic failure.
                    callback == null || info?.auth != 1 -> onRefused(context.getString(R.string.login_failed))
                    info.status == "Expired" -> onRefused(context.getString(R.string.playlist_has_expired))
                    // Any status other than "Expired" or "Active", null included, is reported as
                    // blocked.
                    info.status != "Active" -> onRefused(context.getString(R.string.playlist_is_blocked))
                    else -> {
                        // These !! cannot fail, because both values were already dereferenced when
                        // the call was built.
                        saveLogin(context, serverUrl!!, fullUrl!!)
                        callback.dnsList = fullUrl
                        onLoggedIn(callback)
                    }
                }
            }

            override fun onFailure(call: Call<LoginCallback>, t: Throwable) {
                loginInterface.onFinish()
                // A network error passes its own message and falls back to the generic text when
                // it has none.
                onRefused(t.message ?: context.getString(R.string.login_failed))
            }
        })
    }

    /** Makes this the logged-in user: login preferences, saved users and saved playlists. */
    private fun saveLogin(context: Context, serverUrl: String, fullUrl: String) {
        val uri = Uri.parse(fullUrl)
        // Username and password come from the URL query, so "...?username=a&password=b" gives a
        // and b; a missing parameter becomes empty text.
        val username = uri.getQueryParameter("username") ?: ""
        val password = uri.getQueryParameter("password") ?: ""
        val users = Common.multiUserDBHandler
        // -1 means no saved user matches these details; in that case a new row is added and its id
        // is kept instead.
        var userID = users.getAutoIdLoggedInUser(username, username, password, serverUrl, AppConst.TYPE_API, fullUrl)
        if (userID == -1) {
            userID = users.addMultiUserAPI(MultiUserDBModel(0, username, username, password, serverUrl, fullUrl, AppConst.TYPE_API))
        }
        Common.getLoginPreferences(context).edit()
            .putString(AppConst.LOGIN_PREF_SERVER_URL, serverUrl)
            .putString(AppConst.LOGIN_PREF_USERNAME, username)
            .putString(AppConst.LOGIN_PREF_PASSWORD, password)
            .putString(AppConst.LOGIN_PREF_APP_TYPE, AppConst.TYPE_API)
            .apply()
        // Common.getUserID reads this id back, and the parental PIN check looks up passwords by
        // it.
        Common.setUserID(userID, context)
        val credentials = Common.getCredentialsListFromSharedPreferences(context)
        // Credentials are keyed by server URL plus username, so logging in again adds no duplicate
        // and leaves an existing entry as it was.
        if (credentials.none { it.serverUrl == serverUrl && it.username == username }) {
            credentials.add(CredentialsModel(username, serverUrl, username, password, ""))
            Common.saveCredentialsListToSharedPreferences(context, credentials)
        }
    }
}
