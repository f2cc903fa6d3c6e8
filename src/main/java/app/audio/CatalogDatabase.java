/*
 * Keeps a local catalog in SQLite and encrypts short strings with an AES key from the Android
 * keystore, and also runs media-player helpers: a time-ordered subtitle cue list, renderer event
 * forwarding, track labels and codec adapter selection. One untyped delegate, set by the
 * constructor, backs every instance. Each method casts that delegate to the type it needs, so an
 * instance only supports the methods that match what it was built with. The transaction wrappers
 * follow the SQLite order: begin, mark successful, then end. The cue methods all read one
 * ArrayList kept sorted by start time. The static cached key is shared by all instances; both
 * cipher paths clear it when a cipher step fails.
 */
package app.audio;

import B.P_2;
import B.p_2;
import androidx.media3.exoplayer.mediacodec.SynchronousMediaCodecAdapter;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RendererCapabilities;
import Q0.i5;
import app.lordalix.ui.CryptoException;
import app.lordalix.ui.CryptoException2;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class CatalogDatabase implements D.w_2, E.j_2, H.k_2, H.d_2, H0.O_2, Q.f0, L.c_2, M.l_2, Q0.B_2, S.a_2, S.d_2, U.i_2,
        W.y_2 {
    // AES key loaded from the Android keystore; cleared whenever a cipher operation fails.
    public static volatile SecretKey cachedKey;
    /**
     * Backing object whose runtime type picks which methods work. Examples: SQLiteDatabase for the
     * SQL wrappers, ArrayList of CuesWithTiming for the cue methods, Resources for the label
     * builders, LinkedHashMap for addMigrations, and a Function0 that returns a KeyStore for key
     * lookup. Calling a method that casts it to a different type throws ClassCastException.
     */
    public Object delegate;

    public CatalogDatabase(Object o) {
        this.delegate = o;
    }

    /**
     * Builds the full schema in one pass: three tables with their indexes, then Room's master
     * table with a fixed identity hash. Every statement uses IF NOT EXISTS or INSERT OR REPLACE,
     * so running it on an existing database changes nothing. Every column and index here must
     * match validateSchema, or Room reports the schema as invalid.
     */
    public static void createAllTables(N0.c_2 db) {
        // A catalog row is unique per source_key, kind and id, so re-inserting the same triple
        // replaces the row. The added column defaults to 0, which validateSchema expects as the
        // string "0".
        db.m("CREATE TABLE IF NOT EXISTS `catalog_item` (`source_key` TEXT NOT NULL, `kind` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `group_name` TEXT NOT NULL, `channel_number` TEXT NOT NULL, `category_order` INTEGER NOT NULL, `artwork` TEXT NOT NULL, `epg_id` TEXT NOT NULL, `rating` TEXT NOT NULL, `ext` TEXT NOT NULL, `added` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`source_key`, `kind`, `id`))");
        // Serves the grouped listing order within one source and kind: group, then category_order,
        // then name.
        db.m("CREATE INDEX IF NOT EXISTS `idx_catalog_group` ON `catalog_item` (`source_key`, `kind`, `group_name`, `category_order`, `name`)");
        db.m("CREATE INDEX IF NOT EXISTS `idx_catalog_name` ON `catalog_item` (`source_key`, `kind`, `name`)");
        // Holds one summary row per source_key and kind, storing the refresh time and the item
        // count.
        db.m("CREATE TABLE IF NOT EXISTS `catalog_meta` (`source_key` TEXT NOT NULL, `kind` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `item_count` INTEGER NOT NULL, PRIMARY KEY(`source_key`, `kind`))");
        // Playlist entries have no kind column; their key is source_key plus id.
        db.m("CREATE TABLE IF NOT EXISTS `m3u_item` (`source_key` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `group_name` TEXT NOT NULL, `channel_number` TEXT NOT NULL, `category_order` INTEGER NOT NULL, `payload` TEXT NOT NULL, `digest` TEXT NOT NULL, PRIMARY KEY(`source_key`, `id`))");
        db.m("CREATE INDEX IF NOT EXISTS `idx_m3u_name` ON `m3u_item` (`source_key`, `name`)");
        db.m("CREATE INDEX IF NOT EXISTS `idx_m3u_group` ON `m3u_item` (`source_key`, `group_name`, `category_order`, `name`)");
        db.m("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.m("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '842a6d22e74b0b4600a2b18a851fb021')");
    }

    public static H.b_2 createOpenHelper(Y0.m_2 configuration) {
        new A.c_2(25, (byte) 0);
        configuration.getClass();
        new HashMap<>();
        throw null;
    }

    /**
     * Checks the three tables in order (catalog_item, catalog_meta, m3u_item) and stops at the
     * first mismatch. It builds the expected TableInfo for each table and compares it with what
     * TableInfo.read finds. The failure message carries both descriptions. A valid result with a
     * null message comes back only when all three match.
     */
    public static RoomOpenHelper.ValidationResult validateSchema(SupportSQLiteDatabase db) throws IOException {
        HashMap itemColumns = new HashMap<>(12);
        // The fourth Column argument is the column's position in the primary key, counted from 1;
        // 0 means the column is not part of the key. Here source_key, kind and id are key
        // positions 1, 2 and 3, matching PRIMARY KEY(source_key, kind, id).
        itemColumns.put("source_key", new TableInfo.Column("source_key", "TEXT", true, 1, null, 1));
        itemColumns.put("kind", new TableInfo.Column("kind", "TEXT", true, 2, null, 1));
        itemColumns.put("id", new TableInfo.Column("id", "TEXT", true, 3, null, 1));
        itemColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        itemColumns.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, 1));
        itemColumns.put("channel_number", new TableInfo.Column("channel_number", "TEXT", true, 0, null, 1));
        itemColumns.put("category_order", new TableInfo.Column("category_order", "INTEGER", true, 0, null, 1));
        itemColumns.put("artwork", new TableInfo.Column("artwork", "TEXT", true, 0, null, 1));
        itemColumns.put("epg_id", new TableInfo.Column("epg_id", "TEXT", true, 0, null, 1));
        itemColumns.put("rating", new TableInfo.Column("rating", "TEXT", true, 0, null, 1));
        itemColumns.put("ext", new TableInfo.Column("ext", "TEXT", true, 0, null, 1));
        // The default is compared as the text "0". If the DEFAULT clause in createAllTables
        // changed, validation would fail.
        itemColumns.put("added", new TableInfo.Column("added", "INTEGER", true, 0, "0", 1));
        HashSet itemForeignKeys = new HashSet<>(0);
        HashSet itemIndices = new HashSet<>(2);
        itemIndices.add(new TableInfo.Index("idx_catalog_group", false, Arrays.asList("source_key", "kind", "group_name", "category_order", "name"), Arrays.asList("ASC", "ASC", "ASC", "ASC", "ASC")));
        itemIndices.add(new TableInfo.Index("idx_catalog_name", false, Arrays.asList("source_key", "kind", "name"), Arrays.asList("ASC", "ASC", "ASC")));
        TableInfo expectedItem = new TableInfo("catalog_item", itemColumns, itemForeignKeys, itemIndices);
        TableInfo foundItem = TableInfo.read(db, "catalog_item");
        if(!expectedItem.equals(foundItem)) {
            return new RoomOpenHelper.ValidationResult(false, "catalog_item(app.lordalix.CatalogRoomDatabase.Item).\n Expected:\n" + expectedItem + "\n Found:\n" + foundItem);
        }
        HashMap metaColumns = new HashMap<>(4);
        metaColumns.put("source_key", new TableInfo.Column("source_key", "TEXT", true, 1, null, 1));
        metaColumns.put("kind", new TableInfo.Column("kind", "TEXT", true, 2, null, 1));
        metaColumns.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
        metaColumns.put("item_count", new TableInfo.Column("item_count", "INTEGER", true, 0, null, 1));
        HashSet metaForeignKeys = new HashSet<>(0);
        HashSet metaIndices = new HashSet<>(0);
        TableInfo expectedMeta = new TableInfo("catalog_meta", metaColumns, metaForeignKeys, metaIndices);
        TableInfo foundMeta = TableInfo.read(db, "catalog_meta");
        if(!expectedMeta.equals(foundMeta)) {
            return new RoomOpenHelper.ValidationResult(false, "catalog_meta(app.lordalix.CatalogRoomDatabase.Meta).\n Expected:\n" + expectedMeta + "\n Found:\n" + foundMeta);
        }
        HashMap m3uColumns = new HashMap<>(8);
        m3uColumns.put("source_key", new TableInfo.Column("source_key", "TEXT", true, 1, null, 1));
        m3uColumns.put("id", new TableInfo.Column("id", "TEXT", true, 2, null, 1));
        m3uColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        m3uColumns.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, 1));
        m3uColumns.put("channel_number", new TableInfo.Column("channel_number", "TEXT", true, 0, null, 1));
        m3uColumns.put("category_order", new TableInfo.Column("category_order", "INTEGER", true, 0, null, 1));
        m3uColumns.put("payload", new TableInfo.Column("payload", "TEXT", true, 0, null, 1));
        m3uColumns.put("digest", new TableInfo.Column("digest", "TEXT", true, 0, null, 1));
        HashSet m3uForeignKeys = new HashSet<>(0);
        HashSet m3uIndices = new HashSet<>(2);
        m3uIndices.add(new TableInfo.Index("idx_m3u_name", false, Arrays.asList("source_key", "name"), Arrays.asList("ASC", "ASC")));
        m3uIndices.add(new TableInfo.Index("idx_m3u_group", false, Arrays.asList("source_key", "group_name", "category_order", "name"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        TableInfo expectedM3u = new TableInfo("m3u_item", m3uColumns, m3uForeignKeys, m3uIndices);
        TableInfo foundM3u = TableInfo.read(db, "m3u_item");
        if(!expectedM3u.equals(foundM3u)) {
            return new RoomOpenHelper.ValidationResult(false, "m3u_item(app.lordalix.CatalogRoomDatabase.M3uItem).\n Expected:\n" + expectedM3u + "\n Found:\n" + foundM3u);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    /**
     * Returns the next time after positionUs at which the displayed cues change, or Long.MIN_VALUE
     * when nothing changes later. The value -9223372036854775807 is media3's unset-time marker,
     * used for an open-ended cue. Example with cues [0,100) and [200,300): position 50 gives 100,
     * where the first cue ends before the second starts. Position 150 gives 200, position 250
     * gives 300, and position 350 gives Long.MIN_VALUE.
     */
    @Override
    public long A(long positionUs) {
        ArrayList cues = (ArrayList)this.delegate;
        if(cues.isEmpty()) {
            return Long.MIN_VALUE;
        }
        if(positionUs < ((CuesWithTiming)cues.get(0)).startTimeUs) {
            return ((CuesWithTiming)cues.get(0)).startTimeUs;
        }
        for(int index = 1; index < cues.size(); index++) {
            CuesWithTiming cue = (CuesWithTiming)cues.get(index);
            if(positionUs < cue.startTimeUs) {
                long previousEnd = ((CuesWithTiming)cues.get(index - 1)).endTimeUs;
                long start = cue.startTimeUs;
                if(previousEnd != -9223372036854775807L && previousEnd > positionUs && previousEnd < start) {
                    return previousEnd;
                }
                return start;
            }
        }
        long lastEnd = ((CuesWithTiming)Iterables.getLast(cues)).endTimeUs;
        if(lastEnd != -9223372036854775807L && positionUs < lastEnd) {
            return lastEnd;
        }
        return Long.MIN_VALUE;
    }

    @Override
    public boolean B(CuesWithTiming cue, long positionUs) {
        long start = cue.startTimeUs;
        Assertions.checkArgument(start != -9223372036854775807L);
        boolean result;
        if(start <= positionUs) {
            long end = cue.endTimeUs;
            if(end == -9223372036854775807L || positionUs < end) {
                result = true;
            }
            else {
                result = false;
            }
        }
        else {
            result = false;
        }
        ArrayList cues = (ArrayList)this.delegate;
        for(int index = cues.size() - 1; index >= 0; index--) {
            if(start >= ((CuesWithTiming)cues.get(index)).startTimeUs) {
                cues.add(index + 1, cue);
                return result;
            }
            // This cue starts after the new one but has already begun at positionUs, so it
            // supersedes the new cue for now.
            if(((CuesWithTiming)cues.get(index)).startTimeUs <= positionUs) {
                result = false;
            }
        }
        cues.add(0, cue);
        return result;
    }

    @Override
    public void C() {
        W.e_2 renderer = (W.e_2)this.delegate;
        Surface surface = renderer.H0;
        if(surface != null) {
            A.c_2 eventDispatcher = renderer.w0;
            Handler handler = (Handler)eventDispatcher.j;
            if(handler != null) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                handler.post(new i5(eventDispatcher, surface, elapsedRealtime));
            }
            renderer.K0 = true;
        }
    }

    @Override
    public F0.f_2 D(U.k_2 loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        ((E.f_2)this.delegate).j.x(error);
        return U.n_2.m;
    }

    @Override
    public void E() {
        // The listener is optional, so a null listener makes this a no-op.
        P_2 listener = ((D.U_2)this.delegate).x;
        if(listener != null) {
            listener.a();
        }
    }

    @Override
    public long F(long x) {
        return 1L;
    }

    @Override
    public void G() {
        ((D.U_2)this.delegate).G0 = true;
    }

    @Override
    public long H(long positionUs, long playbackRate) {
        return 1L;
    }

    @Override
    public long I(long uid, long period) {
        return 0L;
    }

    @Override
    public void J() {
        W.e_2 renderer = (W.e_2)this.delegate;
        // Acts only when an output surface is present.
        if(renderer.H0 != null) {
            renderer.h0(0, 1);
        }
    }

    @Override
    public long K(String table, ContentValues values) {
        // 5 = SQLiteDatabase.CONFLICT_REPLACE
        return ((SQLiteDatabase)this.delegate).insertWithOnConflict(table, null, values, 5);
    }

    @Override
    public void L(Q.g0_2 source) {
        I.k_2 period = (I.k_2)this.delegate;
        period.y.L(period);
    }

    @Override
    public H.j_2 M(s.y_2 format) {
        // Each getClass call only makes a null field fail fast with NullPointerException. The
        // result is the same constant for any format.
        format.b.getClass();
        format.b.getClass();
        return H.j_2.a;
    }

    @Override
    public void O(H.f_2 eventDispatcher) {
    }

    @Override
    public int P(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows deleted.
        return ((SQLiteDatabase)this.delegate).delete(table, whereClause, whereArgs);
    }

    @Override
    public void Q() {
        ((D.U_2)this.delegate).E0 = true;
    }

    @Override
    public long R(long positionUs, long playbackRate) {
        // Always answers with the unset-time marker.
        return -9223372036854775807L;
    }

    @Override
    public UUID S() {
        return s.e_2.a;
    }

    @Override
    public F.j_2 T(long x) {
        return (F.j_2)this.delegate;
    }

    @Override
    public void U(int count, long elapsedMs, long windowCounts) {
        // Posts the counts on the dispatcher's handler. Without a handler the event is dropped.
        D.r_2 dispatcher = ((D.U_2)this.delegate).v0;
        Handler handler = dispatcher.a;
        if(handler != null) {
            handler.post(new D.p_2(dispatcher, count, elapsedMs, windowCounts, 0));
        }
    }

    @Override
    public void V(long positionUs) {
        int index = this.findInsertIndex(positionUs);
        if(index == 0) {
            return;
        }
        ArrayList cues = (ArrayList)this.delegate;
        long previousEnd = ((CuesWithTiming)cues.get(index - 1)).endTimeUs;
        cues.subList(0, previousEnd == -9223372036854775807L || previousEnd >= positionUs ? index - 1 : index).clear();
    }

    @Override
    public boolean W(String contentType) {
        return false;
    }

    @Override
    public H.c_2 X() {
        return (H.c_2)this.delegate;
    }

    @Override
    public A.b_2 Y() {
        return null;
    }

    @Override
    public void Z() {
        P_2 listener = ((D.U_2)this.delegate).x;
        if(listener != null) {
            listener.a.T = true;
        }
    }

    @Override
    public void a(boolean skipSilenceEnabled) {
        D.r_2 dispatcher = ((D.U_2)this.delegate).v0;
        Handler handler = dispatcher.a;
        if(handler != null) {
            handler.post(new D.q_2(dispatcher, skipSilenceEnabled));
        }
    }

    /**
     * Registers migrations in a map keyed by start version, each holding a TreeMap keyed by end
     * version. Those inner maps keep target versions sorted. A null migration fails on getClass
     * with NullPointerException before anything is stored.
     */
    public void addMigrations(Migration... migrations) {
        Intrinsics.checkNotNullParameter(migrations, "migrations");
        for(Migration migration : migrations) {
            migration.getClass();
            LinkedHashMap migrationsByStart = (LinkedHashMap)this.delegate;
            // Each migration is stored under the start and end versions it declares. A later one
            // with the same versions replaces an earlier one, with a warning.
            Integer startVersion = migration.startVersion;
            Integer endVersion = migration.endVersion;
            Object existing = migrationsByStart.get(startVersion);
            if(existing == null) {
                existing = new TreeMap<>();
                migrationsByStart.put(startVersion, existing);
            }
            TreeMap targets = (TreeMap)existing;
            if(targets.containsKey(endVersion)) {
                Log.w("ROOM", "Overriding migration " + targets.get(endVersion) + " with " + migration);
            }
            targets.put(endVersion, migration);
        }
    }

    @Override
    public long b(long x) {
        return 0L;
    }

    /**
     * Builds the audio or text language label. The language tag's display name in the display
     * locale comes first, with its first code point uppercased, for example "français" becoming
     * "Français". Role-flag text is then appended through joinNonEmpty. An empty or "und" language
     * gives no name. When both parts are empty, the format's own label is used if present,
     * otherwise an empty string.
     */
    public String buildLanguageLabel(Format format) {
        String language = format.language;
        boolean empty = TextUtils.isEmpty(language);
        String emptyText = "";
        String displayName;
        if(!empty && !"und".equals(language)) {
            Locale locale = Locale.forLanguageTag(language);
            Locale displayLocale;
            // The DISPLAY locale category is read only on SDK 24 and later; older versions fall
            // back to the default locale.
            if(Util.SDK_INT >= 24) {
                displayLocale = Locale.getDefault(Locale.Category.DISPLAY);
            }
            else {
                displayLocale = Locale.getDefault();
            }
            displayName = locale.getDisplayName(displayLocale);
            if(!TextUtils.isEmpty(displayName)) {
                try {
                    // Splitting at a code point rather than at index 1 keeps a surrogate pair
                    // together when uppercasing. If the split fails, the name stays as it was.
                    int firstCodePointEnd = displayName.offsetByCodePoints(0, 1);
                    displayName = displayName.substring(0, firstCodePointEnd).toUpperCase(displayLocale) + displayName.substring(firstCodePointEnd);
                }
                catch(IndexOutOfBoundsException unused) {
                }
            }
            else {
                displayName = "";
            }
        }
        else {
            displayName = "";
        }
        String label = this.joinNonEmpty(displayName, this.buildRoleFlagsLabel(format));
        if(TextUtils.isEmpty(label)) {
            String formatLabel = format.label;
            label = !TextUtils.isEmpty(formatLabel) ? formatLabel : emptyText;
        }
        return label;
    }

    @Override
    public long c(long uid, long period) {
        return 0L;
    }

    /**
     * Adds one resource string for each role bit that is set, in a fixed order: bit 2, bit 4, bit
     * 8, then either bit of 0x440. Example: roleFlags 6 yields the bit-2 string joined with the
     * bit-4 string. The 0x440 branch returns straight away because it is the last addition.
     */
    public String buildRoleFlagsLabel(Format format) {
        int primaryFlag = format.roleFlags & 2;
        Resources resources = (Resources)this.delegate;
        String label;
        if(primaryFlag != 0) {
            label = resources.getString(2131492903);
        }
        else {
            label = "";
        }
        int roleFlags = format.roleFlags;
        if((roleFlags & 4) != 0) {
            label = this.joinNonEmpty(label, resources.getString(2131492906));
        }
        if((roleFlags & 8) != 0) {
            label = this.joinNonEmpty(label, resources.getString(2131492905));
        }
        if((roleFlags & 0x440) != 0) {
            return this.joinNonEmpty(label, resources.getString(2131492904));
        }
        return label;
    }

    @Override
    public void clear() {
        ((ArrayList)this.delegate).clear();
    }

    @Override
    public void close() {
        ((SQLiteDatabase)this.delegate).close();
    }

    @Override
    public void d(D.t_2 counters) {
        D.r_2 dispatcher = ((D.U_2)this.delegate).v0;
        Handler handler = dispatcher.a;
        if(handler != null) {
            handler.post(new D.l_2(dispatcher, counters, 1));
        }
    }

    @Override
    public void e(long presentationTimeUs) {
        D.r_2 dispatcher = ((D.U_2)this.delegate).v0;
        Handler handler = dispatcher.a;
        if(handler != null) {
            handler.post(new D.o_2(dispatcher, presentationTimeUs));
        }
    }

    @Override
    public void f(D.t_2 counters) {
        D.r_2 dispatcher = ((D.U_2)this.delegate).v0;
        Handler handler = dispatcher.a;
        if(handler != null) {
            handler.post(new D.l_2(dispatcher, counters, 0));
        }
    }

    /**
     * Linear search for the first cue whose start is strictly after positionUs. A cue starting
     * exactly at positionUs counts as already begun. Example with starts 0, 200, 400: position 200
     * gives 2, position -5 gives 0, and position 1000 gives 3, the list size.
     */
    public int findInsertIndex(long positionUs) {
        int index = 0;
        while(true) {
            ArrayList cues = (ArrayList)this.delegate;
            if(index >= cues.size()) {
                return cues.size();
            }
            if(positionUs < ((CuesWithTiming)cues.get(index)).startTimeUs) {
                return index;
            }
            index++;
        }
    }

    @Override
    public void g(Exception e) {
        androidx.media3.common.util.Log.e("MediaCodecAudioRenderer", "Audio sink error", e);
        D.r_2 dispatcher = ((D.U_2)this.delegate).v0;
        Handler handler = dispatcher.a;
        if(handler != null) {
            handler.post(new D.m_2(dispatcher, e, 1));
        }
    }

    /**
     * Works out the track type when the MIME type gives none. A video codec, or a known width or
     * height, means 2 (the video branch); an audio codec, or a known channel count or sample rate,
     * means 1 (the audio branch). A format with no such hints stays -1 and gets only the language
     * label. An empty result falls back to a string holding the language code, and then to a
     * generic resource string.
     */
    public String buildTrackLabel(Format format) {
        int trackType = MimeTypes.getTrackType(format.sampleMimeType);
        int channels = format.channelCount;
        int height = format.height;
        int width = format.width;
        if(trackType == -1) {
            String codecs = format.codecs;
            if(MimeTypes.getVideoMediaMimeType(codecs) == null) {
                if(MimeTypes.getAudioMediaMimeType(codecs) == null) {
                    if(width != -1 || height != -1) {
                        trackType = 2;
                    }
                    else if(channels == -1 && format.sampleRate == -1) {
                        trackType = -1;
                    }
                    else {
                        trackType = 1;
                    }
                }
                else {
                    trackType = 1;
                }
            }
            else {
                trackType = 2;
            }
        }
        Resources resources = (Resources)this.delegate;
        String emptyText = "";
        int bitrate = format.bitrate;
        String label;
        if(trackType == 2) {
            label = this.joinNonEmpty(this.buildRoleFlagsLabel(format),
                    width != -1 && height != -1 ? resources.getString(2131492902, Integer.valueOf(width), Integer.valueOf(height)) : "",
                    bitrate != -1 ? resources.getString(2131492900, Float.valueOf(bitrate / 1E06F)) : emptyText);
        }
        else if(trackType == 1) {
            label = this.joinNonEmpty(this.buildLanguageLabel(format),
                    channels != -1 && channels >= 1
                    ? channels != 1
                    ? channels != 2
                    ? channels != 6 && channels != 7 ? channels != 8 ? resources.getString(2131492911) : resources.getString(2131492913)
                    : resources.getString(2131492912) : resources.getString(2131492910) : resources.getString(2131492901) : "",
                    bitrate != -1 ? resources.getString(2131492900, Float.valueOf(bitrate / 1E06F)) : emptyText);
        }
        else {
            label = this.buildLanguageLabel(format);
        }
        if(label.length() != 0) {
            return label;
        }
        String language = format.language;
        if(language != null && !language.trim().isEmpty()) {
            return resources.getString(2131492915, language);
        }
        return resources.getString(2131492914);
    }

    @Override
    public int getState() {
        return 1;
    }

    @Override
    public void h() {
        ((SQLiteDatabase)this.delegate).endTransaction();
    }

    /**
     * Skips empty items and folds the rest in order through a two-argument resource pattern.
     * Example: ("", "A", "B") first sets "A", then formats "A" with "B". With a single non-empty
     * item it returns that item unchanged. A null item throws NullPointerException at length().
     */
    public String joinNonEmpty(String... items) {
        String joined = "";
        for(String item : items) {
            if(item.length() > 0) {
                if(TextUtils.isEmpty(joined)) {
                    joined = item;
                }
                else {
                    Object[] formatArgs = {joined, item};
                    joined = ((Resources)this.delegate).getString(2131492899, formatArgs);
                }
            }
        }
        return joined;
    }

    @Override
    public void i() {
        ((SQLiteDatabase)this.delegate).beginTransaction();
    }

    /**
     * Lazily loads or creates the shared AES key using double-checked locking on the class. The
     * volatile read skips the lock once a key is cached, and the second read inside the lock stops
     * two threads from both creating a key. A stored entry that is not an AES secret key, or an
     * alias that exists but returns no key, is an error rather than a reason to replace the entry.
     * A new key is limited to GCM with no padding.
     */
    public SecretKey getOrCreateSecretKey() throws CryptoException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException {
        SecretKey current = CatalogDatabase.cachedKey;
        if(current == null) {
            synchronized(CatalogDatabase.class) {
            current = CatalogDatabase.cachedKey;
            if(current != null) {
                return current;
            }
            KeyStore keyStore = (KeyStore)((Function0)this.delegate).invoke();
            SecretKey key = null;
            Key entry = keyStore.getKey("lordalix", null);
            boolean containsAlias = keyStore.containsAlias("lordalix");
            SecretKey secretEntry;
            // The algorithm name is compared ignoring case.
            if(entry instanceof SecretKey && StringsKt.equals((secretEntry = (SecretKey)entry).getAlgorithm(), "AES", true)) {
                key = secretEntry;
            }
            else {
                if(entry != null) {
                    String message = "Keystore entry is not an AES secret key (" + entry.getAlgorithm() + ")";
                    Intrinsics.checkNotNullParameter(message, "message");
                    throw new CryptoException(message);
                }
                if(containsAlias) {
                    throw new KeyStoreException("Keystore entry exists but could not be loaded");
                }
            }
            if(key == null) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                keyGenerator.init(new KeyGenParameterSpec.Builder("lordalix", 3).setBlockModes("GCM")
                        .setEncryptionPaddings("NoPadding").build());
                key = keyGenerator.generateKey();
                Intrinsics.checkNotNullExpressionValue(key, "generateKey(...)");
            }
            CatalogDatabase.cachedKey = key;
            return key;
            }
        }
        return current;
    }

    @Override
    public ImmutableList j(long positionUs) {
        int index = this.findInsertIndex(positionUs);
        if(index == 0) {
            return ImmutableList.of();
        }
        ArrayList cues = (ArrayList)this.delegate;
        index--;
        CuesWithTiming cue = (CuesWithTiming)cues.get(index);
        long end = cue.endTimeUs;
        if(end != -9223372036854775807L && positionUs >= end) {
            return ImmutableList.of();
        }
        return cue.cues;
    }

    /**
     * Runs once per child: each call decrements the counter, and only the call that brings it to
     * zero or below goes on. The first pass sums each child's group count to size the array. The
     * second pass copies the groups in child order, so their indices follow the children's order.
     * The combined array is then stored and the callback notified.
     */
    public void finishPreparation() {
        I.k_2 period = (I.k_2)this.delegate;
        if(--period.z > 0) {
            return;
        }
        I.q_2[] children = period.B_3;
        int totalGroups = 0;
        for(I.q_2 child : children) {
            child.h();
            totalGroups += child.Q_3.a;
        }
        s.T_2[] groups = new s.T_2[totalGroups];
        I.q_2[] preparedChildren = period.B_3;
        int groupIndex = 0;
        for(I.q_2 child : preparedChildren) {
            child.h();
            int childGroupCount = child.Q_3.a;
            int childGroup = 0;
            while(childGroup < childGroupCount) {
                child.h();
                groups[groupIndex] = child.Q_3.a(childGroup);
                childGroup++;
                groupIndex++;
            }
        }
        period.A = new Q.p0_2(groups);
        period.y.t(period);
    }

    @Override
    public boolean k() {
        return true;
    }

    @Override
    public boolean l() {
        return ((SQLiteDatabase)this.delegate).isOpen();
    }

    // Stored values are Base64 (no wrap) of the 12-byte GCM IV followed by the ciphertext.
    public String decryptValue(String stored) {
        // The Base64 and length checks throw before the inner try, so bad input leaves the cached
        // key alone. Any failure after that, including a tag mismatch, clears the cached key so
        // the next call reloads it from the keystore. Checked exceptions come out undeclared
        // through sneakyThrow.
        try {
            byte[] decoded;
            try {
                decoded = Base64.decode(stored, 2);
            }
            catch(IllegalArgumentException e) {
                throw new CryptoException2("Stored value is not valid Base64", e);
            }
            // Needs at least one byte after the 12-byte IV. Input of 12 bytes or fewer is rejected
            // before the key is touched.
            if(decoded.length <= 12) {
                throw new CryptoException2("Stored value is too short", null);
            }
            try {
                SecretKey key = this.getOrCreateSecretKey();
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Mode 2 is decrypt. The first 12 bytes are the IV, and the tag is 128 bits.
                cipher.init(2, key, new GCMParameterSpec(128, ArraysKt.copyOfRange(decoded, 0, 12)));
                try {
                    byte[] plainBytes = cipher.doFinal(ArraysKt.copyOfRange(decoded, 12, decoded.length));
                    Intrinsics.checkNotNullExpressionValue(plainBytes, "doFinal(...)");
                    return new String(plainBytes, Charsets.UTF_8);
                }
                catch(AEADBadTagException e) {
                    throw new CryptoException2("Stored value is damaged or sealed with another key", e);
                }
            }
            catch(Exception e) {
                cachedKey = null;
                throw e;
            }
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Q0.h0_2 m() {
        // The twelve placeholders follow the column order shown, and callers must bind in that
        // order. INSERT OR REPLACE overwrites an existing row with the same key.
        SQLiteStatement statement = ((SQLiteDatabase)this.delegate)
                .compileStatement("INSERT OR REPLACE INTO catalog_item(source_key,kind,id,name,group_name,channel_number,category_order,artwork,epg_id,rating,ext,added) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
        return new Q0.h0_2(statement, 0);
    }

    /**
     * Releases the renderers in array order. An exception from one stops the rest from being
     * released.
     */
    public void releaseAll() {
        Renderer[] items = (Renderer[])this.delegate;
        for(Renderer item : items) {
            item.release();
        }
    }

    @Override
    public void n(U.k_2 loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
    }

    /**
     * Encrypts with a fresh IV generated by the cipher, since none is passed to init, and stores
     * that IV in front of the ciphertext. The result is Base64 with no line wrapping, which is the
     * layout decryptValue reads. decryptValue assumes the IV is 12 bytes. Any failure clears the
     * cached key and is rethrown undeclared.
     */
    public String encryptValue(String plain) {
        try {
            Intrinsics.checkNotNullParameter(plain, "plain");
            String encoded;
            try {
                SecretKey key = this.getOrCreateSecretKey();
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(1, key);
                byte[] iv = cipher.getIV();
                Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
                byte[] bytes = plain.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                byte[] sealed = cipher.doFinal(bytes);
                Intrinsics.checkNotNullExpressionValue(sealed, "doFinal(...)");
                int ivLength = iv.length;
                int sealedLength = sealed.length;
                byte[] combined = Arrays.copyOf(iv, ivLength + sealedLength);
                System.arraycopy(sealed, 0, combined, ivLength, sealedLength);
                Intrinsics.checkNotNull(combined);
                encoded = Base64.encodeToString(combined, 2);
            }
            catch(Exception e) {
                cachedKey = null;
                throw e;
            }
            Intrinsics.checkNotNullExpressionValue(encoded, "withKey(...)");
            return encoded;
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean o() {
        return false;
    }

    /**
     * Reports format support using the levels passed to RendererCapabilities.create. A non-image
     * MIME type, or a missing one, gives level 0. JPEG, WebP, BMP and PNG give level 4 on any SDK.
     * HEIC and HEIF give level 4 from SDK 26, and AVIF from SDK 34. Any other image type, or an
     * older SDK, gives level 1.
     */
    public int getImageSupport(Format format) {
        String mimeType = format.sampleMimeType;
        if(mimeType != null && MimeTypes.isImage(mimeType)) {
            int sdkVersion = Util.SDK_INT;
            String sampleMimeType = format.sampleMimeType;
            sampleMimeType.getClass();
            int sdkInt = Util.SDK_INT;
            int imageKind = -1;
            switch(sampleMimeType) {
                case "image/avif":
                    imageKind = 0;
                    break;
                case "image/heic":
                    imageKind = 1;
                    break;
                case "image/heif":
                    imageKind = 2;
                    break;
                case "image/jpeg":
                    imageKind = 3;
                    break;
                case "image/webp":
                    imageKind = 4;
                    break;
                case "image/bmp":
                    imageKind = 5;
                    break;
                case "image/png":
                    imageKind = 6;
                    break;
                default:
                    break;
            }
            switch(imageKind) {
                case 0:
                    if(sdkInt >= 34) {
                        return RendererCapabilities.create(4, 0, 0, 0);
                    }
                    break;
                case 1:
                case 2:
                    if(sdkInt >= 26) {
                        return RendererCapabilities.create(4, 0, 0, 0);
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    return RendererCapabilities.create(4, 0, 0, 0);
                default:
                    break;
            }
            return RendererCapabilities.create(1, 0, 0, 0);
        }
        return RendererCapabilities.create(0, 0, 0, 0);
    }

    @Override
    public long p(long positionUs, long uid) {
        return uid;
    }

    /**
     * commit writes synchronously and reports failure, which becomes an IOException. With a null
     * value, SharedPreferences removes the entry instead.
     */
    public void putSecureString(String name, String value) throws IOException {
        Intrinsics.checkNotNullParameter(name, "name");
        if(!((SharedPreferences)this.delegate).edit().putString(name, value).commit()) {
            throw new IOException("Secure storage could not be saved");
        }
    }

    @Override
    public void q() {
        ((SQLiteDatabase)this.delegate).setTransactionSuccessful();
    }

    @Override
    public void r() {
        ((D.U_2)this.delegate).onRendererCapabilitiesChanged();
    }

    @Override
    public MediaCodecAdapter s(MediaCodecAdapter.Configuration configuration) throws IOException {
        int sdkInt = Util.SDK_INT;
        asyncCheck: {
            if(sdkInt >= 23) {
                if(sdkInt < 31) {
                    Context context = (Context)this.delegate;
                    // Below API 31 asynchronous adapters are only used on Amazon TV devices.
                    if(context == null || sdkInt < 28
                            || !context.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen")) {
                        break asyncCheck;
                    }
                }
                int trackType = MimeTypes.getTrackType(((Format)configuration.format).sampleMimeType);
                androidx.media3.common.util.Log.i("DMCodecAdapterFactory",
                        "Creating an asynchronous MediaCodec adapter for track type " + Util.getTrackTypeString(trackType));
                return new A.c_2(trackType).s(configuration);
            }
        }
        return new SynchronousMediaCodecAdapter.Factory().createAdapter(configuration);
    }

    @Override
    public void u(U.k_2 loadable, long positionMs, long durationMs) {
        E.f_2 loader = (E.f_2)this.delegate;
        boolean enabled;
        synchronized(V.b_2.b) {
            enabled = V.b_2.c;
        }
        if(!enabled) {
            IOException error = new IOException(new ConcurrentModificationException());
            loader.j.x(error);
            return;
        }
        loader.b();
    }

    @Override
    public Cursor v(String sql, String[] args) {
        Intrinsics.checkNotNullParameter(sql, "sql");
        Intrinsics.checkNotNullParameter(args, "args");
        Cursor cursor = ((SQLiteDatabase)this.delegate).rawQuery(sql, args);
        Intrinsics.checkNotNullExpressionValue(cursor, "rawQuery(...)");
        return cursor;
    }

    @Override
    public long w(long positionUs) {
        ArrayList cues = (ArrayList)this.delegate;
        if(!cues.isEmpty() && positionUs >= ((CuesWithTiming)cues.get(0)).startTimeUs) {
            for(int index = 1; index < cues.size(); index++) {
                long start = ((CuesWithTiming)cues.get(index)).startTimeUs;
                if(positionUs == start) {
                    return start;
                }
                if(positionUs < start) {
                    CuesWithTiming previous = (CuesWithTiming)cues.get(index - 1);
                    long previousEnd = previous.endTimeUs;
                    if(previousEnd != -9223372036854775807L && previousEnd <= positionUs) {
                        return previousEnd;
                    }
                    return previous.startTimeUs;
                }
            }
            CuesWithTiming last = (CuesWithTiming)Iterables.getLast(cues);
            long lastEnd = last.endTimeUs;
            if(lastEnd != -9223372036854775807L && positionUs >= lastEnd) {
                return lastEnd;
            }
            return last.startTimeUs;
        }
        return -9223372036854775807L;
    }

    @Override
    public void x(String sql, Object[] bindArgs) {
        int length = bindArgs.length;
        SQLiteDatabase database = (SQLiteDatabase)this.delegate;
        // An empty argument array takes the form without bind arguments. A null array throws
        // NullPointerException at length.
        if(length == 0) {
            database.execSQL(sql);
            return;
        }
        database.execSQL(sql, bindArgs);
    }

    @Override
    public long y() {
        return 0L;
    }

    @Override
    public void z(H.f_2 eventDispatcher) {
    }

    public CatalogDatabase(Resources resources) {
        // Fails fast with NullPointerException on null Resources.
        resources.getClass();
        this.delegate = resources;
    }

    public CatalogDatabase(int kind) {
        // Builds the delegate that matches the requested mode. Mode 23 makes the ArrayList the cue
        // methods use, and mode 15 makes the LinkedHashMap that addMigrations fills. An unlisted
        // mode gets a plain Object, and every method that casts the delegate then throws
        // ClassCastException.
        switch(kind) {
            case 10:
                this.delegate = new I.d_2(5, 1.0F, false, 0);
                return;
            case 12:
                this.delegate = new SparseArray<>();
                return;
            case 15:
                this.delegate = new LinkedHashMap<>();
                return;
            case 16:
                this.delegate = new C.c_2(27);
                return;
            case 19:
                {
                    Q0.k_2 state = new Q0.k_2(0);
                    this.delegate = state;
                    return;
                }
            case 23:
                this.delegate = new ArrayList<>();
                return;
            case 24:
                this.delegate = new p_2(27);
                return;
            case 25:
                this.delegate = new CopyOnWriteArrayList<>();
                return;
            default:
                this.delegate = new Object();
                return;
        }
    }

    /**
     * Leaves the delegate null, so any method that dereferences it throws NullPointerException.
     */
    public CatalogDatabase() {
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable goes out unchanged. Callers
        // write "throw sneakyThrow(e)" so the compiler sees the method end there.
        throw (T) thrown;
    }
}
