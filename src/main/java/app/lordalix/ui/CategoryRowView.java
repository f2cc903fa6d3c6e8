/*
 * Builds one list row for the category editor dialog. It takes the activity, text size, row
 * height, tablet flag and dp conversion from the dialog it is given. From left to right the row
 * holds a thin colored bar, a fixed-glyph handle, the category name in all remaining width, and a
 * visibility icon. The bar, name and icon are kept in public fields so callers can update them for
 * each item, and the tags on the name and icon let other code find them with findViewWithTag.
 */
package app.lordalix.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class CategoryRowView extends LinearLayout {
    public final View divider;
    public final TextView nameView;
    public final ImageView visibilityIcon;

    public CategoryRowView(CategoryEditorDialog categoryEditorDialog) {
        super(categoryEditorDialog.activity);
        View view = new View(categoryEditorDialog.activity);
        view.setBackgroundColor(-3139278);
        // The value 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, so screen readers skip the bar. The
        // handle glyph below is skipped the same way, which leaves only the name and the icon to
        // be announced.
        view.setImportantForAccessibility(2);
        this.divider = view;
        TextView textViewCreateHeadingView = categoryEditorDialog.createHeadingView("");
        textViewCreateHeadingView.setTag("category-row-name");
        textViewCreateHeadingView.setTextSize(categoryEditorDialog.headingTextSize);
        // A single line with an end ellipsis keeps a long name from pushing the row past its fixed
        // height.
        textViewCreateHeadingView.setMaxLines(1);
        textViewCreateHeadingView.setEllipsize(TextUtils.TruncateAt.END);
        textViewCreateHeadingView.setPadding(categoryEditorDialog.dpToPx(4), 0, categoryEditorDialog.dpToPx(4), 0);
        this.nameView = textViewCreateHeadingView;
        ImageView imageView = new ImageView(categoryEditorDialog.activity);
        imageView.setTag("category-row-visibility");
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(categoryEditorDialog.dpToPx(5), categoryEditorDialog.dpToPx(7), categoryEditorDialog.dpToPx(5), categoryEditorDialog.dpToPx(7));
        // Making the icon non-focusable keeps it out of the D-pad focus order.
        imageView.setFocusable(false);
        this.visibilityIcon = imageView;
        // 16 is Gravity.CENTER_VERTICAL, so children of different heights line up on the row's
        // middle.
        setGravity(16);
        setMinimumHeight(categoryEditorDialog.dpToPx(categoryEditorDialog.rowHeight));
        // The bar is at least 1 px wide even when 3 dp rounds to 0 px. It is 6 dp shorter than the
        // row, so a rowHeight of 56 gives a bar dpToPx(50) tall.
        addView(view, new LinearLayout.LayoutParams(Math.max(1, categoryEditorDialog.dpToPx(3)), categoryEditorDialog.dpToPx(categoryEditorDialog.rowHeight - 6)));
        TextView textViewCreateHeadingView2 = categoryEditorDialog.createHeadingView("\u283f");
        textViewCreateHeadingView2.setTextSize(categoryEditorDialog.headingTextSize);
        textViewCreateHeadingView2.setImportantForAccessibility(2);
        textViewCreateHeadingView2.setPadding(categoryEditorDialog.dpToPx(6), 0, 0, 0);
        addView(textViewCreateHeadingView2, new LinearLayout.LayoutParams(categoryEditorDialog.dpToPx(20), -1));
        // A width of 0 with weight 1 gives the name whatever is left after the fixed 20 dp handle
        // and the icon.
        addView(textViewCreateHeadingView, new LinearLayout.LayoutParams(0, -1, 1.0f));
        // The icon column is 32 dp wide on tablets and 48 dp otherwise, and it fills the row
        // height.
        addView(imageView, new LinearLayout.LayoutParams(categoryEditorDialog.dpToPx(categoryEditorDialog.isTablet ? 32 : 48), -1));
        // AbsListView params let the row serve as an adapter item: -1 makes it match the parent's
        // width, and its height is fixed at rowHeight dp.
        setLayoutParams(new AbsListView.LayoutParams(-1, categoryEditorDialog.dpToPx(categoryEditorDialog.rowHeight)));
    }
}
