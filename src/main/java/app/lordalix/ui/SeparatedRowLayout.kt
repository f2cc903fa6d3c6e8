/*
 * A horizontal row of navigation buttons and tagged header spacers. Measuring sets the buttons'
 * text size from the screen width and shrinks it until their natural widths fit; layout spreads
 * the shown non-spacer children evenly with insets of 7% of the root width; drawing adds short
 * vertical separators between neighbouring buttons. visibleItems feeds all three passes, and
 * updateActive marks exactly one button selected.
 */
package app.lordalix.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.lordalix.MainActivity

class SeparatedRowLayout(context: MainActivity) : LinearLayout(context) {
    val density = resources.displayMetrics.density
    val separatorPaint = Paint().apply { color = 0xFF4A4A50.toInt(); strokeWidth = 1f }

    init {
        orientation = HORIZONTAL
        clipChildren = false
        clipToPadding = false
    }

    // Shown children that are not header spacers.
    fun visibleItems() = (0 until childCount).map { getChildAt(it) }
        .filter { it.visibility != View.GONE && it.tag != "vod-header-space" }

    /**
     * Marks the focused navigation button as the selected one, so the underline follows focus;
     * UnderlineButton.setSelected repaints the siblings.
     */
    fun updateActive(active: View) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            if (child is UnderlineButton) child.isSelected = child === active
        }
    }

    // Shown children tagged as header spacers.
    fun headerSpaceItems() = (0 until childCount).map { getChildAt(it) }
        .filter { it.tag == "vod-header-space" && it.visibility != View.GONE }

    public override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val presets = visibleItems().filterIsInstance<UnderlineButton>()
        // With fewer than two buttons there is no gap to separate.
        if (presets.size < 2) return
        val half = 14 * density / 2f
        for (i in 1 until presets.size) {
            // Each separator sits midway between the previous button's right edge and the next
            // one's left, runs 14dp tall, and is centred 1.5dp above the previous button's
            // vertical middle.
            val x = (presets[i - 1].right + presets[i].left) / 2 + 0.5f
            val cy = (presets[i - 1].top + presets[i - 1].bottom) / 2f - 1.5f * density
            canvas.drawLine(x, cy - half, x, cy + half, separatorPaint)
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val panelWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Without a known width, plain LinearLayout measuring runs and no text fitting happens.
        if (panelWidth <= 0) { super.onMeasure(widthMeasureSpec, heightMeasureSpec); return }
        val presets = visibleItems().filterIsInstance<UnderlineButton>()
        val innerWidth = (panelWidth - paddingLeft - paddingRight).coerceAtLeast(0)
        val specUnspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        // Child height comes from the parent spec with 28dp as the requested size.
        val childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, (28 * density).toInt())
        // Base text size grows with the screen width, from 11sp up to 17.6sp.
        fun presetTextSize() = (context.resources.configuration.screenWidthDp / 727f).coerceIn(1f, 1.6f) * 11f
        // The size is reset on every pass, so a wider panel can regrow text that an earlier pass
        // shrank.
        for (preset in presets) preset.textSize = presetTextSize()
        val naturalWidth = presets.sumOf {
            it.measure(specUnspecified, childHeightSpec)
            it.measuredWidth
        }
        // Only an overflowing row gets tighter padding (2dp sides, 3dp bottom) and the shrink
        // loop.
        if (naturalWidth > innerWidth) {
            for (preset in presets) preset.setPadding((2 * density).toInt(), 0, (2 * density).toInt(), (3 * density).toInt())
            var size = presetTextSize()
            var total: Int
            do {
                total = presets.sumOf {
                    it.measure(specUnspecified, childHeightSpec)
                    it.measuredWidth
                }
                // Steps down 0.5sp per round; from 11sp it stops at the first size that fits, or
                // at 8sp after six steps.
                if (total <= innerWidth || size <= 8f) break
                size -= 0.5f
                for (preset in presets) preset.textSize = size
            } while (true)
        }
        // Spacers are forced to zero width and no weight, so they take no room in the row.
        headerSpaceItems().forEach { spacer ->
            (spacer.layoutParams as LayoutParams).apply { width = 0; weight = 0f; height = ViewGroup.LayoutParams.MATCH_PARENT }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val items = visibleItems()
        if (items.isEmpty()) return
        val height = b - t
        val ownWidth = r - l
        // Root width is used only when at least this view's width; otherwise the view's own width
        // stands in.
        val rootW = (rootView?.width?.takeIf { it >= ownWidth } ?: ownWidth)
        val loc = IntArray(2).also { getLocationInWindow(it) }
        // ownLeft and ownRight are this view's distances from the root's left and right edges,
        // clamped to be non-negative.
        val ownLeft = loc[0].coerceIn(0, rootW)
        val ownRight = (rootW - loc[0] - ownWidth).coerceAtLeast(0)
        // Items are spread evenly between insets of 7% of the root width from
        // the root's edges, measured in this view and clamped at its own edges.
        val xa = (rootW * 0.07f - ownLeft).coerceAtLeast(0f).toInt()
        val xb = (rootW * 0.07f - ownRight).coerceAtLeast(0f).toInt()
        // The first centre sits half the first item's width past xa; the last centre mirrors it
        // from the right edge and collapses onto the first when space is too narrow, giving a step
        // of 0.
        val firstCenter = items.first().measuredWidth / 2 + xa
        var lastCenter = ownWidth - xb - items.last().measuredWidth / 2
        if (lastCenter < firstCenter) lastCenter = firstCenter
        // Example: 3 items with centres at 50 and 250 give a step of 100, so centres fall at 50,
        // 150 and 250.
        val step = if (items.size > 1) (lastCenter - firstCenter).toFloat() / (items.size - 1) else 0f
        items.forEachIndexed { index, item ->
            val width = item.measuredWidth
            val vertical = item.measuredHeight
            val cx = (firstCenter + index * step).toInt()
            // The upper bound is kept at least paddingLeft so the coerceIn range stays valid when
            // an item is wider than the space.
            val left = (cx - width / 2).coerceIn(paddingLeft, (ownWidth - paddingRight - width).coerceAtLeast(paddingLeft))
            val top = (height - vertical) / 2
            item.layout(left, top, left + width, top + vertical)
        }
        // Header spacers collapse to zero width at the start padding.
        headerSpaceItems().forEach { spacer -> spacer.layout(paddingLeft, spacer.top, paddingLeft, spacer.bottom) }
    }
}
