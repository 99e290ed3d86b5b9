package com.fenroLix.datamodel

/** An event read from the chat socket; `event` names its kind. */
open class MessageChat(val event: String? = null)

/** A chat message, from "customer", "driver" or "info"; `type` is "text" or "location". */
data class MessageReceived(
    val from: String? = null,
    val type: String? = null,
    val body: Body? = null,
    var timestamp: Long? = null,
    var status: String? = null,
    var serverMessageId: String? = null,
    val uuid: String? = null
) : MessageChat()

data class Body(val text: String? = null, val lat: String? = null, val lon: String? = null)

/** The server's word on a message this side sent, named by its uuid: "received", "delivered" or "read". */
data class AckChat(
    val uuid: String? = null,
    val serverMessageId: String? = null,
    val status: String? = null,
    val timestamp: Long? = null
) : MessageChat()

/** The other side is typing. */
data class WritingReceived(val from: String? = null) : MessageChat()

/** A page of earlier messages, oldest first. */
data class HistoryChat(val messages: List<MessageReceived>? = null) : MessageChat()

/** The ride's service changed its status. */
data class NewStatusService(val status: String? = null) : MessageChat()
