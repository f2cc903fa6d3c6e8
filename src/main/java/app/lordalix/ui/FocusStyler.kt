/*
 * Styles a view on focus: with a nonzero value it shows a translucent white oval behind the
 * focused view and clears it on blur; with zero it swaps the TextView's text color between a fixed
 * focus color and the panel's shared color.
 */
package app.lordalix.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import app.lordalix.ui.PlaylistPanel as FormScreen

class FocusStyler(private val photoSession: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (photoSession != 0) {
            val customView = view
            val selectionModel =
                if (hasFocus) {
                    GradientDrawable().apply {
                        shape = 1
                        setColor(Color.argb(60, 255, 255, 255))
                    }
                } else {
                    null
                }
            customView.background = selectionModel
            return
        }
        // Only the zero case casts, so a view that is not a TextView needs a nonzero value.
        val textView = view as TextView
        val color =
            if (hasFocus) {
                -45736
            } else {
                FormScreen.textColor
            }

        textView.setTextColor(color)
    }
}
