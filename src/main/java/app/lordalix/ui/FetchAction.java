package app.lordalix.ui;

import java.nio.charset.StandardCharsets;

import app.subtitles.SubtitleSourceHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Downloads the text of an OpenSubtitles result for the subtitle cache: requests the download
 * link, keeps the Download (file name, remaining quota) in holder for the caller, then fetches
 * the file from the link and decodes it as UTF-8. Runs only on a cache miss.
 */
public final class FetchAction implements Function0<String> {
    public final int kind;
    public final Ref.ObjectRef holder;
    public final SubtitleSourceHelper client;
    public final SubtitleResult result;
    public final Session session;

    public FetchAction(Ref.ObjectRef holder, SubtitleSourceHelper client, SubtitleResult result, Session session, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.client = client;
        this.result = result;
        this.session = session;
    }

    @Override
    public String invoke() {
        Download download = this.client.requestDownload(this.result.fileId, this.session);
        this.holder.element = download;
        return new String(this.client.downloadBytes(download.link), StandardCharsets.UTF_8);
    }
}
