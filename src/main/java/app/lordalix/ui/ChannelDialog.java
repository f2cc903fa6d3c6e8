/*
 * Shows a full-screen programme guide: one row per channel in a RecyclerView under a time header,
 * and a side panel that summarizes the programme at the selected channel and time, with an
 * optional live preview. The shared state is a three-hour window start, a selected channel index
 * and a selected time, all in epoch seconds. Alongside it sits a per-channel programme list that
 * stays null until updateProgrammes fills it. Navigation methods change that state, redraw the
 * visible rows and call updateSummary, which resolves the cell through findProgrammeAt and
 * buildSlots. onStart moves the player onto the preview and onStop moves it back.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lordalix.MainActivity;

import kotlin.jvm.functions.Function0;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import kotlin.jvm.internal.Ref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * The view fields grid, titleView, metadataView, descriptionView, dateLabel and timelineView are
 * null until onCreate assigns them, so scrollToIndex, refreshDate and updateSummary may only run
 * after onCreate.
 */
public final class ChannelDialog extends Dialog {
    public static final int DEFAULT_FLAG = 0;

    public final MainActivity activity;
    /**
     * Row order defines every index used here: programmeSlots, selectedIndex and the adapter
     * positions all refer to positions in this list, and its items are cast to EpgGridChannel.
     */
    public final ArrayList channels;
    public final ChannelEntry liveChannel;
    public final ExoPlayer player;
    public final PlayerView previewPlayer;
    public final PlaybackState styleHost;
    /**
     * The returned Number is treated as epoch seconds: it is aligned to 1800-second steps and
     * multiplied by 1000 whenever a Date is built from it.
     */
    public final Function0 clock;
    public final NavItem navConfig;
    public final SubtitleRowSubmitter navListener;
    public final Function0 playerController;
    /**
     * Entry i is the sorted programme list of channel i, or null while that channel's data has not
     * arrived; buildSlots and updateSummary tell the two cases apart only by that null.
     */
    public final ArrayList programmeSlots;
    public final int backgroundColor;
    public final int buttonColor;
    public final int accentColor;
    public final float density;
    public final SimpleDateFormat timeFormat;
    /**
     * One Date instance reused by formatTime, which overwrites its time on every call.
     */
    public final Date currentDate;
    public final SimpleDateFormat dateFormat;
    /**
     * Epoch seconds; it starts on a half-hour boundary, and shiftWindow keeps it between one day
     * before and seven days after the aligned current time.
     */
    public long windowStart;
    /**
     * Exact epoch second whose programme the summary shows; it is not aligned, and shiftWindow
     * moves it together with the window.
     */
    public long selectedTime;
    public int selectedIndex;
    public PlayerView previewView;
    public boolean previewAttached;
    public TextView titleView;
    public TextView metadataView;
    public TextView descriptionView;
    public TextView dateLabel;
    public ChannelRulerView timelineView;
    public RecyclerView grid;
    public boolean started;
    /**
     * Set by scrollToIndex and cleared there as soon as the target row's holder is found and asked
     * for focus; it stays set when that row is not bound yet.
     */
    public Integer focusedIndex;
    public final HideControlsTask scrollRunnable;

