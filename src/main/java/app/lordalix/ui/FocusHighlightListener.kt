/*
 * Restyles views as they gain or lose focus, with one listener class serving many screens. An
 * integer kind picks the branch, and owner and target are cast to whatever that branch expects,
 * with no check first; a wrong pairing therefore throws ClassCastException on the first focus
 * change. Most branches build a fresh background or foreground from the owner's colors and sizes
 * on every change. A few also write state back: a selected index, a saved focus tag or a focused
 * group. The private extensions at the end supply the member names that branches 7 and 9 use.
 */
package app.lordalix.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import app.lordalix.MainActivity
import app.lordalix.ui.AppHost as CatalogView
import app.lordalix.ui.PlaylistPanel as SyncController
import app.lordalix.ui.PosterCardView as CatalogItemHolder

/**
 * The roles of owner and target differ by kind; in kinds 11 and 13 the dialog is the target rather
 * than the owner.
 */
class FocusHighlightListener private constructor(
    val kind: Int,
    val owner: Any,
    val target: Any
) : View.OnFocusChangeListener {
    // kind selects the styling branch; owner and target hold the objects that branch works on.
    constructor(dialog: Dialog, view: View, kind: Int) : this(
        kind = kind,
        owner = dialog,
        target = view
    )

    /**
     * Takes the target first and the owner second, the reverse of the Dialog constructor above.
     */
    constructor(targetObject: Any, ownerObject: Any, branch: Int) : this(
        kind = branch,
        owner = ownerObject,
        target = targetObject
    )

    /**
     * Only branches 8, 9 and 11 read view; every other branch works on target.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            0 -> {
                val button = target as Button
                val color = if (hasFocus) (owner as ChannelDialog).accentColor else (owner as ChannelDialog).buttonColor
                button.setBackgroundColor(color)
            }
            1 -> {
                val timeline = target as TimelineView
                // Gaining focus copies the timeline's selection into the dialog before refreshDate
                // runs; losing focus changes nothing but still redraws.
                if (hasFocus) {
                    val index = timeline.selectedIndex
                    val dialog = owner as ChannelDialog
                    dialog.selectedIndex = index
                    dialog.refreshDate()
                }
                timeline.invalidate()
            }
            2 -> {
                val menuItem = target as Button
                val owner = owner as MainActivity
                // When focused, the gradient runs from a fixed color to owner.maxRetries; when
                // unfocused, both ends are pageSize, giving a flat fill.
                val start = if (hasFocus) Color.rgb(62, 24, 33) else owner.pageSize
                val end = if (hasFocus) owner.maxRetries else owner.pageSize
                menuItem.setBackground(owner.buildGradient(start, end))
            }
            3 -> {
                val icon = target as ImageView
                val factory = owner as SyncController
                // When unfocused, the fill is transparent and the border width is 0, so no frame
                // shows.
                val bg = if (hasFocus) -11924204 else Color.TRANSPARENT
                val border = if (hasFocus) -45736 else 0
                icon.setBackground(factory.createBackground(bg, 3, border, if (hasFocus) 1 else 0))
            }
            4 -> SyncController.applyRowBackground(target as View, owner as SyncController, hasFocus)
            5 -> {
                val row = (target as InputRow).row
                val factory = owner as SyncController
                // Only the stroke changes with focus, widening from 1 to 2; the fill and radius 8
                // stay the same.
                val stroke = if (hasFocus) -1896418 else Color.rgb(80, 80, 86)
                val width = if (hasFocus) 2 else 1
                row.setBackground(factory.createBackground(-15790318, 8, stroke, width))
            }
            6 -> {
                // A new drawable is built on each change, and the white stroke is added only while
                // focused.
                val trailer = GradientDrawable().apply {
                    setColor(
                        if (hasFocus) {
                            Color.rgb(175, 25, 45)
                        } else {
                            Color.argb(200, 37, 38, 44)
                        }
                    )
                    cornerRadius = (owner as TrailerView).dp(10).toFloat()
                    if (hasFocus) setStroke((owner as TrailerView).dp(2), Color.WHITE)
                }
                (target as Button).setBackground(trailer)
            }
            7 -> {
                val factory = owner as ViewFactory
                // The radius stays 12; focus swaps the fill and stroke colors and widens the
                // stroke from 1 to 2.
                val bg = if (hasFocus) factory.selectedColor else factory.surfaceColor
                val stroke = if (hasFocus) factory.accentColor else factory.borderColor
                val border = if (hasFocus) 2 else 1
                (target as LinearLayout).setBackground(factory.createDrawable(bg, 12, stroke, border))
            }
            8 -> {
                val catalog = target as CatalogView
                // Here owner is the group id string, and the background reflects both focus and
                // whether this group equals selectedCategory.
                val groupId = owner as String
                view.setBackground(
                    catalog.createButtonBackground(hasFocus, groupId == catalog.groupFilter)
                )
            }
            9 -> {
                val catalog = target as CatalogView
                // Poster mode draws focus as a foreground outline on posterFrame; other modes
                // style view as an unselected button.
                if (catalog.posterMode) {
                    val holder = owner as CatalogItemHolder
                    val card = holder.card
                    val highlight = if (hasFocus) {
                        GradientDrawable().apply {
                            setColor(0)
                            cornerRadius = catalog.dp(5).toFloat()
                            setStroke(catalog.dp(2), Color.WHITE)
                        }
                    } else {
                        null
                    }
                    card.setForeground(highlight)
                    // INVISIBLE rather than GONE keeps the mark's space reserved, so the card does
                    // not shift on focus.
                    holder.focusMark?.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                    if (hasFocus) {
                        // Only views tagged with a ChannelEntry report their group, and only on
                        // gain.
                        val entry = view.getTag() as? ChannelEntry
                        if (entry != null) {
                            catalog.onEntryFocused(entry.group)
                        }
                    }
                } else {
                    view.setBackground(catalog.createButtonBackground(hasFocus, false))
                }
            }
            10 -> {
                val detailsDialog = owner as VodDetailsDialog
                // Rebuilt on each change, so losing focus drops the white stroke.
                val drawable = detailsDialog.makeRoundedBackground(detailsDialog.panelColor, 6)
                if (hasFocus) drawable.setStroke(detailsDialog.dp(2), Color.WHITE)
                (target as LinearLayout).setBackground(drawable)
            }
            11 -> {
                // The roles are swapped here: target is the dialog and owner is the string.
                val button = view as Button
                (target as VodDetailsDialog).styleSeasonButton(button, owner as String, hasFocus)
            }
            12 -> {
                val button = target as Button
                val detailsDialog = owner as VodDetailsDialog
                if (hasFocus) {
                    // Set on gain only, so it keeps the last focused tag after focus leaves; a tag
                    // that is not a String stores null.
                    detailsDialog.savedFocusTag = button.getTag() as? String
                }
                val bg = if (hasFocus) {
                    detailsDialog.makeRoundedBackground(detailsDialog.selectedSeasonColor, 10).apply {
                        setStroke(detailsDialog.dp(2), Color.WHITE)
                    }
                } else {
                    detailsDialog.makeFocusBorderBackground()
                }
                button.setBackground(bg)
            }
            13 -> {
                // Same styling as kind 12, but owner is the ImageButton and target is the dialog.
                val viewer = owner as ImageButton
                val detailsDialog = target as VodDetailsDialog
                if (hasFocus) {
                    detailsDialog.savedFocusTag = viewer.getTag() as? String
                }
                val bg = if (hasFocus) {
                    detailsDialog.makeRoundedBackground(detailsDialog.selectedSeasonColor, 10).apply {
                        setStroke(detailsDialog.dp(2), Color.WHITE)
                    }
                } else {
                    detailsDialog.makeFocusBorderBackground()
                }
                viewer.setBackground(bg)
            }
            14 -> {
                // The outline exists only while focused; null clears the foreground on loss.
                var highlight: GradientDrawable? = null
                if (hasFocus) {
                    highlight = GradientDrawable().apply {
                        setColor(0)
                        val detailsDialog = owner as VodDetailsDialog
                        cornerRadius = detailsDialog.dp(8).toFloat()
                        setStroke(detailsDialog.dp(3), detailsDialog.accentColor)
                    }
                }
                (target as FrameLayout).setForeground(highlight)
            }
            15 -> {
                val bg = if (hasFocus) MyListView.COLOR_SURFACE else 0
                val stroke = if (hasFocus) Color.WHITE else 0
                (target as LinearLayout).setBackground((owner as MyListView).roundedBackground(bg, stroke))
            }
            else -> {
                // Any kind outside 0..15 lands here: every child is redrawn, then owner runs as a
                // no-argument callback.
                val row = target as SeparatedRowLayout
                var index = 0
                val count = row.childCount
                while (index < count) {
                    row.getChildAt(index).invalidate()
                    index++
                }
                (owner as Function0<*>).invoke()
            }
        }
    }
}

/*
 * Member names the branches use on other classes (file-private).
 */

private fun ViewFactory.createDrawable(fill: Int, radiusDp: Int, stroke: Int, strokeWidthDp: Int): GradientDrawable =
    roundedBackground(fill, radiusDp, stroke, strokeWidthDp)

/** The catalog group currently used as filter. */
private val CatalogView.groupFilter: String?
    get() = selectedCategory

/** A poster card shows focus as a foreground on its poster frame. */
private val CatalogItemHolder.card: FrameLayout
    get() = posterFrame
