/*
 * Streams an XMLTV guide through SAX into two indexes: normalised channel display names to channel
 * ids, and channel ids to programmes inside a time window. startElement tracks depth, requires a
 * tv root, opens channel or programme state at depth 2 and text capture for display-name, title
 * and desc at depth 3. characters fills the capture buffer; endElement files the text and, when a
 * programme closes, keeps it if it fits the window. Size, depth and count limits and a
 * thread-interrupt check abort parsing with a SAXException.
 */
package app.lordalix.ui;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class XmltvHandler extends DefaultHandler {
    public String channelId;
    public int channelCount = 0;
    public final StringBuilder chars = new StringBuilder();
    /**
     * Keys are display names after NFKC, whitespace collapsing and lower-casing; a name shared by
     * several channels maps to all their ids.
     */
    public final HashMap<String, Set<String>> channelNames = new HashMap<>();
    public final long cutoffFuture;
    public final long cutoffPast;
    public String desc = "";
    public int depth = 0;
    public boolean isTv = false;
    public String progChannel;
    /**
     * Keyed by the programme's channel attribute, which is not matched against the declared
     * channels.
     */
    public final HashMap<String, List<IndexEntry>> programs = new HashMap<>();
    public int programmes = 0;
    public int progsKept = 0;
    /**
     * Start and stop of the current programme; a negative stop is treated as open-ended when
     * filtering.
     */
    public long startSeconds = -1L;
    public long stopSeconds = -1L;
    public long textBytes = 0L;
    public String textTag;
    public int textTagDepth = 0;
    public String title = "";

    public XmltvHandler(long nowSeconds) {
        // Programmes are kept if they end after nowSeconds − 3600 and start by nowSeconds + 108000, in
        // epoch seconds as parseXmltvTime returns. For example, 1,000,000 keeps 996,400 to 1,108,000.
        this.cutoffPast = nowSeconds - 3600;
        this.cutoffFuture = nowSeconds + 108000;
    }

    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        long j6 = this.textBytes + ((long) length);
        this.textBytes = j6;
        // More than 128 Mi characters in the whole document aborts the parse, wherever they occur.
        if (j6 > 128 * 1024 * 1024) {
            throw new SAXException("XMLTV text is too large");
        }
        // Only text inside a captured element is kept, capped at 4,096 characters per element; a
        // 5,000-character desc keeps its first 4,096.
        if (this.textTag != null && this.chars.length() < 4096) {
            this.chars.append(chars, start, Math.min(length, 4096 - this.chars.length()));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String strU;
        String strU2;
        String name = localName.isEmpty() ? qName : localName;
        String str = this.textTag;
        // Capture ends only on the closing tag of the same name at the depth where it opened;
        // depth is decremented at the end of this method.
        if (str != null && this.depth == this.textTagDepth && name.equals(str)) {
            String strTrim = this.chars.toString().trim();
            if (Intrinsics.areEqual(this.textTag, "display-name") && !strTrim.isEmpty()) {
                // For example, "  News  Channel   HD " becomes "news channel hd".
                strU = Normalizer.normalize(strTrim, Normalizer.Form.NFKC).trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
                Set<String> linkedHashSet = this.channelNames.get(strU);
                if (linkedHashSet == null) {
                    linkedHashSet = new HashSet<>();
                    this.channelNames.put(strU, linkedHashSet);
                }
                linkedHashSet.add(this.channelId);
            }
            // Only the first title and first desc of a programme are kept, and the title is cut to
            // 512 characters.
            if (Intrinsics.areEqual(this.textTag, "title") && this.title.isEmpty()) {
                strU2 = strTrim.length() > 512 ? strTrim.substring(0, 512) : strTrim;
            } else {
                strU2 = null;
            }
            if (strU2 != null) {
                this.title = strU2;
            }
            if (Intrinsics.areEqual(this.textTag, "desc") && this.desc.isEmpty()) {
                this.desc = strTrim;
            }
            this.textTag = null;
        }
        if (this.depth == 2 && name.equals("channel")) {
            this.channelId = null;
        }
        if (this.depth == 2 && name.equals("programme")) {
            String str2 = this.progChannel;
            // With cutoffs 996,400 and 1,108,000, a programme from 995,000 to 996,000 is dropped
            // for ending too early, one starting at 1,108,001 is dropped, and one whose stop
            // precedes its start is dropped.
            if (str2 != null && str2.length() != 0 && this.startSeconds >= 0 && this.startSeconds <= this.cutoffFuture
                    && (this.stopSeconds < 0 || this.stopSeconds > this.cutoffPast) && (this.stopSeconds < 0 || this.stopSeconds > this.startSeconds)) {
                // Caps kept programmes at 150,000 across all channels; the total parsed is capped
                // separately at 1,000,000 in startElement.
                if (++this.progsKept > 150000) {
                    throw new SAXException("Guide programme memory limit exceeded");
                }
                String str3 = this.progChannel;
                HashMap<String, List<IndexEntry>> map = this.programs;
                List<IndexEntry> list = map.get(str3);
                if (list == null) {
                    list = new ArrayList<>();
                    map.put(str3, list);
                }
                // A channel may hold 2,000 programmes; its 2,001st, or a 50,001st channel key,
                // aborts the parse.
                if (list.size() >= 2000 || map.size() > 50000) {
                    throw new SAXException("Guide channel limit exceeded");
                }
                list.add(new IndexEntry(this.title.isEmpty() ? "Untitled programme" : this.title, this.desc, this.startSeconds, this.stopSeconds));
            }
            this.progChannel = null;
        }
        this.depth--;
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXParseException {
        throw exception;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Checked at every element so a cancelled thread stops a long guide parse.
        if (Thread.currentThread().isInterrupted()) {
            throw new SAXException("Guide cancelled");
        }
        // Depth is raised first, so the root is depth 1, its children 2 and their children 3.
        this.depth++;
        if (this.depth > 32) {
            throw new SAXException("XMLTV nesting is too deep");
        }
        if (localName.isEmpty()) {
            localName = qName;
        }
        int i6 = this.depth;
        if (i6 == 1) {
            boolean zEquals = localName.equals("tv");
            this.isTv = zEquals;
            if (!zEquals) {
                throw new SAXException("This is not an XMLTV guide");
            }
        }
        if (i6 == 2 && localName.equals("channel")) {
            int i7 = this.channelCount + 1;
            this.channelCount = i7;
            if (i7 > 50000) {
                throw new SAXException("Too many guide channels");
            }
            this.channelId = attributes.getValue("id");
            return;
        }
        if (i6 == 2 && localName.equals("programme")) {
            int i8 = this.programmes + 1;
            this.programmes = i8;
            if (i8 > 1000000) {
                throw new SAXException("Too many guide programmes");
            }
            this.progChannel = attributes.getValue("channel");
            this.startSeconds = MediaHelpers.parseXmltvTime(attributes.getValue("start"));
            this.stopSeconds = MediaHelpers.parseXmltvTime(attributes.getValue("stop"));
            this.title = "";
            this.desc = "";
            return;
        }
        // Text capture starts only inside an open channel (for display-name) or programme (for
        // title or desc).
        if (i6 == 3 && (this.channelId != null && localName.equals("display-name")
                || this.progChannel != null && (localName.equals("title") || localName.equals("desc")))) {
            this.textTag = localName;
            this.textTagDepth = this.depth;
            this.chars.setLength(0);
        }
    }
}
