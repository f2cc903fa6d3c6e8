/*
 * Saves a settings form from a dialog click. It passes titleField's text to setApiKey and the
 * urlField and nameField texts to setCredentials, then stores or removes the "ai_api_key" secure
 * value according to keyField. Mode 0 then confirms with a toast; any other mode starts a new
 * thread that runs ActionRunnable with a main-looper Handler.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import app.audio.ActionRunnable;

public final class SettingsSaveListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ChannelRepository settings;
    public final EditText titleField;
    public final EditText urlField;
    public final EditText nameField;
    public final EditText keyField;
    public final Context context;

    public SettingsSaveListener(
            ChannelRepository settings, EditText titleField, EditText urlField, EditText nameField, EditText keyField, Context context, int mode
    ) {
        this.mode = mode;
        this.settings = settings;
        this.titleField = titleField;
        this.urlField = urlField;
        this.nameField = nameField;
        this.keyField = keyField;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Both branches save the fields in the same way and differ only in what follows: a toast
        // or a background task.
        switch (this.mode) {
            case 0: {
                this.settings.setApiKey(this.titleField.getText().toString());
                this.settings.setCredentials(this.urlField.getText().toString(), this.nameField.getText().toString());

                String keyValue = this.keyField.getText().toString();

                boolean isBlank = kotlin.text.StringsKt.isBlank(keyValue);
                // getPrimary's result is cast to ChannelRepository, so it must be one or the cast
                // throws.
                ChannelRepository store = (ChannelRepository) this.settings.getPrimary();

                // A blank key removes the stored value, but only when getSecureValue returns
                // something other than a DefaultLookupResult. A non-blank key is trimmed before
                // saving, so " abc " is stored as "abc".
                if (isBlank) {
                    if (!(store.getSecureValue("ai_api_key") instanceof DefaultLookupResult)) {
                        store.removeSecureValue("ai_api_key");
                    }
                } else {
                    store.putSecureString("ai_api_key", kotlin.text.StringsKt.trim(keyValue).toString());
                }

                Toast.makeText(this.context, "Subtitle settings saved.", Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                this.settings.setApiKey(this.titleField.getText().toString());
                this.settings.setCredentials(this.urlField.getText().toString(), this.nameField.getText().toString());

                String keyValue = this.keyField.getText().toString();

                boolean isBlank = kotlin.text.StringsKt.isBlank(keyValue);
                ChannelRepository store = (ChannelRepository) this.settings.getPrimary();

                if (isBlank) {
                    if (!(store.getSecureValue("ai_api_key") instanceof DefaultLookupResult)) {
                        store.removeSecureValue("ai_api_key");
                    }
                } else {
                    store.putSecureString("ai_api_key", kotlin.text.StringsKt.trim(keyValue).toString());
                }

                // A Handler on the main looper is passed to the worker thread, giving it a way to
                // reach the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                new Thread(new ActionRunnable(handler, this.settings, this.context, 6)).start();
                break;
            }
        }
    }
}
