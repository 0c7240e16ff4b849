/*
 * Draws a hue and saturation disc and picks a colour from where it is touched, with brightness
 * kept separately in value. onSizeChanged sets the centre and radius, builds the disc bitmap and
 * places the selector. A touch turns the point's angle into hue and its distance from the centre
 * into saturation. onDraw paints the bitmap, then a black overlay that grows more opaque as value
 * falls, then the selector ring. hue, sat and value fully define the colour: the color getter
 * combines them and its setter splits a colour back into them.
 */
package net.ixnotix.prayerbook

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * HSV colour wheel.  Brightness is set through value.
 * Fires onColorChanged(int) on every selection change.
 */
class ColorWheelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Centre and radius are in pixels, and the radius is inset 12 px from the edge so the selector
     * ring stays inside the view.
     */
    private var cx = 0f; private var cy = 0f; private var radius = 0f
    private var wheelBitmap: Bitmap? = null
    private var hue = 0f
    private var sat = 0f
    /**
     * The value is clamped to 0..1, and every assignment redraws and reports the new colour,
     * including assignments made by the color setter.
     */
    var value = 1f
        set(v) { field = v.coerceIn(0f, 1f); invalidate(); onColorChanged?.invoke(color) }
    /**
     * This records whether the current gesture began inside the disc, and only then do MOVE events
     * change the colour.
     */
    private var downInsideWheel = false

    private val selectorOuter = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 5f; color = Color.BLACK; alpha = 120
    }
    private val selectorInner = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 3f; color = Color.WHITE
    }
    var onColorChanged: ((Int) -> Unit)? = null

    var color: Int
        get() = Color.HSVToColor(floatArrayOf(hue, sat, value))
        set(c) {
            val hsv = FloatArray(3); Color.colorToHSV(c, hsv)
            hue = hsv[0]; sat = hsv[1]; value = hsv[2]
            // The selector is placed only after layout, because radius is 0 before onSizeChanged,
            // which places it itself.
            if (radius > 0) updateSelectorPos(); invalidate()
        }

    /**
     * The width's size is used for both dimensions, so the view is always square.
     */
    override fun onMeasure(w: Int, h: Int) { val s = MeasureSpec.getSize(w); setMeasuredDimension(s, s) }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        cx = w / 2f; cy = h / 2f; radius = cx - 12f
        buildWheel(w); updateSelectorPos()
    }

    /**
     * Each pixel's angle from atan2 lies in -180..180 and is shifted into 0..360: a pixel straight
     * above the centre (dx 0, dy negative) gives -90, then 270. Its saturation is the distance
     * divided by r2. Pixels beyond r2 are transparent. The bitmap uses full brightness, and
     * darkening comes only from the overlay in onDraw.
     */
    private fun buildWheel(size: Int) {
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val cx2 = size / 2f; val cy2 = size / 2f; val r2 = cx2 - 12f
        val pixels = IntArray(size * size); val hsv = floatArrayOf(0f, 1f, 1f)
        for (y in 0 until size) for (x in 0 until size) {
            val dx = x - cx2; val dy = y - cy2; val dist = sqrt(dx*dx + dy*dy)
            pixels[y * size + x] = if (dist > r2) 0x00000000 else {
                hsv[0] = (Math.toDegrees(atan2(dy, dx).toDouble()).toFloat() + 360f) % 360f
                hsv[1] = (dist / r2).coerceIn(0f,1f)
                Color.HSVToColor(hsv)
            }
        }
        bmp.setPixels(pixels, 0, size, 0, 0, size, size)
        wheelBitmap = bmp
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = wheelBitmap ?: return
        canvas.drawBitmap(bmp, 0f, 0f, null)
        // Dim overlay when brightness < 1
        if (value < 1f) {
            // Alpha is (1 - value) × 255, so a value of 0.5 gives 127.
            val dim = Paint().apply { color = Color.BLACK; alpha = ((1f - value) * 255).toInt() }
            canvas.drawCircle(cx, cy, radius, dim)
        }
        canvas.drawCircle(selectorX, selectorY, 11f, selectorOuter)
        canvas.drawCircle(selectorX, selectorY, 11f, selectorInner)
    }

    private var selectorX = 0f; private var selectorY = 0f
    private fun updateSelectorPos() {
        // This uses the same angle convention as updateFromTouch, so the selector sits exactly
        // where the colour was picked.
        val rad = Math.toRadians(hue.toDouble()).toFloat()
        selectorX = cx + sat * radius * cos(rad); selectorY = cy + sat * radius * sin(rad)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val dx = event.x - cx; val dy = event.y - cy
                downInsideWheel = sqrt((dx * dx + dy * dy).toDouble()).toFloat() <= radius
                // Asking the parent not to intercept keeps a scrolling container from taking over
                // the drag.
                if (downInsideWheel) { parent?.requestDisallowInterceptTouchEvent(true); updateFromTouch(event) }
                // DOWN is claimed even outside the disc so that the rest of the gesture still
                // arrives, and those later MOVE events go to super.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (!downInsideWheel) return super.onTouchEvent(event)
                parent?.requestDisallowInterceptTouchEvent(true); updateFromTouch(event); return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // This releases the lock on parent interception and resets the gesture state.
                parent?.requestDisallowInterceptTouchEvent(false); downInsideWheel = false
            }
        }
        return super.onTouchEvent(event)
    }

    private fun updateFromTouch(event: MotionEvent) {
        val dx = event.x - cx; val dy = event.y - cy
        hue = (Math.toDegrees(atan2(dy, dx).toDouble()).toFloat() + 360f) % 360f
        // Saturation is clamped, so a drag past the rim stays on the edge: a distance of 1.5 ×
        // radius gives 1, while hue still follows the angle.
        sat = (sqrt((dx*dx + dy*dy).toDouble()).toFloat() / radius).coerceIn(0f, 1f)
        updateSelectorPos(); invalidate()
        onColorChanged?.invoke(color)
    }
}
