/*
 * Launches the manifest's launcher activity at a fixed landscape size, renders its window to a
 * PNG, and prints the text of every visible TextView with its hint.
 */
package com.ralvaro.smartersprotv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app: the launcher activity of the manifest, drawn to target/app.png, with the texts
 * (and field hints) it shows printed. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The double bangs fail the test when the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val root = Robolectric.buildActivity(cls, intent).setup().get().window.decorView
        // Runs work already posted to the main looper so the screen is drawn after it settles.
        shadowOf(Looper.getMainLooper()).idle()
        // Lays the window out at exactly 960 by 540 pixels to match the bitmap it is drawn into.
        root.measure(MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(540, MeasureSpec.EXACTLY))
        root.layout(0, 0, 960, 540)
        val bmp = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        File("target/app.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        fun walk(v: View) {
            // A hidden or gone view skips its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) println("TextView: ${v.text}" + if (v.hint != null) " [${v.hint}]" else "")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
    }
}
