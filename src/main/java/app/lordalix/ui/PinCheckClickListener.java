/*
 * Checks a typed PIN for a playlist when the dialog button is clicked. It calls onSuccess on a
 * match or when no PIN is stored, and otherwise shows a "Wrong PIN." message. The entered text is
 * trimmed and prefixed with the stored salt. It is then hashed with 20,000 rounds of SHA-256,
 * turned into a string and compared with the stored hash part.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.lordalix.MainActivity;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class PinCheckClickListener implements DialogInterface.OnClickListener {
    public final PlaylistPanel owner;
    public final String playlistId;
    public final EditText pinField;
    public final Function0 onSuccess;

    public PinCheckClickListener(PlaylistPanel panel, String playlistId, EditText pin, Function0 onSuccess) {
        this.owner = panel;
        this.playlistId = playlistId;
        this.pinField = pin;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            boolean ok = true;
            PlaylistPanel panel = owner;
            Context context = panel.activity;
            String entered = StringsKt.trim((CharSequence) pinField.getText().toString()).toString();
            String playlistId = this.playlistId;
            int round = 0;
            // stored value has the form "salt:hash"
            String stored = context.getSharedPreferences("playlist_pins", 0).getString(playlistId, null);
            if (stored != null) {
                // If the stored value has no colon, substringBefore returns the whole string,
                // which is then used as the salt.
                byte[] bytes = (StringsKt.substringBefore(stored, ':', stored) + ":" + entered).getBytes(Charsets.UTF_8);
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                for (; round < 20000; round++) {
                    // digest() resets the MessageDigest after each call, so every round hashes
                    // only the previous output.
                    bytes = digest.digest(bytes);
                }
                String hash = ArraysKt.joinToString(bytes, "", "", "", -1, "...", new ValueMapper(10));
                Charset charset = Charsets.UTF_8;
                byte[] hashBytes = hash.getBytes(charset);
                byte[] storedBytes = StringsKt.substringAfter(stored, ':', stored).getBytes(charset);
                // MessageDigest.isEqual compares the two byte arrays in full, and arrays of
                // different lengths never match.
                ok = MessageDigest.isEqual(hashBytes, storedBytes);
            }
            if (ok) {
                onSuccess.invoke();
                return;
            }
            PlaylistManager host = panel.host;
            MainActivity activity = host.activity;
            Set set = MainActivity.contentTypes;
            host.showMessage(LocalizedStrings.translate(activity, "Wrong PIN."));
        } catch (Throwable thrown) {
            // Lets checked exceptions such as NoSuchAlgorithmException leave onClick unwrapped,
            // even though OnClickListener declares none.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