    public ChannelDialog(MainActivity activity, ArrayList channels, ChannelEntry liveChannel, ExoPlayer player, PlayerView previewPlayer, PlaybackState styleHost, NavItem navConfig, SubtitleRowSubmitter navListener, ListRangeUpdater playerController) {
        super(activity);
        Function0 clock = new StartupValueProvider(1);
        this.activity = activity;
        this.channels = channels;
        this.liveChannel = liveChannel;
        this.player = player;
        this.previewPlayer = previewPlayer;
        this.styleHost = styleHost;
        this.clock = clock;
        this.navConfig = navConfig;
        this.navListener = navListener;
        this.playerController = playerController;
        // One empty programme list per channel until the guide data arrives
        ArrayList arrayList = new ArrayList(channels.size());
        Iterator iter0 = channels.iterator();
        while (iter0.hasNext()) {
            iter0.next();
            arrayList.add((List) null);
        }
        // Entries are null rather than empty lists, because null is what marks a channel as not
        // loaded and makes the summary read "Loading programmes…".
        this.programmeSlots = new ArrayList(arrayList);
        this.backgroundColor = Color.rgb(8, 8, 11);
        this.buttonColor = Color.rgb(25, 25, 30);
        this.accentColor = Color.rgb(255, 23, 68);
        this.density = this.activity.getResources().getDisplayMetrics().density;
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        this.currentDate = new Date();
        this.dateFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        // Rounds the current time down to a half-hour edge, e.g. 1,000,000,123 gives floorDiv
        // 555,555 and so 999,999,000, while selectedTime below keeps the unrounded value.
        this.windowStart = Math.floorDiv(((Number) this.clock.invoke()).longValue(), 1800L) * 1800L;
        this.selectedTime = ((Number) this.clock.invoke()).longValue();
        // Linear search for the live channel's row by id, leaving liveIndex at -1 when the loop
        // runs out. When liveChannel is null the comparison is against null, so a channel whose id
        // is null would match.
        Iterator iter1 = this.channels.iterator();
        int liveIndex = 0;
        while (true) {
            if (!iter1.hasNext()) {
                liveIndex = -1;
                break;
            }
            EpgGridChannel item1 = (EpgGridChannel) iter1.next();
            String channelId = item1.entry.id;
            ChannelEntry live = this.liveChannel;
            if (Objects.equals(channelId, live != null ? live.id : null)) {
                break;
            }
            liveIndex++;
        }
        // With no match the first row is selected.
        this.selectedIndex = liveIndex >= 0 ? liveIndex : 0;
        this.scrollRunnable = new HideControlsTask(3, this);
    }

    /**
     * Grows by 0.19 per index and is capped at dp(190); e.g. index 500 gives 95.0, while index
     * 3000 gives 570, which at density 2 is capped to 380.
     */
    public static final float timelineOffset(ChannelDialog channelDialog, int index) {
        float f = (float) index * 0.19f;
        return f > channelDialog.dp(190) ? channelDialog.dp(190) : f;
    }

    /**
     * The value is in seconds and becomes milliseconds for Date, e.g. 1800 becomes 1,800,000, then
     * it is formatted as HH:mm in the default locale; the result overwrites the shared
     * currentDate.
     */
    public static final String formatTime(ChannelDialog channelDialog, long value) {
        SimpleDateFormat simpleDateFormat = channelDialog.timeFormat;
        Date date = channelDialog.currentDate;
        date.setTime(value * (long) 1000);
        String out = simpleDateFormat.format(date);
        return out;
    }

