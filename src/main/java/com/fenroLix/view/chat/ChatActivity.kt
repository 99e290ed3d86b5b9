/*
 * Keeps the conversation in one list of MessageReceived that ChatAdapter shares. Socket events
 * arrive through ChatSocket's LiveData and insert or update rows. A sent text is added at once,
 * before any answer. Acks find their row by the uuid made on send, and history pages are
 * deduplicated by serverMessageId. The socket opens in onCreate, after the observer is in place,
 * and closes in onDestroy.
 */
package com.fenroLix.view.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenroLix.R
import com.fenroLix.apijson.ChatSocket
import com.fenroLix.datamodel.AckChat
import com.fenroLix.datamodel.Body
import com.fenroLix.datamodel.HistoryChat
import com.fenroLix.datamodel.MessageChat
import com.fenroLix.datamodel.MessageReceived
import com.fenroLix.view.adapter.ChatAdapter
import java.util.UUID

/** The chat with the driver, over the socket whose URL comes in EXTRA_URL. */
class ChatActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_URL = "url"
    }

    /**
     * Each activity opens its own socket, which lives only as long as the activity.
     */
    private val chatSocket = ChatSocket()
    /**
     * The adapter reads this same list, so every change here must be followed by a matching notify
     * call.
     */
    private val messages = arrayListOf<MessageReceived>()
    private lateinit var chatAdapter: ChatAdapter
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // For a location with lat 40.4168 and lon -3.7038 this opens
        // "geo:40.4168,-3.7038?q=40.4168,-3.7038".
        chatAdapter = ChatAdapter(messages) { message ->
            val place = "${message.body?.lat},${message.body?.lon}"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$place?q=$place")))
        }
        list = findViewById(R.id.recyclerChat)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = chatAdapter
        chatSocket.chatLiveData.observe(this) { show(it) }
        chatSocket.connectWebSocket(intent.getStringExtra(EXTRA_URL) ?: "")
        findViewById<Button>(R.id.buttonSendMessage).setOnClickListener { send() }
    }

    private fun show(event: MessageChat) {
        // Event kinds not matched here, such as writing or status changes, are ignored.
        when (event) {
            is MessageReceived -> add(listOf(event), messages.size)
            // A page holds earlier messages; those already listed are left out.
            is HistoryChat -> add(event.messages.orEmpty().filter { page ->
                messages.none { it.serverMessageId == page.serverMessageId } }, 0)
            is AckChat -> {
                // Rows from the driver or from history may have no uuid, and the null check keeps
                // an ack without a uuid from matching them.
                val index = messages.indexOfFirst { it.uuid != null && it.uuid == event.uuid }
                if (index >= 0) {
                    // Storing the server id lets later acks and history pages recognise this row.
                    messages[index].status = event.status
                    messages[index].serverMessageId = event.serverMessageId
                    chatAdapter.notifyItemChanged(index)
                }
            }
        }
    }

    private fun add(received: List<MessageReceived>, at: Int) {
        // History goes in at 0, yet the list still scrolls to the last row. With 3 rows and 2 new
        // ones, the new rows take 0 and 1, the old ones move to 2 to 4, and the list scrolls to 4.
        messages.addAll(at, received)
        chatAdapter.notifyItemRangeInserted(at, received.size)
        list.scrollToPosition(messages.size - 1)
    }

    private fun send() {
        val field = findViewById<EditText>(R.id.messageEditText)
        val text = field.text.toString()
        // Text of only spaces is neither sent nor shown.
        if (text.isBlank()) return
        val uuid = UUID.randomUUID()
        chatSocket.sendMessage(text, uuid)
        // The local row has no status or server id until the server's ack fills them in.
        val message = MessageReceived(from = "customer", type = "text", body = Body(text = text),
            timestamp = System.currentTimeMillis(), uuid = uuid.toString())
        add(listOf(message), messages.size)
        field.text.clear()
    }

    override fun onDestroy() {
        // Closed before super so that no socket callback outlives the activity.
        chatSocket.close()
        super.onDestroy()
    }
}
