/*
 * Function object that returns the activity's ViewModelStore, read when invoked rather than when
 * constructed.
 */
package com.ralvaro.smartersprotv.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
