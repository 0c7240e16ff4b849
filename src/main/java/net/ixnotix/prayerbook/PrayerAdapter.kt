/*
 * Binds a list of asset entries to rows that each show a title and a small accent dot, and reports
 * taps through the onClick callback. onCreateViewHolder inflates item_prayer once for each row
 * object, and onBindViewHolder resets the title, its colour, the dot and the click listener each
 * time a row is reused.
 */
package net.ixnotix.prayerbook

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PrayerAdapter(
    private val items: List<MainActivity.AssetEntry>,
    private val accentColor: String,
    private val onClick: (MainActivity.AssetEntry) -> Unit
) : RecyclerView.Adapter<PrayerAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val dot: View = view.findViewById(R.id.accentDot)
        val title: TextView = view.findViewById(R.id.prayerTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_prayer, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // Theme's "Everyone" colour for the title text; the layout's default
        // stays when ThemeHelper has none.
        val everyone = ThemeHelper.getEveryoneColor(holder.itemView.context)
        if (everyone != null) {
            holder.title.setTextColor(everyone)
        }
        // One accent string serves every row, so each bind builds a fresh drawable. A value such
        // as "#3F51B5" gives a blue dot, and a blank string skips the parse.
        if (accentColor.isNotBlank()) {
            try {
                // Filled oval in the accent colour; an unparseable colour
                // leaves the dot's default background.
                holder.dot.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor(accentColor))
                }
            } catch (_: IllegalArgumentException) {}
        }
        // This is set on every bind so a recycled row reports the entry it shows now.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount(): Int = items.size
}
