// Stand-in for the rkd keyboard detector (co.bravedor.rkd.KeyboardDetector, KeyboardStatus): tells whether
// the soft keyboard is open, as the onboarding fragments observe it.
package co.bravedor.rkd

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import io.reactivex.Observable

enum class KeyboardStatus { OPENED, CLOSED }

class KeyboardDetector(private val activity: Activity) {

    /**
     * Emits on every layout of the activity's content whose status differs from the last one. The
     * keyboard counts as open while it hides more than a quarter of the window.
     */
    fun observe(): Observable<KeyboardStatus> = Observable.create<KeyboardStatus> { emitter ->
        val content = activity.findViewById<View>(android.R.id.content)
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect().also { content.getWindowVisibleDisplayFrame(it) }
            val height = content.rootView.height
            emitter.onNext(if (height - visible.height() > height / 4) KeyboardStatus.OPENED else KeyboardStatus.CLOSED)
        }
        content.viewTreeObserver.addOnGlobalLayoutListener(listener)
        emitter.setCancellable { content.viewTreeObserver.removeOnGlobalLayoutListener(listener) }
    }.distinctUntilChanged()
}
