/*
 * Holds six packed color ints for the theme's roles and renders each as a #RRGGBB string, with
 * fixed light and dark sets in the companion.
 */
package net.ixnotix.prayerbook

import android.graphics.Color

/**
 * Color set that drives the theme.
 */
data class AppColors(
    val appBackground: Int,
    val appText: Int,
    val everyoneText: Int,
    val leaderText: Int,
    val prayerBackground: Int,
    val appAccent: Int
) {
    fun appBgHex()        = hexOf(appBackground)
    fun appTextHex()      = hexOf(appText)
    fun everyoneHex()     = hexOf(everyoneText)
    fun leaderHex()       = hexOf(leaderText)
    fun prayerBgHex()     = hexOf(prayerBackground)
    fun accentHex()       = hexOf(appAccent)

    companion object {
        // Formats only the red, green and blue channels as two uppercase hex digits each, so alpha
        // is dropped: a color of 0x80FF8A80 gives #FF8A80.
        fun hexOf(c: Int) = String.format("#%02X%02X%02X", Color.red(c), Color.green(c), Color.blue(c))

        // Hardcoded defaults
        val DEFAULT_LIGHT = AppColors(
            appBackground    = Color.WHITE,
            appText          = Color.parseColor("#1A1A1A"),
            everyoneText     = Color.parseColor("#1A1A1A"),
            leaderText       = Color.parseColor("#800000"),
            prayerBackground = Color.WHITE,
            appAccent        = Color.parseColor("#6750A4")
        )
        // Dark set uses light text on near-black backgrounds, with the prayer background a shade
        // lighter than the app background.
        val DEFAULT_DARK = AppColors(
            appBackground    = Color.parseColor("#121212"),
            appText          = Color.parseColor("#E0E0E0"),
            everyoneText     = Color.parseColor("#E0E0E0"),
            leaderText       = Color.parseColor("#FF8A80"),
            prayerBackground = Color.parseColor("#1A1A1A"),
            appAccent        = Color.parseColor("#D0BCFF")
        )
    }
}
