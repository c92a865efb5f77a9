package cz.teltevio.barcodescanner.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Overlay laid exactly over the camera preview. It dims everything outside a centred square box
 * and leaves the box clear, so the box and touch points share the preview's coordinates.
 */
class ViewfinderView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Side of the box as a fraction of the view's shorter side, for example 0.6 for 60%. */
    private var sizePercent = 0.6f

    private val maskPaint = Paint().apply { color = Color.argb(160, 0, 0, 0) }

    fun setSizePercent(percent: Float) {
        sizePercent = percent
        invalidate()
    }

    /**
     * The box in view coordinates, centred in the view. Null before the view has been laid out.
     */
    fun getBoxRect(): RectF? {
        if (width == 0 || height == 0) return null
        val side = minOf(width, height) * sizePercent
        val left = (width - side) / 2f
        val top = (height - side) / 2f
        return RectF(left, top, left + side, top + side)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val box = getBoxRect() ?: return
        val w = width.toFloat()
        val h = height.toFloat()
        // Four bands around the box: above, below, left and right of it
        canvas.drawRect(0f, 0f, w, box.top, maskPaint)
        canvas.drawRect(0f, box.bottom, w, h, maskPaint)
        canvas.drawRect(0f, box.top, box.left, box.bottom, maskPaint)
        canvas.drawRect(box.right, box.top, w, box.bottom, maskPaint)
    }
}
