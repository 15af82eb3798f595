package com.draradex.apconfig

/** What TcpClient reports while it connects, sends and reads. */
interface SocketCallback {
    fun onConnected()
    fun onConnectError(e: Exception)
    fun onSent()
    fun onSendError(e: Exception)
    fun onReceive(data: String)
    fun onReceiveError(e: Exception)
}
