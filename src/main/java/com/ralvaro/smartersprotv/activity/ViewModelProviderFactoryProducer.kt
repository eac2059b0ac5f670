/*
 * Function object that returns the activity's default ViewModelProvider.Factory, read each time it
 * is invoked rather than at construction.
 */
package com.ralvaro.smartersprotv.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelProviderFactoryProducer(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
