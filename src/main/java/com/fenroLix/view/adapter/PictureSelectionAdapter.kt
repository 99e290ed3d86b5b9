package com.fenroLix.view.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The picture sources in the profile's MaterialDialog, whose adapter must be a support-library
 * one; a tap reports the row's position.
 */
class PictureSelectionAdapter(private val options: List<String>, private val listener: (Int) -> Unit) :
    RecyclerView.Adapter<PictureSelectionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = options[position]
        holder.itemView.setOnClickListener { listener(position) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(android.R.id.text1)
    }
}
