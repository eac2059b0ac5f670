/*
 * Shows the saved API users in a horizontal list, followed by an "add user" tile. Clicking a user
 * calls login, which remembers the playlist name and passes the user's magportal and magportal2 to
 * LoginPresenter.validateloginMultiDNS. A success callback opens the splash screen. onFailed maps
 * the message to a PlaylistStatusDialogType and opens LoginActivity with it and the remembered
 * name. Both outcomes finish this screen.
 */
package com.ralvaro.smartersprotv.activity

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.MultiUserAdapter
import com.ralvaro.smartersprotv.callback.LoginCallback
import com.ralvaro.smartersprotv.interfaces.LoginInterface
import com.ralvaro.smartersprotv.model.MultiUserDBModel
import com.ralvaro.smartersprotv.presenter.LoginPresenter
import com.ralvaro.smartersprotv.utils.Common

/**
 * Lists the saved users; a click logs that playlist in, a refusal goes back to the login form
 * with the reason.
 */
class SwitchPlaylist : BaseActivity(), LoginInterface {
    /**
     * Set in login so onFailed can name the playlist that was refused.
     */
    private var playlistName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch_playlist)
        val data = ArrayList<Any>(Common.multiUserDBHandler.getAllUsersAPI())
        // A plain String is added last; MultiUserAdapter tells it apart from users because it
        // isn't a MultiUserDBModel.
        data.add(getString(R.string.add_user))
        findViewById<RecyclerView>(R.id.rv_users).apply {
            layoutManager = LinearLayoutManager(this@SwitchPlaylist, LinearLayoutManager.HORIZONTAL, false)
            adapter = MultiUserAdapter(this@SwitchPlaylist, data)
        }
    }

    fun login(user: MultiUserDBModel) {
        playlistName = user.name
        LoginPresenter(this).validateloginMultiDNS(this, user.magportal, user.magportal2)
    }

    /**
     * Ignores its arguments: any call here counts as success and goes to the splash screen.
     */
    override fun validateloginMultiDNS(callback: LoginCallback?, userName: String, dnsList: ArrayList<*>) {
        startActivity(Intent(this, SplashScreen::class.java))
        finish()
    }

    override fun onFailed(message: String) {
        // Only the exact localized expired and blocked texts are recognised; any other message,
        // including an empty one, becomes LOGIN_FAILED.
        val dialogType = when (message) {
            getString(R.string.playlist_has_expired) -> Constants.PlaylistStatusDialogType.PLAYLIST_HAS_EXPIRED
            getString(R.string.playlist_is_blocked) -> Constants.PlaylistStatusDialogType.PLAYLIST_IS_BLOCKED
            else -> Constants.PlaylistStatusDialogType.LOGIN_FAILED
        }
        startActivity(
            Intent(this, LoginActivity::class.java)
                .putExtra("show_switch_message", true)
                .putExtra("playlist_name", playlistName)
                .putExtra("dialog_type", dialogType.ordinal)
        )
        finish()
    }

    /**
     * Required by LoginInterface, but this screen has nothing to do for these callbacks.
     */
    override fun atStart() {}
    override fun onFinish() {}
    override fun validateLoginActivation(serverUrl: String, macAddress: String) {}
    override fun validateLoginActivationFailed(msg: String) {}
    override fun reValidateLogin(callback: LoginCallback, userName: String, position: Int, dnsList: ArrayList<*>) {}
    override fun stopLoaderMultiDNS(dnsList: ArrayList<*>, fromMethod: String) {}
    override fun magFailedtoLoginMultiDNS(dnsList: ArrayList<*>, fromMethod: String) {}
    override fun magFailedtoLogin(dnsList: String) {}
    override fun stopLoader(dnsList: String) {}
    override fun validateLogin(callback: LoginCallback?, dnsList: String) {}
}
