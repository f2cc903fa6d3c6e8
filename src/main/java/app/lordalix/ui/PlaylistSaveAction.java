/*
 * Runs when the playlist edit form's save button is pressed. It checks the inputs for an M3U or
 * Xtream playlist and builds an updated copy of the original entry. It moves the stored pin if the
 * pin key changed, disables the save button and puts a waiting spinner on the root layout. It then
 * hands the save to a PlaylistLoader on the background executor. An invalid server URL, and the
 * loader, both report to a CatalogueAction built from the spinner holder, the panel and the save
 * button. When a required field is blank, it shows a toast and returns early.
 */
package app.lordalix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class PlaylistSaveAction implements Function0 {
    /**
     * These fields are captured from the form that built this action. $userInput and $passInput
     * are only read for non-M3U playlists and must be non-null there.
     */
    public final boolean $isM3u;
    public final InputRow $urlInput;
    public final PlaylistPanel panel;
    public final CacheKey original;
    public final InputRow $nameInput;
    public final InputRow $userInput;
    public final InputRow $passInput;
    public final String $originalKey;
    public final Ref.ObjectRef $saveButton;

    public PlaylistSaveAction(boolean z, InputRow inputRow, PlaylistPanel playlistPanel, CacheKey episode, InputRow inputRow2, InputRow inputRow3, InputRow inputRow4, String str, Ref.ObjectRef ref) {
        this.$isM3u = z;
        this.$urlInput = inputRow;
        this.panel = playlistPanel;
        this.original = episode;
        this.$nameInput = inputRow2;
        this.$userInput = inputRow3;
        this.$passInput = inputRow4;
        this.$originalKey = str;
        this.$saveButton = ref;
    }

    @Override
    public final Object invoke() {
        InputRow urlInput = this.$urlInput;
        InputRow nameInput = this.$nameInput;
        boolean isM3u = this.$isM3u;
        PlaylistPanel playlistPanel = this.panel;
        CacheKey episode = this.original;
        CacheKey updated;
        // The block ends either by break with updated assigned, or by returning after a toast, so
        // updated is always set when the code below runs.
        build: {
            if (!isM3u) {
                if (!StringsKt.isBlank(urlInput.getValue())) {
                    InputRow userInput = this.$userInput;
                    Intrinsics.checkNotNull(userInput);
                    if (!StringsKt.isBlank(userInput.getValue())) {
                        InputRow passInput = this.$passInput;
                        Intrinsics.checkNotNull(passInput);
                        if (!StringsKt.isBlank(passInput.getValue())) {
                            String name = nameInput.getValue();
                            // In the Xtream case, server, username and password must all be
                            // non-blank. A blank name keeps the original entry's name.
                            updated = CacheKey.copy$default(episode, StringsKt.isBlank(name) ? episode.name : name, urlInput.getValue(), userInput.getValue(), passInput.getValue(), null, 34);
                            break build;
                        }
                    }
                }
                PlaylistManager host = playlistPanel.host;
                MainActivity mainActivity = host.activity;
                Set set = MainActivity.contentTypes;
                host.showMessage(LocalizedStrings.translate(mainActivity, "Enter server, username and password."));
                return Unit.INSTANCE;
            }
            // In the M3U case only the link is required. Its scheme is normalized, and no user or
            // password values are passed to the copy.
            if (StringsKt.isBlank(urlInput.getValue())) {
                PlaylistManager host = playlistPanel.host;
                MainActivity mainActivity = host.activity;
                Set set = MainActivity.contentTypes;
                host.showMessage(LocalizedStrings.translate(mainActivity, "Enter the M3U link."));
                return Unit.INSTANCE;
            }
            String name = nameInput.getValue();
            updated = CacheKey.copy$default(episode, StringsKt.isBlank(name) ? episode.name : name, PlaylistUtilsKt.normalizeUrlScheme(urlInput.getValue()), null, null, null, 58);
        }
        // The pin key is taken from the updated entry. If it differs from the original key, the
        // pin moves with the playlist.
        String newKey = PlaylistPanel.pinKey(updated);
        String originalKey = this.$originalKey;
        boolean sameKey = Intrinsics.areEqual(newKey, originalKey);
        GroupListSource waiting = null;
        String movedPin = null;
        if (!sameKey) {
            // Move the pin stored under the old playlist key to the new key
            Context context = playlistPanel.context;
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(originalKey, "from");
            Intrinsics.checkNotNullParameter(newKey, "to");
            SharedPreferences pins = context.getSharedPreferences("playlist_pins", 0);
            // With no pin stored under the old key, nothing moves and movedPin stays null, so
            // there is nothing to restore later.
            String pin = pins.getString(originalKey, null);
            if (pin != null) {
                // The remove and the put share one editor, so a single apply writes both.
                pins.edit().remove(originalKey).putString(newKey, pin).apply();
                movedPin = pin;
            }
        }
        Ref.ObjectRef saveButton = this.$saveButton;
        Object button = saveButton.element;
        // The form must set saveButton before save can run; otherwise this throws
        // UninitializedPropertyAccessException.
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("saveButton");
            throw null;
        }
        ((TextView) button).setEnabled(false);
        View rootView = playlistPanel.panelView.getRootView();
        FrameLayout layout;
        // The spinner is shown only when the root view is a FrameLayout. Otherwise waiting stays
        // null and CatalogueAction receives null.
        if (rootView instanceof FrameLayout) {
            layout = (FrameLayout) rootView;
        } else {
            layout = null;
        }
        if (layout != null) {
            StartupValueProvider onDismiss = new StartupValueProvider(5);
            // An earlier view found by the "operation-waiting" tag is removed before the new
            // spinner is added under that same tag.
            View previous = layout.findViewWithTag("operation-waiting");
            if (previous != null) {
                layout.removeView(previous);
            }
            Context layoutContext = layout.getContext();
            Intrinsics.checkNotNullExpressionValue(layoutContext, "getContext(...)");
            ValueMapper callback = new ValueMapper(27);
            PlaybackLoadingView spinner = new PlaybackLoadingView(layoutContext, callback);
            spinner.setTag("operation-waiting");
            // The spinner wraps its content in both directions and is centered (17 is
            // Gravity.CENTER).
            layout.addView(spinner, new FrameLayout.LayoutParams(-2, -2, 17));
            waiting = new GroupListSource(layout, spinner, onDismiss);
        }
        Function1 onDone = new CatalogueAction(waiting, playlistPanel, saveButton, 8);
        PlaylistManager playlistManager = playlistPanel.host;
        MainActivity mainActivity = playlistManager.activity;
        Intrinsics.checkNotNullParameter(episode, "old");
        String url = updated.url;
        try {
            // Only Xtream server URLs are normalized here; an M3U link had its scheme normalized
            // when the copy was built.
            if (Intrinsics.areEqual(updated.type, "xtream")) {
                url = ServerUrlNormalizer.normalizeServerUrl(url);
            }
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            if (message == null) {
                Set set = MainActivity.contentTypes;
                message = LocalizedStrings.translate(mainActivity, "Invalid server URL");
            }
            // Put back a pin moved to the new key, since the save does not go ahead.
            if (movedPin != null) {
                playlistPanel.context.getSharedPreferences("playlist_pins", 0).edit().remove(newKey).putString(originalKey, movedPin).apply();
            }
            // The error message goes to onDone, and no background load is started.
            onDone.invoke(message);
            return Unit.INSTANCE;
        }
        // The loader gets the updated entry, the normalized URL, the original entry, onDone and
        // the manager. Running it on backgroundExecutor keeps the loading work off the UI thread.
        mainActivity.backgroundExecutor.execute(new PlaylistLoader(updated, url, mainActivity, episode, onDone, playlistManager));
        return Unit.INSTANCE;
    }
}
