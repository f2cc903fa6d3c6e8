/*
 * Translates SRT subtitle text through an AI service and rebuilds it as SRT. translateSubtitles
 * parses the text into cues, splits their positions into batches of 60 and runs one
 * SubtitleSearchTask per batch on a three-thread pool; the tasks share the cue list, two atomic
 * counters and a last-error reference. The returned lists are merged into a copy of the cues,
 * which formatSubtitles writes out. buildRequestBody builds a JSON request body, and errorMessage
 * maps a failed HttpResponse to a user-facing message.
 */
package app.lordalix.ui;

import app.audio.SubtitleApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class SubtitleTranslator {
    public static final SubtitleTranslator instance = new SubtitleTranslator();

    /**
     * Wraps the shared SubtitleUtils.rateLimiter and the given model name in a new SubtitleApi.
     */
    public static SubtitleApi modelRequest(String model) {
        return new SubtitleApi(SubtitleUtils.rateLimiter, model, 17);
    }

    /**
     * Picks a message by status: 401 gives the key-rejected text, 429 and 529 the busy text, and
     * any other status the error.message from the JSON body, falling back to the HTTP code, e.g.
     * status 500 with an unparsable body gives "AI translation failed (HTTP 500).".
     */
    public static String errorMessage(HttpResponse result) {
        Object parsed;
        try {
            parsed = new JSONObject(result.body).getJSONObject("error").getString("message");
        } catch (Throwable e) {
            // Any failure, whether bad JSON or a missing error or message field, is kept as a
            // Failure marker, which is turned into a null detail just below.
            parsed = new Result.Failure(e);
        }
        String detail = (String) (parsed instanceof Result.Failure ? null : parsed);
        int status = result.status;
        if (status == 401) {
            return "The AI translation key was rejected. Check it under Subtitles → Account.";
        }
        if (status != 429) {
            return status == 529 ? "The AI service is busy. Try again in a moment." : detail != null ? detail : "AI translation failed (HTTP " + status + ").";
        }
        return "The AI service is busy. Try again in a moment.";
    }

    /**
     * Language codes mapped to the names written into the prompt; a code missing from this map is
     * written into the prompt as the raw code.
     */
    public static final LinkedHashMap languageNames = MapsKt.linkedMapOf(new Pair[]{new Pair("ku", "Kurdish (Kurmanji, Latin script)"), new Pair("ckb", "Kurdish (Sorani, Arabic script)"), new Pair("en", "English"), new Pair("fi", "Finnish"), new Pair("sv", "Swedish"), new Pair("ar", "Arabic"), new Pair("fa", "Persian (Iran)"), new Pair("tr", "Turkish"), new Pair("de", "German"), new Pair("fr", "French"), new Pair("es", "Spanish"), new Pair("it", "Italian"), new Pair("nl", "Dutch"), new Pair("no", "Norwegian"), new Pair("da", "Danish"), new Pair("pl", "Polish"), new Pair("ru", "Russian"), new Pair("uk", "Ukrainian")});

    /**
     * Returns a JSON string holding the model, max_tokens 16000, a system prompt naming the target
     * language, and a single user message. The user content is an optional title line followed by
     * the texts as a JSON array, e.g. title "X" and texts ["Hi"] give Title: X, a newline, then
     * ["Hi"].
     */
    public static String buildRequestBody(String model, ArrayList texts, String target, String title) throws JSONException {
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(title, "title");
        LinkedHashMap names = languageNames;
        String name = (String) names.get(target);
        String targetName = name == null ? target : name;
        StringBuilder sb = new StringBuilder();
        sb.append("You translate film and TV subtitles into ");
        sb.append(targetName);
        sb.append(". You receive a JSON array of subtitle lines in order. Reply with ONLY a JSON array of strings: exactly one translation per input line, same order, same count. Keep line breaks (\\n), formatting tags such as <i></i> and music notes. Keep names. Use natural, short spoken language suitable for subtitles. Do not add notes or explanations.");
        String system = sb.toString();
        StringBuilder sb2 = new StringBuilder();
        // A blank title is left out entirely, so the content is then just the JSON array.
        if (!StringsKt.isBlank(title)) {
            sb2.append("Title: ");
            sb2.append(title);
            sb2.append("\n");
        }
        sb2.append(new JSONArray(texts));
        String user = sb2.toString();
        String jSONObject = new JSONObject().put("model", model).put("max_tokens", 16000).put("system", system).put("messages", new JSONArray().put(new JSONObject().put("role", "user").put("content", user))).toString();
        Intrinsics.checkNotNullExpressionValue(jSONObject, "toString(...)");
        return jSONObject;
    }

    /**
     * Parses, translates in batches and reassembles. Throws CatalogException when no cue is found,
     * when cancelled, or when no line at all was translated; any other failure is rethrown
     * unchanged. Returns the translated line count, the total cue count and the new SRT text.
     */
    public static TranslationOutcome translateSubtitles(String srt, String target, String title, SubtitleApi api, String key, Function2 progress, Function0 isCancelled) {
        try {
            Intrinsics.checkNotNullParameter(target, "target");
            Intrinsics.checkNotNullParameter(title, "title");
            // Drops a leading byte-order mark and turns CRLF and lone CR into LF, so the block
            // split below only has to match \n.
            String cleaned = StringsKt.removePrefix(srt, "\ufeff");
            String text = StringsKt.replace(StringsKt.replace(cleaned, "\r\n", "\n", false), '\r', '\n', false);
            ArrayList cues = new ArrayList();
            // SRT blocks are separated by blank lines
            Pattern compile = Pattern.compile("\n\\s*\n");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            StringsKt.requireNonNegativeLimit(0);
            Matcher matcher = compile.matcher(text);
            List blocks;
            // Splits by hand: with no match the whole text is one block; otherwise each stretch
            // between matches becomes a block, plus the tail after the last match.
            if (!matcher.find()) {
                blocks = CollectionsKt.listOf(text.toString());
            } else {
                ArrayList strings = new ArrayList(10);
                int start = 0;
                do {
                    strings.add(text.subSequence(start, matcher.start()).toString());
                    start = matcher.end();
                } while (matcher.find());
                strings.add(text.subSequence(start, text.length()).toString());
                blocks = strings;
            }
            Iterator it = blocks.iterator();
            while (it.hasNext()) {
                // Each block is trimmed of outer newlines and split into lines, and empty lines
                // are dropped; lines holding only spaces are kept, and blocks left with no lines
                // are skipped.
                Iterable lines = StringsKt.split(StringsKt.trim((String) it.next(), '\n'), new char[]{'\n'}, false, 0);
                ArrayList nonEmptyLines = new ArrayList();
                for (Object line : lines) {
                    if (((String) line).length() > 0) {
                        nonEmptyLines.add(line);
                    }
                }
                if (nonEmptyLines.isEmpty()) {
                    continue;
                } else {
                    // The first line containing "-->" is taken as the timing line; a block without
                    // one is not treated as a cue and is skipped.
                    int index = -1;
                    int position = 0;
                    Iterator it2 = nonEmptyLines.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        String line = (String) it2.next();
                        if (StringsKt.contains(line, "-->", false)) {
                            index = position;
                            break;
                        }
                        position++;
                    }
                    int arrowIndex = index;
                    if (arrowIndex < 0) {
                        continue;
                    } else {
                        // The line just before the timing line becomes the cue index; when timing
                        // is the first line, the index is the cue's 1-based position, e.g. "5"
                        // when four cues are already stored. Lines after the timing line, joined
                        // with \n, are the text; lines before the index line are ignored.
                        String idx = arrowIndex > 0 ? StringsKt.trim((CharSequence) (String) nonEmptyLines.get(arrowIndex - 1)).toString() : String.valueOf(cues.size() + 1);
                        String timing = StringsKt.trim((CharSequence) (String) nonEmptyLines.get(arrowIndex)).toString();
                        CharSequence joined = CollectionsKt.joinToString(CollectionsKt.drop(nonEmptyLines, arrowIndex + 1), "\n", "", "", -1, "...", null);
                        cues.add(new SubtitleCue(idx, timing, StringsKt.trim((CharSequence) joined).toString()));
                    }
                }
            }
            if (cues.isEmpty()) {
                throw new CatalogException(0, "The subtitle file has no readable lines.");
            }
            // Batches hold cue positions, not cues: 130 cues give 0–59, 60–119 and 120–129.
            ArrayList batches = (ArrayList) CollectionsKt.chunked(CollectionsKt.getIndices(cues), 60);
            AtomicInteger doneUnits = new AtomicInteger(0);
            AtomicInteger translatedLines = new AtomicInteger(0);
            Ref.ObjectRef lastError = new Ref.ObjectRef();
            // coerceIn(3, 1, 4) always yields 3, so the pool has three worker threads.
            ExecutorService pool = Executors.newFixedThreadPool(RangesKt.coerceIn(3, 1, 4));
            try {
                // The counters are atomic because the batch tasks update them concurrently from
                // the pool threads.
                ArrayList futures = new ArrayList(CollectionsKt.collectionSizeOrDefault(batches, 10));
                for (Object batchItem : batches) {
                    List batch = (List) batchItem;
                    futures.add(pool.submit(new SubtitleSearchTask(isCancelled, batch, progress, doneUnits, cues, translatedLines, api, key, target, title, lastError)));
                }
                ArrayList results = new ArrayList(CollectionsKt.collectionSizeOrDefault(futures, 10));
                // Results are collected in submission order, so each one lines up with its batch
                // by position; get blocks until that batch finishes, and an exception from a task
                // comes out here as an ExecutionException and ends the translation.
                for (Object future : futures) {
                    results.add((List) ((Future) future).get());
                }
                // Checked once every batch has returned, and takes precedence over the
                // nothing-translated error below.
                if (((Boolean) isCancelled.invoke()).booleanValue()) {
                    throw new CatalogException(0, "Translation cancelled.");
                }
                // Only a total failure is an error; if some batches translated lines, the run
                // succeeds with the other cues left untranslated.
                if (translatedLines.get() == 0) {
                    throw new CatalogException(0, (String) lastError.element != null ? (String) lastError.element : "AI translation failed.");
                }
                // Translations are written into a copy of the cue list; a batch whose result is
                // null keeps its original cues.
                ArrayList merged = (ArrayList) CollectionsKt.toMutableList(cues);
                int batchIndex = 0;
                for (Object batchItem : batches) {
                    int nextBatchIndex = batchIndex + 1;
                    if (batchIndex < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    List indices = (List) batchItem;
                    List translated = (List) results.get(batchIndex);
                    if (translated != null) {
                        int lineIndex = 0;
                        Iterator it3 = translated.iterator();
                        while (it3.hasNext()) {
                            Object item = it3.next();
                            int nextLineIndex = lineIndex + 1;
                            if (lineIndex < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            // The n-th translated string replaces the cue at the n-th position of
                            // its batch, keeping that cue's index and timing; a result list must
                            // not be longer than its batch, or indices.get throws.
                            int index = ((Number) indices.get(lineIndex)).intValue();
                            SubtitleCue cue = (SubtitleCue) merged.get(((Number) indices.get(lineIndex)).intValue());
                            String text2 = (String) item;
                            // Keep the original line when the translation is blank
                            if (StringsKt.isBlank(text2)) {
                                text2 = ((SubtitleCue) merged.get(((Number) indices.get(lineIndex)).intValue())).text;
                            }
                            String cueText = text2;
                            String cueIndex = cue.index;
                            String cueTiming = cue.timing;
                            Intrinsics.checkNotNullParameter(cueIndex, "index");
                            Intrinsics.checkNotNullParameter(cueTiming, "timing");
                            Intrinsics.checkNotNullParameter(cueText, "text");
                            merged.set(index, new SubtitleCue(cueIndex, cueTiming, cueText));
                            lineIndex = nextLineIndex;
                        }
                    }
                    batchIndex = nextBatchIndex;
                }
                // The pool is shut down on the success path and in the catch below, so the worker
                // threads are released either way.
                pool.shutdownNow();
                return new TranslationOutcome(translatedLines.get(), cues.size(), formatSubtitles(merged));
            } catch (Throwable th) {
                pool.shutdownNow();
                throw th;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions such as those from Future.get leave the method even though
            // it declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes cues as SRT, numbering them 1, 2, 3… in list order instead of using each cue's stored
     * index; e.g. a first cue with timing T and text Hi gives "1\nT\nHi\n\n".
     */
    public static String formatSubtitles(ArrayList<SubtitleCue> arrayList) {
        StringBuilder out = new StringBuilder();
        int index = 0;
        for (Object item : arrayList) {
            int nextIndex = index + 1;
            if (index >= 0) {
                SubtitleCue cue = (SubtitleCue) item;
                out.append(nextIndex).append('\n').append(cue.timing).append('\n').append(cue.text).append("\n\n");
                index = nextIndex;
            } else {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
        }
        return out.toString();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
