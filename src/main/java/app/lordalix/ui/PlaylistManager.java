/*
 * Gives the playlist UI one entry point to the activity. It covers adding an Xtream playlist from
 * form fields, the add button's portal or website action, device code lookup, the player, a
 * default name for new playlists, refresh, translation and toast messages. Its methods read from
 * or call into the held MainActivity and keep no state of their own. User-facing messages go out
 * as toasts through showMessage, and most are translated first.
 */
package app.lordalix.ui;

import androidx.media3.exoplayer.ExoPlayer;

import app.audio.ResultFormatter;
import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.text.StringsKt;

public final class PlaylistManager {

    public final MainActivity activity;

    public PlaylistManager(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * All four arguments must be non-null, or checkNotNullParameter throws. A blank name stops the
     * add with a translated toast. The server is normalized next, and if that throws
     * IllegalArgumentException, its message or a translated fallback is shown and nothing is
     * added. Only then is a CacheKey of type "xtream" built and applied to the activity's library.
     */
    public void addPlaylist(String server, String username, String password, String name) {
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(name, "name");
        boolean blankName = StringsKt.isBlank(name);
        MainActivity mainActivity = this.activity;
        if (blankName) {
            Set set = MainActivity.contentTypes;
            showMessage(LocalizedStrings.translate(mainActivity, "Delete a playlist to free a name."));
            return;
        }
        String normalizedServer;
        try {
            normalizedServer = ServerUrlNormalizer.normalizeServerUrl(server);
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            if (message == null) {
                Set set = MainActivity.contentTypes;
                message = LocalizedStrings.translate(mainActivity, "Invalid server URL");
            }
            showMessage(message);
            return;
        }
        CacheKey episode = new CacheKey(name, "xtream", normalizedServer, username, password, 32);
        Set set = MainActivity.contentTypes;
        mainActivity.applyLibrary(episode);
    }

    /**
     * When the activity's isInitialized flag is set, this only shows a translated toast with
     * device-code instructions. Otherwise, blank footer text leads to connecting to the stored
     * portal URL, or to the default one when that is blank, with an ActionRunner as the follow-up.
     * With footer text present, it opens the website instead.
     */
    public void addRelease() {
        MainActivity mainActivity = this.activity;
        if (mainActivity.isInitialized) {
            mainActivity.showToast(LocalizedStrings.translate(mainActivity, "On TV, open KURD-7AS.PAGES.DEV on your phone or tablet and use this Device Code."));
            return;
        }
        if (StringsKt.isBlank(mainActivity.footerText)) {
            String str = mainActivity.portalUrl;
            mainActivity.connectPortal(StringsKt.isBlank(str) ? mainActivity.defaultPortalUrl() : str, true, new ActionRunner(mainActivity, 29));
            return;
        }
        MainActivity.openWebsite(mainActivity);
    }

    /**
     * Returns the activity's resolved device code. If resolving throws, it falls back to the
     * normalized device id, and to "" when that normalizes to null. Errors from resolving are not
     * passed on.
     */
    public String getServerName() {
        MainActivity mainActivity = this.activity;
        Object result;
        try {
            Set set = MainActivity.contentTypes;
            result = mainActivity.resolveDeviceCode();
        } catch (Throwable th) {
            result = new Result.Failure(th);
        }
        if (result instanceof Result.Failure) {
            String code = DeviceCodes.normalizeCode(mainActivity.deviceId);
            result = code == null ? "" : code;
        }
        return (String) result;
    }

    /**
     * Throws UninitializedPropertyAccessException while the activity's player is unset, so call
     * this only after the player has been set up.
     */
    public ExoPlayer getPlayer() {
        ExoPlayer exoPlayerHolder = this.activity.player;
        if (exoPlayerHolder == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
        return exoPlayerHolder;
    }

    /**
     * Builds a default name from the smallest number from 1 to 12 that no existing playlist uses,
     * formatted with the "MY-" prefix by ResultFormatter. Names come from the library snapshot and
     * from getPlaylists, which counts as empty when null. Each name is parsed with
     * MacFormat.parseNumber, and names that give null are ignored. For example, names parsing to 1
     * and 2 yield a label built from 3. When 1 to 12 are all taken, it returns "".
     */
    public String nextPlaylistName() {
        MainActivity mainActivity = this.activity;
        Object snapshot = mainActivity.librarySnapshot;
        List playlists = mainActivity.getPlaylists();
        List others = playlists == null ? EmptyList.INSTANCE : playlists;
        // librarySnapshot is cast to a List and must hold CacheKey items like the playlists do, or
        // the loop below throws ClassCastException.
        List combined = CollectionsKt.plus((Collection) (List) snapshot, (Iterable) others);
        ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(combined, 10));
        for (CacheKey episode : (List<CacheKey>) combined) {
            names.add(episode.name);
        }
        ArrayList numbers = new ArrayList<>();
        for (String playlistName : (ArrayList<String>) names) {
            Integer number = MacFormat.parseNumber(playlistName);
            if (number != null) {
                numbers.add(number);
            }
        }
        HashSet used = CollectionsKt.toHashSet(numbers);
        // Pick the first number from 1 to 12 that no playlist uses yet
        Iterator iterator = IntProgression.Companion.fromClosedRange(1, 12, 1).iterator();
        String label;
        Object candidate;
        do {
            label = null;
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }
            candidate = iterator.next();
        } while (used.contains(((Number) candidate).intValue()));
        Number number = (Integer) candidate;
        if (number != null) {
            label = ResultFormatter.format(number.intValue(), "MY-");
        }
        if (label == null) {
            return "";
        }
        return label;
    }

    public void refresh() {
        Set set = MainActivity.contentTypes;
        MainActivity mainActivity = this.activity;
        GroupListSource attachHost = mainActivity.getAttachHost();
        // The refresh passes false and true as its two flags. An ActionTask built from the attach
        // host, the activity and this manager is given as the follow-up step.
        mainActivity.refreshSource(false, true, new ActionTask(attachHost, mainActivity, this, 4));
    }

    public String translate(String str) {
        MainActivity mainActivity = this.activity;
        Set set = MainActivity.contentTypes;
        return LocalizedStrings.translate(mainActivity, str);
    }

    public void showMessage(String message) {
        // A null message throws here before any toast is shown.
        Intrinsics.checkNotNullParameter(message, "message");
        Set set = MainActivity.contentTypes;
        this.activity.showToast(message);
    }

    /** The default name of a new playlist (= nextPlaylistName; DispatchAction's add form). */
    public String generateProfileName() {
        return nextPlaylistName();
    }

    /** The "add playlist" button: the portal/website device-code action (= addRelease; ActionClickListener2). */
    public void onAddClicked() {
        addRelease();
    }
}
