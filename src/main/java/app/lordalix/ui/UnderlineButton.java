/*
 * Builds a compact single-line button with an optional tinted start icon, sized from the screen
 * width, and draws a gradient underline beneath its text and icon while it is selected. The
 * constructor sets the text, icon and padding, plus a state background made by createBackground.
 * setSelected invalidates the button and its siblings so each one redraws. onDraw centres the
 * underline on the measured content and keeps it inside the view.
 */
package app.lordalix.ui;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import app.lordalix.MainActivity;

import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class UnderlineButton extends Button {

    public final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp; every dp size below is multiplied by it.
     */
    public final float density = getResources().getDisplayMetrics().density;

    public UnderlineButton(MainActivity activity, String label, Integer iconResId) {
        super(activity);
        underlinePaint.setColor(0xffe50914);
        // The stroke is 1.5dp but never thinner than 2px; at density 2 it is 3px.
        underlinePaint.setStrokeWidth(Math.max(2f, 1.5f * density));
        underlinePaint.setStrokeCap(Paint.Cap.BUTT);

        setText(label);
        setAllCaps(false);
        setIncludeFontPadding(false);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setStateListAnimator(null);
        setElevation(0f);
        setLetterSpacing(0.04f);
        setMinWidth(0);
        setMinimumWidth(0);
        setMinHeight(0);
        setMinimumHeight(0);
        // Sizes scale with the screen width relative to 727dp, clamped between 1x and 1.6x.
        setTextSize(RangesKt.coerceIn(activity.getResources().getConfiguration().screenWidthDp / 727f, 1f, 1.6f) * 11f);
        setGravity(Gravity.CENTER);
        setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_focused},
                        new int[]{}
                },
                new int[]{0xffffffff, 0xffffffff, 0xffe5e5e5}));

        // The icon edge uses the same scale on 13dp, in pixels; scale 1 at density 2 gives 26px.
        int iconSize = (int) (RangesKt.coerceIn(activity.getResources().getConfiguration().screenWidthDp / 727f, 1f, 1.6f)
                * 13f * density);
        Drawable icon = activity.getDrawable(iconResId);
        // mutate keeps the tint from changing other users of the same drawable resource.
        if (icon != null && (icon = icon.mutate()) != null) {
            icon.setTint(0xffffffff);
            icon.setBounds(0, 0, iconSize, iconSize);
        }
        setCompoundDrawablesRelative(icon, null, null, null);
        // The gap between icon and text is 6dp only when the label has visible text; a blank label
        // gets no gap.
        setCompoundDrawablePadding(StringsKt.isBlank(label) ? 0 : (int) (6f * density));

        int horizontal = (int) (8f * density);
        int elevatedPadding = (int) (3f * density);
        // The bottom padding uses the same 3dp as the bottom inset in createBackground, which
        // lifts the text above that strip.
        setPadding(horizontal, 0, horizontal, elevatedPadding);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        // StateListDrawable uses the first state set that matches, in the order added, so the
        // empty set must come last as the fallback. Focused and pressed share the highlighted
        // background.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, createBackground(true));
        background.addState(new int[]{android.R.attr.state_pressed}, createBackground(true));
        background.addState(new int[]{}, createBackground(false));
        setBackground(background);
    }

    public final LayerDrawable createBackground(boolean selected) {
        int elevatedPadding = Math.max(2, (int) (3f * density));

        GradientDrawable fill = new GradientDrawable();
        // A highlighted background gets a faint white fill and a white stroke at least 1px wide;
        // the others are transparent with no stroke.
        fill.setColor(selected ? Color.argb(38, 255, 255, 255) : Color.TRANSPARENT);
        fill.setCornerRadius(4f * density);
        if (selected) {
            fill.setStroke(Math.max(1, (int) density), Color.argb(90, 255, 255, 255));
        }

        LayerDrawable layer = new LayerDrawable(new GradientDrawable[]{fill});
        // The fill stops elevatedPadding pixels above the bottom edge.
        layer.setLayerInset(0, 0, 0, 0, elevatedPadding);
        return layer;
    }

    @Override
    public void setSelected(boolean selected) {
        // Siblings are invalidated too, so every button in the same parent redraws and draws or
        // omits its own underline from its current state.
        super.setSelected(selected);
        invalidate();
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int index = 0; index < group.getChildCount(); index++) {
                group.getChildAt(index).invalidate();
            }
        }
    }

    /**
     * The underline shows exactly when the button is selected.
     */
    public final boolean getShowsNavigationUnderline$app_release() {
        return isSelected();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!getShowsNavigationUnderline$app_release()) return;

        Layout layout = getLayout();
        float textWidth = layout != null && layout.getLineCount() > 0
                ? layout.getLineWidth(0) : 0f;
        // Without laid-out text, for example with an empty label, no underline is drawn.
        if (textWidth <= 0f) return;

        int compoundWidth = 0;
        Drawable[] compound = getCompoundDrawablesRelative();
        Drawable icon = compound[0];
        if (icon != null) {
            Rect bounds = icon.getBounds();
            if (bounds != null) {
                Integer boundsWidth = bounds.width();
                // The icon width counts only when its bounds are wider than zero.
                if (!(boundsWidth <= 0)) compoundWidth = boundsWidth;
                boundsWidth = compoundWidth;
                compoundWidth = boundsWidth != null ? boundsWidth : 0;
            } else {
                compoundWidth = 0;
            }
        }
        // The icon and its padding count only when an icon is present: text 100px, icon 26px and
        // padding 12px give 138px.
        float contentWidth = textWidth + compoundWidth + (compoundWidth > 0 ? getCompoundDrawablePadding() : 0);
        float left = (float) getPaddingLeft()
                + ((float) (getWidth() - getPaddingLeft() - getPaddingRight()) - contentWidth) / 2f;
        float right = left + contentWidth;
        float lineOffset = underlinePaint.getStrokeWidth() / 2f;
        float baseline = (float) getTotalPaddingTop() + (layout != null ? layout.getLineBottom(0) : 0);
        // The line sits 3dp below the first text line's bottom, pushed down by half the stroke so
        // the stroke's top edge lands there. It is then clamped so the whole stroke stays within
        // the view's height.
        float y = baseline + 3f * density + lineOffset;
        float maxY = (float) getHeight() - lineOffset;
        if (y > maxY) y = maxY;
        if (y < lineOffset) y = lineOffset;

        // The canvas passed to onDraw is shifted by the scroll offsets, so they are added back to
        // draw at the visible position.
        float scrollX = getScrollX();
        float startX = scrollX + left;
        // The right end never goes past the right padding edge.
        float endX = scrollX + (right > (float) getWidth() - (float) getPaddingRight()
                ? (float) getWidth() - (float) getPaddingRight() : right);
        float scrollY = getScrollY();
        // The gradient is transparent at both ends and fully opaque from 22% to 78% of the line,
        // so it fades in and out over the outer parts.
        if (!(endX <= startX)) {
            underlinePaint.setShader(new LinearGradient(startX, 0f, endX, 0f,
                    new int[]{0x00e50914, 0xffe50914, 0xffe50914, 0x00e50914},
                    new float[]{0f, 0.22f, 0.78f, 1f},
                    Shader.TileMode.CLAMP));
            canvas.drawLine(startX, y + scrollY, endX, y + scrollY, underlinePaint);
        }
    }
}
