/*
 * Binds each ItemList to an item_filter row that shows its thumbnail and filter name. The list is
 * held by reference, so a caller that changes it must notify the adapter itself. Taps go out
 * through the shared MyApplication.staticEvent list, not through a callback passed to this
 * adapter.
 */
package com.obnovex.ckeditor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

// A tap fires MyApplication.staticEvent with the row's filter.
class FilterAdapter(private val mList: ArrayList<ItemList>) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val textView: TextView = view.findViewById(R.id.textView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_filter, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        holder.imageView.setImageBitmap(item.bitmap)
        holder.textView.text = item.filter.name
        // A new listener is set on every bind, so a recycled row reports its current item and not
        // the one it showed before.
        holder.itemView.setOnClickListener {
            MyApplication.staticEvent.forEach { it(item.filter) }
        }
    }

    override fun getItemCount() = mList.size
}
