package com.ralvaro.smartersprotv.activity

object Constants {
    const val SETTINGS_PREFERENCE = "settingsPreferences"
    const val LOGIN_PREFERENCE = "loginPreferences"
    const val KEY_USERNAME = "username"
    const val KEY_PASSWORD = "password"
    const val CLICK_LIBRARY = 1
    const val CLICK_FORKLAST = 3

    /** Settings key of the address the login form probes for connectivity. */
    const val CONNECTIVITY_PROBE_URL = "connectivityProbeUrl"
    /**
     * Used when the settings hold no probe address.
     */
    const val DEFAULT_CONNECTIVITY_PROBE_URL = "https://www.google.com"

    /** Sent to LoginActivity as "dialog_type" (by ordinal). */
    enum class PlaylistStatusDialogType {
        /**
         * Receivers read the ordinal, so reordering or inserting entries changes which dialog is
         * shown.
         */
        PLAYLIST_ALREADY_EXISTS,
        PLAYLIST_HAS_EXPIRED,
        PLAYLIST_IS_BLOCKED,
        LOGIN_FAILED
    }
}
