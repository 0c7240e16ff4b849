/*
 * Resolves the app's color palette from a theme choice saved in the private SharedPreferences file
 * and applies it to AppCompat night mode, windows and floating action buttons. getColors is the
 * hub: light and dark themes read a palette from the manifest.json asset, color mode reads the
 * manifest's "color" palette and overrides it with saved hex strings, and system mode picks light
 * or dark from the current configuration. Any missing asset, section, field or unparseable value
 * falls back to the AppColors defaults, so a palette is always returned. Every helper re-reads
 * preferences on each call, so a changed setting shows up on the next call.
 */
package net.ixnotix.prayerbook

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONObject

object ThemeHelper {

    /**
     * Every read in this object uses this file name, so code that saves the theme or colors must
     * write to the same file.
     */
    private const val PREFS              = "prayer_prefs"
    const val KEY_THEME      = "app_theme"
    const val KEY_APP_BG     = "color_app_bg"
    const val KEY_APP_TEXT   = "color_app_text"
    const val KEY_EVERYONE   = "color_everyone"
    const val KEY_LEADER     = "color_leader"
    const val KEY_PRAYER_BG  = "color_prayer_bg"
    const val KEY_ACCENT     = "color_accent"

    const val THEME_SYSTEM  = 0
    const val THEME_LIGHT   = 1
    const val THEME_DARK    = 2
    const val THEME_COLOR   = 3  // color mode runs on the light night mode + saved color overrides

    /**
     * Any stored value other than 1, 2 or 3, including THEME_SYSTEM or a missing key, follows the
     * system night mode.
     */
    fun apply(context: Context) {
        val theme = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_THEME, THEME_SYSTEM)
        AppCompatDelegate.setDefaultNightMode(
            when (theme) {
                THEME_LIGHT  -> AppCompatDelegate.MODE_NIGHT_NO
                THEME_DARK   -> AppCompatDelegate.MODE_NIGHT_YES
                THEME_COLOR  -> AppCompatDelegate.MODE_NIGHT_NO
                else         -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    fun isColorMode(context: Context): Boolean {
        val theme = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_THEME, THEME_SYSTEM)
        return theme == THEME_COLOR
    }

    /** Returns effective colors for the current theme. */
    fun getColors(context: Context): AppColors {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val theme = prefs.getInt(KEY_THEME, THEME_SYSTEM)

        // For example, a stored theme of 3 ignores the system dark setting entirely and uses the
        // custom palette.
        return when (theme) {
            THEME_LIGHT -> loadManifestColors(context, "light")
            THEME_DARK  -> loadManifestColors(context, "dark")
            THEME_COLOR -> colorsFromPrefs(context, prefs)
            else -> {
                // Only the night bits of uiMode are compared, so a night mode of "undefined"
                // counts as light.
                val isDark = (context.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                loadManifestColors(context, if (isDark) "dark" else "light")
            }
        }
    }

    /** Custom color pickers: load defaults from the color manifest then override with saved prefs. */
    private fun colorsFromPrefs(context: Context, prefs: SharedPreferences): AppColors {
        // Since "color" is not "dark", any field missing from this palette falls back to the light
        // defaults.
        val defaults = loadManifestColors(context, "color")
        return AppColors(
            appBackground   = prefColor(prefs, KEY_APP_BG,    defaults.appBackground),
            appText         = prefColor(prefs, KEY_APP_TEXT,  defaults.appText),
            everyoneText    = prefColor(prefs, KEY_EVERYONE,  defaults.everyoneText),
            leaderText      = prefColor(prefs, KEY_LEADER,    defaults.leaderText),
            prayerBackground= prefColor(prefs, KEY_PRAYER_BG, defaults.prayerBackground),
            appAccent       = prefColor(prefs, KEY_ACCENT,    defaults.appAccent),
        )
    }

    private fun prefColor(prefs: SharedPreferences, key: String, default: Int): Int {
        // Each field falls back on its own: a missing key or a string Color.parseColor rejects
        // keeps only that field's default.
        val hex = prefs.getString(key, null) ?: return default
        return try { Color.parseColor(hex) } catch (_: Exception) { default }
    }

    // ── Manifest loading ──────────────────────────────────────────────────────

    /** Load colors from the `colors` section of manifest.json. Falls back to hardcoded defaults. */
    private fun loadManifestColors(context: Context, mode: String): AppColors {
        // Only "dark" selects the dark defaults; "light" and "color" both use the light ones.
        val isDark = mode == "dark"
        val json = try {
            context.assets.open("manifest.json").bufferedReader().use { it.readText() }
        } catch (_: Exception) { return defaults(isDark) }

        return try {
            // Expects {"colors": {"light": {...}, "dark": {...}, "color": {...}}}; a missing
            // section or mode returns the whole default palette, and malformed JSON is caught
            // below.
            val palette = JSONObject(json).optJSONObject("colors")?.optJSONObject(mode)
                ?: return defaults(isDark)
            val d = defaults(isDark)
            AppColors(
                appBackground    = manifestField(palette, "appBackground",    d.appBackground),
                appText          = manifestField(palette, "appText",          d.appText),
                everyoneText     = manifestField(palette, "everyoneText",     d.everyoneText),
                leaderText       = manifestField(palette, "leaderText",       d.leaderText),
                prayerBackground = manifestField(palette, "prayerBackground", d.prayerBackground),
                appAccent        = manifestField(palette, "appAccent",        d.appAccent),
            )
        } catch (_: Exception) { defaults(isDark) }
    }

    private fun manifestField(palette: JSONObject, key: String, fallback: Int): Int {
        val hex = palette.optString(key, "")
        // A blank or absent key skips parsing and keeps the fallback.
        if (hex.isBlank()) return fallback
        return try { Color.parseColor(hex) } catch (_: Exception) { fallback }
    }

    private fun defaults(isDark: Boolean) = if (isDark) AppColors.DEFAULT_DARK else AppColors.DEFAULT_LIGHT

    // ── Apply helpers ─────────────────────────────────────────────────────────

    fun applyBackground(activity: Activity) {
        val colors = getColors(activity)
        // Setting the decor view's color colors the area behind the activity's content.
        activity.window.decorView.setBackgroundColor(colors.appBackground)
    }

    fun applyFabColors(context: Context, fab: FloatingActionButton) {
        val c = getColors(context)
        // The accent fills the button and the app text color tints its icon.
        fab.backgroundTintList = ColorStateList.valueOf(c.appAccent)
        fab.imageTintList      = ColorStateList.valueOf(c.appText)
    }

    // ── Convenience getters ───────────────────────────────────────────────────

    fun getEveryoneColor(context: Context): Int? = try { getColors(context).everyoneText   } catch (_: Exception) { null }
    /**
     * These getters turn any exception from getColors into null, so callers can keep their own
     * color instead of crashing.
     */
    fun getBgColor(context: Context):       Int? = try { getColors(context).appBackground   } catch (_: Exception) { null }
    fun getAccentColor(context: Context):   Int? = try { getColors(context).appAccent       } catch (_: Exception) { null }
}
