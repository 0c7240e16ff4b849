/*
 * Shows one category's prayer items, read from the bundled manifest.json, and opens the reader for
 * a tapped item. onCreate reads the category id, title, banner asset path and icon name from the
 * launching intent, styles the banner title, loads and sorts the items, and wires the list, the
 * back button and the settings button. Window inset listeners keep the settings button and the end
 * of the list above the system bars, and the banner below the status bar. onResume reapplies the
 * stored theme and colors and redraws the rows.
 */
package net.ixnotix.prayerbook

import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONObject
import java.io.IOException

/**
 * Shows the list of prayer items for one category.
 */
class CategoryActivity : AppCompatActivity() {

    /**
     * recycler and fab are set only when onCreate gets past the category id check, so onResume
     * tests recycler before touching either.
     */
    private lateinit var recycler:      RecyclerView
    private lateinit var fab:           FloatingActionButton
    private lateinit var categoryTitleView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply theme / color mode before super.onCreate()
        ThemeHelper.apply(this)
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_category)
        ThemeHelper.applyBackground(this)

        // Without a categoryId extra, onCreate returns after setContentView, leaving the layout
        // unfilled and the lateinit fields unset.
        val categoryId = intent.getStringExtra("categoryId") ?: return
        val title      = intent.getStringExtra("categoryTitle")    ?: ""
        val banner     = intent.getStringExtra("categoryBanner")   ?: ""

        val categoryIconName = intent.getStringExtra("categoryColorIcon") ?: ""

        // ── Banner + title ────────────────────────────────────────────────────
        val colors = ThemeHelper.getColors(this)
        categoryTitleView = findViewById(R.id.categoryTitle)
        applyBannerTitleStyle()
        categoryTitleView.text = title

        findViewById<ImageView>(R.id.headerBanner).also { iv ->
            if (banner.isNotBlank()) {
                // The banner is a path inside the app's assets; a missing or unreadable asset
                // leaves the image view as the layout defined it.
                try { assets.open(banner).use { iv.setImageBitmap(BitmapFactory.decodeStream(it)) } }
                catch (e: IOException) { }
            }
        }

        // ── Back button ───────────────────────────────────────────────────────
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { finish() }

        // ── Settings FAB ──────────────────────────────────────────────────────
        fab = findViewById(R.id.fab_settings)
        fab.setOnClickListener { startActivity(Intent(this, SettingsActivity::class.java)) }
        ThemeHelper.applyFabColors(this, fab)

        ViewCompat.setOnApplyWindowInsetsListener(fab) { view, insets ->
            val navBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val lp      = view.layoutParams as ConstraintLayout.LayoutParams
            // 16dp is converted to pixels with the display density, so density 2.75 gives 44px;
            // the bottom margin adds the system bars' bottom inset on top of that.
            lp.bottomMargin = navBars.bottom + (16f * resources.displayMetrics.density).toInt()
            lp.marginEnd    = (16f * resources.displayMetrics.density).toInt()
            view.layoutParams = lp
            insets
        }

        // ── Banner top inset ──────────────────────────────────────────────────
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.headerFrame)) { v, insets ->
            v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, 0, 0)
            insets
        }

        // ── Recycler ──────────────────────────────────────────────────────────
        val items = loadItemsForCategory(categoryId)

        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        )
        // With clipToPadding off and the bottom padding set to the bar height below, rows scroll
        // under the navigation bar while the last row can still scroll clear of it.
        recycler.clipToPadding = false
        ViewCompat.setOnApplyWindowInsetsListener(recycler) { view, insets ->
            val navBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, navBars.bottom)
            insets
        }
        recycler.setBackgroundColor(colors.appBackground)
        recycler.adapter = PrayerAdapter(items, categoryIconName) { item ->
            startActivity(
                Intent(this, ReaderActivity::class.java).apply {
                    putExtra("asset", item.file)
                    putExtra("title", item.title)
                }
            )
        }
    }

    /**
     * onResume also runs right after onCreate, so on first start the colors are applied twice; on
     * return from another screen it reapplies whatever theme is stored now.
     */
    override fun onResume() {
        super.onResume()
        // Started without a category id, onCreate set up nothing to re-colour.
        if (!::recycler.isInitialized) return
        ThemeHelper.apply(this)
        ThemeHelper.applyBackground(this)
        val colors = ThemeHelper.getColors(this)
        recycler.setBackgroundColor(colors.appBackground)
        applyBannerTitleStyle()
        ThemeHelper.applyFabColors(this, fab)
        // Rebinds every row; the item list itself is not reloaded, only redrawn.
        recycler.adapter?.notifyDataSetChanged()
    }

    // Title style: translucent white bg + black text for light, no bg + white text for dark.
    // Follows the system night mode when no explicit mode is stored.
    private fun applyBannerTitleStyle() {
        // Stored modes: light forces light, dark and color force dark, and anything else,
        // including the default system mode, follows the system night flag.
        val modeIndex = getSharedPreferences("prayer_prefs", MODE_PRIVATE)
            .getInt(ThemeHelper.KEY_THEME, ThemeHelper.THEME_SYSTEM)
        // Example: THEME_SYSTEM stored while the device is in night mode makes the masked uiMode
        // equal UI_MODE_NIGHT_YES, giving white text with no background.
        val isDark = when (modeIndex) {
            ThemeHelper.THEME_LIGHT -> false
            ThemeHelper.THEME_DARK, ThemeHelper.THEME_COLOR -> true
            else -> (resources.configuration.uiMode and
                     Configuration.UI_MODE_NIGHT_MASK) ==
                     Configuration.UI_MODE_NIGHT_YES
        }
        if (isDark) {
            categoryTitleView.setTextColor(Color.WHITE)
            categoryTitleView.background = null
            // Clears the padding the light branch sets, since a resume can switch the view from
            // one style to the other.
            categoryTitleView.setPadding(0, 0, 0, 0)
        } else {
            categoryTitleView.setTextColor(Color.BLACK)
            val density = resources.displayMetrics.density
            val bg = GradientDrawable().apply {
                shape        = GradientDrawable.RECTANGLE
                cornerRadius = 8 * density
                // An alpha of 0xCC is 204 of 255, about 80 percent opaque white behind the black
                // text.
                setColor(0xCCFFFFFF.toInt())
            }
            categoryTitleView.background = bg
            // At density 3 this gives 30px side padding and 12px top and bottom padding.
            val hPad = (10 * density).toInt()
            val vPad = (4  * density).toInt()
            categoryTitleView.setPadding(hPad, vPad, hPad, vPad)
        }
    }

    // ── Manifest parsing ──────────────────────────────────────────────────────

    private fun loadItemsForCategory(targetCategoryId: String): List<MainActivity.AssetEntry> {
        // A missing or unreadable manifest yields an empty list and so an empty screen; malformed
        // JSON is not caught here, and JSONObject throws.
        val json = try {
            assets.open("manifest.json").bufferedReader().use { it.readText() }
        } catch (e: IOException) { return emptyList() }

        val categoriesArray = JSONObject(json).optJSONArray("categories") ?: return emptyList()

        var categoryObject: JSONObject? = null
        // The scan stops at the first category whose id matches, so later duplicates are ignored,
        // and no match leaves an empty list.
        for (i in 0 until categoriesArray.length()) {
            val obj = categoriesArray.getJSONObject(i)
            if (obj.optString("id") == targetCategoryId) { categoryObject = obj; break }
        }

        val itemsArray = categoryObject?.optJSONArray("items") ?: return emptyList()
        val entries = mutableListOf<MainActivity.AssetEntry>()
        for (i in 0 until itemsArray.length()) {
            val item = itemsArray.getJSONObject(i)
            val file = item.optString("file")
            // Items without a file are skipped; a missing title falls back to the file name and a
            // missing order to Int.MAX_VALUE, which sorts such items last.
            if (file.isNotBlank()) {
                entries += MainActivity.AssetEntry(
                    file        = file,
                    title       = item.optString("title", file),
                    categoryId  = targetCategoryId,
                    order       = item.optInt("order", Int.MAX_VALUE),
                    icon        = item.optString("icon", ""),
                    banner      = item.optString("banner", ""),
                    colorIcon   = item.optString("colorIcon", ""),
                    colorBanner = item.optString("colorBanner", "")
                )
            }
        }
        // Sorts by order and breaks ties by title, e.g. items B with order 2, A with order 1 and C
        // with no order come out A, B, C.
        return entries.sortedWith(compareBy({ it.order }, { it.title }))
    }
}
