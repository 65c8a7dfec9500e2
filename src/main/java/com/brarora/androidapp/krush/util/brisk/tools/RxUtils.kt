/*
 * Holds RxJava helpers: a connectivity gate as a Completable, plus scheduler shortcuts for
 * Observable, Single and Completable that run subscription work on the IO pool and deliver results
 * on the Android main thread.
 */
package com.brarora.androidapp.krush.util.brisk.tools

import android.accounts.NetworkErrorException
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtils {
    /**
     * The getter runs on every read, so connectivity is checked when the property is accessed, not
     * when the Completable is subscribed.
     */
    val isConnectedToInternetCompletable: Completable
        get() = if (!isConnectedToInternet()) Completable.error(NetworkErrorException()) else Completable.complete()

    fun <T> Observable<T>.defaultSchedulers(): Observable<T> {
        return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> Single<T>.defaultSchedulers(): Single<T> {
        return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun Completable.defaultSchedulers(): Completable {
        return this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Plain-call spellings of the extensions above, as in RxUtils.defaultSchedulers(single); callers
     * use both.
     */
    @JvmName("observableOnDefaultSchedulers")
    fun <T> defaultSchedulers(observable: Observable<T>) = observable.defaultSchedulers()

    /**
     * JvmName is required because each extension above compiles to a static method taking its
     * receiver as the first parameter, which would clash with these same-named overloads.
     */
    @JvmName("singleOnDefaultSchedulers")
    fun <T> defaultSchedulers(single: Single<T>) = single.defaultSchedulers()

    @JvmName("completableOnDefaultSchedulers")
    fun defaultSchedulers(completable: Completable) = completable.defaultSchedulers()
}
