/*
 * Keeps one WebSocket chat connection and turns incoming JSON frames into MessageChat objects.
 * connectWebSocket builds a ConnectWebSocketClient and hands it this instance. processMessage
 * parses each frame by its event field and posts the result to chatLiveData; while saveArray is
 * true it also appends messages, acks and status updates to array. Every outgoing method sends
 * only when isConnected is true and the underlying connection is open, so calls made before
 * connecting or after closing are dropped without an error.
 */
package com.fenroLix.apijson

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.fenroLix.datamodel.AckChat
import com.fenroLix.datamodel.HistoryChat
import com.fenroLix.datamodel.MessageChat
import com.fenroLix.datamodel.MessageReceived
import com.fenroLix.datamodel.NewStatusService
import com.fenroLix.datamodel.WritingReceived
import com.fenroLix.utils.ChatUtils
import com.google.gson.Gson

import java.net.URI
import java.net.URISyntaxException
import java.util.UUID

import org.java_websocket.client.WebSocketClient
import org.json.JSONObject

class ChatSocket {
    private var mWebSocketClient: WebSocketClient? = null
    internal var isConnected = false
    /**
     * When true, processMessage also keeps message, ack and status-update events in array. Writing
     * and history events are never stored.
     */
    var saveArray = false

    /**
     * One stream carries every incoming event type, and observers tell the events apart by their
     * subtype.
     */
    val chatLiveData = MutableLiveData<MessageChat>()

    /**
     * postValue keeps only the latest value if several arrive before the main thread runs, so
     * array is where each stored event survives.
     */
    val array = arrayListOf<MessageChat>()

    fun connectWebSocket(url: String) {
        val uri: URI
        try {
            uri = URI(url)
        } catch (e: URISyntaxException) {
            // An unparsable URL leaves mWebSocketClient unchanged and opens no connection.
            e.printStackTrace()
            return
        }
        mWebSocketClient = ConnectWebSocketClient(uri, this)
        mWebSocketClient?.connect()
    }

    internal fun processMessage(message: String): LiveData<MessageChat> {
        // A frame that is not valid JSON makes JSONObject throw a JSONException out of this
        // method.
        val jsonObject = JSONObject(message)
        if (jsonObject.has("event")) {
            // get returns Any, and the when compares it for equality with the strings below, so an
            // event matching none of them is ignored.
            val type = jsonObject.get("event")
            Log.i("Websocket", "type$type")
            when (type) {
                "ping" -> {
                }
                "message" ->{

                    // A message frame without a type key is ignored entirely, including its ack.
                    if (jsonObject.has("type")){
                        val messageReceived = Gson().fromJson(message, MessageReceived::class.java)
                            chatLiveData.postValue(messageReceived)

                        // Each received message is acknowledged by its serverMessageId at once,
                        // without the connection check that sendAck applies.
                        mWebSocketClient?.send(ChatUtils.sendAck(messageReceived.serverMessageId))

                        if (saveArray){
                            Log.d("++SAVE ARRRA", "Message$messageReceived")
                            array.add(messageReceived)
                        }
                    }
                } "writing" ->{

                        val writingReceived: MessageChat = Gson().fromJson(message, WritingReceived::class.java)
                        chatLiveData.postValue(writingReceived)

                } "ack" ->{

                        Log.i("+ Websocket", "postValue$type")
                        val ack = Gson().fromJson(message, AckChat::class.java)
                        chatLiveData.postValue(ack)

                        if (saveArray){
                            Log.d("++SAVE ARRRA ", "ACK$ack")
                            array.add(ack)
                        }
                } "history-page" ->{
                        val history = Gson().fromJson(message, HistoryChat::class.java)
                        chatLiveData.postValue(history)
                } "service-status-updated" ->{
                    val statusUpdate = Gson().fromJson(message, NewStatusService::class.java)
                        chatLiveData.postValue(statusUpdate)
                    if (saveArray){
                        array.add(statusUpdate)
                    }
                }
            }
        }
        // The same chatLiveData instance is returned for every frame, whether or not a value was
        // posted.
        return chatLiveData
    }

    fun getHistory(messageNumber: String) {
        // If isConnected is false, the client is missing or the connection is not open, the send
        // is skipped.
        if (isConnected && mWebSocketClient != null && mWebSocketClient?.connection != null
            && mWebSocketClient!!.connection.isOpen
        ) {
            mWebSocketClient?.send(ChatUtils.getHistory(messageNumber))
        }
    }

    fun sendMessage(text: String, uuid: UUID) {
        if (isConnected && mWebSocketClient != null && mWebSocketClient?.connection != null
            && mWebSocketClient!!.connection.isOpen
        ) {
            mWebSocketClient?.send(ChatUtils.sendMessage(text, uuid))
        }
    }

    fun sendLocation(lat: String, long: String, uuid: UUID) {
        if (isConnected && mWebSocketClient != null && mWebSocketClient?.connection != null
            && mWebSocketClient!!.connection.isOpen
        ) {
            mWebSocketClient?.send(ChatUtils.sendLocation(lat, long, uuid))
        }
    }

    fun sendWritingEvent() {
        if (isConnected && mWebSocketClient != null && mWebSocketClient?.connection != null
            && mWebSocketClient!!.connection.isOpen
        ) {
            mWebSocketClient?.send(ChatUtils.wrinting())
        }
    }

    fun senOnlineEvent() {
        if (isConnected && mWebSocketClient != null && mWebSocketClient?.connection != null
            && mWebSocketClient!!.connection.isOpen
        ) {
            mWebSocketClient?.send(ChatUtils.onLine())
        }
    }

    fun sendAck(id: String) {
        if (isConnected && mWebSocketClient != null && mWebSocketClient?.connection != null
            && mWebSocketClient!!.connection.isOpen
        ) {
            mWebSocketClient?.send(ChatUtils.sendAck(id))
        }
    }

    fun close() {
        // close runs only while the connection is open, so calling it on a socket that is still
        // connecting does nothing.
        if (isConnected && mWebSocketClient != null && mWebSocketClient?.connection != null
            && mWebSocketClient!!.connection.isOpen
        ) {
            mWebSocketClient?.close()
        }
    }

}
