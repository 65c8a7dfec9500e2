package com.brarora.androidapp.krush

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not a test; the test run leaves it out): starts the manifest's launcher
 * activity through the launcher intent, with the real BaseApplication and the stand-ins, lets the splash
 * timer run, follows each activity the app starts, then prints where the app arrived and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        val launch = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        var activity: Activity = Host.start(launch)
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            Host.pump(200)
            Host.nextStarted(activity)?.let { activity = Host.start(it) }
        }
        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val file = File("target/app-start.png").absoluteFile
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Activity: ${activity.javaClass.name}")
        println("Text on screen:")
        Host.texts(root).forEach { println("  $it") }
        println("Screenshot: $file")
    }
}
