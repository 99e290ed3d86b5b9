/*
 * Turns the socket library's callbacks into ChatSocket's state. A close and an error both clear
 * the connection flag, so after any failure isConnected is false until a new onOpen.
 */
package com.fenroLix.apijson

import java.net.URI
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/** The chat's socket: keeps ChatSocket.isConnected true while open and hands it every text. */
class ConnectWebSocketClient(uri: URI, private val chatSocket: ChatSocket) : WebSocketClient(uri) {

    override fun onOpen(handshakedata: ServerHandshake?) {
        chatSocket.isConnected = true
    }

    override fun onMessage(message: String) {
        chatSocket.processMessage(message)
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        chatSocket.isConnected = false
    }

    /**
     * No retry is made here; the flag alone reports the loss.
     */
    override fun onError(ex: Exception?) {
        chatSocket.isConnected = false
    }
}
