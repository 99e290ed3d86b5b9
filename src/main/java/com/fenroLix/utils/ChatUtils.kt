package com.fenroLix.utils

import java.util.UUID
import org.json.JSONObject

/** The JSON text of each event the chat socket sends. */
object ChatUtils {

    fun sendMessage(text: String, uuid: UUID): String =
        message("text", uuid, JSONObject().put("text", text))

    fun sendLocation(lat: String, long: String, uuid: UUID): String =
        message("location", uuid, JSONObject().put("lat", lat).put("lon", long))

    /** Tells the server that the message with this server id was read. */
    fun sendAck(serverMessageId: String?): String =
        event("ack").put("serverMessageId", serverMessageId).toString()

    /** Asks for the page of messages that starts at this message number. */
    fun getHistory(messageNumber: String): String =
        event("history").put("messageNumber", messageNumber).toString()

    fun wrinting(): String = event("writing").toString()

    fun onLine(): String = event("online").toString()

    private fun event(name: String) = JSONObject().put("event", name)

    private fun message(type: String, uuid: UUID, body: JSONObject): String =
        event("message").put("type", type).put("uuid", uuid.toString()).put("body", body).toString()
}
