/*
 * Builds the small pieces of the TV interface: icon buttons, single-line labels and the rounded
 * focus background they share. It also copies the device code to the clipboard and shortens a
 * portal address for display. createIconButton draws its unfocused background through
 * applyFocusBackground and passes focus changes to FocusScaleListener. Every size is multiplied by
 * the caller's scale factor and truncated to whole pixels.
 */
package app.lordalix.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.lordalix.MainActivity
import java.util.Locale

object UiHelpers {
    @JvmStatic
    fun copyDeviceCode(deviceCode: String, activity: MainActivity, playlistManager: PlaylistManager) {
        // Returns without copying or showing a message when StringsKt.isBlank accepts the code.
        if (deviceCode.isBlank()) return
        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds the result of MacFormat.formatMacAddress rather than the raw code, and it
        // replaces whatever the primary clip held before.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("ACMETV Device Code", MacFormat.formatMacAddress(deviceCode)))
        // The message is translated with playlistManager.activity, not the activity argument, and
        // is shown through playlistManager.
        playlistManager.showMessage(LocalizedStrings.translate(playlistManager.activity, "Device Code copied"))
    }

    @JvmField
    val mediumGray = Color.rgb(120, 120, 124)

    @JvmField
    val lightGray = Color.rgb(200, 200, 204)

    @JvmStatic
    fun applyFocusBackground(view: View, scale: Float, hasFocus: Boolean) {
        val drawable = GradientDrawable()
        // The radius is truncated to whole pixels: scale 1.5 gives 6, and scale 0.2 gives 0, which
        // means square corners.
        drawable.setCornerRadius((4 * scale).toInt().toFloat())
        drawable.setColor(if (hasFocus) Color.argb(38, 255, 255, 255) else Color.TRANSPARENT)
        if (hasFocus) {
            var strokeWidth = (1 * scale).toInt()
            // For scale below 1 the truncation gives 0, so the stroke is raised to one pixel to
            // keep the focus ring visible.
            if (strokeWidth < 1) strokeWidth = 1
            drawable.setStroke(strokeWidth, Color.argb(150, 255, 255, 255))
        }
        // Each call builds a new drawable, so toggling focus does not change a background object
        // held from an earlier call.
        view.setBackground(drawable)
    }

    @JvmStatic
    fun createIconButton(activity: MainActivity, scale: Float, iconResId: Int, contentDescription: String, tag: String, onClickListener: () -> Unit): ImageView {
        val img = ImageView(activity)
        img.setImageResource(iconResId)
        img.setColorFilter(Color.WHITE)
        img.setTag(tag)
        img.setContentDescription(contentDescription)
        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
        img.setFocusable(true)
        img.setClickable(true)
        // The padding is 3 times scale, truncated; scale 2.0 gives 6 px on each side.
        val iconPad = (3 * scale).toInt()
        img.setPadding(iconPad, iconPad, iconPad, iconPad)
        // The button starts unfocused, with a transparent fill, rounded corners and no stroke.
        applyFocusBackground(img, scale, false)
        img.setOnFocusChangeListener(FocusScaleListener(img, scale))
        img.setOnClickListener(ActionClickListener3(0, onClickListener))
        return img
    }

    @JvmStatic
    fun createLabel(activity: MainActivity, interFont: Typeface?, textSizePx: Float, text: String, color: Int, tag: String): TextView {
        val tv = TextView(activity)
        tv.setText(text)
        tv.setTag(tag)
        tv.setTextColor(color)
        tv.setTypeface(interFont)
        tv.setLetterSpacing(0.08f)
        // textSizePx is read as raw pixels, so the caller must apply any scaling before passing
        // it.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        tv.setIncludeFontPadding(false)
        tv.setSingleLine(true)
        tv.setGravity(Gravity.CENTER_VERTICAL)
        return tv
    }

    // Upper-cases the portal address; names with at most one dot get a "WWW." prefix.
    @JvmStatic
    fun normalizePortalUrl(rawUrl: String): String {
        // When StringsKt.isBlank accepts rawUrl, the fixed default portal address is used instead.
        val trimmed = (if (rawUrl.isBlank()) "https://portal.example" else rawUrl).substringAfter("://")
        var stripped = trimmed.substringBefore("/").trimEnd('.').uppercase(Locale.ROOT)
        if (!stripped.startsWith("WWW.")) {
            var dotCount = 0
            for (ch in stripped) {
                if (ch == '.') dotCount++
            }
            if (dotCount <= 1) {
                stripped = "WWW.$stripped"
            }
        }
        return stripped
    }
}
