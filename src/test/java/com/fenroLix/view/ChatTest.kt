/*
 * Drives the chat through a stub backend with a driver connected by its own OkHttp WebSocket.
 * Every text the driver receives is parsed into a blocking queue, and the helpers take from it by
 * event kind. The first test goes through ChatActivity: a received text and location, the map
 * intent, and a sent message whose tick follows the acks. The second calls ChatSocket directly.
 */
package com.fenroLix.view

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import android.widget.Button
import android.widget.EditText
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenroLix.R
import com.fenroLix.apijson.ChatSocket
import com.fenroLix.datamodel.HistoryChat
import com.fenroLix.stubs.RideBackend
import com.fenroLix.view.chat.ChatActivity
import com.fenroLix.waitFor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    private val backend = RideBackend().start()
    /**
     * OkHttp fills this queue on its reader thread while the test thread takes from it, so a
     * blocking queue is needed.
     */
    private val toDriver = LinkedBlockingQueue<JsonObject>()
    private lateinit var driver: WebSocket

    @Before
    fun connectDriver() {
        driver = OkHttpClient().newWebSocket(Request.Builder().url(backend.chatUrl("7", "driver")).build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    toDriver.add(JsonParser.parseString(text).asJsonObject)
                }
            })
        // Waiting here means nothing the customer sends later can reach the backend before the
        // driver is attached.
        waitFor("the driver") { backend.connected("7", "driver") }
    }

    @After
    fun tearDown() = backend.server.shutdown()

    /** The next event of that kind that the driver gets, skipping others. */
    private fun driverGets(event: String): JsonObject = generateSequence {
        toDriver.poll(10, TimeUnit.SECONDS) ?: error("the driver got no $event")
    }.first { it.get("event").asString == event }

    /**
     * Acks with other statuses, such as "received" or "delivered", are skipped until a "read" one
     * comes.
     */
    private fun readAck(): JsonObject = generateSequence { driverGets("ack") }.first { it.get("status").asString == "read" }

    /**
     * The body is pasted into the JSON unquoted, so it must already be a JSON object.
     */
    private fun driverSends(type: String, body: String) =
        driver.send("""{"event":"message","type":"$type","uuid":"${UUID.randomUUID()}","body":$body}""")

    @Test
    fun screenShowsTheDriversMessagesAndSendsTextWhoseTicksFollowTheAcks() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra(ChatActivity.EXTRA_URL, backend.chatUrl("7", "customer"))
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerChat)
        // A row is null until the adapter has bound it and the list has laid it out.
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)
        waitFor("the customer") { backend.connected("7", "customer") }

        driverSends("text", """{"text":"I am outside"}""")
        waitFor("the driver's text") { row(0) != null }
        // The view type codes are ChatAdapter's own; a text row and a location row get different
        // ones.
        assertEquals(2, row(0)!!.itemViewType)
        assertEquals("I am outside", row(0)!!.itemView.findViewById<TextView>(R.id.textMessageT).text.toString())
        // A read ack for the driver's text must reach the driver before the test goes on.
        readAck()

        driverSends("location", """{"lat":"40.4168","lon":"-3.7038"}""")
        waitFor("the driver's location") { row(1) != null }
        assertEquals(4, row(1)!!.itemViewType)
        row(1)!!.itemView.findViewById<android.view.View>(R.id.map_open).performClick()
        // The geo URI repeats the coordinates as both place and query, as ChatActivity builds it.
        assertEquals("geo:40.4168,-3.7038?q=40.4168,-3.7038", shadowOf(activity).nextStartedActivity.data.toString())

        activity.findViewById<EditText>(R.id.messageEditText).setText("Coming down")
        activity.findViewById<Button>(R.id.buttonSendMessage).performClick()
        // send adds the row locally, so it appears at position 2 before any answer from the
        // server.
        waitFor("the sent row") { row(2) != null }
        // A changed row may get a new holder, so its tick is looked up each time.
        fun tick() = row(2)?.itemView?.findViewById<ImageView>(R.id.checkSend)
        // The serverMessageId of the message as the driver got it is what the driver's ack has to
        // name.
        val sent = driverGets("message")
        assertEquals("Coming down", sent.getAsJsonObject("body").get("text").asString)
        // The delivered tick is checked by the drawable resource it was created from.
        waitFor("the delivered tick") { tick()?.let { shadowOf(it.drawable).createdFromResId } == R.drawable.ic_double_tick }
        // The driver acknowledges the message by that server id, and the row's tick should then
        // take the blue tint.
        driver.send("""{"event":"ack","serverMessageId":"${sent.get("serverMessageId").asString}"}""")
        val blue = activity.getColor(R.color.com_facebook_blue)
        waitFor("the read tick") { tick()?.let { ImageViewCompat.getImageTintList(it)?.defaultColor } == blue }
    }

    @Test
    fun socketsOtherCallsReachTheDriverAsTheirEvents() {
        // No activity takes part here, so the socket's LiveData is read directly without an
        // observer.
        val socket = ChatSocket()
        socket.connectWebSocket(backend.chatUrl("7", "customer"))
        // isConnected becomes true only once onOpen has run.
        waitFor("the socket") { socket.isConnected }
        socket.sendLocation("40.4168", "-3.7038", UUID.randomUUID())
        assertEquals("-3.7038", driverGets("message").getAsJsonObject("body").get("lon").asString)
        socket.sendWritingEvent()
        // The writing event reaches the driver with "customer" as its sender.
        assertEquals("customer", driverGets("writing").get("from").asString)
        socket.senOnlineEvent()
        driverGets("online")

        driverSends("text", """{"text":"Here"}""")
        // A read ack for the driver's text arrives before sendAck is called, and sendAck("2")
        // sends a second one for the same id.
        assertEquals("2", readAck().get("serverMessageId").asString)
        socket.sendAck("2")
        assertEquals("2", readAck().get("serverMessageId").asString)

        socket.getHistory("0")
        // The page lists the customer's message first, in the oldest-first order of HistoryChat.
        waitFor("the history") { (socket.chatLiveData.value as? HistoryChat)?.messages?.map { it.from } == listOf("customer", "driver") }
        socket.close()
        // Closing the socket makes the driver receive an "offline" event.
        driverGets("offline")
    }
}
