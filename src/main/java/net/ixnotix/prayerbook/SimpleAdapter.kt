/*
 * Shows a mixed list of section headers and entries, and reports the file of a tapped entry
 * through onClick. getItemViewType picks a type from the item's class, and onCreateViewHolder
 * builds the matching holder. onBindViewHolder fills a holder only when its kind matches the
 * item's kind.
 */
package net.ixnotix.prayerbook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SimpleAdapter(
    private val items: List<MainActivity.ListItem>,
    private val onClick: (file: String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ENTRY = 1
    }

    class HeaderVH(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
    }

    class EntryVH(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
    }

    /**
     * The when has no else, so it compiles only while Header and Entry cover every ListItem. A new
     * kind needs a type here and a branch in onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is MainActivity.ListItem.Header -> TYPE_HEADER
        is MainActivity.ListItem.Entry -> TYPE_ENTRY
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Both types inflate the same one-line platform layout, so the type only chooses the
        // holder class.
        val v = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)

        return when (viewType) {
            TYPE_HEADER -> HeaderVH(v)
            else -> EntryVH(v)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = items[position]
        // A mismatched pair binds nothing. Headers never get a listener, so tapping one does
        // nothing.
        when {
            holder is HeaderVH && item is MainActivity.ListItem.Header -> {
                holder.title.text = item.title
            }
            holder is EntryVH && item is MainActivity.ListItem.Entry -> {
                holder.title.text = item.entry.title
                holder.itemView.setOnClickListener { onClick(item.entry.file) }
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
