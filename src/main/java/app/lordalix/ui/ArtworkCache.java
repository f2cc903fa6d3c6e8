/*
 * Keeps downloaded artwork bytes as files in an "artwork" folder under the app cache directory,
 * one file per URL, named from the URL's SHA-256 digest. read and write both get their path from
 * fileFor and both hold the shared lock, so a read never overlaps a write. read returns null
 * instead of throwing, and it treats as a miss any entry that is missing, empty, larger than 2 MiB
 * or outside its seven-day age window. write stores data through AtomicFile and then calls trim
 * every 50 writes, which caps the folder's matching files at 64 MiB.
 */
package app.lordalix.ui;

import android.content.Context;
import android.util.AtomicFile;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.collections.ArraysKt;
import kotlin.text.Regex;
public abstract class ArtworkCache {
    /**
     * Static monitor shared by read and write; trim runs under it only when write calls it.
     */
    public static final Object lock = new Object();
    /**
     * trim counts and deletes only files whose names have this shape; other files in the folder
     * are left alone.
     */
    public static final Regex fileNamePattern =
        new Regex("[0-9a-f]{64}\\.bin");
    /**
     * Starts at 50, so the first write in a process already reaches the threshold and trims. After
     * the reset to 0, trimming happens on every 50th write.
     */
    public static int writeCount = 50;

    public static byte[] read(@NonNull Context context, @NonNull String url) {
        synchronized (lock) {
            Object value;
            try {

                File file = fileFor(context, url);

                boolean shouldDelete;

                if (!file.isFile()) {
                    shouldDelete = true;
                } else {
                    long size = file.length();

                    // Accepted sizes are 1 to 2,097,152 bytes (2 MiB), the same range that write
                    // enforces.
                    if (size < 1 || size >= 2097153) {
                        shouldDelete = true;
                    } else {
                        long ageMillis =
                            System.currentTimeMillis() - file.lastModified();

                        // Entries are usable for ages 0 through 604,800,000 ms, which is seven
                        // days. A modification time in the future gives a negative age and is
                        // rejected too.
                        shouldDelete = ageMillis < 0 ||
                            ageMillis >= 604800001L;
                    }
                }

                if (shouldDelete) {
                    value = null;
                } else {
                    value = new AtomicFile(file).readFully();

                    // Touching the timestamp on a hit restarts the seven-day window. It also
                    // changes the timestamp that trim later sorts by.
                    file.setLastModified(System.currentTimeMillis());
                }
            } catch (Throwable error) {
                value = new Result.Failure(error);
            }

            // Any failure, whether from hashing, reading or the timestamp update, is wrapped and
            // then turned into null, so callers see a miss rather than an exception.
            if (value instanceof Result.Failure) {
                value = null;
            }

            return (byte[]) value;
        }
    }

    public static void write(@NonNull Context context, @NonNull String url, byte[] data)
        throws IOException, NoSuchAlgorithmException {
        synchronized (lock) {
            // An array of length 0 or above 2 MiB is refused with IllegalArgumentException; a null
            // array fails here with NullPointerException.
            if (data.length < 1 || data.length >= 2097153) {
                throw new IllegalArgumentException("Failed requirement.");
            }

            File file = fileFor(context, url);
            // Creates the artwork folder if it does not exist yet.
            file.getParentFile().mkdirs();

            AtomicFile atomic = new AtomicFile(file);
            FileOutputStream stream = atomic.startWrite();

            try {
                stream.write(data);
                atomic.finishWrite(stream);
            } catch (Exception throwable) {
                // finishWrite commits the new content in one step, while failWrite discards it. A
                // failed write therefore leaves any previous entry for this URL in place, and the
                // exception is rethrown.
                atomic.failWrite(stream);
                throw throwable;
            }

            // The counter advances only after a successful commit.
            writeCount++;

            if (writeCount >= 50) {
                writeCount = 0;
                // The file just written is passed in, so trim never deletes it even when it pushes
                // the total over the limit.
                trim(context, file);
            }
        }
    }

    public static File fileFor(@NonNull Context context,
                               @NonNull String url)
        throws NoSuchAlgorithmException {
        // SHA-256 gives a 32-byte digest for a URL of any length, so equal URLs always map to the
        // same file.
        MessageDigest digester = MessageDigest.getInstance("SHA-256");

        byte[] bytes = url.getBytes(Charsets.UTF_8);
        byte[] digest = digester.digest(bytes);

        // Each digest byte is rendered by TransformFunction and joined with no separator, prefix
        // or postfix; the limit of -1 means nothing is truncated.
        String key =
            ArraysKt.joinToString(digest, "", "", "", -1, "...", (kotlin.jvm.functions.Function1) new TransformFunction(0));

        File directory =
            new File(context.getCacheDir(), "artwork");

        return new File(directory, key + ".bin");
    }

    public static void trim(@NonNull Context context,
                            @NonNull File currentFile) {
        File directory =
            new File(context.getCacheDir(), "artwork");

        // listFiles returns null when the folder is missing or unreadable, and then there is
        // nothing to trim.
        File[] files = directory.listFiles();

        if (files == null) {
            return;
        }

        // Collect the cache entries.
        List<File> cacheFiles = new ArrayList<>();

        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }

            String name = file.getName();

            if (fileNamePattern.matches(name)) {
                cacheFiles.add(file);
            }
        }

        // Read timestamps exactly once.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(cacheFiles, 10));
        // Timestamps are stored once, so the comparator sees fixed values throughout the sort.
        // Capacity follows Kotlin's mapCapacity sizing, with at least 16 slots.
        LinkedHashMap<File, Long> lastModifiedByFile = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);

        for (File file : cacheFiles) {
            lastModifiedByFile.put(
                file,
                file.lastModified());
        }

        // FrequencyComparator orders the files using the stored timestamps. Files earlier in this
        // order are the ones kept.
        cacheFiles = CollectionsKt.sortedWith(
            cacheFiles,
            new FrequencyComparator(lastModifiedByFile, 0)
        );

        // 64 MiB is 67,108,864 bytes.
        long maxBytes = 64L * 1024L * 1024L;

        long totalBytes = 0;

        // Sizes keep adding up even for files that get deleted, so once the running total passes
        // the limit, every later file except currentFile is removed. Example: files of 40, 20 and
        // 10 MiB in that order give totals of 40, 60 and 70, so only the 10 MiB file is deleted.
        for (File file : cacheFiles) {
            totalBytes += file.length();

            if (totalBytes > maxBytes &&
                !file.equals(currentFile)) {
                file.delete();
            }
        }
    }
}
