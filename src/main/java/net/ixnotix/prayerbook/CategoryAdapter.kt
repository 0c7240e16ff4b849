/*
 * Shows each category as a card with a title, an optional banner decoded from an asset, a coloured
 * circle and an SVG icon drawn into a bitmap. onCreateViewHolder inflates the card layout, and VH
 * looks up its child views once. onBindViewHolder then fills those views from the item at that
 * position, using theme colours that ThemeHelper returns on every bind. Holders are recycled, so
 * each branch either sets or clears the banner visibility and the icon image, and nothing from an
 * earlier row stays visible. A tap passes the bound item to onClick.
 */
package net.ixnotix.prayerbook

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.caverock.androidsvg.SVG
import com.google.android.material.card.MaterialCardView

import java.io.IOException

class CategoryAdapter(
    private val items: List<MainActivity.Category>,
    private val onClick: (MainActivity.Category) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.VH>() {

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast requires the root of item_category to be a MaterialCardView, or creating the
         * holder throws ClassCastException.
         */
        val card: MaterialCardView = view as MaterialCardView
        val banner: ImageView = view.findViewById(R.id.bannerImage)
        val iconCircle: FrameLayout = view.findViewById(R.id.iconCircle)
        val categoryIcon: ImageView = view.findViewById(R.id.categoryIcon)
        val bottom: View = view.findViewById(R.id.cardBottom)
        val title: TextView = view.findViewById(R.id.categoryTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView attaches the view itself, while passing
        // parent still lets the layout params resolve.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.title.text = item.title

        val ctx = holder.itemView.context
        val colors = ThemeHelper.getColors(ctx)

        holder.title.setTextColor(colors.appText)
        holder.card.setCardBackgroundColor(colors.appBackground)

        // Banner
        if (item.banner.isNotBlank()) {
            try {
                // banner is a path inside assets, and a missing file throws IOException, which
                // hides the banner.
                val stream = holder.itemView.context.assets.open(item.banner)
                // use closes the asset stream after decoding, even if decoding throws.
                val bmp = stream.use { BitmapFactory.decodeStream(it) }
                holder.banner.setImageBitmap(bmp)
                holder.banner.visibility = View.VISIBLE
            } catch (_: IOException) {
                holder.banner.visibility = View.GONE
            }
        } else {
            holder.banner.visibility = View.GONE
        }

        // Circle behind icon — background only, NO icon tint
        val circleColor = if (item.colorIcon.isNotBlank()) {
            // An unparseable colour string throws IllegalArgumentException, so bad and blank
            // values both fall back to the same fixed colour.
            try { Color.parseColor(item.colorIcon) } catch (e: IllegalArgumentException) { Color.parseColor("#6C63FF") }
        } else Color.parseColor("#6C63FF")

        // Each bind creates a new drawable, so every row's circle keeps its own colour rather than
        // sharing one mutable background.
        val circle = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(circleColor) }
        holder.iconCircle.background = circle

        // SVG rendered at 40dp
        if (item.icon.isNotBlank()) {
            try {
                // The icon size is 40dp converted to pixels and truncated: a density of 2.625
                // gives 105 px, and 1.5 gives 60 px.
                val sizePx = (40 * holder.itemView.context.resources.displayMetrics.density).toInt()
                val svg = SVG.getFromAsset(holder.itemView.context.assets, item.icon)
                // Setting the document size to the bitmap size makes the SVG scale to fill the
                // whole bitmap.
                svg.documentWidth = sizePx.toFloat()
                svg.documentHeight = sizePx.toFloat()
                val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
                svg.renderToCanvas(Canvas(bmp))
                holder.categoryIcon.setImageBitmap(bmp)
                holder.categoryIcon.clearColorFilter()  // never tint the icon
            } catch (e: Exception) {
                holder.categoryIcon.setImageDrawable(null)
            }
        } else {
            holder.categoryIcon.setImageDrawable(null)
        }

        holder.bottom.setBackgroundColor(colors.appBackground)
        // The listener is set again on each bind so that it captures this row's current item.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount() = items.size
}
