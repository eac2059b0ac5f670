/*
 * Builds a titled alert dialog showing the terms text.
 */
package com.ralvaro.smartersprotv.activity

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.ralvaro.smartersprotv.R

/**
 * Shows the terms and conditions.
 */
class TermsAndConditionsFragment : DialogFragment() {
    /**
     * The OK button has no listener, so tapping it only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.terms_and_conditions)
            .setMessage(R.string.terms_text)
            .setPositiveButton(R.string.ok, null)
            .create()
}
