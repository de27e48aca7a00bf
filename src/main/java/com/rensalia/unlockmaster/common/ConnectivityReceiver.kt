/*
 * Turns each connectivity broadcast into a yes-or-no answer: onReceive asks ConnectivityManager
 * for the active network and hands the result to the listener held in the shared companion field,
 * and drops it while that field is null.
 */
package com.rensalia.unlockmaster.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Registered by MainActivity for android.net.conn.CONNECTIVITY_CHANGE. Each broadcast tells
 * [connectivityReceiverListener] whether the device is connected now.
 */
@Suppress("DEPRECATION")
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        connectivityReceiverListener?.onNetworkConnectionChanged(isConnected(context))
    }

    private fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing service or no active network counts as disconnected.
        return connectivityManager?.activeNetworkInfo?.isConnected ?: false
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}
