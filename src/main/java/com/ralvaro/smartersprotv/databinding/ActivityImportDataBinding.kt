/*
 * Inflates activity_import_data without a parent and finds its shadow view once. The private
 * constructor makes inflate the only way to build a binding.
 */
package com.ralvaro.smartersprotv.databinding

import android.view.LayoutInflater
import android.view.View
import com.ralvaro.smartersprotv.R

/** Binding of activity_import_data, written by hand. */
class ActivityImportDataBinding private constructor(val root: View, val viewDialogShadow: View) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityImportDataBinding {
            val root = inflater.inflate(R.layout.activity_import_data, null, false)
            return ActivityImportDataBinding(root, root.findViewById(R.id.viewDialogShadow))
        }
    }
}
