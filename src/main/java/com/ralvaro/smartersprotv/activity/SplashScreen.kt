package com.ralvaro.smartersprotv.activity

import android.content.Intent
import android.os.Bundle

/**
 * Shown after a login: hands on to the import of the catalogue.
 */
class SplashScreen : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, ImportDataActivity::class.java))
        // Finished so back from the import does not land here.
        finish()
    }
}
