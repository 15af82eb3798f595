/*
 * Watches network availability for the configurator. When a network with Wi-Fi transport comes up
 * while the device is joined to the configurator's apSsid, it binds the TcpClient socket and then
 * the whole process to that network, guarded by the shared configDone flag. Any other available
 * network triggers unbindNetwork, and a lost network is passed on to onNetworkLost. The
 * configurator's connectivityManager is filled in lazily here and reused by later callbacks.
 */
package com.draradex.apconfig

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.io.IOException

class WifiNetworkCallback(private val configurator: ApConfigurator) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        if (configurator.connectivityManager == null) {
            configurator.connectivityManager =
                configurator.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        }
        val connectivityManager = configurator.connectivityManager ?: return
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(network)
        val onWifi =
            networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
        val onDeviceAp =
            WifiNetworkUtils.isConnectedToSsid(configurator.context, configurator.apSsid)
        if (onWifi && onDeviceAp) {
            // 已经绑定过网络时不再重复绑定
            if (configurator.configDone) {
                return
            }
            // The flag is set before binding, so later onAvailable calls return early even if the
            // socket bind below fails.
            configurator.configDone = true
            try {
                TcpClient.instance.ensureSocket("bindSocket")
                if (TcpClient.instance.isUnbound()) {
                    AppLogger.instance
                    network.bindSocket(TcpClient.instance.getSocket())
                } else {
                    AppLogger.instance
                }
            } catch (e: IOException) {
                AppLogger.instance
                    .log("bind socket", e)
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                AppLogger.instance
                    .log("bind socket", e)
                e.printStackTrace()
            }
            // Runs whether or not the socket bind succeeded, because both caught exceptions only
            // log.
            configurator.connectivityManager!!.bindProcessToNetwork(network)
        } else {
            configurator.unbindNetwork()
        }
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        configurator.onNetworkLost()
    }

    override fun onUnavailable() {
        super.onUnavailable()
    }

}
