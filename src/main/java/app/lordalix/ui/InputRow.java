/*
 * Builds one labelled text-field row for the playlist panel: a horizontal, vertically centred
 * container with a rounded dark background, holding an EditText plus either an inline caption or a
 * hint. Password fields also get a focusable "Show" toggle. getValue reads the trimmed text, and
 * setOnSubmit changes the keyboard action to finish input and run a callback.
 */
package app.lordalix.ui;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class InputRow {
    public final EditText input;
    public final LinearLayout row;

    /**
     * str is the label, str2 the initial text, z marks a password field, str3 is the tag for the
     * field and the prefix of the toggle's tag, and i holds option bits of which only 16 is read.
     */
    public InputRow(PlaylistPanel syncController, String str, String str2, boolean z, String str3, int i) {
        boolean z2;
        // Without flag 16 the label is shown as a hint inside the field.
        z2 = (i & 16) != 0 ? false : true;
        LinearLayout linearLayout = new LinearLayout(syncController.activity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.setPadding(syncController.dp(12), 0, syncController.dp(10), 0);
        linearLayout.setBackground(PlaylistPanel.rd(syncController, -15790318, 8, Color.rgb(80, 80, 86), 8));
        this.row = linearLayout;
        EditText textView = new EditText(syncController.activity);
        textView.setTag(str3);
        textView.setText(str2);
        textView.setTextSize(13.0f);
        textView.setTextColor(PlaylistPanel.textColor);
        textView.setHintTextColor(-7829368);
        textView.setSingleLine(true);
        textView.setBackground(null);
        textView.setPadding(syncController.dp(8), 0, 0, 0);
        textView.setTextDirection(3);
        // IME action 5 (Next) moves on to the following field; setOnSubmit later replaces it with
        // Done.
        textView.setImeOptions(5);
        // Password fields use input type 129, text with the password variation; others use 17,
        // text with the URI variation, which does not mask.
        textView.setInputType(z ? 129 : 17);
        textView.setOnFocusChangeListener(new FocusHighlightListener(this, syncController, 5));
        this.input = textView;
        // The hint layout uses 14 sp text and only 2 dp left padding, since no caption sits before
        // the field.
        if (z2) {
            textView.setHint(str);
            textView.setTextSize(14.0f);
            textView.setPadding(syncController.dp(2), 0, 0, 0);
        } else {
            linearLayout.addView(PlaylistPanel.createCaption(syncController, str, 12.0f, PlaylistPanel.dimColor, 8));
        }
        // Zero width with weight 1 lets the field take all space left over by the caption and the
        // toggle.
        linearLayout.addView(textView, new LinearLayout.LayoutParams(0, -1, 1.0f));
        if (z) {
            // A fresh boolean holder is created for each row and given to the click handler
            // together with the panel and this row.
            Ref.BooleanRef mutableFlag = new Ref.BooleanRef();
            MainActivity mainActivity = syncController.host.activity;
            Set set = MainActivity.contentTypes;
            TextView createCaption2 = PlaylistPanel.createCaption(syncController, LocalizedStrings.translate(mainActivity, "Show"), 11.0f, PlaylistPanel.dimColor, 8);
            // The toggle tag is the field tag plus "-show", so "password" becomes "password-show".
            createCaption2.setTag(str3.concat("-show"));
            createCaption2.setFocusable(true);
            createCaption2.setClickable(true);
            createCaption2.setPadding(syncController.dp(8), syncController.dp(4), syncController.dp(4), syncController.dp(4));
            createCaption2.setOnFocusChangeListener(new FocusStyler(0));
            createCaption2.setOnClickListener(new ClickHandler2(mutableFlag, syncController, this, 3));
            linearLayout.addView(createCaption2);
        }
    }

    /**
     * Leading and trailing whitespace is dropped, so an empty or blank field returns an empty
     * string.
     */
    public final String getValue() {
        return StringsKt.trim((CharSequence) this.input.getText().toString()).toString();
    }

    public final void setOnSubmit(final Function0 callback) {
        TextView textView = this.input;
        // IME action 6 (Done) replaces Next, and the editor listener is bound to the given
        // callback.
        textView.setImeOptions(6);
        textView.setOnEditorActionListener(new SearchEditorListener(0, callback));
    }
}
