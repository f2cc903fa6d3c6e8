/*
 * Lays out action buttons in a grid of 1, 2 or 4 columns chosen from the available width.
 * onMeasure either fits all children into one weighted row, when each child carries
 * WeightedLayoutParams and they plus an optional reserved slot fit within the columns, or wraps
 * them into rows of equal-width buttons; in both paths each TextView's text is shrunk to the width
 * it receives. onLayout then places the children left to right, starting a new row after every
 * `columns` children, so it depends on the columns value the last measure stored.
 */
package app.lordalix.ui

import android.content.Context
import android.text.TextPaint
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView

class VodActionLayout(context: Context) : ViewGroup(context) {
    val density = resources.displayMetrics.density
    val gap = (8 * density).toInt()
    val buttonHeight = (48 * density).toInt()
    val maxButtonWidth = (160 * density).toInt()
    /**
     * Written by onMeasure and read by onLayout to know where rows break.
     */
    var columns = 1
    /**
     * Weight of an empty slot at the end of the weighted row; its share of width and one extra gap
     * are left unfilled.
     */
    var reservedWeight = 0f
    val measurePaint = TextPaint()

    // Shrinks the button's text so it fits the given width, never above 14sp.
    fun fitTextToWidth(button: TextView, width: Int) {
        // Copies the button's paint into the reusable TextPaint, so measuring at 14sp leaves the
        // button's own paint untouched.
        val paint = measurePaint.apply { set(button.paint) }
        val baseSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
        paint.textSize = baseSize
        val textWidth = paint.measureText(button.text, 0, button.length()).coerceAtLeast(1f)
        val usable = (width - button.paddingLeft - button.paddingRight).coerceAtLeast(1)
        // Example: 100 px usable for text 140 px wide at 14sp gives a scale of about 0.714; text
        // that already fits is set back to 14sp.
        val scale = (usable / textWidth).coerceAtMost(1f)
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * scale)
    }

    public override fun generateDefaultLayoutParams() = LayoutParams(LayoutParams.WRAP_CONTENT, buttonHeight)

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val contentWidth = MeasureSpec.getSize(widthMeasureSpec)
        val availableWidth = (contentWidth - paddingLeft - paddingRight).coerceAtLeast(1)
        columns = when {
            // Thresholds are 420dp and 240dp converted to pixels.
            availableWidth >= 420 * density -> 4
            availableWidth >= 240 * density -> 2
            else -> 1
        }
        val reservedSlot = reservedWeight > 0f
        // Measures every child into one row, splitting the free width by weight
        // (a matchParent slot is square). Returns the rows used, or 0 when some
        // child has no weighted layout params.
        fun horizontalWidth(hasWeightSlot: Boolean): Int {
            if (!(0 until childCount).all { index -> getChildAt(index).layoutParams is WeightedLayoutParams }) return 0
            val layoutParams = (0 until childCount).map { index ->
                getChildAt(index).layoutParams as WeightedLayoutParams
            }
            // Each matchParent slot is a square buttonHeight wide.
            val fixedWidth = layoutParams.count { params -> params.matchParent } * buttonHeight
            // Gaps fall between children, plus one before the reserved slot.
            val totalGap = (childCount - 1 + if (hasWeightSlot) 1 else 0) * gap
            val flexible = (availableWidth - fixedWidth - totalGap).coerceAtLeast(1).toDouble()
            val weightSum = layoutParams.filterNot { it.matchParent }.sumOf { it.weight.toDouble() } +
                reservedWeight.toDouble()
            // Example: 400 px, gap 8, buttonHeight 48, one matchParent child and two of weight 1
            // with reserved weight 2 give flexible 400 - 48 - 24 = 328 and 82 px per weight unit.
            // The 0.01 floor avoids dividing by zero when all weights are 0.
            val weightSize = flexible / weightSum.coerceAtLeast(0.01)
            for (index in 0 until childCount) {
                val button = getChildAt(index)
                val width = if (layoutParams[index].matchParent) {
                    buttonHeight
                } else {
                    (layoutParams[index].weight * weightSize).toInt().coerceAtLeast(1)
                }
                if (button is TextView) fitTextToWidth(button, width)
                button.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY)
                )
            }
            return 1
        }
        // The weighted row is tried only when the children plus the reserved slot fit within
        // `columns`; a return of 0 falls through to wrapping.
        var consumedRows = if ((childCount + if (reservedSlot) 1 else 0) in 1..columns && childCount > 0) {
            horizontalWidth(reservedSlot)
        } else {
            0
        }
        // Children not yet measured wrap into rows of up to `columns` equal-width
        // buttons, each at most maxButtonWidth wide.
        var index = if (consumedRows > 0) childCount else 0
        while (index < childCount) {
            val rowSize = minOf(columns, childCount - index)
            // Example: 600 px, 4 columns and a 16 px gap give (600 - 48) / 4 = 138 px per button,
            // capped at maxButtonWidth.
            val maxChildWidth = ((contentWidth - paddingLeft - paddingRight - gap * (rowSize - 1)) / rowSize)
                .coerceAtMost(maxButtonWidth)
                .coerceAtLeast(1)
            repeat(rowSize) {
                val button = getChildAt(index)
                if (button is TextView) fitTextToWidth(button, maxChildWidth)
                val widthSpec = MeasureSpec.makeMeasureSpec(maxChildWidth, MeasureSpec.EXACTLY)
                val heightSpec = MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY)
                button.measure(widthSpec, heightSpec)
                index++
            }
            consumedRows++
        }
        // Height is rows times buttonHeight plus the gaps between rows; with no children only the
        // padding remains.
        val measuredHeight = paddingTop + paddingBottom + consumedRows * buttonHeight + (consumedRows - 1).coerceAtLeast(0) * gap
        setMeasuredDimension(
            resolveSize(contentWidth, widthMeasureSpec),
            resolveSize(measuredHeight, heightMeasureSpec)
        )
    }

    public override fun onLayout(changed: Boolean, absoluteLeft: Int, absoluteTop: Int, absoluteRight: Int, absoluteBottom: Int) {
        var column = 0
        var x = paddingLeft
        var y = paddingTop
        for (index in 0 until childCount) {
            // A row ends after `columns` children, matching the row sizes used in onMeasure.
            if (column == columns) {
                column = 0
                x = paddingLeft
                y += buttonHeight + gap
            }
            val button = getChildAt(index)
            button.layout(x, y, x + button.measuredWidth, y + button.measuredHeight)
            // Each row starts at paddingLeft, so a row narrower than the width stays left-aligned.
            x += button.measuredWidth + gap
            column++
        }
    }
}
