/*
 * Dialog key listener that consumes the Back key, so Back does not dismiss the dialog. Other keys
 * pass through.
 */
package com.ralvaro.smartersprotv.activity

import android.content.DialogInterface
import android.view.KeyEvent

class SetupParentalCodeKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
        return i == KeyEvent.KEYCODE_BACK
    }

}
