/*
 * Draws one channel's row of a programme guide. The channel name sits in a left column whose width
 * comes from ChannelDialog.timelineOffset, and programme blocks are laid across the rest by time,
 * in a window 10800 units wide starting at state.windowStart. The shared position lives in the
 * ChannelDialog: selectedTime is the cursor and windowStart the window start, while this view's
 * selectedIndex is the row it shows. Key and touch handlers move selectedTime or the window and
 * then call refreshDate. onDraw reads the same fields, highlights the block containing
 * selectedTime while the view has focus, and marks the clock's current time with a line.
 */
package app.lordalix.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.List;
import kotlin.ranges.RangesKt;
import kotlin.collections.CollectionsKt;

public final class TimelineView extends View {
    public final ChannelDialog state;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG. This one paint draws the background, block fill, block
     * outline and the current-time line, with its style and colour switched for each.
     */
    public final Paint blockPaint = new Paint(1);
    public final TextPaint textPaint;
    public final RectF blockRect;
    /**
     * The row this view represents. It indexes state.channels and state.programmeSlots and is
     * passed to buildSlots.
     */
    public int selectedIndex;
    public StaticLayout titleLayout;
    public final TextPaint subtitlePaint;
    /**
     * Key, in the form name|width, of the cached titleLayout. The empty initial key and a null
     * layout force a build on the first draw.
     */
    public String lastLayoutKey;

    public TimelineView(ChannelDialog state) {
        super(state.getContext());
        this.state = state;

        TextPaint paint = new TextPaint(1);
        paint.setTextSize(state.dp(14));
        Typeface typeface = Typeface.DEFAULT_BOLD;
        paint.setTypeface(typeface);
        this.textPaint = paint;

        this.blockRect = new RectF();

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
        this.setOnFocusChangeListener(new EpgFocusListener(state, this, 1));
        this.setOnClickListener(new EpgClickListener(state, this, 1));

        TextPaint subtitlePaint = new TextPaint(1);
        subtitlePaint.setTypeface(typeface);
        subtitlePaint.setColor(Color.WHITE);
        this.subtitlePaint = subtitlePaint;

        this.lastLayoutKey = "";
    }

    @Override
    public final boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                ChannelDialog state = this.state;
                List<ScheduleCell> slots;
                int currentIndex;
                // buildSlots returns this row's programmes in order. The labelled block finds the
                // slot containing selectedTime and leaves currentIndex at -1 when none does.
                slots = state.buildSlots(this.selectedIndex);
                search:
                {
                    currentIndex = 0;

                    for (ScheduleCell slot : slots) {
                        if (slot.start <= state.selectedTime && state.selectedTime < slot.end) {
                            break search;
                        }

                        ++currentIndex;
                    }

                    currentIndex = -1;
                }

                // Neighbouring programme of the one under the cursor.
                ScheduleCell target = (ScheduleCell) CollectionsKt.getOrNull(slots, currentIndex + (keyCode != KeyEvent.KEYCODE_DPAD_LEFT ? 1 : -1));
                // A step past either end makes getOrNull return null. With no match (-1), Right
                // lands on slot 0 and Left on -2, which is out of range. A found neighbour moves
                // the cursor to its midpoint: start 3600 and end 7200 give 5400. Otherwise the
                // whole window shifts by its own width of 10800 in the pressed direction.
                if (target != null) {
                    state.selectedTime = target.start + (target.end - target.start) / 2L;
                } else {
                    state.shiftWindow(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -10800L : 10800L);
                }

                // Called on both paths, so the dialog reflects the new time or window.
                state.refreshDate();
                return true;

