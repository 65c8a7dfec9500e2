/*
 * Gives the server time as an Rx Single built around doOnceEveryWhile with a ten-minute interval.
 * The fresh branch calls the Firebase callable serverTime and stores the result under
 * lastServerTime. The cached branch reads that same key and falls back to the device clock when
 * nothing is stored. Nothing runs until the Single is subscribed.
 */
package com.brarora.androidapp.krush.util

import com.brarora.androidapp.krush.util.brisk.sharedprefs.SharedPrefsManager
import com.brarora.androidapp.krush.util.brisk.tools.RxUtils
import com.brarora.androidapp.krush.util.brisk.tools.doOnceEveryWhile
import com.google.firebase.functions.FirebaseFunctions

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

private val sharedPrefsManager = SharedPrefsManager()

fun getServerTime(): Single<Long> {
    val result = Single.create<Long> { emitter ->
        doOnceEveryWhile(key = "getServerTimestamp", millis = TimeUnit.MINUTES.toMillis(10), {
            // repeated call within the interval: return the last stored server time
            emitter.onSuccess(sharedPrefsManager.getLong("lastServerTime", DateTime.now().millis))
        }) {
            FirebaseFunctions.getInstance()
                .getHttpsCallable("serverTime")
                .call()
                .addOnSuccessListener {
                    // Reads the response data as a map and its timeStamp entry as a Long. The same
                    // value is both stored and emitted.
                    val timeStamp = (it?.data as Map<String, Any>)["timeStamp"] as Long
                    sharedPrefsManager.putLong("lastServerTime", timeStamp)
                    emitter.onSuccess(timeStamp)
                }
                .addOnFailureListener {
                    emitter.onError(it)
                }
        }
    }
    return RxUtils.defaultSchedulers(result)
}
