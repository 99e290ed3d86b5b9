/*
 * Stand-in for the ride backend, which can't be had here: a small working server on 127.0.0.1
 * (okhttp's MockWebServer) with the REST calls the app makes and the chat socket.
 */
package com.fenroLix.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.net.URLDecoder
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** A customer account as the backend keeps it; `related` is the referrer's type and id. */
data class Account(
    var name: String,
    var email: String,
    var phone: String,
    val isCompany: Boolean = false,
    val logo: String? = null,
    val avatar: String? = null,
    val related: Pair<String, String>? = null
)

class RideBackend : Dispatcher() {

    /** The accounts, by the token that signs their calls. */
    val accounts = mutableMapOf<String, Account>()
    val server = MockWebServer()
    private val chats = mutableMapOf<String, Chat>()

    val url: String get() = server.url("/").toString()

    fun chatUrl(chat: String, role: String) = "ws://127.0.0.1:${server.port}/chat/$chat/$role"

    fun start(): RideBackend {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    fun connected(chat: String, role: String): Boolean =
        synchronized(this) { chats[chat] }?.let { synchronized(it) { it.sockets.containsKey(role) } } == true

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        Regex("/chat/([^/]+)/(customer|driver)").matchEntire(path)?.let {
            val chat = synchronized(this) { chats.getOrPut(it.groupValues[1]) { Chat() } }
            return MockResponse().withWebSocketUpgrade(chat.Peer(it.groupValues[2]))
        }
        val form = request.body.readUtf8().split('&').filter { it.contains('=') }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        return when ("${request.method} $path") {
            "POST /customer/remember-password" -> {
                val email = form["email"].orEmpty()
                if (email.isNotEmpty() && synchronized(this) { accounts.values.any { it.email == email } })
                    answer(200, message("We have sent the steps to choose a new password to $email"))
                else answer(404, message("No account uses that email"))
            }
            "PUT /customer/profile" -> synchronized(this) {
                val account = accounts[request.getHeader("Authorization")]
                    ?: return answer(401, message("Your session is not valid, sign in again"))
                form["name"]?.takeIf { it.isNotEmpty() }?.let { account.name = it }
                form["email"]?.takeIf { it.isNotEmpty() }?.let { account.email = it }
                form["phone"]?.takeIf { it.isNotEmpty() }?.let { account.phone = it }
                answer(200, toJson(account))
            }
            else -> answer(404, message("Not found"))
        }
    }

    private fun answer(code: Int, body: JsonObject) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())

    private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

    /** The account as the backend sends it, with its booleans as 1/0. */
    private fun toJson(account: Account) = JsonObject().apply {
        addProperty("name", account.name)
        addProperty("email", account.email)
        addProperty("phone", account.phone)
        addProperty("is_company", if (account.isCompany) 1 else 0)
        addProperty("logo", account.logo)
        addProperty("avatar", account.avatar)
        account.related?.let { (type, id) ->
            add("related", JsonObject().apply { addProperty("type", type); addProperty("id", id) })
        }
    }

    /**
     * One chat between a customer and a driver: it relays their events, numbers and times each
     * message, keeps them for history pages and acks each one to its sender as it is received,
     * delivered to the other side and read there.
     */
    private class Chat {
        val sockets = mutableMapOf<String, WebSocket>()
        val history = mutableListOf<JsonObject>()

        inner class Peer(private val role: String) : WebSocketListener() {
            private val other = if (role == "customer") "driver" else "customer"

            override fun onOpen(webSocket: WebSocket, response: Response) {
                synchronized(this@Chat) { sockets[role] = webSocket }
            }

            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(this@Chat) {
                val event = JsonParser.parseString(text).asJsonObject
                when (event.get("event")?.asString) {
                    "message" -> {
                        event.addProperty("from", role)
                        event.addProperty("serverMessageId", (history.size + 1).toString())
                        event.addProperty("timestamp", System.currentTimeMillis())
                        history.add(event)
                        ack(event, "received")
                        if (sockets[other]?.send(event.toString()) == true) ack(event, "delivered")
                    }
                    "ack" -> history.find { it.get("serverMessageId").asString == event.get("serverMessageId")?.asString }
                        ?.takeIf { it.get("from").asString == other }?.let { ack(it, "read") }
                    "history" -> {
                        val start = event.get("messageNumber")?.asString?.toIntOrNull() ?: 0
                        val page = JsonArray().apply { history.drop(start).take(PAGE).forEach { add(it) } }
                        webSocket.send(JsonObject().apply { addProperty("event", "history-page"); add("messages", page) }.toString())
                    }
                    "writing", "online" -> tellOther(event.get("event").asString)
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
                left(webSocket)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = left(webSocket)

            private fun left(webSocket: WebSocket) = synchronized(this@Chat) {
                if (sockets[role] === webSocket) {
                    sockets.remove(role)
                    tellOther("offline")
                }
            }

            private fun tellOther(name: String) {
                sockets[other]?.send(JsonObject().apply { addProperty("event", name); addProperty("from", role) }.toString())
            }

            private fun ack(message: JsonObject, status: String) {
                sockets[message.get("from").asString]?.send(JsonObject().apply {
                    addProperty("event", "ack")
                    add("uuid", message.get("uuid"))
                    add("serverMessageId", message.get("serverMessageId"))
                    add("timestamp", message.get("timestamp"))
                    addProperty("status", status)
                }.toString())
            }
        }
    }

    private companion object {
        const val PAGE = 20
    }
}