    /**
     * Creates a white label without font padding; only bold labels change typeface, the others
     * keep the default one.
     */
    public static final TextView createLabel(ChannelDialog channelDialog, float textSize, boolean isBold) {
        TextView $this$apply = new TextView(channelDialog.activity);
        $this$apply.setTextSize(textSize);
        $this$apply.setTextColor(-1);
        $this$apply.setIncludeFontPadding(false);
        if (isBold) {
            $this$apply.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return $this$apply;
    }

    /**
     * Minimum widths are cleared so short labels such as "NOW" are not stretched; the focus
     * listener receives both the button and this dialog.
     */
    public final Button createButton(String text, Function0 onClick) {
        Button $this$apply = new Button(this.activity);
        $this$apply.setText(text);
        $this$apply.setTextSize(12.0f);
        $this$apply.setAllCaps(false);
        $this$apply.setTextColor(-1);
        $this$apply.setPadding(this.dp(10), 0, this.dp(10), 0);
        $this$apply.setMinimumWidth(0);
        $this$apply.setMinWidth(0);
        $this$apply.setBackgroundColor(this.buttonColor);
        $this$apply.setOnClickListener(new ActionClickListener3(3, onClick));
        $this$apply.setOnFocusChangeListener(new FocusHighlightListener($this$apply, this, 0));
        return $this$apply;
    }

    // Splits the three-hour window into programme slots, filling gaps with empty slots
    public final ArrayList buildSlots(int index) {
        // With no loaded list for the channel, or an index out of range, the result is six empty
        // 30-minute cells from windowStart, covering exactly the three-hour window.
        ArrayList slotsForChannel = this.programmeSlots;
        Object loaded = index >= 0 && index < slotsForChannel.size() ? slotsForChannel.get(index) : null;
        if (loaded == null) {
            ArrayList arrayList = new ArrayList(10);
            for (int slot = 0; slot < 6; slot++) {
                long start = this.windowStart;
                arrayList.add(new ScheduleCell(slot * 1800 + start, start + (slot + 1) * 1800, (IndexEntry) null));
            }
            return arrayList;
        }
        List programmesForChannel = (List) (index >= 0 && index < slotsForChannel.size() ? slotsForChannel.get(index) : null);
        if (programmesForChannel == null) {
            programmesForChannel = Collections.emptyList();
        }
        // cursor marks how far the cells already reach; programmes are clipped to the window, and
        // any gap before a programme becomes an empty cell, so the cells are contiguous. For
        // example, programme A running W-600 to W+1200 gives cell W..W+1200 holding A. Programme B
        // running W+3000 to W+5400 then gives an empty cell W+1200..W+3000 and a B cell. A final
        // empty cell W+5400..W+10800 closes the window.
        long cursor = this.windowStart;
        long windowEnd = cursor + 10800L;
        ArrayList arrayList = new ArrayList();
        Iterator iter1 = programmesForChannel.iterator();
        int nextIndex = 0;
        while (iter1.hasNext()) {
            // Incremented before the read, so inside the body nextIndex already points at the
            // programme after the current one.
            nextIndex++;
            IndexEntry programme = (IndexEntry) iter1.next();
            long programmeEnd = programme.end;
            long programmeStart = programme.start;
            if (programmeEnd <= programmeStart) {
                // Missing end time: use the next programme's start, or half an hour
                IndexEntry next = (IndexEntry) (nextIndex >= 0 && nextIndex < programmesForChannel.size() ? programmesForChannel.get(nextIndex) : null);
                if (next != null && next.start > programmeStart) {
                    programmeEnd = next.start;
                } else {
                    programmeEnd = 1800 + programmeStart;
                }
            }
            // Kept so a programme that ends at or before cursor, or starts at or after windowEnd,
            // leaves cursor unchanged, as the reset below does.
            long previous = cursor;
            if (programmeEnd > cursor && programmeStart < windowEnd) {
                // Clamping the start to cursor means a programme overlapping one already placed
                // contributes only its uncovered tail.
                long max = Math.max(cursor, programmeStart);
                if (max > cursor) {
                    arrayList.add(new ScheduleCell(cursor, Math.min(max, windowEnd), (IndexEntry) null));
                }
                cursor = Math.min(windowEnd, programmeEnd);
                if (cursor > max) {
                    arrayList.add(new ScheduleCell(max, cursor, programme));
                    continue;
                }
            }
            cursor = previous;
        }
        // Filling up to windowEnd means the result is never empty and its last cell ends at the
        // window end.
        if (cursor < windowEnd) {
            arrayList.add(new ScheduleCell(cursor, windowEnd, (IndexEntry) null));
        }
        return arrayList;
    }

    /**
     * Truncates rather than rounds and never returns less than 1; at density 1.5, dp(10) is 15 and
     * dp(0) is 1.
     */
    public final int dp(int value) {
        int out = (int) ((float) value * this.density);
        return out < 1 ? 1 : out;
    }

    /**
     * An empty channel list returns before any view is touched; otherwise the index is clamped
     * into 0..size-1, e.g. -3 becomes 0 and 99 with ten channels becomes 9.
     */
    public final void scrollToIndex(int index) {
        ArrayList channelsList = this.channels;
        if (channelsList.isEmpty()) {
            return;
        }
        int last = channelsList.size() - 1;
        if (last < 0) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: 0.." + last + ".");
        }
        if (index < 0) {
            index = 0;
        } else if (index > last) {
            index = last;
        }
        this.selectedIndex = index;
        this.focusedIndex = Integer.valueOf(index);
        RecyclerView listView = this.grid;
        // The holder is null when the row is not laid out; then only the scroll happens and
        // focusedIndex stays set.
        RecyclerView.ViewHolder findViewHolder = listView.findViewHolderForAdapterPosition(this.selectedIndex);
        TimelineViewHolder holder = findViewHolder instanceof TimelineViewHolder ? (TimelineViewHolder) findViewHolder : null;
        View rowView = holder != null ? holder.timeline : null;
        if (rowView != null) {
            this.focusedIndex = null;
            rowView.requestFocus();
        }
        listView = this.grid;
        listView.scrollToPosition(this.selectedIndex);
        listView = this.grid;
        listView.post(new DeferredAction3(this, 0));
        // Runs last so the summary and the row's spoken description follow the new selectedIndex.
        this.updateSummary();
    }

