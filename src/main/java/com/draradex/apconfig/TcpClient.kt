/*
 * Keeps one TCP socket to a configurable host and port and runs a request-reply exchange over it,
 * reporting every outcome through a SocketCallback instead of return values or thrown exceptions.
 * sendCommand stores the callback, connects on demand through connect and ensureSocket, turns the
 * hex command text into bytes and writes them, then can block in receiveData until a whole reply
 * frame has been read. The socket, its streams and the listener are shared mutable fields. close
 * tears them down and clears the socket, so the next connect builds a fresh Socket. A lazily
 * created companion instance lets callers share one client.
 */
package com.draradex.apconfig

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException

class TcpClient {

    /**
     * Read without locks by isConnected and the I/O methods, so volatile makes a replaced or
     * cleared socket visible to other threads.
     */
    @Volatile
    private var socket: Socket? = null

    private var outputStream: OutputStream? = null

    private var inputStream: InputStream? = null

    /**
     * Replaced on every sendCommand, so callbacks from a later connect, write or read go to the
     * most recent caller's callback.
     */
    private var listener: SocketCallback? = null

    private val socketLock = Any()

    private val closeLock = Any()

    /**
     * The timeout is in milliseconds and only applies when isWaitReceive is true; a value of zero
     * or less leaves the socket's current read timeout in place.
     */
    fun sendCommand(command: String, isWaitReceive: Boolean = true, timeout: Int, mListener: SocketCallback) {
        listener = mListener
        if (!isConnected()) {
            connect()
            // connect has already passed the failure to onConnectError, so nothing is written.
            if (!isConnected()) return
        }
        AppLogger.instance.info("send command: \n $command")
        writeBytes(HexCodec.toBytes(command))
        if (isWaitReceive) {
            receiveData(timeout)
        }
    }

    /**
     * Blocks the calling thread. With a positive timeout, a read that waits longer throws
     * SocketTimeoutException, an IOException, which reaches onReceiveError.
     */
    fun receiveData(timeout: Int) {
        try {
            if (timeout > 0) {
                socket?.soTimeout = timeout // \u8BFB\u53D6\u8D85\u65F6\u65F6\u95F4
            }
            inputStream = socket?.inputStream
            val bytes = ArrayList<Byte>()
            val buffer = ByteArray(1)
            // Read byte by byte until the stream has nothing more available and the bytes form a
            // whole reply frame (a reply may arrive in several segments)
            do {
                if (!socket!!.isConnected || socket!!.isClosed) {
                    break
                }
                // A return of -1 means the peer closed its side, so the bytes collected so far are
                // still delivered to onReceive.
                if (inputStream?.read(buffer) == -1) {
                    break
                }
                bytes.add(buffer[0])
            } while (inputStream?.available()!! > 0 || ResponseParser(HexCodec.bytesToString(bytes.toByteArray())).body.isEmpty())

            val readBytes = ByteArray(bytes.size) { index -> bytes[index] }
            val dataStr = HexCodec.bytesToString(readBytes)
            AppLogger.instance.log("receive original data:\n $dataStr", null)
            listener?.onReceive(dataStr)
        } catch (e: IOException) {
            AppLogger.instance.log("receive tcp data", e)
            e.printStackTrace()
            listener?.onReceiveError(e)
        } catch (e: IllegalStateException) {
            AppLogger.instance.log("receive tcp data", e)
            e.printStackTrace()
            listener?.onReceiveError(e)
        } catch (e: Exception) {
            AppLogger.instance.log("receive tcp data", e)
            e.printStackTrace()
            listener?.onReceiveError(e)
        }
    }

    /**
     * Shuts down input and output only on an open, connected socket, then closes both streams and
     * the socket. The finally block clears the socket even when a step throws.
     */
    @Synchronized
    fun close(isNUll: Boolean = false) {
        synchronized(closeLock) {
            try {
                if (socket?.isClosed == false && socket?.isConnected == true) {
                    if (socket?.isInputShutdown == false) {
                        socket?.shutdownInput()
                    }
                    if (socket?.isOutputShutdown == false) {
                        socket?.shutdownOutput()
                    }
                }
                inputStream?.close()
                inputStream = null
                outputStream?.close()
                outputStream = null
                if (socket?.isClosed == false) {
                    socket?.close()
                }
                socket = null
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                socket = null
            }
        }
    }

    fun writeBytes(bytes: ByteArray) {
        try {
            // The stream is fetched again on each write, so it follows whichever socket is
            // current.
            outputStream = socket?.getOutputStream()
            outputStream?.write(bytes)
            outputStream?.flush()
            listener?.onSent()
        } catch (e: SocketException) {
            AppLogger.instance.log("send tcp data", e)
            e.printStackTrace()
            listener?.onSendError(e)
        } catch (e: IOException) {
            AppLogger.instance.log("send tcp data", e)
            e.printStackTrace()
            listener?.onSendError(e)
        } catch (e: IllegalStateException) {
            AppLogger.instance.log("send tcp data", e)
            e.printStackTrace()
            listener?.onSendError(e)
        } catch (e: Exception) {
            AppLogger.instance.log("send tcp data", e)
            e.printStackTrace()
            listener?.onSendError(e)
        }
    }

    fun connect() {
        try {
            if (isConnected()) {
                listener?.onConnected()
                return
            }
            ensureSocket("connect")
            val socketAddress = InetSocketAddress(host, port)
            // Gives up after 8000 ms. A closed Socket cannot reconnect, which is why ensureSocket
            // creates a new one when the old one is closed.
            socket!!.connect(socketAddress, 8000)
            listener?.onConnected()
        } catch (e: IOException) {
            AppLogger.instance.log("connect socket", e)
            e.printStackTrace()
            listener?.onConnectError(e)
        } catch (e: IllegalStateException) {
            AppLogger.instance.log("connect socket", e)
            e.printStackTrace()
            listener?.onConnectError(e)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.instance.log("connect socket", e)
            listener?.onConnectError(e)
        }
    }

    @Synchronized
    fun ensureSocket(otherInfo: String) {
        synchronized(socketLock) {
            if (socket == null || socket?.isClosed == true) {
                socket = Socket()
            }
        }
    }

    @Synchronized
    fun getSocket(): Socket? {
        synchronized(closeLock) { return socket }
    }

    fun isConnected(): Boolean {
        // Socket.isConnected stays true after close, so the isClosed check is what marks a closed
        // socket as disconnected.
        return socket != null && socket?.isClosed == false && socket?.isConnected == true
    }

    fun isUnbound(): Boolean {
        return socket != null && socket?.isClosed == false &&
                socket?.isConnected == false && socket?.isBound == false
    }

    companion object {

        val instance: TcpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TcpClient() }

        /** The device AP's command service; the settings apconfig.host and apconfig.port point it elsewhere (tests: 127.0.0.1). */
        val host: String get() = System.getProperty("apconfig.host", "10.10.100.254")
        /**
         * Both getters read the system properties again on every access, so a changed setting
         * takes effect at the next connect.
         */
        val port: Int get() = Integer.getInteger("apconfig.port", 8899)
    }
}
