package com.brarora.androidapp.krush

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Plays Android's part under Robolectric: runs the main looper alongside real time (Rx work runs on real
 * threads) and starts each activity the app asks for, as the system would.
 */
object Host {

    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper for [millis] of real and looper time. */
    fun pump(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Pumps until [condition] holds, failing after [millis]. */
    fun waitUntil(millis: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not reached in ${millis}ms" }
            pump(50)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> start(intent: Intent): A {
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup().get().also { pump(100) }
    }

    fun <A : Activity> start(type: Class<A>, extras: Intent.() -> Unit = {}): A = start(Intent(app, type).apply(extras))

    /** The next activity that [from] or the application asked the system to start, or null. */
    fun nextStarted(from: Activity?): Intent? =
        from?.let { shadowOf(it).nextStartedActivity } ?: shadowOf(app).nextStartedActivity

    /** Starts the next activity the app asked for, waiting up to [millis]. */
    fun <A : Activity> follow(from: Activity?, millis: Long = 6000): A {
        var next: Intent? = null
        waitUntil(millis) { next = nextStarted(from); next != null }
        return start(next!!)
    }

    /** Every visible text in [view]'s tree, in drawing order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
