package app.lordalix.ui;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playlist source: an Xtream Codes account or an M3U link. type is "xtream" or "m3u"; url is the
 * Xtream server or the M3U link; id is the portal's playlist id, empty for a source added on this
 * device. Value type: equal when all six fields are equal.
 */
public final class CacheKey {
    public final String name;
    public final String type;
    public final String url;
    public final String username;
    public final String password;
    public final String id;
    /** The server address: same as url (the name SubtitleSourceHelper.sourceHash uses). */
    public final String address;

    public CacheKey(String name, String type, String url, String username, String password, String id) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.username = username;
        this.password = password;
        this.id = id;
        this.address = url;
    }

    /**
     * Constructor with Kotlin default arguments: bit 3 of defaultsMask gives an empty username,
     * bit 4 an empty password; id is empty (no portal id). A null username or password is also
     * stored as "".
     */
    public CacheKey(String name, String type, String url, String username, String password, int defaultsMask) {
        this(name, type, url,
                (defaultsMask & 8) != 0 || username == null ? "" : username,
                (defaultsMask & 16) != 0 || password == null ? "" : password,
                "");
    }

    public final String getName() {
        return this.name;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getId() {
        return this.id;
    }

    public final CacheKey copy(String name, String type, String url, String username, String password, String id) {
        return new CacheKey(name, type, url, username, password, id);
    }

    /**
     * Copy with a Kotlin-style mask over (0 name, 1 type, 2 url, 3 username, 4 password, 5 id): a set
     * bit keeps the source value, a clear bit takes the argument. The type is always kept. For
     * example mask 59 replaces only the url and mask 31 only the id.
     */
    public static CacheKey copy(CacheKey source, String name, String url, String username, String password, String id, int mask) {
        return new CacheKey(
                (mask & 1) != 0 ? source.name : name,
                source.type,
                (mask & 4) != 0 ? source.url : url,
                (mask & 8) != 0 ? source.username : username,
                (mask & 16) != 0 ? source.password : password,
                (mask & 32) != 0 ? source.id : id);
    }

    /** The same as copy(CacheKey, ..., int), under the name of the Kotlin default-arguments bridge. */
    public static CacheKey copy$default(CacheKey source, String name, String url, String username, String password, String id, int mask) {
        return copy(source, name, url, username, password, id, mask);
    }

    /**
     * Inverse of PlaylistUtilsKt.parsePlaylist: an M3U source stores its link under "url", any other
     * type under "server_url".
     */
    public final JSONObject toJson() {
        try {
            return new JSONObject()
                    .put("name", this.name)
                    .put("type", this.type)
                    .put("m3u".equals(this.type) ? "url" : "server_url", this.url)
                    .put("username", this.username)
                    .put("password", this.password)
                    .put("id", this.id);
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, neither of which occurs here.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheKey)) {
            return false;
        }
        CacheKey key = (CacheKey) other;
        return Objects.equals(this.name, key.name) && Objects.equals(this.type, key.type) && Objects.equals(this.url, key.url)
                && Objects.equals(this.username, key.username) && Objects.equals(this.password, key.password)
                && Objects.equals(this.id, key.id);
    }

    @Override
    public final int hashCode() {
        int result = Objects.hashCode(this.name);
        result = result * 31 + Objects.hashCode(this.type);
        result = result * 31 + Objects.hashCode(this.url);
        result = result * 31 + Objects.hashCode(this.username);
        result = result * 31 + Objects.hashCode(this.password);
        return result * 31 + Objects.hashCode(this.id);
    }

    /** The password is left out, so the text can go to logs. */
    @Override
    public final String toString() {
        return "CacheKey(name=" + this.name + ", type=" + this.type + ", url=" + this.url + ", username="
                + this.username + ", id=" + this.id + ")";
    }
}
