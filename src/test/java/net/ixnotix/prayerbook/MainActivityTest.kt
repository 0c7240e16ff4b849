/*
 * Checks the launcher screen: category cards in order with their colours, banner and icon, and the
 * extras a card tap hands to the category screen. It also checks the fallbacks when a category's
 * banner, colour or icon cannot be used, and how system-bar insets reach the list and the settings
 * button. The fallback test drives CategoryAdapter directly, creating and binding one holder per
 * position outside any RecyclerView. circleColor reads the fill of the round icon background and
 * serves two of the tests.
 */
package net.ixnotix.prayerbook

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainActivityTest : AppTest() {

    @Test
    fun launcherListsCategoriesInOrderAndTapOpensCategory() {
        val main = launchMain()
        val recycler = main.findViewById<RecyclerView>(R.id.recycler)
        val titles = (0 until recycler.childCount).map {
            recycler.getChildAt(it).findViewById<TextView>(R.id.categoryTitle).text.toString()
        }
        // The blank-id draft is dropped; order 1 first, then the two of order 2 by title.
        assertEquals(listOf("Morning", "Evening", "Meals"), titles)

        val card = recycler.getChildAt(0) as MaterialCardView
        assertEquals(Color.WHITE, card.cardBackgroundColor.defaultColor)
        assertEquals(Color.parseColor("#1A1A1A"), card.findViewById<TextView>(R.id.categoryTitle).currentTextColor)
        assertEquals(Color.parseColor("#F2B705"), circleColor(card))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.bannerImage).visibility)
        val icon = card.findViewById<ImageView>(R.id.categoryIcon).drawable as BitmapDrawable
        // The icon bitmap is expected to be 40 dp wide converted with the screen density, for
        // example 80 pixels at a density of 2.
        assertEquals((40 * main.resources.displayMetrics.density).toInt(), icon.bitmap.width)

        card.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CategoryActivity::class.java.name, started.component!!.className)
        // The tap passes the category's id, title, banner path and both colour strings as extras,
        // exactly as listed.
        assertEquals("morning", started.getStringExtra("categoryId"))
        assertEquals("Morning", started.getStringExtra("categoryTitle"))
        assertEquals("banners/morning.png", started.getStringExtra("categoryBanner"))
        assertEquals("#F2B705", started.getStringExtra("categoryColorIcon"))
        assertEquals("#FFF3C4", started.getStringExtra("categoryColorBanner"))
    }

    @Test
    fun cardFallsBackForMissingBannerBadColourAndMissingIcon() {
        val context = launchMain()
        // The first category names a banner and icon that load nothing and a colour string that
        // does not parse; the second leaves those fields blank. Both must end with the banner
        // hidden, the circle in #6C63FF and no icon.
        val adapter = CategoryAdapter(listOf(
            MainActivity.Category("a", "A", "icons/none.svg", "banners/none.png", "not-a-colour", "", 1),
            MainActivity.Category("b", "B", "", "", "", "", 2),
        )) {}
        for (position in 0..1) {
            // A bare FrameLayout is the parent for each new holder, and positions 0 and 1 bind the
            // two categories in turn; the empty lambda ignores clicks.
            val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
            adapter.onBindViewHolder(holder, position)
            assertEquals(View.GONE, holder.banner.visibility)
            assertEquals(Color.parseColor("#6C63FF"), circleColor(holder.itemView))
            assertNull(holder.categoryIcon.drawable)
        }
    }

    @Test
    fun systemBarInsetsPadTheListAndLiftTheFab() {
        val main = launchMain()
        // Insets of 24 at the top and 48 at the bottom for the system bars, with none at the
        // sides.
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build()
        val recycler = main.findViewById<View>(R.id.recycler)
        val side = recycler.paddingLeft
        ViewCompat.dispatchApplyWindowInsets(recycler, insets)
        // The list keeps its own side padding and takes the top and bottom insets as padding.
        assertEquals(listOf(side, 24, side, 48),
            listOf(recycler.paddingLeft, recycler.paddingTop, recycler.paddingRight, recycler.paddingBottom))
        val fab = main.findViewById<View>(R.id.fab_settings)
        ViewCompat.dispatchApplyWindowInsets(fab, insets)
        // The button's bottom margin becomes the bottom inset plus 16 dp: at a density of 2 that
        // is 48 + 32 = 80.
        assertEquals(48 + (16 * main.resources.displayMetrics.density).toInt(),
            (fab.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin)
    }

    private fun circleColor(card: View) =
        (card.findViewById<View>(R.id.iconCircle).background as GradientDrawable).color!!.defaultColor
}
