package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a login (player_api.php without an action).
 */
class LoginCallback(
    @SerializedName("user_info") var userInfo: UserInfo? = null,
    // The login URL the answer came from; set by the presenter, not by the server.
    @Transient var dnsList: String? = null
) {
    /**
     * A field stays null when the answer lacks its key, since every default is null.
     */
    class UserInfo(
        @SerializedName("username") var username: String? = null,
        @SerializedName("auth") var auth: Int? = null,
        @SerializedName("status") var status: String? = null
    )
}