    /**
     * Meant to run after windowStart changes: the header and each on-screen row are invalidated to
     * redraw, while rows scrolled away are not touched.
     */
    public final void refreshDate() {
        TextView dateText = this.dateLabel;
        dateText.setText("EPG · " + this.dateFormat.format(new Date(this.windowStart * (long) 1000)));
        ChannelRulerView dc = this.timelineView;
        dc.invalidate();
        Iterator visibleRows = this.getVisibleRows().iterator();
        while (visibleRows.hasNext()) {
            TimelineView channelRowView = (TimelineView) visibleRows.next();
            channelRowView.invalidate();
        }
        this.updateSummary();
    }

    /**
     * Returns the cell whose half-open range [start, end) contains selectedTime. When none does,
     * e.g. selectedTime lies outside the window, it builds the slots again and returns the last
     * cell, which exists because buildSlots never returns an empty list.
     */
    public final ScheduleCell findProgrammeAt(int index) {
        Iterator slotsIterator = this.buildSlots(index).iterator();
        ScheduleCell current;
        do {
            if (!slotsIterator.hasNext()) {
                current = null;
                break;
            }
            ScheduleCell it = (ScheduleCell) slotsIterator.next();
            if (this.selectedTime >= it.start && this.selectedTime < it.end) {
                current = it;
                break;
            }
        } while (true);
        if (current != null) {
            return current;
        }
        ArrayList slots = this.buildSlots(index);
        return (ScheduleCell) slots.get(slots.size() - 1);
    }

    /**
     * Bounds are taken from the half-hour-aligned current time N: at most one day back and seven
     * days ahead. If windowStart is N+601,200 and the delta is +10,800, the new start N+612,000 is
     * clamped to N+604,800.
     */
    public final void shiftWindow(long deltaSeconds) {
        long nowStart = Math.floorDiv(((Number) this.clock.invoke()).longValue(), 1800L) * 1800L;
        long minStart = nowStart - (long) 86400;
        long maxStart = nowStart + (long) 604800;
        long newStart = this.windowStart + deltaSeconds;
        if (newStart < minStart) {
            newStart = minStart;
        } else if (newStart > maxStart) {
            newStart = maxStart;
        }
        // The applied shift is used rather than deltaSeconds, so in the clamped example
        // selectedTime moves by 3,600 and keeps its offset inside the window.
        this.selectedTime += newStart - this.windowStart;
        this.windowStart = newStart;
        this.refreshDate();
    }

