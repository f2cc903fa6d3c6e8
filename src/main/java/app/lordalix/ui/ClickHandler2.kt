package app.lordalix.ui

import androidx.recyclerview.widget.RecyclerView.ViewHolder as U0_2
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.lordalix.MainActivity
import kotlin.jvm.internal.Ref
import app.lordalix.ui.CallbackTask as MyListToggle
import app.lordalix.ui.InputRow as PasswordRow
import app.lordalix.ui.PlaylistPanel as FormScreen
import app.lordalix.ui.VodDetailsDialog as DetailScreen

/**
 * One click listener for several screens; action picks the branch and how first, second and third
 * are cast, so they must arrive in the order that branch expects. Any unlisted action, including
 * 6, runs the last branch.
 */
class ClickHandler2(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    private val action: Int
) : View.OnClickListener {

    /**
     * Reorders the arguments into the slots branch 4 reads.
     */
    constructor(dialog: EntryDialog, entry: ChannelEntry, scope: String) : this(scope, dialog, entry, 4)

    constructor(screen: ActionScreen, value: String, button: Button) : this(value, screen, button, 6)

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val activity = second as MainActivity
                val target = third as NavTarget
                Navigator.open(first as String, activity, target)
            }

            1 -> {
                val holder = first as U0_2
                val pos = holder.c()
                // A negative position means the holder is not bound to an item, so the click is
                // ignored.
                if (pos >= 0) {
                    val adapter = second as ChoiceAdapter
                    val s = adapter.items[pos]
                    // Clicking the already selected item outside touch mode marks a refocus and
                    // re-notifies that one item instead of selecting it again.
                    if (s == adapter.selected && !holder.t.isInTouchMode) {
                        adapter.refocusPending = true
                        (third as RecyclerView.Adapter<*>).notifyItemRangeChanged(pos, 1, null)
                    } else {
                        ChoiceAdapter.select(adapter, s)
                    }
                }
            }

            2 -> (first as (ImageView, TextView) -> Any?)(second as ImageView, third as TextView)

            3 -> {
                val shown = first as Ref.BooleanRef
                shown.element = shown.element xor true
                (view as TextView).text =
                    (second as FormScreen).strings.translate(if (shown.element) "Hide" else "Show")
                val row = third as PasswordRow
                // 144 or 1 is visible-password text and 128 or 1 is hidden-password text; the
                // cursor is then put back at the end.
                row.input.inputType = (if (shown.element) 144 else 128) or 1
                val input: EditText = row.input
                input.setSelection(input.text.length)
            }

            4 -> {
                val dialog = second as EntryDialog
                // The dialog is closed before the listener runs.
                dialog.close()
                val entry = third as ChannelEntry
                val scope = first as String
                dialog.listener.onSelected(entry, scope)
            }

            5 -> {
                val screen = second as DetailScreen
                // Passes the opposite of the current state; the button is refreshed only when the
                // toggle returns true.
                val inList = !screen.isInList()
                if ((first as MyListToggle).invoke(inList) as Boolean) {
                    DetailScreen.updateMyListButton(screen, third as Button)
                }
            }

            else -> {
                val screen = second as ActionScreen
                val helper = screen.actionHelper
                val button = third as Button
                helper.b(screen, first as String, button)
            }
        }
    }
}

/*
 * Member names the branches use on other classes (file-private).
 */

/** Adapter position of the holder's item, or -1 (RecyclerView.NO_POSITION) when unbound. */
private fun U0_2.c(): Int = bindingAdapterPosition

private val U0_2.t: View
    get() = itemView

/** InputRow's caption texts come from the panel's own translate. */
private val FormScreen.strings: FormScreen
    get() = this

/** Whether the item is in My List: the dialog's myList callback answers it. */
private fun DetailScreen.isInList(): Boolean = myList.invoke() as Boolean

/*
 * No class of the app builds ClickHandler2 with actions 0, 1, 4 or 6 (InputRow uses 3 and
 * VodDetailsDialog 5), so nothing names the types those branches cast to. These declarations give
 * the branches the shapes they read; an owner of such a screen implements them.
 */

/** Where action 0 navigates to. */
interface NavTarget {
    fun open(key: String, activity: MainActivity)
}

object Navigator {
    @JvmStatic
    fun open(key: String, activity: MainActivity, target: NavTarget) = target.open(key, activity)
}

/** A single-choice list adapter (action 1). */
abstract class ChoiceAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    abstract val items: List<String>
    abstract var selected: String?
    @JvmField
    var refocusPending = false

    abstract fun select(value: String)

    companion object {
        @JvmStatic
        fun select(adapter: ChoiceAdapter, value: String) = adapter.select(value)
    }
}

/** A picker dialog that hands the chosen entry to its listener (action 4). */
interface EntryDialog {
    val listener: Listener

    fun close()

    fun interface Listener {
        fun onSelected(entry: ChannelEntry, scope: String)
    }
}

/** A screen whose action buttons run through its helper (action 6). */
interface ActionScreen {
    val actionHelper: Helper

    fun interface Helper {
        fun b(screen: ActionScreen, value: String, button: Button)
    }
}
