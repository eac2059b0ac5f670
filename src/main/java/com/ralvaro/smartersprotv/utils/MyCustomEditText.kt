package com.ralvaro.smartersprotv.utils

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

/**
 * An EditText that reports each text change and the back key to its listener.
 */
class MyCustomEditText(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    interface MyEditTextListener {
        fun callback()
        fun backPressed()
    }

    private var listener: MyEditTextListener? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, including setText from code, so the listener also hears
                // changes the app makes itself.
                listener?.callback()
            }
        })
    }

    fun setListener(listener: MyEditTextListener) {
        this.listener = listener
    }

    /** Back reaches the listener before the keyboard or the window; the listener then owns it. */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Without a listener, back acts as in a plain EditText.
        val listener = listener ?: return super.onKeyPreIme(keyCode, event)
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyPreIme(keyCode, event)
        // Only the up event calls backPressed, so one press calls it once; the down event is
        // consumed as well and goes no further.
        if (event.action == KeyEvent.ACTION_UP) listener.backPressed()
        return true
    }
}
