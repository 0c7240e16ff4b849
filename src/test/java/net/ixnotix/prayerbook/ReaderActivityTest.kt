/*
 * Checks how the reader loads a prayer page. The first test covers the stylesheet link and the
 * style block built from saved theme and font prefs, the title, the keep-screen-on flag, link
 * handling in its WebViewClient and the up button. Other tests check where the style goes for
 * pages with different openings, and the fallback for an asset that cannot be read. The start
 * helper builds the reader intent with asset and title extras. request gives a minimal main-frame
 * GET request for shouldOverrideUrlLoading.
 */
package net.ixnotix.prayerbook

import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

class ReaderActivityTest : AppTest() {

    @Test
    fun injectsThemedStyleOpensLinkedPageAndUpFinishes() {
        // commit() writes synchronously, so these prefs are in place before the reader starts.
        prefs().edit().putInt(ThemeHelper.KEY_THEME, ThemeHelper.THEME_DARK)
            .putString("font_face", "serif").putInt("font_size", 20).putBoolean("keep_screen_on", true).commit()
        val reader = start("html/morning_offering.html", "Morning Offering")
        val view = reader.findViewById<WebView>(R.id.webView)
        val web = shadowOf(view)
        // With the asset root as base URL, the relative "html/style.css" link resolves inside the
        // assets.
        assertEquals("file:///android_asset/", web.lastLoadDataWithBaseURL.baseUrl)
        val html = web.lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<head><link rel=\"stylesheet\" href=\"html/style.css\">"))
        // Each fragment is also the assertion message, so a missing one names itself in the
        // failure report.
        for (part in listOf("background-color: #1A1A1A; color: #E0E0E0;", "font-family: serif; font-size: 20px;",
                ".everyone  { color: #E0E0E0; }", ".leader    { color: #FF8A80; }", "--accent: #D0BCFF;")) {
            assertTrue(part, html.contains(part))
        }
        assertEquals("Morning Offering", reader.supportActionBar!!.title)
        assertTrue(reader.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        val client = web.webViewClient
        // A link to another asset page is handled in the app: true is returned and a new reader is
        // started with that page's path and the matching title.
        assertTrue(client.shouldOverrideUrlLoading(view, request("file:///android_asset/html/lords_prayer.html")))
        val linked = shadowOf(reader).nextStartedActivity
        assertEquals("html/lords_prayer.html", linked.getStringExtra("asset"))
        assertEquals("The Lord's Prayer", linked.getStringExtra("title"))
        // A URL outside the assets returns false, leaving the load to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://example.org/")))

        reader.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(reader.isFinishing)
    }

    @Test
    fun styleGoesIntoNewHeadAfterHtmlOrBeforeAll() {
        val afterHtml = loaded("html/evening.html")
        // A page opening with <html> gets a new head right after that tag. A page without it,
        // night.html here, gets the stylesheet link at the very start.
        assertTrue(afterHtml.startsWith("<html><head><link rel=\"stylesheet\""))
        assertTrue(afterHtml.contains("</style></head>\n<body>"))
        assertTrue(loaded("html/night.html").startsWith("<link rel=\"stylesheet\""))
    }

    @Test
    fun unreadableAssetFallsBackToUrlAndKeepsScreenDefault() {
        val reader = start("html/missing.html", null)
        val web = shadowOf(reader.findViewById<WebView>(R.id.webView))
        // An unreadable asset is loaded straight from its file URL. A null title shows "Prayer",
        // and with no saved pref the keep-screen-on flag stays clear.
        assertEquals("file:///android_asset/html/missing.html", web.lastLoadedUrl)
        assertEquals("Prayer", reader.supportActionBar!!.title)
        assertEquals(0, reader.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun loaded(asset: String) =
        shadowOf(start(asset, null).findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

    private fun start(asset: String, title: String?): ReaderActivity {
        val intent = Intent(app, ReaderActivity::class.java)
            .putExtra("asset", asset).putExtra("title", title)
        return start(ReaderActivity::class.java, intent)
    }

    /**
     * Only getUrl varies; the other members return fixed values for a tapped main-frame GET.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
