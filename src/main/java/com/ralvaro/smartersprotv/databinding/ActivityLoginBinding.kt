/*
 * Inflates activity_login without a parent and resolves every field by id once, while the binding
 * is built, so screen code reads views directly from these properties.
 */
package com.ralvaro.smartersprotv.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.utils.MyCustomEditText
import com.smarteist.autoimageslider.SliderView

/** Binding of activity_login, written by hand: one field per view the login screen reads. */
class ActivityLoginBinding private constructor(val root: View) {
    /**
     * Property initializers run in order right after root is set. If an id is missing from the
     * layout, the non-null property throws NullPointerException during construction.
     */
    val imageSlider: SliderView = root.findViewById(R.id.image_slider)
    val tvTitle: TextView = root.findViewById(R.id.tv_title)
    /**
     * If the view with this id is not a MyCustomEditText, assigning it here throws
     * ClassCastException during construction.
     */
    val etServerURL: MyCustomEditText = root.findViewById(R.id.etServerURL)
    val etUsername: EditText = root.findViewById(R.id.etUsername)
    val etPassword: EditText = root.findViewById(R.id.etPassword)
    val llAlertMsg: View = root.findViewById(R.id.ll_alert_msg)
    val rlMessage: View = root.findViewById(R.id.rl_message)
    val tvMessage: TextView = root.findViewById(R.id.tv_message)
    val clLoginButton: View = root.findViewById(R.id.cl_login_button)
    val tvLoginButton: TextView = root.findViewById(R.id.tv_login_button)
    val pbLoginButton: ProgressBar = root.findViewById(R.id.pb_login_button)
    val clSwitchPlaylistButton: View = root.findViewById(R.id.cl_switch_playlist_button)
    val tvSwitchPlaylistButton: TextView = root.findViewById(R.id.tv_switch_playlist_button)
    val tvTerms2: TextView = root.findViewById(R.id.tv_terms_2)
    val tvTermsAndConditions2: TextView = root.findViewById(R.id.tv_terms_and_conditions_2)
    val tvVersionName: TextView = root.findViewById(R.id.tv_version_name)
    val rlKeyboard2: View = root.findViewById(R.id.rl_keyboard2)
    val viewDialogShadow: View = root.findViewById(R.id.view_dialog_shadow)

    companion object {
        // With a null parent and attachToRoot false, the inflated root is not attached to
        // anything; the caller must set it as the content view.
        fun inflate(inflater: LayoutInflater) = ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false))
    }
}
