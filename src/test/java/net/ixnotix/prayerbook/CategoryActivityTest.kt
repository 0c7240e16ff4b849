/*
 * Checks the category screen under Robolectric: opened from the launcher, it shows its sorted
 * prayer list in the colours used with no theme saved. Taps on it start the reader and settings,
 * and the back button finishes it. Two more tests start the screen from hand-built intents. They
 * cover equal-order items sorted by title under the dark theme, and an intent with no category id.
 * The private start helper sets the target class so these intents only need extras.
 */
package net.ixnotix.prayerbook

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CategoryActivityTest : AppTest() {

    @Test
    fun listsSortedItemsTapOpensReaderAndBackFinishes() {
        val main = launchMain()
        // Tapping the launcher's first card queues the intent that then starts the category
        // screen; that card is expected to be Morning.
        main.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        val category = start(CategoryActivity::class.java, shadowOf(main).nextStartedActivity)

        val title = category.findViewById<TextView>(R.id.categoryTitle)
        assertEquals("Morning", title.text.toString())
        // With no theme saved the title is black; the dark-theme test expects white with no
        // background.
        assertEquals(Color.BLACK, title.currentTextColor)
        val recycler = category.findViewById<RecyclerView>(R.id.recycler)
        // The item with a blank file is dropped; the rest follow their order.
        assertEquals(listOf("Morning Offering", "The Lord's Prayer"), titles(recycler))
        val row = recycler.getChildAt(0)
        assertEquals(Color.parseColor("#1A1A1A"), row.findViewById<TextView>(R.id.prayerTitle).currentTextColor)
        assertEquals(Color.parseColor("#F2B705"),
            (row.findViewById<View>(R.id.accentDot).background as GradientDrawable).color!!.defaultColor)

        row.performClick()
        val reader = shadowOf(category).nextStartedActivity
        assertEquals(ReaderActivity::class.java.name, reader.component!!.className)
        // The tapped row passes the item's asset path and title as extras. The reader started from
        // that intent loads the page with the stylesheet link in place.
        assertEquals("html/morning_offering.html", reader.getStringExtra("asset"))
        assertEquals("Morning Offering", reader.getStringExtra("title"))
        val page = start(ReaderActivity::class.java, reader)
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("html/style.css"))

        category.findViewById<View>(R.id.fab_settings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(category).nextStartedActivity.component!!.className)
        category.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(category.isFinishing)
    }

    @Test
    fun equalOrderSortsByTitleAndDarkThemeRestylesTitle() {
        prefs().edit().putInt(ThemeHelper.KEY_THEME, ThemeHelper.THEME_DARK).commit()
        // Started directly with id and title extras, with no launcher tap. Two items of equal
        // order come out in title order.
        val category = start(Intent().putExtra("categoryId", "meals").putExtra("categoryTitle", "Meals"))
        assertEquals(listOf("Grace after Meals", "Grace before Meals"), titles(category.findViewById(R.id.recycler)))
        val title = category.findViewById<TextView>(R.id.categoryTitle)
        assertEquals(Color.WHITE, title.currentTextColor)
        assertNull(title.background)
    }

    @Test
    fun withoutCategoryIdStaysEmpty() {
        val category = start(Intent())
        // Without a categoryId no adapter is set at all, not even an empty one.
        assertNull(category.findViewById<RecyclerView>(R.id.recycler).adapter)
    }

    /**
     * setClass points the bare Intent at CategoryActivity, since the intents built in these tests
     * name no component.
     */
    private fun start(intent: Intent) =
        start(CategoryActivity::class.java, intent.setClass(app, CategoryActivity::class.java))

    private fun titles(recycler: RecyclerView) = (0 until recycler.childCount).map {
        recycler.getChildAt(it).findViewById<TextView>(R.id.prayerTitle).text.toString()
    }
}
