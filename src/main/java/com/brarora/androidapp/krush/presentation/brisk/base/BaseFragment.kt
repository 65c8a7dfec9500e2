package com.brarora.androidapp.krush.presentation.brisk.base

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

@Suppress("unused")
abstract class BaseFragment(@LayoutRes layoutResId: Int) : Fragment(layoutResId) {

    private val onPauseDisposable = CompositeDisposable()
    private val onDestroyDisposable = CompositeDisposable()

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These run once per created view, and onDestroyDisposable is cleared when that view is
        // destroyed.
        setup()
        setupViews()
        attachListeners()
        attachDestroyObservers()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()

        // Set before attachObservers so observers see this fragment's name. It holds the fully
        // qualified class name of the last resumed fragment.
        currentFragmentName = javaClass.name
        attachObservers()
    }

    @CallSuper
    override fun onPause() {
        super.onPause()

        // Pairs with attachObservers in onResume, which recreates the cleared subscriptions.
        onPauseDisposable.clear()
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()

        onDestroyDisposable.clear()
    }

    /**
     * Call this if you want to change a binding when a fragment is paused or resumed.
     *
     * @return true if the disposable was added
     */
    protected fun Disposable.disposeOnPause() = onPauseDisposable.add(this)

    /**
     * Call this if you want a binding to be disposed when a fragment's view is destroyed.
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
     * Setup non view dependent parts of this fragment here.
     */
    open fun setup() {
        //method body intentionally left empty
    }

    /**
     * Attach observers that are being added to the onDestroyDisposable here.
     */
    open fun attachDestroyObservers() {
        //method body intentionally left empty
    }

    /**
     * Setup all views here.
     * i.e.: Create an adapter and attach it to a view.
     */
    open fun setupViews() {
        //method body intentionally left empty
    }

    /**
     * Attach observers here.
     */
    open fun attachObservers() {
        //method body intentionally left empty
    }

    /**
     * Attach listeners here.
     */
    open fun attachListeners() {
        //method body intentionally left empty
    }

    companion object {

        /**
         * Null until some fragment resumes. It is never reset on pause.
         */
        var currentFragmentName: String? = null
            private set
    }
}
