package com.ralvaro.smartersprotv.callback

/**
 * Answers of the parental PIN dialog.
 */
interface CustomKeyboardCallbackListener {
    /**
     * Carries no PIN, so the implementer reads the entered value itself.
     */
    fun onSubmitButtonPressed()
    fun onCancelButtonPressed()
}
