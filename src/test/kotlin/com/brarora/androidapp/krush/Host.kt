package com.brarora.androidapp.krush

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.activity.PhotoActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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
        return Robolectric.buildActivity(type, intent).also { open += it }.setup().get().also { pump(100) }
    }

    private val open = mutableListOf<ActivityController<*>>()

    /**
     * Pauses and destroys the activities started so far. The stand-ins outlive each test, so an activity a
     * test left open would keep its live queries and go on writing into the next test's app (Today's streak cache).
     */
    fun closeAll() {
        open.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        open.clear()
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

    /** The first view in [root]'s tree (depth first) that matches [test], or null. */
    fun find(root: View, test: (View) -> Boolean): View? = when {
        test(root) -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), test) }
        else -> null
    }

    /** The windows [activity] shows: its own, then those of its shown dialog fragments (sheets). */
    fun windows(activity: Activity): List<View> {
        fun dialogs(fm: FragmentManager): List<View> = fm.fragments.flatMap { f ->
            listOfNotNull((f as? DialogFragment)?.dialog?.takeIf { it.isShowing }?.window?.decorView) + dialogs(f.childFragmentManager)
        }
        return listOf(activity.window.decorView) + ((activity as? FragmentActivity)?.let { dialogs(it.supportFragmentManager) } ?: emptyList())
    }

    /** The view a user taps to tap the shown text [text]: its nearest clickable view, in the topmost window showing it. */
    fun clickable(activity: Activity, text: String): View {
        var view = windows(activity).reversed().firstNotNullOfOrNull { w ->
            find(w) { it is TextView && it.isShown && it.text.toString() == text }
        } ?: error("'$text' not shown; shown: ${windows(activity).flatMap { texts(it) }}")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        return view
    }

    /** Taps the shown text [text] as a user would, on its [clickable] view. */
    fun click(activity: Activity, text: String) = tap(clickable(activity, text))

    /** Taps [view] as a user would (it must be enabled), once looper time is past the app's 500 ms tap debounce. */
    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        check(view.isEnabled) { "$view is disabled" }
        view.performClick()
        pump(100)
    }

    /** Takes a photo as a user does: the screen's camera button, "Take photo", and the camera's result handed back. */
    fun takePhoto(activity: Activity) {
        tap(activity.findViewById<View>(R.id.btCameraCapture).findViewById(R.id.root))
        click(activity, "Take photo")
        returnResult(activity, follow<PhotoActivity>(activity))
    }

    /** Hands the result of [started] (e.g. the camera) back to [from], which started it for a result, as Android does. */
    fun returnResult(from: Activity, started: Activity) {
        shadowOf(from).receiveResult(started.intent, shadowOf(started).resultCode, shadowOf(started).resultIntent)
        pump(100)
    }

    /** The value of [single], with the main looper running meanwhile (the database stand-in answers there, so blockingGet() would wait forever). */
    fun <T : Any> await(single: io.reactivex.Single<T>): T {
        var value: T? = null
        var error: Throwable? = null
        single.subscribe({ value = it }, { error = it })
        waitUntil { value != null || error != null }
        error?.let { throw it }
        return value!!
    }

    /** Turns the device: [activity] goes through a configuration change, as Android does, and is created again with its view models kept. */
    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> rotate(activity: A): A =
        (open.first { it.get() === activity } as ActivityController<A>).recreate().get().also { pump(100) }
}
