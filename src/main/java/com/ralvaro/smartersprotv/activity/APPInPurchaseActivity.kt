package com.ralvaro.smartersprotv.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.ralvaro.smartersprotv.R

/**
 * Says that playback needs a purchase. No billing exists in this app.
 */
class APPInPurchaseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The whole screen is one centred text view built in code instead of from a layout.
        setContentView(TextView(this).apply {
            setText(R.string.purchase_required)
            gravity = Gravity.CENTER
            textSize = 22f
        })
    }
}
