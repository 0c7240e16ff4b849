/*
 * Edits the preferences stored in "prayer_prefs" and writes them only when Save is pressed. Each
 * of the six ColorRow objects keeps a hex field, a colour wheel and, for all but the accent row, a
 * brightness bar in step. A per-row syncing flag stops one control's update from bouncing back
 * through the others. Every change to a row, the font face or the font size calls updatePreview,
 * which reads the rows by position. So onCreate builds every view and listener before it assigns
 * rows, and save() reads the controls' current state rather than the stored prefs.
 */
package net.ixnotix.prayerbook

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * Edits the prefs that ThemeHelper and ReaderActivity read: theme, the Color mode's six colours,
 * font face and size, and keep-screen-on. Save writes them, applies the theme and finishes.
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * SharedPreferences file that save() writes every value into, including the ThemeHelper keys,
     * through one editor.
     */
    private val PREFS = "prayer_prefs"
    private val KEY_FACE = "font_face"
    private val KEY_SIZE = "font_size"
    private val KEY_KEEP_SCREEN_ON = "keep_screen_on"
    /**
     * The size bar counts from this value: progress 0 is 10 sp, a stored size of 16 puts the bar
     * at 6, and a bar at 10 saves 20.
     */
    private val FONT_SIZE_MIN = 10

    /** One colour row: hex field, swatch, optional brightness bar and sample, and its wheel. */
    private inner class ColorRow(
        val key: String, editId: Int, previewId: Int, seekId: Int?, toggleId: Int,
        containerId: Int, wheelId: Int, sampleId: Int?, initial: Int
    ) {
        /**
         * Public because save() stores this field's text, not color. Whatever was typed is written
         * even if it never parsed, while color still holds the last good value.
         */
        val edit: EditText = findViewById(editId)
        private val preview: View = findViewById(previewId)
        /**
         * Null for the accent row, which has no brightness bar; the null-safe calls below then
         * skip it.
         */
        private val seek: SeekBar? = seekId?.let { findViewById(it) }
        private val wheel: ColorWheelView = findViewById(wheelId)
        /**
         * Only the app-text and leader rows pass a sample view, which show() recolours.
         */
        private val sample: TextView? = sampleId?.let { findViewById(it) }
        /**
         * The last colour that parsed or was picked. updatePreview reads it from rows 2 and 4, so
         * show() sets it before calling updatePreview.
         */
        var color = initial
        // Set while one control moves the others, so their listeners don't echo back.
        private var syncing = false

        init {
            val container = findViewById<View>(containerId)
            // Each row's toggle only shows or hides its own wheel container and changes no colour.
            findViewById<Button>(toggleId).setOnClickListener {
                container.visibility = if (container.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            // A wheel pick writes its hex into the field with syncing set. The TextWatcher then
            // returns at once instead of setting the wheel back to the colour it just reported.
            // The brightness bar is not moved here.
            wheel.onColorChanged = { c ->
                if (!syncing) {
                    syncing = true
                    edit.setText(AppColors.hexOf(c))
                    syncing = false
                    show(c)
                }
            }
            seek?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Progress is divided by 100, so 50 gives a brightness of 0.5; the new colour
                    // then reaches the hex field through onColorChanged. The check skips the case
                    // where the TextWatcher itself is setting the progress.
                    if (!syncing) wheel.value = progress / 100f
                }
                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })
            edit.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (syncing) return
                    // An empty or malformed value moves nothing.
                    val c = try { Color.parseColor(s.toString()) } catch (_: Exception) { return }
                    // Syncing covers both writes. The bar's listener does not push its rounded
                    // value back into the wheel, and any onColorChanged from the wheel does not
                    // rewrite the field being typed in.
                    syncing = true
                    wheel.color = c
                    // The bar follows the brightness the wheel took from the parsed colour,
                    // truncated: 0.5 gives 50 and 0.999 gives 99.
                    seek?.progress = (wheel.value * 100).toInt()
                    syncing = false
                    show(c)
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
            // Runs after the listeners are attached, so the TextWatcher positions the wheel and
            // bar and fills color and the swatch from the initial colour. Its updatePreview call
            // returns early because rows is not yet assigned.
            edit.setText(AppColors.hexOf(initial))
        }

        /**
         * Shared last step of a wheel pick and of a parsed hex entry: stores the colour, paints
         * the swatch and sample, then refreshes the font preview.
         */
        private fun show(c: Int) {
            color = c
            preview.setBackgroundColor(c)
            sample?.setTextColor(c)
            updatePreview()
        }
    }

    private lateinit var rows: List<ColorRow>
    private lateinit var spinnerTheme: Spinner
    private lateinit var spinnerFontFace: Spinner
    private lateinit var seekFontSize: SeekBar
    private lateinit var switchKeepScreenOn: CompoundButton
    private lateinit var textPreview: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, so whatever it sets is in place when the
        // layout inflates.
        ThemeHelper.apply(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        ThemeHelper.applyBackground(this)

        // These prefs only seed the controls; nothing is written back until save().
        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        spinnerTheme = findViewById(R.id.spinnerTheme)
        spinnerFontFace = findViewById(R.id.spinnerFontFace)
        seekFontSize = findViewById(R.id.seekFontSize)
        switchKeepScreenOn = findViewById(R.id.switchKeepScreenOn)
        textPreview = findViewById(R.id.textPreview)
        val textFontSize = findViewById<TextView>(R.id.textFontSize)
        val colorContainer = findViewById<View>(R.id.colorSettingsContainer)

        // The listener is attached before setSelection. Spinner positions double as the THEME_
        // values, because save() stores selectedItemPosition as the theme and this check compares
        // the position with THEME_COLOR.
        spinnerTheme.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                colorContainer.visibility =
                    if (position == ThemeHelper.THEME_COLOR) View.VISIBLE else View.GONE
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        spinnerTheme.setSelection(prefs.getInt(ThemeHelper.KEY_THEME, ThemeHelper.THEME_SYSTEM))

        // The faces come from the layout's entries, sans-serif (the reader's default) first.
        val faces = (0 until spinnerFontFace.count).map { spinnerFontFace.getItemAtPosition(it) as String }
        // A saved face missing from the list gives indexOf -1, which maxOf turns into position 0.
        // With no saved face, the default faces[0] also selects position 0.
        spinnerFontFace.setSelection(maxOf(0, faces.indexOf(prefs.getString(KEY_FACE, faces[0]))))
        spinnerFontFace.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) = updatePreview()
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        // Attached before the saved size is restored, so that restore already updates the label;
        // its updatePreview call returns early at this point.
        seekFontSize.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                textFontSize.text = (progress + FONT_SIZE_MIN).toString()
                updatePreview()
            }
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        // With no saved size, the default of 16 puts the bar at 6.
        seekFontSize.progress = prefs.getInt(KEY_SIZE, 16) - FONT_SIZE_MIN
        // The label is also set directly, because assigning a progress the bar already holds fires
        // no onProgressChanged and would leave it unset.
        textFontSize.text = (seekFontSize.progress + FONT_SIZE_MIN).toString()
        switchKeepScreenOn.isChecked = prefs.getBoolean(KEY_KEEP_SCREEN_ON, false)
        findViewById<TextView>(R.id.textVersion).text =
            "Version " + packageManager.getPackageInfo(packageName, 0).versionName

        // The current effective colours, used only as each row's starting value.
        val c = ThemeHelper.getColors(this)
        // Order matters: updatePreview takes the everyone colour from index 2 and the prayer
        // background from index 4. Each constructor call runs its row's init, which attaches the
        // listeners and loads its colour.
        rows = listOf(
            ColorRow(ThemeHelper.KEY_APP_BG, R.id.editBgColor, R.id.previewBg, R.id.seekBrightnessBg,
                R.id.btnToggleBgWheel, R.id.bgWheelContainer, R.id.bgWheel, null, c.appBackground),
            ColorRow(ThemeHelper.KEY_APP_TEXT, R.id.editAppTextColor, R.id.previewAppText, R.id.seekBrightnessAppText,
                R.id.btnToggleAppTextWheel, R.id.appTextWheelContainer, R.id.appTextWheel, R.id.textPreviewApp, c.appText),
            ColorRow(ThemeHelper.KEY_EVERYONE, R.id.editFontColor, R.id.previewFont, R.id.seekBrightnessFont,
                R.id.btnToggleFontWheel, R.id.fontWheelContainer, R.id.fontWheel, null, c.everyoneText),
            ColorRow(ThemeHelper.KEY_LEADER, R.id.editLeaderColor, R.id.previewLeader, R.id.seekBrightnessLeader,
                R.id.btnToggleLeaderWheel, R.id.leaderWheelContainer, R.id.leaderWheel, R.id.textPreviewLeader, c.leaderText),
            ColorRow(ThemeHelper.KEY_PRAYER_BG, R.id.editPrayerBgColor, R.id.previewPrayerBg, R.id.seekBrightnessPrayerBg,
                R.id.btnTogglePrayerBgWheel, R.id.prayerBgWheelContainer, R.id.prayerBgWheel, null, c.prayerBackground),
            ColorRow(ThemeHelper.KEY_ACCENT, R.id.editAccentColor, R.id.previewAccent, null,
                R.id.btnToggleAccentWheel, R.id.accentWheelContainer, R.id.accentWheel, null, c.appAccent),
        )
        // Needed because every updatePreview call made while the rows were being built returned
        // early.
        updatePreview()

        findViewById<Button>(R.id.buttonSave).setOnClickListener { save() }
    }

    /** Sample text in the chosen face and size, in the everyone colour on the prayer background. */
    private fun updatePreview() {
        // Guards the calls from ColorRow init and from the font-size listener, which arrive while
        // onCreate is still building the rows list.
        if (!::rows.isInitialized) return
        // The selected entry is used as a family name, so "serif" yields the serif family.
        textPreview.typeface = Typeface.create(spinnerFontFace.selectedItem as String, Typeface.NORMAL)
        // Uses the same offset as the label: progress 10 shows 20 sp text.
        textPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, (seekFontSize.progress + FONT_SIZE_MIN).toFloat())
        textPreview.setTextColor(rows[2].color)
        textPreview.setBackgroundColor(rows[4].color)
    }

    private fun save() {
        // The spinner position is saved as the theme value itself.
        val theme = spinnerTheme.selectedItemPosition
        val editor = getSharedPreferences(PREFS, MODE_PRIVATE).edit()
            .putInt(ThemeHelper.KEY_THEME, theme)
            .putString(KEY_FACE, spinnerFontFace.selectedItem as String)
            .putInt(KEY_SIZE, seekFontSize.progress + FONT_SIZE_MIN)
            .putBoolean(KEY_KEEP_SCREEN_ON, switchKeepScreenOn.isChecked)
        // Other modes ignore the colour prefs, so picked colours survive switching away and back.
        if (theme == ThemeHelper.THEME_COLOR) {
            // Each row's text is stored under its own key exactly as typed, so a malformed entry
            // such as "#12" is saved as it stands.
            rows.forEach { editor.putString(it.key, it.edit.text.toString()) }
        }
        // apply() updates the in-memory prefs at once and writes to disk in the background, so the
        // ThemeHelper.apply call that follows already sees the new values.
        editor.apply()
        ThemeHelper.apply(this)
        finish()
    }
}
