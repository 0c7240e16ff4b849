/*
 * Checks the settings screen from its controls through to the saved prefs and the screens that
 * read them. The first test walks a full session from the launcher: Color mode, a typed
 * background, a wheel pick for the leader colour, serif at 20 and keep-screen-on, then Save. It
 * then checks the list and a newly started reader. The others check that colour rows hide outside
 * Color mode while their saved values survive a switch to Light. They also check that the bar and
 * hex field move the wheel and that a malformed hex is saved as typed.
 */
package net.ixnotix.prayerbook

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsActivityTest : AppTest() {

    @Test
    fun savedChoicesRecolourTheListAndStyleTheReader() {
        // The controller is kept so main can be paused and resumed after settings saves.
        val mainController = controller(MainActivity::class.java)
        val main = mainController.get()
        main.findViewById<View>(R.id.fab_settings).performClick()
        val settings = start(SettingsActivity::class.java, shadowOf(main).nextStartedActivity)

        select(settings, R.id.spinnerTheme, ThemeHelper.THEME_COLOR)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.colorSettingsContainer).visibility)
        settings.findViewById<EditText>(R.id.editBgColor).setText("#224466")
        assertEquals(Color.parseColor("#224466"), (settings.findViewById<View>(R.id.previewBg).background as ColorDrawable).color)
        // A pick at the wheel's bottom rim: hue 90, full saturation, the colour's own brightness.
        settings.findViewById<View>(R.id.btnToggleLeaderWheel).performClick()
        // Idling lets the wheel that was just shown get laid out, so its width and height are
        // known before the touch point is computed.
        shadowOf(Looper.getMainLooper()).idle()
        val wheel = settings.findViewById<ColorWheelView>(R.id.leaderWheel)
        // The touch lands at the horizontal centre, 12 px above the wheel's bottom edge.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.width / 2f, wheel.height - 12f, 0))
        // Masked to the RGB bits and formatted as six hex digits, so it compares directly with the
        // field's text.
        val leader = String.format("#%06X", wheel.color and 0xFFFFFF)
        assertEquals("#408000", leader)
        assertEquals(leader, settings.findViewById<EditText>(R.id.editLeaderColor).text.toString())
        select(settings, R.id.spinnerFontFace, 1)
        // Progress 10 plus the minimum of 10 saves a size of 20.
        settings.findViewById<SeekBar>(R.id.seekFontSize).progress = 10
        settings.findViewById<CompoundButton>(R.id.switchKeepScreenOn).isChecked = true
        settings.findViewById<View>(R.id.buttonSave).performClick()

        assertTrue(settings.isFinishing)
        val prefs = prefs()
        assertEquals(ThemeHelper.THEME_COLOR, prefs.getInt("app_theme", -1))
        assertEquals("#224466", prefs.getString("color_app_bg", null))
        assertEquals(leader, prefs.getString("color_leader", null))
        assertEquals("serif", prefs.getString("font_face", null))
        assertEquals(20, prefs.getInt("font_size", 0))
        assertTrue(prefs.getBoolean("keep_screen_on", false))

        // Pausing and resuming main is enough for its list to show the saved background #224466.
        mainController.pause().resume()
        assertEquals(Color.parseColor("#224466"),
            (main.findViewById<RecyclerView>(R.id.recycler).background as ColorDrawable).color)
        val reader = start(ReaderActivity::class.java,
            Intent(main, ReaderActivity::class.java).putExtra("asset", "html/night.html"))
        val html = shadowOf(reader.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("font-family: serif; font-size: 20px;"))
        assertTrue(html.contains(".leader    { color: $leader; }"))
    }

    @Test
    fun colourRowsShowOnlyInColorAndLightKeepsPickedColours() {
        prefs().edit().putInt("app_theme", ThemeHelper.THEME_COLOR).putString("color_app_bg", "#224466").commit()
        val settings = open()
        val rows = settings.findViewById<View>(R.id.colorSettingsContainer)
        assertEquals(View.VISIBLE, rows.visibility)
        assertEquals("#224466", settings.findViewById<EditText>(R.id.editBgColor).text.toString())
        // Light hides the colour rows. Save then skips the colour keys, so #224466 stays stored
        // while the Light colours apply.
        select(settings, R.id.spinnerTheme, ThemeHelper.THEME_LIGHT)
        assertEquals(View.GONE, rows.visibility)
        settings.findViewById<View>(R.id.buttonSave).performClick()

        assertEquals(ThemeHelper.THEME_LIGHT, prefs().getInt("app_theme", -1))
        assertEquals("#224466", prefs().getString("color_app_bg", null))
        assertEquals(Color.WHITE, ThemeHelper.getColors(settings).appBackground)
    }

    @Test
    fun brightnessAndHexMoveTheWheelAndMalformedHexFallsBackToPalette() {
        prefs().edit().putInt("app_theme", ThemeHelper.THEME_COLOR).commit()
        val settings = open()
        val field = settings.findViewById<EditText>(R.id.editBgColor)
        val wheel = settings.findViewById<ColorWheelView>(R.id.bgWheel)
        field.setText("#FF0000")
        assertEquals(Color.RED, wheel.color)
        // Half brightness on pure red gives #800000; the field follows the wheel through
        // onColorChanged.
        settings.findViewById<SeekBar>(R.id.seekBrightnessBg).progress = 50
        assertEquals("#800000", field.text.toString())

        // "#12" does not parse, so the wheel and swatch keep #800000 while the field holds the
        // text.
        field.setText("#12")
        assertEquals(Color.parseColor("#800000"), wheel.color)
        assertEquals(Color.parseColor("#800000"), (settings.findViewById<View>(R.id.previewBg).background as ColorDrawable).color)
        settings.findViewById<View>(R.id.buttonSave).performClick()
        // The text is saved as typed, and getColors falls back to #FFF3E0 for the value it cannot
        // read.
        assertEquals("#12", prefs().getString("color_app_bg", null))
        assertEquals(Color.parseColor("#FFF3E0"), ThemeHelper.getColors(settings).appBackground)
    }

    private fun open() = start(SettingsActivity::class.java)

    private fun select(settings: SettingsActivity, spinner: Int, position: Int) {
        settings.findViewById<Spinner>(spinner).setSelection(position)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
