package com.ralvaro.smartersprotv.activity

/**
 * Reached only by login types other than API, which this app does not offer: an empty screen.
 */
class SelectChannelType : BaseActivity()
