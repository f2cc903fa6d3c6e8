/*
 * Computes, on each layout change of a TextView, the equal left and right padding that would
 * center its start drawable plus its text within the view's width, and posts a TextStyleUpdater
 * with that padding whenever the current padding differs from it.
 */
package app.lordalix.ui

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

// Keeps the start drawable and the text centered by giving the view symmetric
// side padding, checked again on every layout pass.

class DrawableCenteringListener(
    val sidePadScale: Float,
    val minPadScale: Float,
    val text: String,
    val callback: Ref.ObjectRef<Any?>
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
        ol: Int,
        ot: Int,
        orr: Int,
        ob: Int
    ) {
        val tv = v as TextView
        val startDrawable = tv.compoundDrawablesRelative[0]
        val iconW = startDrawable?.bounds?.width() ?: 0
        val gap = if (iconW > 0) tv.compoundDrawablePadding else 0
        // Content width is the icon width, the drawable padding (counted only when an icon is
        // present) and the text width measured with the view's own paint.
        val hintWidth = iconW + gap + tv.paint.measureText(tv.text.toString())
        // Example: a 300 px wide view with 180 px of content gives 60 px per side; content wider
        // than the view gives a negative value.
        val desiredSymmetric = (((r - l) - hintWidth) / 2f).toInt()
        val floor = (4 * sidePadScale * minPadScale).toInt()
        // The floor is 4 * sidePadScale * minPadScale, truncated (2.0 and 1.0 give 8 px), and it
        // also replaces any negative result.
        val desiredPad = if (desiredSymmetric >= floor) desiredSymmetric else floor
        // Zero-width passes are skipped, and nothing is posted once both sides already equal
        // desiredPad.
        if (r - l > 0 && (tv.paddingLeft != desiredPad || tv.paddingRight != desiredPad)) {
            tv.post(TextStyleUpdater(tv, desiredPad, text, callback, sidePadScale, minPadScale))
        }
    }
}
