/*
 * Shows Extra cancellation reasons as one text row each in a RecyclerView and passes the tapped
 * reason to the mListener callback given to the constructor. Each ViewHolder fills its row from
 * the Extra's description.
 */
package com.fenroLix.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenroLix.R
import com.fenroLix.datamodel.Extra

class CancelationAdapter(private val cancellationReasons: ArrayList<Extra>,
                         val mListener: (Extra) -> Unit):
        RecyclerView.Adapter<CancelationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context),parent)

    override fun getItemCount(): Int = cancellationReasons.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reason = cancellationReasons.get(position)
        holder.bindHolderViewCancelation(reason)
    }

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
            RecyclerView.ViewHolder(inflater.inflate(R.layout.item_cancelation_reason, parent, false)) {

        internal val text: TextView = itemView.findViewById(R.id.text)

        fun bindHolderViewCancelation(extra : Extra) = with(itemView){
            text.text = extra.description
            // The click listener is replaced on every bind, so a recycled row reports the reason
            // it shows now, not one from an earlier position.
            text.setOnClickListener { mListener(extra) }
        }
    }
}
