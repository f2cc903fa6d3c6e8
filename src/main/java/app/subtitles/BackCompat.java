package app.subtitles;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * API 33+ back handling for dialogs: registers the callback at the default priority. Callers
 * check the SDK level first. (compat.BackDispatcherCompat.register does the same for the list
 * editor.)
 */
public final class BackCompat {
    private BackCompat() {
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
