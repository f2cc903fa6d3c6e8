/*
 * Caches AccountState records as JSON strings in the "playlist_accounts" shared preferences, one
 * entry per caller-given key. save writes each field under a one-letter key, and load parses the
 * entry back through accountStateFromJson. load returns null when the entry is absent or cannot be
 * read.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public final class AccountStore {
    public final SharedPreferences prefs;

    public AccountStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the preferences file belongs to this app alone.
        this.prefs = context.getSharedPreferences("playlist_accounts", 0);
    }

    public final AccountState load(String cacheKey) {
        Object resultOrNull;
        String saved = this.prefs.getString(cacheKey, null);
        if (saved == null) {
            return null;
        }

        try {
            // Any exception from JSON parsing or from the converter is caught below, so callers
            // see null instead of an error.
            resultOrNull = PlaylistUtilsKt.accountStateFromJson(new JSONObject(saved));
        } catch (Throwable e) {
            // A cached entry that cannot be parsed counts as missing
            resultOrNull = null;
        }

        AccountState account = (AccountState) resultOrNull;
        return account;
    }

    public final void save(String cacheKey, AccountState account) {
        try {
            // Nullable fields are written as JSONObject.NULL so their keys stay present, because
            // put with a plain null would remove the key. apply changes the in-memory preferences
            // at once and writes to disk in the background.
            this.prefs.edit()
                    .putString(
                            cacheKey,
                            new JSONObject()
                                    .put("s", account.status)
                                    .put("e", account.expiresAt != null ? account.expiresAt : JSONObject.NULL)
                                    .put("c", account.checkedAt)
                                    .put("u", account.username != null ? account.username : JSONObject.NULL)
                                    .put("a", account.activeConnections != null ? account.activeConnections : JSONObject.NULL)
                                    .put("m", account.maxConnections != null ? account.maxConnections : JSONObject.NULL)
                                    .toString()
                    )
                    .apply();
        } catch (Throwable thrown) {
            // JSONObject.put declares the checked JSONException, which is rethrown here unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
