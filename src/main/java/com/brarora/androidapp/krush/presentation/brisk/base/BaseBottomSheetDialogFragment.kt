package com.brarora.androidapp.krush.presentation.brisk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base for bottom sheets. It inflates its layout itself and runs the same setup hooks as the other
 * bases.
 */
abstract class BaseBottomSheetDialogFragment(@LayoutRes private val layoutRes: Int) : BottomSheetDialogFragment() {

    private val onPauseDisposable = CompositeDisposable()
    private val onDestroyDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so layout_ attributes on the XML root are not applied.
        return View.inflate(activity, layoutRes, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Unlike the other bases, observers attach once here and not on resume. Subscriptions from
        // attachObservers therefore belong in disposeOnDestroy, since disposeOnPause ones are not
        // restored after a pause.
        setup()
        setupViews()
        attachListeners()
        attachObservers()
    }

    override fun onPause() {
        super.onPause()

        onPauseDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleared when the fragment is destroyed, not when its view is.
        onDestroyDisposable.clear()
    }

    /**
     * Call this if you want to change a binding when a fragment is paused or resumed.
     *
     * @return true if the disposable was added
     */
    protected fun Disposable.disposeOnPause() = onPauseDisposable.add(this)

    /**
     * Call this if you want a binding to be disposed when a fragment is destroyed.
     *
     * @return true if the disposable was added
     */
    protected fun Disposable.disposeOnDestroy() = onDestroyDisposable.add(this)

    /**
     * Setup non view dependent parts of this fragment here.
     */
    open fun setup() {}

    /**
     * Setup all views here.
     * i.e.: Create an adapter and attach it to a view.
     */
    open fun setupViews() {}

    /**
     * Attach listeners here.
     */
    open fun attachListeners() {}

    /**
     * Attach observers here.
     */
    open fun attachObservers() {}
}