            case KeyEvent.KEYCODE_DPAD_UP:
                // On the top row, Up is not consumed and goes to super.
                if (this.selectedIndex > 0) {
                    this.state.scrollToIndex(this.selectedIndex - 1);
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // No upper bound is checked here; an index past the last row is passed to
                // scrollToIndex unchanged.
                this.state.scrollToIndex(this.selectedIndex + 1);
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only the release is handled here. Other events go to super, which also sets the pressed
        // state that is cleared below.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            this.setPressed(false);
            this.state.selectedIndex = this.selectedIndex;
            float timelineX = ChannelDialog.timelineOffset(this.state, this.getWidth());
            // The tap's x becomes a fraction of the programme area, clamped so a tap on the name
            // column maps to windowStart and the right edge stays just inside the window. Example:
            // width 1000, offset 200 and x 600 give 400/800 = 0.5, so targetTime is windowStart +
            // 5400.
            float ratio = RangesKt.coerceIn((event.getX() - timelineX) / (this.getWidth() - timelineX),
                0.0f, 0.99999f);

            long targetTime = this.state.windowStart +
                (long) (ratio * 10800L);

            boolean timeBelongsToActiveProgramme;

            // Checked before selectedTime is overwritten. A tap counts as a click only when the
            // row already has focus and the tap lands inside the slot that findProgrammeAt
            // returns, so a first tap selects and a second tap on the same programme clicks.
            if (this.hasFocus()) {
                int selected = this.selectedIndex;

                ScheduleCell slot =
                    this.state.findProgrammeAt(selected);

                timeBelongsToActiveProgramme = targetTime >= slot.start
                    && targetTime < slot.end;
            } else {
                timeBelongsToActiveProgramme = false;
            }

            this.state.selectedTime = targetTime;
            this.requestFocusFromTouch();
            this.state.refreshDate();

            if (timeBelongsToActiveProgramme) {
                super.performClick();
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public final boolean performClick() {
        // Always reports the click as handled, whether or not a listener is set.
        super.performClick();
        return true;
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        float offset = ChannelDialog.timelineOffset(this.state, this.getWidth());
        // Programme blocks are scaled into the width left after the name column.
        float programmeWidth = this.getWidth() - offset;

        this.blockPaint.setColor(this.state.buttonColor);
        // The row background stops one pixel short of the bottom, leaving a line between stacked
        // rows.
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight() - 1, this.blockPaint);

        this.textPaint.setColor(Color.WHITE);

        canvas.save();
        // Clipping to the name column, inset by dp(8) on both sides, keeps long names out of the
        // programme area.
        canvas.clipRect(this.state.dp(8), 0, (int) offset - this.state.dp(8), this.getHeight());

        String name = ((EpgGridChannel) this.state.channels.get(this.selectedIndex)).entry.name;
        int maxWidth = (int) (offset - this.state.dp(16));

        String key = name + "|" + maxWidth;

        StaticLayout layout;

        // The layout is rebuilt only when the name or the available width changes (key "News|184",
        // for example); otherwise the cached layout is drawn.
        if (this.titleLayout != null &&
            this.lastLayoutKey.equals(key)) {
            layout = this.titleLayout;
        } else {
            TextPaint paint = this.subtitlePaint;
            // The name is 12 times the density, at most two lines with a trailing ellipsis, and
            // the layout width is never below 1 px.
            paint.setTextSize(12.0f * this.getResources().getDisplayMetrics().density);

            layout = StaticLayout.Builder.obtain(
                    name,
                    0,
                    name.length(),
                    paint,
                    Math.max(1, maxWidth))
                .setMaxLines(2)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setIncludePad(false)
                .build();

            this.titleLayout = layout;
            this.lastLayoutKey = key;
        }

        // Centres the name vertically in the row.
        canvas.translate(
            this.state.dp(8),
            (this.getHeight() - layout.getHeight()) / 2f);

        layout.draw(canvas);

        canvas.restore();

        List<ScheduleCell> slots = this.state.buildSlots(this.selectedIndex);

        for (ScheduleCell slot : slots) {
            // Times map linearly to x. With programmeWidth 900, a slot starting 2700 after
            // windowStart is drawn at offset + 225. Slots that reach past the window edge map
            // beyond the programme area.
            float left = offset +
                (slot.start - this.state.windowStart) / 10800.0f * programmeWidth;

            float right = offset +
                (slot.end - this.state.windowStart) / 10800.0f * programmeWidth;

            // A block is highlighted only while this row has focus and selectedTime falls in
            // [start, end).
            boolean selected =
                this.hasFocus() &&
                    slot.start <= this.state.selectedTime &&
                    this.state.selectedTime < slot.end;

            RectF block = this.blockRect;

            // Insetting by one pixel on each side leaves a visible gap between adjacent blocks.
            block.set(
                left + 1, 1, right - 1, this.getHeight() - 2);

            this.blockPaint.setStyle(Paint.Style.FILL);
            this.blockPaint.setColor(selected ? Color.rgb(89, 13, 35) : this.state.buttonColor);

            canvas.drawRect(block, this.blockPaint);

            this.blockPaint.setStyle(Paint.Style.STROKE);
            this.blockPaint.setStrokeWidth(
                selected ? this.state.dp(2) : 1.0f);
            this.blockPaint.setColor(
                selected ? this.state.accentColor : Color.rgb(61, 61, 68));

            canvas.drawRect(block, this.blockPaint);

            // The paint is fill-drawn, then outlined, and left in FILL style for the next block
            // and the next frame's background.
            this.blockPaint.setStyle(Paint.Style.FILL);

            canvas.save();
            // Clipping to the block keeps long titles from spilling into neighbouring blocks.
            canvas.clipRect(block);

            // With no programme data for this row yet, a grey placeholder is drawn instead of
            // titles and times.
            if (CollectionsKt.getOrNull(this.state.programmeSlots, this.selectedIndex) == null) {
                this.textPaint.setColor(Color.rgb(85, 85, 95));
                this.textPaint.setTextSize(this.state.dp(16));

                canvas.drawText("···", left + this.state.dp(9),
                    this.getHeight() * 0.58f, this.textPaint);
            } else {
                this.textPaint.setColor(Color.WHITE);
                this.textPaint.setTextSize(this.state.dp(14));

                // A missing programme or title shows fixed fallback text.
                String title = slot.programme != null && slot.programme.title != null
                    ? slot.programme.title
                    : "No programme information";

                // The title width leaves dp(6) padding on each side and never goes negative for
                // very narrow blocks.
                float textWidth = Math.max(0,
                    block.width() - this.state.dp(12));

                String ellipsized = TextUtils.ellipsize(title, this.textPaint,
                    textWidth, TextUtils.TruncateAt.END).toString();

                // The title sits at 43% of the row height and the time range at 77%.
                canvas.drawText(ellipsized, left + this.state.dp(6),
                    this.getHeight() * 0.43f, this.textPaint);

                this.textPaint.setColor(Color.LTGRAY);
                this.textPaint.setTextSize(this.state.dp(11));

                canvas.drawText(
                    ChannelDialog.formatTime(this.state, slot.start) + " – " +
                        ChannelDialog.formatTime(this.state, slot.end),
                    left + this.state.dp(6),
                    this.getHeight() * 0.77f,
                    this.textPaint);
            }

            canvas.restore();
        }

        // clock returns a Number in the same units as windowStart.
        long now = ((Number) this.state.clock.invoke()).longValue();

        // The current-time line appears only while the current time lies within the window, both
        // ends included.
        if (now >= this.state.windowStart &&
            now <= this.state.windowStart + 10800L) {
            this.blockPaint.setColor(this.state.accentColor);
            this.blockPaint.setStrokeWidth(this.state.dp(1));

            float nowX = offset +
                (now - this.state.windowStart) / 10800.0f * programmeWidth;

            canvas.drawLine(nowX, 0, nowX, this.getHeight(), this.blockPaint);
        }
    }
}
