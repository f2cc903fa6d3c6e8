/*
 * Reapplies chip styling to a TextView when run: equal padding is set on the left and right, then
 * styleTextChip gets the stored width and height, whether the text equals the shared reference's
 * current value, and whether the view has focus. The reference is read at run time, so the latest
 * value counts.
 */
package app.lordalix.ui;

import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.Ref;
public final class TextStyleUpdater
    implements Runnable
{
    public final TextView view;
    public final int padding;
    public final String text;
    public final Ref.ObjectRef model;
    public final float width;
    public final float height;

    public TextStyleUpdater(TextView view, int i, String s, Ref.ObjectRef ref, float f, float f1)
    {
        this.view = view;
        padding = i;
        text = s;
        model = ref;
        width = f;
        height = f1;
    }

    public final void run()
    {
        int i = padding;
        TextView textview = view;
        textview.setPadding(i, 0, i, 0);
        boolean flag = Intrinsics.areEqual(text, model.element);
        boolean flag1 = view.hasFocus();
        PlaylistUtilsKt.styleTextChip(width, height, view, flag, flag1);
    }
}