    /**
     * Data arriving while the dialog is not showing is dropped. The map is keyed by channel entry
     * id, and a channel absent from it gets an empty list, which turns its summary from "Loading
     * programmes…" into "No programme information".
     */
    public final void updateProgrammes(Map all) {
        if (!this.isShowing()) {
            return;
        }
        ArrayList channelsList = this.channels;
        int n = channelsList.size();
        for (int i = 0; i < n; i++) {
            List programmes = (List) all.get(((EpgGridChannel) channelsList.get(i)).entry.id);
            if (programmes == null) {
                programmes = Collections.emptyList();
            }
            // Sorting a copy leaves the caller's list in its order; the set call relies on
            // programmeSlots having one entry per channel from the constructor.
            ArrayList sorted = new ArrayList(programmes);
            sorted.sort(new TrackSorter(3));
            this.programmeSlots.set(i, sorted);
        }
        Iterator visibleRows = this.getVisibleRows().iterator();
        while (visibleRows.hasNext()) {
            TimelineView channelRowView = (TimelineView) visibleRows.next();
            channelRowView.invalidate();
        }
        this.updateSummary();
    }

    public final void updateSummary() {
        ArrayList channelsList = this.channels;
        // Only the title changes here; metadata and description keep whatever text they had.
        if (channelsList.isEmpty()) {
            TextView titleText = this.titleView;
            titleText.setText("No channels available");
            return;
        }
        EpgGridChannel channelItem = (EpgGridChannel) channelsList.get(this.selectedIndex);
        ScheduleCell programmeSlot = this.findProgrammeAt(this.selectedIndex);
        IndexEntry programme = programmeSlot.programme;
        TextView titleText = this.titleView;
        String title;
        // The fallback depends on the channel's entry. A null entry gives "Loading programmes…". A
        // loaded list with no programme at the selected time, or an untitled programme, gives "No
        // programme information".
        if (programme == null || (title = programme.title) == null) {
            Object loaded = this.selectedIndex >= 0 && this.selectedIndex < this.programmeSlots.size() ? this.programmeSlots.get(this.selectedIndex) : null;
            title = loaded == null ? "Loading programmes…" : "No programme information";
        }
        titleText.setText(title);
        TextView metadataText = this.metadataView;
        // Format is channel · date of the cell start · start – end. The programme's own start is
        // shown even when it lies before the window, and its end is used only when it is after the
        // cell start, otherwise the cell end.
        metadataText.setText(channelItem.entry.name + " · " + this.dateFormat.format(new Date(programmeSlot.start * (long) 1000)) + " · " + this.timeFormat.format(new Date((programme != null ? programme.start : programmeSlot.start) * (long) 1000)) + " – " + this.timeFormat.format(new Date((programme != null && programme.end > programmeSlot.start ? programme.end : programmeSlot.end) * (long) 1000)));
        TextView descriptionText = this.descriptionView;
        String description = programme != null ? programme.description : null;
        descriptionText.setText(description == null ? "" : description);
        // Finds the on-screen row whose selectedIndex equals the dialog's and gives it a spoken
        // description built from the texts just set; if that row is off-screen nothing is set.
        Object item = null;
        Iterator rows = this.getVisibleRows().iterator();
        while (rows.hasNext()) {
            Object element = rows.next();
            TimelineView rowView = (TimelineView) element;
            if (rowView.selectedIndex == this.selectedIndex) {
                item = element;
                break;
            }
        }
        TimelineView row = (TimelineView) item;
        if (row != null) {
            String b = channelItem.entry.name;
            CharSequence b2 = this.titleView.getText();
            CharSequence b3 = this.metadataView.getText();
            row.setContentDescription(b + ". " + b2 + ". " + b3 + ". OK: Watch channel");
        }
    }

