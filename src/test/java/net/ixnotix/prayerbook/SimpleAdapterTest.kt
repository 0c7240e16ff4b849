/*
 * Binds one header and one entry through SimpleAdapter, creating each holder with the view type
 * that getItemViewType reports for its position. Both views must show their text and only the
 * entry may be clickable. A tap on the entry passes its file path to the callback.
 */
package net.ixnotix.prayerbook

import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SimpleAdapterTest : AppTest() {

    @Test
    fun showsHeadersAndEntriesAndATapHandsBackTheFile() {
        val entry = MainActivity.AssetEntry("html/night.html", "Night Prayer", "evening", 1, "", "", "", "")
        val tapped = mutableListOf<String>()
        val adapter = SimpleAdapter(listOf(MainActivity.ListItem.Header("Evening"), MainActivity.ListItem.Entry(entry))) {
            tapped += it
        }
        val views = (0..1).map { position ->
            adapter.onCreateViewHolder(FrameLayout(app), adapter.getItemViewType(position))
                .also { adapter.onBindViewHolder(it, position) }.itemView
        }
        assertEquals(listOf("Evening", "Night Prayer"), views.map { (it as TextView).text.toString() })
        assertFalse(views[0].hasOnClickListeners())
        views[1].performClick()
        assertEquals(listOf("html/night.html"), tapped)
    }
}
