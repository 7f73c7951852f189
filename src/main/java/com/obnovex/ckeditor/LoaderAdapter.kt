/*
 * Provides a loading-row view holder that inflates the loading layout and logs whatever state
 * string it is bound with. The create and bind helpers take a String instead of RecyclerView's
 * position or view type, so they are plain methods rather than adapter overrides and must be
 * called directly.
 */
package com.obnovex.ckeditor

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

abstract class LoaderAdapter(private val mList: ArrayList<ItemList>) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    class LoadStateViewHolder(
        parent: ViewGroup,
        retry: () -> Unit

    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.loading, parent, false)
    ) {



        /**
         * binding is a getter over itemView, so it can be read here even though it is declared
         * below; the cast requires the loading layout's root view to be a ProgressBar.
         */
        private val progressBar: ProgressBar = binding.findViewById<ProgressBar>(R.id.progressbar)

        private val binding: ProgressBar
            get() = itemView as ProgressBar

        fun bind(loadState: String) {

            Log.i("loaderadapter", " $loadState")

        }
    }

    fun onBindViewHolder(holder: LoadStateViewHolder, loadState: String) {
        holder.bind(loadState)
    }

    /**
     * Each call builds a new holder whose retry callback does nothing.
     */
    fun onCreateViewHolder(parent: ViewGroup, loadState: String): LoadStateViewHolder {

        Log.i("loaderadapter", "here:$loadState")
        return LoadStateViewHolder(parent) {
        }
    }
}
