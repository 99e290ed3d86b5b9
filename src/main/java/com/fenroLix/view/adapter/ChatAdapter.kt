/*
 * Renders a chat in a RecyclerView, with separate row layouts for text and location messages from
 * the customer, text and location messages from the driver, and info rows. getItemViewType maps
 * each MessageReceived's from and type fields to a view type. onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it. Location rows hold a MapView whose
 * lifecycle follows the window: attaching a row creates the map and loads a static view centred on
 * the message's coordinates, and detaching destroys it. The listener passed in is called when a
 * location row's map_open area is tapped.
 */
package com.fenroLix.view.adapter

import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenroLix.R
import com.fenroLix.datamodel.MessageReceived
import com.fenroLix.utils.ColorUtil
import com.fenroLix.utils.UtilsFunction
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class ChatAdapter(private val messageChatList: ArrayList<MessageReceived>,
                  val listener: ((MessageReceived) -> Unit)):
                        RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder,
     * onBindViewHolder and the attach and detach hooks. EMPTY is returned for a sender that is not
     * recognised.
     */
    val SENDED_TEXT = 1
    val RECEIVED_TEXT = 2
    val SENDED_LOCATION = 3
    val RECEIVED_LOCATION = 4
    val INFO = 5
    val EMPTY = 0

    /**
     * Location rows for both senders share LocationViewHolder and differ only in layout. The
     * listener is handed to that holder so it can report taps on the map area.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType){
            SENDED_TEXT ->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_client, parent, false)
                return SendViewHolder(view)
            }
            RECEIVED_TEXT ->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_taxi, parent, false)
                return ReceivedViewHolder(view)
            }
            SENDED_LOCATION ->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_location_client,
                        parent, false)
                return LocationViewHolder(view, listener)
            }
            RECEIVED_LOCATION ->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_location_taxi,
                        parent, false)
                return LocationViewHolder(view, listener)
            }
            INFO ->{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_info, parent, false)
                return InfoViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_taxi, parent, false)
                return SendViewHolder(view)
            }
        }
    }

    override fun getItemCount() = messageChatList.size

    /**
     * The sender picks the side and the type picks text or location. Any type other than "text",
     * including null, counts as location. For example, from "driver" with type "location" gives
     * RECEIVED_LOCATION (4), and from "system" gives EMPTY (0).
     */
    override fun getItemViewType(position: Int): Int =
            if (messageChatList[position].from == "customer"){
                if (messageChatList[position].type == "text")
                    SENDED_TEXT
                else SENDED_LOCATION
            }else if(messageChatList[position].from == "driver"){
                if (messageChatList[position].type == "text")
                    RECEIVED_TEXT
                else RECEIVED_LOCATION
            }else {
                if (messageChatList[position].from == "info"){
                    INFO
                }else {EMPTY}
            }


    /**
     * Switches on the holder's own view type, which always matches the holder class built for it
     * in onCreateViewHolder, so the casts hold. EMPTY rows match no branch and are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when(holder.itemViewType){

            SENDED_TEXT ->{(holder as SendViewHolder).bindMessage(messageChatList[position])}
            RECEIVED_TEXT ->{(holder as ReceivedViewHolder).bindMessage(messageChatList[position])}
            SENDED_LOCATION, RECEIVED_LOCATION ->{
                (holder as LocationViewHolder).message = messageChatList[position]
                holder.bindLocation(messageChatList[position]) }
            INFO ->{
                (holder as InfoViewHolder).bindMessage()}
        }
    }

    /**
     * Map setup runs on attach rather than on bind, so a MapView is created only while its row is
     * on screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if(holder.itemViewType == SENDED_LOCATION ||
                holder.itemViewType == RECEIVED_LOCATION){
            (holder as LocationViewHolder).getMapFragmentCallback {
                // Controls and gestures are switched off so the map acts as a fixed preview inside
                // the scrolling list.
                MapsInitializer.initialize(holder.view.context)
                it.uiSettings.setZoomControlsEnabled(false)
                it.uiSettings.setScrollGesturesEnabled(false)
                it.uiSettings.setCompassEnabled(false)
                it.uiSettings.setScrollGesturesEnabledDuringRotateOrZoom(false)
                it.uiSettings.setZoomGesturesEnabled(false)

                // The message is read when the map becomes ready, so the coordinates come from
                // whatever message the holder holds at that moment. If either coordinate is
                // missing, no marker is placed and the camera does not move.
                val lat = holder.message.body?.lat
                val lon = holder.message.body?.lon
                if (lat!= null && lon != null){
                    it.addMarker(MarkerOptions().position(LatLng(lat.toDouble(), lon.toDouble())))?.apply {
                        setIcon(BitmapDescriptorFactory.defaultMarker())
                    }
                    it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat.toDouble(),
                            lon.toDouble()), 17f))
                }
            }
        }
    }

    /**
     * Destroying the MapView on detach pairs with the onCreate call made on attach, so each attach
     * starts a fresh map.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if(holder.itemViewType == SENDED_LOCATION ||
                holder.itemViewType == RECEIVED_LOCATION){
            (holder as LocationViewHolder).removeMapFragment()
        }
    }

    /**Class that  bind the view for send message.*/
    class SendViewHolder (val view : View): RecyclerView.ViewHolder(view){
        fun bindMessage(message: MessageReceived){

            view.findViewById<TextView>(R.id.textMessageC).text = message.body?.text
            // addLinks runs after the text is set because it scans the current text for web URLs
            // and makes them clickable.
            Linkify.addLinks(view.findViewById<TextView>(R.id.textMessageC), Linkify.WEB_URLS)
            view.findViewById<TextView>(R.id.textTimeC).text = UtilsFunction.getTimeStamChat(message.timestamp)
            // Only rows for sent messages show a delivery tick. Received rows have no status view.
            setStatusCheck(message.status,view.findViewById(R.id.checkSend))
        }
    }
    /**Class that bind the view for received message.*/
    class ReceivedViewHolder (val view : View): RecyclerView.ViewHolder(view){
        fun bindMessage(message: MessageReceived){

            view.findViewById<TextView>(R.id.textMessageT).text = message.body?.text
            Linkify.addLinks(view.findViewById<TextView>(R.id.textMessageT), Linkify.WEB_URLS)
            view.findViewById<TextView>(R.id.textTimeT).text = UtilsFunction.getTimeStamChat(message.timestamp)
        }
    }

    /**Class that bind the view for info message.*/
    class InfoViewHolder (val view : View): RecyclerView.ViewHolder(view){
        fun bindMessage(){}
    }

    /**Class that bind the viewLocations for messages.*/
    class LocationViewHolder (val view : View, val listener: ((MessageReceived) -> Unit)): RecyclerView.ViewHolder(view){

        /**
         * Set in onBindViewHolder and read in the map callback. Reading it before the first bind
         * would throw.
         */
        lateinit var message: MessageReceived

        fun bindLocation(message: MessageReceived){

            // The click captures the message passed to this bind, so a recycled row reports the
            // message it currently shows.
            view.findViewById<RelativeLayout>(R.id.map_open).setOnClickListener {
                listener(message)
            }
            // findViewById returns null when the inflated layout has no checkSendLocation view, so
            // the tick is set only in layouts that contain one.
            if(view.findViewById<ImageView>(R.id.checkSendLocation) != null){
                setStatusCheck(message.status,view.findViewById(R.id.checkSendLocation))
            }

        }

        fun getMapFragmentCallback(callback: OnMapReadyCallback){
            // onCreate with a null bundle starts the MapView with no saved state. getMapAsync then
            // hands the ready map to the callback.
            view.findViewById<MapView>(R.id.map_chat).onCreate(null)
            view.findViewById<MapView>(R.id.map_chat).getMapAsync(callback)
        }

        fun removeMapFragment(){
            view.findViewById<MapView>(R.id.map_chat).onDestroy()
        }

    }

    companion object {

        /** Set the status tick: blue double tick when read, grey double tick when delivered,
         * grey single check when received and grey done tick otherwise.*/
        fun setStatusCheck(status: String?, view: ImageView){

            // Matching is exact and case-sensitive, so null or a value such as "Read" takes the
            // else branch. The tint is applied before the drawable is set.
            when(status){

                "read" ->{

                    ColorUtil.tintImageViewCompact(view.context, R.color.com_facebook_blue, view)
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_double_tick))

                }
                "received" -> {

                    ColorUtil.tintImageViewCompact(view.context, R.color.dark_grey, view)
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_check_black_24dp))

                }
                "delivered" -> {

                    ColorUtil.tintImageViewCompact(view.context, R.color.dark_grey, view)
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_double_tick))

                }
                else ->{

                    ColorUtil.tintImageViewCompact(view.context, R.color.dark_grey, view)
                    view.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_done_black_24dp))
                }
            }
        }
    }
}
