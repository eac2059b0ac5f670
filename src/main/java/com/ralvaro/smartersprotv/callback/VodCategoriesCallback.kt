/*
 * Movie categories reuse the live category type under a second name.
 */
package com.ralvaro.smartersprotv.callback

typealias VodCategoriesCallback = LiveStreamCategoriesCallback