    /**
     * Only children currently attached to the RecyclerView count, so rows scrolled away are
     * missing and children that are not TimelineView are skipped.
     */
    public final ArrayList getVisibleRows() {
        int childCount = this.grid.getChildCount();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < childCount; i++) {
            View child = this.grid.getChildAt(i);
            TimelineView row = child instanceof TimelineView ? (TimelineView) child : null;
            if (row != null) {
                arrayList.add(row);
            }
        }
        return arrayList;
    }

    /**
     * With navConfig, root is a FallbackLayout with a top nav strip 32 dp high above page; the
     * strip is scaled by density directly, without dp's minimum of 1. Without navConfig, page
     * itself is root. page holds the grid column, with a 28 dp header over the RecyclerView taking
     * the free width, and a 300 dp side panel.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        Window window = this.getWindow();
        int background = this.backgroundColor;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(background));
        }
        Window window1 = this.getWindow();
        if (window1 != null) {
            window1.addFlags(1024);
        }
        Window window2 = this.getWindow();
        if (window2 != null) {
            if (Build.VERSION.SDK_INT >= 30) {
                window2.getDecorView();
                WindowInsetsController insetsController = window2.getInsetsController();
                if (insetsController != null) {
                    SystemBarsCompat.configureController(insetsController);
                    insetsController.hide(WindowInsets.Type.systemBars());
                }
            } else {
                window2.getDecorView().setSystemUiVisibility(4102);
            }
        }
        // These holders reach MeasuringLayout before the side panel and preview frame exist; they
        // are filled later in this method.
        Ref.ObjectRef sideRef = new Ref.ObjectRef();
        Ref.ObjectRef previewRef = new Ref.ObjectRef();
        MainActivity host = this.activity;
        MeasuringLayout page = new MeasuringLayout(this, sideRef, previewRef, host, 0);
        page.setOrientation(1);
        page.setLayoutDirection(0);
        page.setBackgroundColor(background);
        page.setTag("epg-grid-page");
        NavItem nav = this.navConfig;
        LinearLayout root;
        if (nav != null) {
            root = new FallbackLayout(host);
            root.setTag("epg-root");
        } else {
            root = page;
        }
        if (nav != null) {
            TransformFunction transform = new TransformFunction(7);
            SettingCallback backdropCallback = new SettingCallback(this, nav, 0);
            StartupValueProvider valueProvider = new StartupValueProvider(5);
            root.addView((FrameLayout) MediaHelpers.INSTANCE.buildTopNav(this.activity, "epg-main-nav", "live", "epg-main-nav-row", transform, valueProvider, backdropCallback).getFirst(),
                    new LinearLayout.LayoutParams(-1, (int) (32 * this.density)));
            root.addView(page, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        }
        LinearLayout content = new LinearLayout(host);
        content.setOrientation(0);
        content.setLayoutDirection(0);
        content.setPadding(this.dp(16), this.dp(8), this.dp(16), this.dp(8));
        page.addView(content, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout gridColumn = new LinearLayout(host);
        gridColumn.setOrientation(1);
        ChannelRulerView timelineHeaderView = new ChannelRulerView(this);
        timelineHeaderView.setTag("epg-time-header");
        this.timelineView = timelineHeaderView;
        gridColumn.addView(timelineHeaderView, new LinearLayout.LayoutParams(-1, this.dp(28)));
        RecyclerView channelGrid = new RecyclerView(host, null);
        channelGrid.setTag("epg-channel-grid");
        channelGrid.setLayoutManager(new LinearLayoutManager(host, 1, false));
        channelGrid.setHasFixedSize(true);
        channelGrid.setItemAnimator(null);
        channelGrid.setDescendantFocusability(262144);
        // The adapter receives the dialog itself, so rows can read its channels, slots and
        // selection.
        channelGrid.setAdapter(new RowAdapter(this, 0));
        this.grid = channelGrid;
        gridColumn.addView(channelGrid, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        content.addView(gridColumn, new LinearLayout.LayoutParams(0, -1, 1.0f));
        LinearLayout sidePanel = new LinearLayout(host);
        sidePanel.setOrientation(1);
        sidePanel.setTag("epg-summary");
        sidePanel.setPadding(this.dp(14), 0, 0, 0);
        sideRef.element = sidePanel;
        // Same "EPG · date" text that refreshDate rewrites when the window moves.
        TextView dateText = createLabel(this, 12.0f, true);
        dateText.setTextColor(Color.rgb(170, 170, 178));
        dateText.setText("EPG · " + this.dateFormat.format(new Date(this.windowStart * (long) 1000)));
        this.dateLabel = dateText;
        LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(-1, -2);
        dateParams.bottomMargin = this.dp(6);
        ((LinearLayout) sideRef.element).addView(dateText, dateParams);
        // The preview is built only when both the player and the main player view were given;
        // otherwise previewView stays null and onStart skips the hand-over.
        if (this.player != null && this.previewPlayer != null) {
            PlayerView playerView = new PlayerView(host);
            playerView.setUseController(false);
            playerView.setFocusable(false);
            playerView.setClickable(false);
            playerView.setTag("epg-live-preview");
            playerView.setResizeMode(0);
            playerView.setBackgroundColor(-16777216);
            ChannelEntry live = this.liveChannel;
            String liveName = live != null ? live.name : null;
            // The empty-string fallback keeps "null" out of the text when there is no live
            // channel.
            playerView.setContentDescription("Live preview: ".concat(liveName == null ? "" : liveName));
            this.previewView = playerView;
            FrameLayout previewFrame = new FrameLayout(host);
            previewFrame.addView(this.previewView, new FrameLayout.LayoutParams(-1, -1));
            TextView badge = createLabel(this, 10.0f, true);
            String badgeName = live != null ? live.name : null;
            badge.setText("LIVE · ".concat(badgeName != null ? badgeName : ""));
            badge.setBackgroundColor(Color.rgb(150, 13, 36));
            badge.setPadding(this.dp(6), this.dp(3), this.dp(6), this.dp(3));
            badge.setMaxLines(1);
            badge.setEllipsize(TextUtils.TruncateAt.END);
            FrameLayout.LayoutParams badgeLayoutParams = new FrameLayout.LayoutParams(-2, -2, 8388661);
            badgeLayoutParams.topMargin = this.dp(6);
            badgeLayoutParams.rightMargin = this.dp(6);
            previewFrame.addView(badge, badgeLayoutParams);
            previewRef.element = previewFrame;
            LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(-1, this.dp(140));
            previewParams.bottomMargin = this.dp(10);
            ((LinearLayout) sideRef.element).addView(previewFrame, previewParams);
        }
        // Panel order from top to bottom: date, optional preview, title, metadata, button bar,
        // description.
        TextView titleText = createLabel(this, 18.0f, true);
        titleText.setMaxLines(2);
        TextUtils.TruncateAt ellipsis = TextUtils.TruncateAt.END;
        titleText.setEllipsize(ellipsis);
        titleText.setTag("epg-programme-title");
        this.titleView = titleText;
        TextView metadataText = createLabel(this, 12.0f, false);
        metadataText.setTextColor(-3355444);
        metadataText.setMaxLines(2);
        metadataText.setEllipsize(ellipsis);
        this.metadataView = metadataText;
        ((LinearLayout) sideRef.element).addView(this.titleView);
        LinearLayout.LayoutParams metadataParams = new LinearLayout.LayoutParams(-1, -2);
        metadataParams.topMargin = this.dp(5);
        ((LinearLayout) sideRef.element).addView(this.metadataView, metadataParams);
        LinearLayout bar = new LinearLayout(host);
        bar.setGravity(16);
        bar.setTag("epg-bar");
        // Each bar button gets a PlaybackSeekAction with its own integer, 0 to 3, from left to
        // right.
        bar.addView(createButton("‹ Back", new PlaybackSeekAction(this, 0)), new LinearLayout.LayoutParams(-2, this.dp(30)));
        Button earlierButton = createButton("‹ 3 h", new PlaybackSeekAction(this, 1));
        LinearLayout.LayoutParams earlierParams = new LinearLayout.LayoutParams(-2, this.dp(30));
        earlierParams.setMarginStart(this.dp(6));
        bar.addView(earlierButton, earlierParams);
        Button nowButton = createButton("NOW", new PlaybackSeekAction(this, 2));
        LinearLayout.LayoutParams nowParams = new LinearLayout.LayoutParams(-2, this.dp(30));
        nowParams.setMarginStart(this.dp(6));
        bar.addView(nowButton, nowParams);
        Button laterButton = createButton("3 h ›", new PlaybackSeekAction(this, 3));
        LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(-2, this.dp(30));
        laterParams.setMarginStart(this.dp(6));
        bar.addView(laterButton, laterParams);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(-1, -2);
        barParams.topMargin = this.dp(10);
        ((LinearLayout) sideRef.element).addView(bar, barParams);
        TextView descriptionText = createLabel(this, 13.0f, false);
        descriptionText.setTextColor(Color.rgb(170, 170, 178));
        descriptionText.setMaxLines(8);
        descriptionText.setEllipsize(ellipsis);
        descriptionText.setLineSpacing(0.0f, 1.15f);
        descriptionText.setTag("epg-programme-description");
        this.descriptionView = descriptionText;
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(-1, -2);
        descriptionParams.topMargin = this.dp(10);
        ((LinearLayout) sideRef.element).addView(descriptionText, descriptionParams);
        content.addView((LinearLayout) sideRef.element, new LinearLayout.LayoutParams(this.dp(300), -1));
        // updateSummary needs titleView, metadataView, descriptionView and grid, all assigned
        // above.
        this.setContentView(root);
        this.updateSummary();
    }

    /**
     * A single key code dismisses the dialog on release and reports the event as handled; every
     * other key goes to the default handling.
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == 186) {
            this.dismiss();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Stretches the window to full size and moves the player onto the preview. previewAttached is
     * set even when the preview and main view are the same object; then nothing moves here and
     * onStop moves nothing back.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(-1, -1);
        }
        ExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            PlayerView mainView = this.previewPlayer;
            if (mainView != null) {
                PlayerView preview = this.previewView;
                if (preview != null) {
                    // Move playback onto the preview while the guide is open
                    if (mainView != preview) {
                        preview.setPlayer(currentPlayer);
                        mainView.setPlayer(null);
                    }
                    this.previewAttached = true;
                }
            }
        }
        // The selection is scrolled into view and focused before scrollRunnable is queued on the
        // grid.
        this.scrollToIndex(this.selectedIndex);
        RecyclerView listView = this.grid;
        listView.post(this.scrollRunnable);
    }

    /**
     * The pending scrollRunnable is removed first so it cannot run after stop, and
     * playerController is invoked before the player is handed back.
     */
    @Override
    public final void onStop() {
        RecyclerView listView = this.grid;
        listView.removeCallbacks(this.scrollRunnable);
        this.playerController.invoke();
        if (this.previewAttached) {
            ExoPlayer currentPlayer = this.player;
            // previewAttached is only set in onStart after a null check on the final player field,
            // so this branch does not throw in practice.
            if (currentPlayer == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            PlayerView preview = this.previewView;
            PlayerView mainView = this.previewPlayer;
            // Hand playback back to the main player view
            if (preview != mainView) {
                if (mainView != null) {
                    mainView.setPlayer(currentPlayer);
                }
                if (preview != null) {
                    preview.setPlayer(null);
                }
            }
            // Cleared so a later onStop without an onStart in between moves nothing.
            this.previewAttached = false;
        }
        super.onStop();
    }
}
