/*
 * Checks that saved theme prefs recolour the launcher screen and set AppCompat's default night
 * mode, and that the system theme follows a night configuration. assertScreen compares the list
 * and window backgrounds, the first card's title, and the settings button's background and icon
 * tints against expected hex colours.
 */
package net.ixnotix.prayerbook

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class ThemeTest : AppTest() {

    @Test
    fun darkAndColorSettingsRecolourTheScreens() {
        prefs().edit().putInt(ThemeHelper.KEY_THEME, ThemeHelper.THEME_DARK).commit()
        assertScreen(launchMain(), "#121212", "#E0E0E0", "#D0BCFF")
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // Color mode: the "color" palette, a saved override, and the blank accent's built-in default.
        prefs().edit().putInt(ThemeHelper.KEY_THEME, ThemeHelper.THEME_COLOR)
            .putString(ThemeHelper.KEY_APP_BG, "#112233").commit()
        // A second launcher started after the prefs change must show the new mode.
        assertScreen(launchMain(), "#112233", "#3E2723", "#6750A4")
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    @Config(qualifiers = "night")
    fun systemModeFollowsTheNightConfiguration() {
        // With the night qualifier and no theme saved, the colours resolve to the dark background.
        assertEquals(Color.parseColor("#121212"), ThemeHelper.getColors(app).appBackground)
    }

    private fun assertScreen(main: MainActivity, background: String, text: String, accent: String) {
        val recycler = main.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(Color.parseColor(background), (recycler.background as ColorDrawable).color)
        assertEquals(Color.parseColor(background), (main.window.decorView.background as ColorDrawable).color)
        assertEquals(Color.parseColor(text),
            recycler.getChildAt(0).findViewById<TextView>(R.id.categoryTitle).currentTextColor)
        val fab = main.findViewById<FloatingActionButton>(R.id.fab_settings)
        assertEquals(Color.parseColor(accent), fab.backgroundTintList!!.defaultColor)
        // The button's icon is tinted with the text colour, not the accent.
        assertEquals(Color.parseColor(text), fab.imageTintList!!.defaultColor)
    }
}
