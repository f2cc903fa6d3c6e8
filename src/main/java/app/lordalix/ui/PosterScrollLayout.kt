/*
 * Sizes a poster and a scroll view side by side by writing widths, heights and margins into their
 * FrameLayout params on every measure pass, then lets FrameLayout measure with those values. The
 * poster keeps a 404:580 aspect ratio and takes at most 36% of the width; the scroll view gets
 * whatever width is left.
 */
package app.lordalix.ui

import android.content.Context
import android.widget.FrameLayout
import android.widget.ScrollView
import app.lordalix.ui.FadeEdgeImageView as PosterView

class PosterScrollLayout(context: Context, val poster: PosterView, val scrollView: ScrollView) : FrameLayout(context) {
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val scale = resources.displayMetrics.density
        val availableWidth = (MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight).coerceAtLeast(0)
        val availableHeight = (MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom).coerceAtLeast(0)
        // The outer edge margin is 24dp when the available width is at least 600dp, else 12dp.
        val edge = ((if (availableWidth / scale >= 600f) 24 else 12) * scale).toInt()
        val gap = (16 * scale).toInt()
        val vertical = (14 * scale).toInt()
        val innerHeight = (availableHeight - vertical * 2).coerceAtLeast(0)
        val targetWidth = (availableWidth * 0.36f).toInt()
        // Width is the smaller of the 36% target and the width the inner height allows: 1000 px
        // wide and 500 px inner height give min(360, 348) = 348, so the poster is 348 x 499.
        val posterWidth = minOf(targetWidth, innerHeight * 404 / 580)
        val posterHeight = posterWidth * 580 / 404
        val posterLayout = poster.layoutParams as LayoutParams
        posterLayout.width = posterWidth
        posterLayout.height = posterHeight
        posterLayout.topMargin = vertical
        posterLayout.rightMargin = vertical
        posterLayout.marginEnd = vertical
        val scrollLayout = scrollView.layoutParams as LayoutParams
        // Remainder after the left edge, gap, poster and its right margin, held at 1 or more so it
        // never goes zero or negative.
        scrollLayout.width = (availableWidth - edge - gap - posterWidth - vertical).coerceAtLeast(1)
        scrollLayout.leftMargin = edge
        scrollLayout.marginStart = edge
        scrollLayout.topMargin = edge
        // Must run after the params are set so the children are measured with this pass's values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
