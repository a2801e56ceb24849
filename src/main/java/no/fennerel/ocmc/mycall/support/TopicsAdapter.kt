/*
 * Displays a list of FAQ topics, one text row per topic, and sends every row tap to a single
 * listener supplied by the caller. Rows are inflated from topic_row, and the listener is attached
 * once, when each holder is built.
 */
package no.fennerel.ocmc.mycall.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.fennerel.ocmc.mycall.R

class TopicsAdapter(internal var dataset: List<FAQTopic>, internal var onClickListener: View.OnClickListener) :
    RecyclerView.Adapter<TopicsAdapter.ViewHolder>() {

    class ViewHolder(view: View, onClickListener: View.OnClickListener) : RecyclerView.ViewHolder(view) {
        internal var topicTextView: TextView = view.findViewById(R.id.textview_topic)

        init {
            itemView.setOnClickListener(onClickListener)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.topic_row, parent, false)
        return ViewHolder(layout, onClickListener)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Tags the row with its current position so the shared listener can read view.tag and
        // fetch the item through topicForPosition; rebinding refreshes the tag when a recycled row
        // moves.
        holder.itemView.tag = position
        val topic = dataset[position]
        holder.topicTextView.text = topic.text
    }

    override fun getItemCount(): Int {
        return dataset.size
    }

    fun topicForPosition(position: Int): FAQTopic {
        return dataset[position]
    }
}
