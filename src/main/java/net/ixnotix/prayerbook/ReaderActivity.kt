/*
 * Shows one HTML asset, named by the "asset" extra, in a WebView that is styled with the user's
 * theme colours and font preferences. onCreate reads the raw file and builds a style block from
 * ThemeHelper colours and the shared preferences. It then splices that block into the head and
 * loads the result with the asset folder as base URL. A tapped asset link opens another
 * ReaderActivity on top of this one, titled from that file's title tag.
 */
package net.ixnotix.prayerbook

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import java.io.IOException

class ReaderActivity : AppCompatActivity() {

    /**
     * These name the preference file and the keys read below. Absent keys fall back to sans-serif,
     * 16 px and the normal screen timeout.
     */
    private val PREFS = "prayer_prefs"
    private val KEY_FACE = "font_face"
    private val KEY_SIZE = "font_size"
    private val KEY_KEEP_SCREEN_ON = "keep_screen_on"

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeHelper.apply(this)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reader)

        // Apply the user's chosen app background to the reader's root view.
        ThemeHelper.applyBackground(this)

        hideNavigationBar()

        // The ActionBar shows the title passed in the intent. The
        // keep-screen-on preference is read once when the reader is created.
        val incomingTitle = intent.getStringExtra("title")
        supportActionBar?.apply {
            title = incomingTitle ?: "Prayer"
            setDisplayHomeAsUpEnabled(true)
        }
        val keepOn = getSharedPreferences(PREFS, MODE_PRIVATE)
            .getBoolean(KEY_KEEP_SCREEN_ON, false)
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                if (url.startsWith("file:///android_asset/")) {
                    val assetPath = url.removePrefix("file:///android_asset/")
                    val tapped = Intent(this@ReaderActivity, ReaderActivity::class.java).apply {
                        putExtra("asset", assetPath)
                        putExtra("title", titleForAsset(assetPath))
                    }
                    startActivity(tapped)
                    return true
                }
                return false
            }
        }

        val asset = intent.getStringExtra("asset") ?: return
        try {
            val raw = assets.open(asset).bufferedReader().use { it.readText() }
            val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
            // The stored face goes straight into the CSS font-family, so generic names such as
            // "serif" work. The elvis operator covers a null stored under the key.
            val fontFace = prefs.getString(KEY_FACE, "sans-serif") ?: "sans-serif"
            val fontSize = prefs.getInt(KEY_SIZE, 16)
            val colors = ThemeHelper.getColors(this)

            // Shared stylesheet plus a <style> block with the user's theme
            // colours, font face and font size.
            val injection = buildString {
                append("""
                    <link rel="stylesheet" href="html/style.css">
                    <style>
                    :root      { --accent: ${colors.accentHex()}; }
                    html, body { background-color: ${colors.prayerBgHex()}; color: ${colors.appTextHex()};
                                 font-family: $fontFace; font-size: ${fontSize}px;
                                 padding-top: 12px; padding-left: 12px; padding-right: 12px; padding-bottom: 12px; }
                    .everyone  { color: ${colors.everyoneHex()}; }
                    .leader    { color: ${colors.leaderHex()}; }
                    input[type="checkbox"]         { border-color: ${colors.everyoneHex()}; background-color: transparent; }
                    input[type="checkbox"]:checked { background-color: ${colors.everyoneHex()}; }
                    </style>
                """.trimIndent())
            }
            // Insert the block right after the opening <head ...> tag.
            val html = when {
                raw.contains("<head", ignoreCase = true) -> {
                    // For "<HEAD lang=\"en\">" the match spans the whole tag, so end is the index
                    // just past '>'. If no complete tag is found, the block is put in front of the
                    // file.
                    val headMatch = Regex("(?i)(<head[^>]*>)").find(raw)
                    if (headMatch != null) {
                        val end = headMatch.range.last + 1
                        raw.substring(0, end) + injection + raw.substring(end)
                    } else injection + raw
                }
                raw.contains("<html", ignoreCase = true) -> {
                    // No <head> tag in the source — insert one after <html>.
                    val htmlMatch = Regex("(?i)(<html[^>]*>)").find(raw)
                    if (htmlMatch != null) {
                        // The block is wrapped in its own head element after the html tag. A file
                        // with neither tag just gets the block in front.
                        val end = htmlMatch.range.last + 1
                        raw.substring(0, end) + "<head>" + injection + "</head>" + raw.substring(end)
                    } else injection + raw
                }
                else -> injection + raw
            }
            webView.loadDataWithBaseURL(
                "file:///android_asset/",
                html,
                "text/html",
                "UTF-8",
                null
            )
        } catch (_: IOException) {
            // An unreadable asset is loaded by its URL instead, without the injected styling.
            webView.loadUrl("file:///android_asset/$asset")
        }
    }

    /**
     * Reads the asset again just to pull out its title. (?is) makes the match case-insensitive and
     * lets it span lines, and the lazy group stops at the first closing tag, so "<TITLE>\n Vespers
     * \n</TITLE>" yields "Vespers". A missing file or title gives null, which the new reader shows
     * as "Prayer".
     */
    private fun titleForAsset(asset: String): String? {
        return try {
            val raw = assets.open(asset).bufferedReader().use { it.readText() }
            Regex("(?is)<title[^>]*>(.*?)</title>")
                .find(raw)
                ?.groupValues
                ?.get(1)
                ?.trim()
        } catch (_: IOException) {
            null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The ActionBar up arrow closes this reader, returning to whatever started it.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun hideNavigationBar() {
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // With this behaviour a swipe shows the bars briefly instead of restoring them for good.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.navigationBars())
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the bar again once focus returns, for example after a dialog.
        if (hasFocus) hideNavigationBar()
    }
}
