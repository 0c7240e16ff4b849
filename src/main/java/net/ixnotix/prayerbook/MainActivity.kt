/*
 * Shows the categories listed in a bundled JSON manifest and opens a category screen or the
 * settings screen when tapped. onCreate applies the theme before inflating the layout, pads the
 * list and settings button around the system bars, then loads and sorts the categories into the
 * adapter. onResume reapplies the theme, background and button colors every time the screen
 * returns, then redraws the list. Nested data types describe categories and asset entries shown
 * under headers.
 */
package net.ixnotix.prayerbook

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.IOException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * One manifest category; missing text fields become empty strings, a missing title falls back
     * to the id, and a missing order becomes Int.MAX_VALUE.
     */
    data class Category(
        val id: String,
        val title: String,
        val icon: String,
        val banner: String,
        val colorIcon: String,
        val colorBanner: String,
        val order: Int
    )

    private lateinit var recycler: RecyclerView
    private lateinit var fab: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set theme before setContentView
        ThemeHelper.apply(this)
        // Disable edge-to-edge via WindowCompat
        WindowCompat.setDecorFitsSystemWindows(window, true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        recycler = findViewById(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        fab = findViewById(R.id.fab_settings)
        fab.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // Apply system bar padding so list and FAB sit within system bars
        ViewCompat.setOnApplyWindowInsetsListener(recycler) { v, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Keeps the existing side padding but replaces top and bottom with the system bar
            // sizes; the insets are returned unconsumed so they stay available to other views.
            v.setPadding(v.paddingLeft, sb.top, v.paddingRight, sb.bottom)
            insets
        }
        ViewCompat.setOnApplyWindowInsetsListener(fab) { v, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val lp = v.layoutParams as ConstraintLayout.LayoutParams
            // The bottom margin is the bar height plus 16dp in pixels; at density 2.75 with a
            // 132px bar that gives 132 + 44 = 176px.
            lp.bottomMargin = sb.bottom + (16f * resources.displayMetrics.density).toInt()
            lp.marginEnd = (16f * resources.displayMetrics.density).toInt()
            v.layoutParams = lp
            insets
        }

        // The manifest is read only here; onResume redraws this same list without reloading it.
        val categories = loadCategories()
        recycler.adapter = CategoryAdapter(categories) { cat: Category ->
            val intent = Intent(this, CategoryActivity::class.java)
            // Passes the category's fields to CategoryActivity as string extras under these keys.
            intent.putExtra("categoryId", cat.id)
            intent.putExtra("categoryTitle", cat.title)
            intent.putExtra("categoryBanner", cat.banner)
            intent.putExtra("categoryColorIcon", cat.colorIcon)
            intent.putExtra("categoryColorBanner", cat.colorBanner)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-apply theme and background (and update FAB colors)
        ThemeHelper.apply(this)
        ThemeHelper.applyBackground(this)
        // Apply app background color behind list
        val colors = ThemeHelper.getColors(this)
        recycler.setBackgroundColor(colors.appBackground)
        ThemeHelper.applyFabColors(this, fab)
        // Rebinds every row, since only the colors changed and not the data.
        recycler.adapter?.notifyDataSetChanged()
    }

    private fun loadCategories(): List<Category> {
        val json = try {
            assets.open("manifest.json").bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            // A missing or unreadable manifest yields an empty screen rather than a crash.
            return emptyList()
        }

        val obj = JSONObject(json)
        // No "categories" array also gives an empty list.
        val categoriesArray = obj.optJSONArray("categories") ?: return emptyList()

        val cats = mutableListOf<Category>()
        for (i in 0 until categoriesArray.length()) {
            val o = categoriesArray.getJSONObject(i)
            val id = o.optString("id")
            // optString returns an empty string for a missing id, so entries without a usable id
            // are skipped.
            if (id.isBlank()) continue
            cats.add(
                Category(
                    id = id,
                    title = o.optString("title", id),
                    icon = o.optString("icon", ""),
                    banner = o.optString("banner", ""),
                    colorIcon = o.optString("colorIcon", ""),
                    colorBanner = o.optString("colorBanner", ""),
                    order = o.optInt("order", Int.MAX_VALUE)
                )
            )
        }

        // Sorts by order, then by title for ties, so orders 2 and 1 plus unordered "B" and "A"
        // come out as 1, 2, A, B.
        return cats.sortedWith(compareBy({ it.order }, { it.title }))
    }

    data class AssetEntry(
        val file: String,
        val title: String,
        val categoryId: String,
        val order: Int,
        val icon: String,
        val banner: String,
        val colorIcon: String,
        val colorBanner: String
    )

    /**
     * Lets one list mix section headers with entries, and being sealed, a when over it covers both
     * cases.
     */
    sealed class ListItem {
        data class Header(val title: String) : ListItem()
        data class Entry(val entry: AssetEntry) : ListItem()
    }
}
