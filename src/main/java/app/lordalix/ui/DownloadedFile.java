/*
 * Immutable pair of a downloaded File and its language, with value equality over both fields.
 */
package app.lordalix.ui;

import java.io.File;

public final class DownloadedFile {

    public final File file;
    public final String language;

    public DownloadedFile(File file, String language) {
        this.file = file;
        this.language = language;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadedFile)) {
            return false;
        }
        DownloadedFile downloadedFile = (DownloadedFile) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.file, downloadedFile.file) && kotlin.jvm.internal.Intrinsics.areEqual(this.language, downloadedFile.language);
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields equals compares, as file hash times 31 plus language hash,
        // so equal instances hash alike.
        return this.language.hashCode() + (this.file.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Downloaded(file=" + this.file + ", language=" + this.language + ")";
    }
}
