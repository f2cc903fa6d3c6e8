/*
 * Packs one deferred UI action as a Kotlin no-argument function and picks its behaviour by kind.
 * Kind 0 refreshes MainActivity's panes and then resizes them, using shared Ref holders passed in
 * as subject, owner, payload and extra. Any other kind handles the add-playlist form: payload
 * names the form type, subject is the first input row, and extra and target are two further rows.
 * An "m3u" link is checked and then added either as an Xtream account or as a plain M3U playlist;
 * any other form type needs all three rows filled. Invalid input only shows a translated message.
 */
package app.lordalix.ui;

import android.widget.LinearLayout;

import app.lordalix.MainActivity;

import java.io.Serializable;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchAction implements Function0 {
    public final Object subject;
    public final Object owner;
    public final Serializable payload;
    public final Object extra;
    public final Object target;
    /**
     * Chooses the branch in perform; the other fields are cast to different types in each branch,
     * so their meaning depends on kind.
     */
    public final int kind;

    public DispatchAction(Object subject, Object owner, Serializable payload, Object extra, Object target, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        PlaylistManager manager;
        switch (this.kind) {
            case 0:
                // Panes are refreshed before applyPaneSizing runs, and both calls share the same
                // payload and owner Ref holders, so sizing sees the refreshed state.
                MainActivity.refreshPanes((MainActivity) this.subject, (kotlin.jvm.internal.Ref.ObjectRef) this.owner, (kotlin.jvm.internal.Ref.ObjectRef) this.payload, (kotlin.jvm.internal.Ref.BooleanRef) this.extra);
                MainActivity.applyPaneSizing((MainActivity) this.subject, (LinearLayout) this.target, (kotlin.jvm.internal.Ref.ObjectRef) this.payload, (kotlin.jvm.internal.Ref.ObjectRef) this.owner);
                return;
            default:
                InputRow inputRow = (InputRow) this.subject;
                // An empty first row is rejected for both form types, and the message matches the
                // form: the link prompt for "m3u", otherwise the server, username and password
                // prompt.
                if (kotlin.text.StringsKt.isBlank(inputRow.getValue())) {
                    manager = ((PlaylistPanel) this.owner).host;
                    manager.showMessage(manager.translate(Intrinsics.areEqual((String) this.payload, "m3u") ? "Enter the M3U link." : "Enter server, username and password."));
                } else if (Intrinsics.areEqual((String) this.payload, "m3u")) {
                    manager = ((PlaylistPanel) this.owner).host;
                    PlaylistManager m3uHost = manager;
                    String value = inputRow.getValue();
                    String profleName = ((PlaylistPanel) this.owner).host.generateProfileName();
                    m3uHost.getClass();
                    Intrinsics.checkNotNullParameter(value, "url");
                    Intrinsics.checkNotNullParameter(profleName, "name");
                    MainActivity activity = m3uHost.activity;
                    // When the generated profile name is blank, nothing is added and the user is
                    // asked to delete a playlist first.
                    if (kotlin.text.StringsKt.isBlank(profleName)) {
                        Set<String> set = MainActivity.contentTypes;
                        m3uHost.showMessage(LocalizedStrings.translate(activity, "Delete a playlist to free a name."));
                    } else {
                        String normalized = PlaylistUtilsKt.normalizeUrlScheme(value);
                        if (!kotlin.text.StringsKt.startsWith(normalized, "http://", true) && !kotlin.text.StringsKt.startsWith(normalized, "https://", true)) {
                            Set<String> set = MainActivity.contentTypes;
                            m3uHost.showMessage(LocalizedStrings.translate(activity, "Enter a link that starts with http:// or https://."));
                        } else {
                            // When the link can be read as an Xtream link, its server, username
                            // and password are added as an account; otherwise the link is applied
                            // directly as an M3U library.
                            CacheKey parsed = PlaylistUtilsKt.parseXtreamLink(normalized, profleName);
                            if (parsed != null) {
                                m3uHost.addPlaylist(parsed.url, parsed.username, parsed.password, profleName);
                            } else {
                                CacheKey playlist = new CacheKey(profleName, "m3u", normalized, null, null, 56);
                                Set<String> set = MainActivity.contentTypes;
                                activity.applyLibrary(playlist);
                            }
                        }
                    }
                } else if (kotlin.text.StringsKt.isBlank(((InputRow) this.extra).getValue()) || kotlin.text.StringsKt.isBlank(((InputRow) this.target).getValue())) {
                    manager = ((PlaylistPanel) this.owner).host;
                    manager.showMessage(manager.translate("Enter server, username and password."));
                } else {
                    PlaylistManager panelHost = ((PlaylistPanel) this.owner).host;
                    InputRow inputRow2 = inputRow;
                    // All three rows are filled, so the account is added under a newly generated
                    // profile name.
                    panelHost.addPlaylist(inputRow2.getValue(), ((InputRow) this.extra).getValue(), ((InputRow) this.target).getValue(), ((PlaylistPanel) this.owner).host.generateProfileName());
                }
                return;
        }
    }
}
