package com.brarora.androidapp.krush.presentation.brisk.base

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base activity. The layout is set through the AppCompatActivity constructor, so it is already
 * inflated when the hooks below run.
 */
abstract class BaseActivity(@LayoutRes layoutRes: Int) : AppCompatActivity(layoutRes) {

    private val onPauseDisposable = CompositeDisposable()
    private val onDestroyDisposable = CompositeDisposable()

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These run after super.onCreate, once the content view exists. The order is setup, views,
        // listeners, then destroy-scoped observers.
        setup()
        setupViews()
        attachListeners()
        attachDestroyObservers()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()

        // This runs on every resume. Subscriptions made here should use disposeOnPause, because
        // onPause clears them and they are attached again here.
        attachObservers()
        currentActivity = this
    }

    @CallSuper
    override fun onPause() {
        super.onPause()

        // clear() disposes the contents but keeps the container usable, so new disposables can be
        // added after the next resume.
        onPauseDisposable.clear()
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()

        onDestroyDisposable.clear()
    }

    /**
     * Call this if you want to change a binding when an activity is paused or resumed.
     *
     * @return true if the disposable was added
     */
    protected fun Disposable.disposeOnPause() = onPauseDisposable.add(this)

    /**
     * Call this if you want a binding to be disposed when an activity is destroyed.
     *
     * @return true if the disposable was added
     */
    fun Disposable.disposeOnDestroy() = onDestroyDisposable.add(this)

    /**
     * Call forms of the two above, for callers that pass the disposable as an argument. They return
     * Unit, so their JVM signatures differ from the Boolean extensions'.
     */
    protected fun disposeOnPause(disposable: Disposable) { disposable.disposeOnPause() }

    fun disposeOnDestroy(disposable: Disposable) { disposable.disposeOnDestroy() }

    /**
     * Setup non view dependent parts of this activity here.
     */
    open fun setup() {}

    /**
     * Setup all views here.
     * i.e.: Create an adapter and attach it to a view.
     */
    open fun setupViews() {}

    /**
     * Attach observers here.
     */
    open fun attachObservers() {}

    /**
     * Attach observers that are being added to the onDestroyDisposable here.
     */
    open fun attachDestroyObservers() {}

    /**
     * Attach listeners here.
     */
    open fun attachListeners() {}

    companion object {

        /**
         * Holds the most recently resumed activity. Reading it before any activity resumes throws
         * UninitializedPropertyAccessException.
         */
        lateinit var currentActivity: BaseActivity
            private set
    }
}
