package app.lordalix.ui

import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.lordalix.MainActivity

/**
 * The constructor that is used picks the mode. The host is cast back to the matching type in
 * onLayoutChange.
 */
class BottomMarginLayoutListener private constructor(
    val mode: Int,
    val container: FrameLayout,
    val host: KeyEvent.Callback
) : View.OnLayoutChangeListener {
    // mode 0: Apply a bottom margin equal to 33% of the container height to a LinearLayout so it is positioned above the bottom area.
    // mode 1: Only reads the container's bottom edge; nothing is changed.

    constructor(layout: LinearLayout, container: FrameLayout) : this(
        mode = 0,
        container = container,
        host = layout
    )

    /**
     * ignored only tells this overload apart from the LinearLayout constructor.
     */
    constructor(activity: MainActivity, container: FrameLayout, ignored: Int) : this(
        mode = 1,
        container = container,
        host = activity
    )

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        when (mode) {
            0 -> {
                val layout = host as LinearLayout
                val layoutParams = layout.layoutParams as FrameLayout.LayoutParams
                // For example, a container height of 1080 gives 356 (356.4 truncated).
                val margin = (container.height * 0.33f).toInt()
                // Setting layoutParams requests a new layout, which calls this listener again.
                // Reassigning only on a change avoids a layout loop.
                if (layoutParams.bottomMargin != margin) {
                    layoutParams.bottomMargin = margin
                    layout.layoutParams = layoutParams
                }
            }
            else -> {
                container.bottom
                host as MainActivity
            }
        }
    }
}
