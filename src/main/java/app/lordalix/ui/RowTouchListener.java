package app.lordalix.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on the drag handle of a list-editor row (kind 0): pressing the handle starts dragging the
 * row at once, without the long press the list otherwise needs.
 */
public final class RowTouchListener implements View.OnTouchListener {
    public final int kind;
    public final EditorRowHolder holder;
    public final ListEditorDialog editor;

    public RowTouchListener(EditorRowHolder holder, ListEditorDialog editor, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.editor = editor;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        this.editor.dragHelper.startDrag(this.holder);
        return true;
    }
}
