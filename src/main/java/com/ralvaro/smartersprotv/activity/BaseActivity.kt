package com.ralvaro.smartersprotv.activity

import android.content.res.Resources
import androidx.fragment.app.FragmentActivity

/**
 * The base of every screen of the app.
 */
open class BaseActivity : FragmentActivity()

/** This many dp, in pixels. */
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
