package com.brarora.androidapp.krush.util.brisk.tools

import android.content.Context
import android.net.ConnectivityManager
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication

/**
 * Whether the active network is connected, read from ConnectivityManager at each call (needs the
 * ACCESS_NETWORK_STATE permission). RxUtils.isConnectedToInternetCompletable wraps this.
 */
@Suppress("DEPRECATION")
fun isConnectedToInternet(): Boolean {
    val connectivityManager =
        BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isConnected == true
}
