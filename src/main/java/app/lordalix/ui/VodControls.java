/*
 * Builds a full-screen overlay of playback controls for the ExoPlayer of a PlaylistManager host: a
 * top bar with back, title, subtitle and audio buttons with count badges, and options, and a
 * bottom bar with rewind, play/pause, forward, position, seek bar, duration and aspect. While the
 * controls are shown, key events go first to the volume handler, then to media keys, then to D-pad
 * shortcuts, and touches outside the bars go to a brightness gesture controller. updateUi copies
 * play state, position, buffer and track counts from the player into the views after each seek or
 * toggle. release, also run on detach, cancels the main-looper posts and removes the player
 * listener.
 */
package app.lordalix.ui;

import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import app.lordalix.MainActivity;
import app.lordalix.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntProgression;
import kotlin.ranges.RangesKt;

public final class VodControls extends FrameLayout {

    public static final int DEFAULT_MODE;
    public final PlaylistManager host;
    /**
     * Read once at construction; dp() multiplies by it to turn layout sizes into pixels.
     */
    public final float density = getResources().getDisplayMetrics().density;
    /**
     * Bound to the main looper, so the posted tasks run on the UI thread; release removes both of
     * them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reuses the activity's cached PlaybackHud when one exists, otherwise a fresh one; the
     * constructor detaches it from any earlier parent before adding it here.
     */
    public final PlaybackHud videoSurface;
    public final VolumeKeyHandler remoteKeyHandler;
    public final BrightnessGestureController gestureController;
    public final LinearLayout topBar;
    public final LinearLayout bottomBar;
    public final TextView titleView;
    public final FrameLayout playButtonLayout;
    public final ImageView playIcon;
    public final TextView positionView;
    public final TextView durationView;
    public final SeekBar seekBar;
    public final TextView subtitleButton;
    public final TextView audioButton;
    public final TextView aspectButton;
    public final HideControlsTask hideControlsTask;
    public final ProgressUpdateTask progressUpdateTask;
    public final PlayerListener playerListener;
    /**
     * Gates key handling, touch gestures and the rescheduling in scheduleHide; release sets it
     * back to false.
     */
    public boolean controlsShown;
    /**
     * While true, updateUi leaves the position text and seek bar untouched, so player progress
     * does not overwrite a drag in progress.
     */
    public boolean seeking;

    public VodControls(MainActivity activity, PlaylistManager host) {
        super(activity);
        this.host = host;
        Set<String> set = MainActivity.contentTypes;
        PlaybackHud liveCacheEntry = host.activity.getLiveCacheEntry();
        this.videoSurface = liveCacheEntry == null ? new PlaybackHud(activity) : liveCacheEntry;
        this.remoteKeyHandler = new VolumeKeyHandler(activity, this.videoSurface);
        // A TV is recognised by its UI mode or by the leanback / television system features
        Configuration configuration = activity.getResources().getConfiguration();
        DeviceType deviceType;
        PackageManager packageManager;
        if ((configuration.uiMode & 0xf) != 4
                && !(packageManager = activity.getPackageManager()).hasSystemFeature("android.software.leanback")
                && !packageManager.hasSystemFeature("android.hardware.type.television")) {
            // Non-TV devices are split by smallest width: 600 dp or more is a tablet, 599 or less
            // a phone.
            deviceType = configuration.smallestScreenWidthDp >= 600 ? DeviceType.TABLET : DeviceType.PHONE;
        } else {
            deviceType = DeviceType.TV;
        }
        // Only the TV / non-TV distinction reaches the gesture controller; tablet and phone are
        // handled alike here.
        this.gestureController = new BrightnessGestureController(activity, this.videoSurface, new OptionsProvider(this, 0), deviceType == DeviceType.TV, new SwitchFunction(5, this), new OptionsProvider(this, 6));
        this.topBar = new LinearLayout(activity);
        // Orientation 0 is horizontal and gravity 16 centres the children vertically; the bottom
        // bar uses the same settings.
        this.topBar.setOrientation(0);
        this.topBar.setGravity(16);
        this.bottomBar = new LinearLayout(activity);
        this.bottomBar.setOrientation(0);
        this.bottomBar.setGravity(16);
        this.titleView = new TextView(activity);
        this.playButtonLayout = new FrameLayout(activity);
        this.playIcon = new ImageView(activity);
        this.positionView = createTimeView();
        this.durationView = createTimeView();
        this.seekBar = new SeekBar(activity);
        this.subtitleButton = createBadge();
        this.audioButton = createBadge();
        this.aspectButton = new TextView(activity);
        this.seekBar.setTag("vod-seek");
        // Max stays 1 until updateUi sets it to the duration in whole seconds; since one step is
        // one second, the key increment of 10 moves 10 seconds.
        this.seekBar.setMax(1);
        this.seekBar.setKeyProgressIncrement(10);
        this.seekBar.setFocusable(true);
        this.seekBar.setProgressTintList(ColorStateList.valueOf(-1896418));
        this.seekBar.setThumbTintList(ColorStateList.valueOf(Color.rgb(255, 36, 51)));
        this.seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.argb(110, 255, 255, 255)));
        // Each task is created once, so removeCallbacks in show, scheduleHide and release matches
        // the exact instance that was posted.
        this.hideControlsTask = new HideControlsTask(6, this);
        this.progressUpdateTask = new ProgressUpdateTask(17, this);
        this.playerListener = new PlayerListener(this);
        setTag("vod-controls");
        setFocusable(true);
        setClickable(true);
        // Starts GONE (8); release returns the overlay to GONE as well.
        setVisibility(8);
        setOnClickListener(new ControlsClickListener(this, 1));
        setBackground(null);
        // Fades from translucent black at the top edge to transparent, giving the light text
        // contrast over video.
        this.topBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.argb(150, 0, 0, 0), 0}));
        this.topBar.setPadding(dp(16), dp(8), dp(16), dp(18));
        TextView backButton = createTextButton("‹  Back", "vod-back", new OptionsProvider(this, 7));
        int backHeight = dp(30);
        this.topBar.addView(backButton, new LinearLayout.LayoutParams(-2, backHeight));
        this.titleView.setTextSize(14.0f);
        this.titleView.setTextColor(-1);
        this.titleView.setTypeface(null, 1);
        this.titleView.setMaxLines(1);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setShadowLayer(4.0f, 0.0f, 1.0f, -16777216);
        this.titleView.setPadding(dp(12), 0, dp(8), 0);
        this.titleView.setTag("vod-title");
        this.topBar.addView(this.titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        OptionsProvider subtitleAction = new OptionsProvider(this, 1);
        FrameLayout subtitleLabeledButton = createLabeledButton("SUB", R.drawable.ic_sub, this.subtitleButton, "vod-sub", subtitleAction);
        int subtitleHeight = dp(36);
        ViewGroup.MarginLayoutParams subtitleParams = new LinearLayout.LayoutParams(-2, subtitleHeight);
        subtitleParams.setMarginEnd(dp(8));
        this.topBar.addView(subtitleLabeledButton, subtitleParams);
        FrameLayout audioLabeledButton = createLabeledButton("AUD", R.drawable.ic_aud, this.audioButton, "vod-aud", new OptionsProvider(this, 2));
        int audioHeight = dp(36);
        ViewGroup.MarginLayoutParams audioParams = new LinearLayout.LayoutParams(-2, audioHeight);
        audioParams.setMarginEnd(dp(8));
        this.topBar.addView(audioLabeledButton, audioParams);
        TextView optionsButton = createTextButton("⋮  Options", "vod-options", new OptionsProvider(this, 3));
        int optionsHeight = dp(30);
        this.topBar.addView(optionsButton, new LinearLayout.LayoutParams(-2, optionsHeight));
        // Gravity 48 pins the top bar to the top edge; the bottom bar later uses 80 for the bottom
        // edge.
        addView(this.topBar, new FrameLayout.LayoutParams(-1, -2, 48));
        this.bottomBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.argb(170, 0, 0, 0), 0}));
        this.bottomBar.setPadding(dp(16), dp(18), dp(16), dp(10));
        LinearLayout bottom = this.bottomBar;
        TextView rewindButton = createTextButton("↺  −10 s", "vod-rewind", new OptionsProvider(this, 4));
        int rewindHeight = dp(30);
        ViewGroup.MarginLayoutParams rewindParams = new LinearLayout.LayoutParams(-2, rewindHeight);
        rewindParams.setMarginEnd(dp(8));
        bottom.addView(rewindButton, rewindParams);
        FrameLayout frameLayout = this.playButtonLayout;
        frameLayout.setTag("vod-play");
        frameLayout.setFocusable(true);
        frameLayout.setClickable(true);
        frameLayout.setContentDescription("Play / pause");
        frameLayout.setBackground(playButtonBackground(false));
        frameLayout.setOnFocusChangeListener(new FocusBackgroundListener(this, 3));
        this.playIcon.setColorFilter(-1);
        this.playIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconWidth = dp(20);
        int iconHeight = dp(20);
        frameLayout.addView(this.playIcon, new FrameLayout.LayoutParams(iconWidth, iconHeight, 17));
        frameLayout.setOnClickListener(new ControlsClickListener(this, 0));
        View playButton = getPlayButton();
        int playWidth = dp(48);
        int playHeight = dp(38);
        ViewGroup.MarginLayoutParams playParams = new LinearLayout.LayoutParams(playWidth, playHeight);
        playParams.setMarginEnd(dp(8));
        bottom.addView(playButton, playParams);
        TextView forwardButton = createTextButton("↻  +10 s", "vod-forward", new OptionsProvider(this, 5));
        int forwardHeight = dp(30);
        ViewGroup.MarginLayoutParams forwardParams = new LinearLayout.LayoutParams(-2, forwardHeight);
        forwardParams.setMarginEnd(dp(10));
        bottom.addView(forwardButton, forwardParams);
        bottom.addView(this.positionView, new LinearLayout.LayoutParams(-2, -2));
        int seekHeight = dp(30);
        bottom.addView(this.seekBar, new LinearLayout.LayoutParams(0, seekHeight, 1.0f));
        ViewGroup.MarginLayoutParams durationParams = new LinearLayout.LayoutParams(-2, -2);
        durationParams.setMarginEnd(dp(10));
        bottom.addView(this.durationView, durationParams);
        TextView textView = this.aspectButton;
        textView.setTag("vod-aspect");
        textView.setTextSize(12.0f);
        textView.setTextColor(Color.rgb(233, 233, 238));
        textView.setGravity(17);
        textView.setPadding(dp(12), 0, dp(12), 0);
        textView.setFocusable(true);
        textView.setClickable(true);
        textView.setBackground(buttonBackground(false));
        textView.setOnFocusChangeListener(new FocusBackgroundListener(this, 2));
        textView.setOnClickListener(new ClickListener(this, textView, 10));
        int aspectHeight = dp(30);
        bottom.addView(this.aspectButton, new LinearLayout.LayoutParams(-2, aspectHeight));
        addView(bottom, new FrameLayout.LayoutParams(-1, -2, 80));
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // A view can have only one parent, and adding one that is still attached throws, so the
        // reused surface is removed from its old parent first.
        ViewParent parent = this.videoSurface.getParent();
        ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (parentGroup != null) {
            parentGroup.removeView(this.videoSurface);
        }
        // Added after both bars, so within this FrameLayout it is drawn above them across the full
        // area.
        addView(this.videoSurface, new FrameLayout.LayoutParams(-1, -1));
        // Base paddings are captured in left, top, right, bottom order before any insets arrive
        // and are handed to the insets listener; requestApplyInsets then triggers a first pass.
        int[] topPadding = {this.topBar.getPaddingLeft(), this.topBar.getPaddingTop(), this.topBar.getPaddingRight(), this.topBar.getPaddingBottom()};
        int[] bottomPadding = {bottom.getPaddingLeft(), bottom.getPaddingTop(), bottom.getPaddingRight(), bottom.getPaddingBottom()};
        setOnApplyWindowInsetsListener(new WindowInsetsPadder(this, topPadding, bottomPadding));
        requestApplyInsets();
    }

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * A small rounded pill used as the count badge on the subtitle and audio buttons; updateUi
     * sets its number and hides it at zero.
     */
    public final TextView createBadge() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(9.0f);
        textView.setTextColor(-1);
        textView.setTypeface(null, 1);
        textView.setGravity(17);
        textView.setMinWidth(dp(17));
        textView.setPadding(dp(4), 0, dp(4), 0);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-1896418);
        gradientDrawable.setCornerRadius(dp(9));
        gradientDrawable.setStroke(dp(1), -16777216);
        textView.setBackground(gradientDrawable);
        return textView;
    }

    /**
     * Cancels any pending progressUpdateTask and, only while the controls are shown, posts it
     * again 4 seconds out, so each call restarts that 4-second delay.
     */
    public final void scheduleHide() {
        Handler handler = this.handler;
        handler.removeCallbacks(this.progressUpdateTask);
        if (this.controlsShown) {
            handler.postDelayed(this.progressUpdateTask, 4000L);
        }
    }

    /**
     * Truncates toward zero: at density 2.75, dp(17) is 46.75, which becomes 46 px.
     */
    public final int dp(int value) {
        return (int) (value * this.density);
    }

    /**
     * The focus listener swaps the background on focus changes, and clicks go through
     * ConfirmClickListener wrapping the given action.
     */
    public final TextView createTextButton(String label, String tag, Function0 action) {
        TextView textView = new TextView(getContext());
        textView.setText(label);
        textView.setTag(tag);
        textView.setTextSize(12.0f);
        textView.setTextColor(Color.rgb(233, 233, 238));
        textView.setGravity(17);
        textView.setPadding(dp(12), 0, dp(12), 0);
        textView.setFocusable(true);
        textView.setClickable(true);
        textView.setBackground(buttonBackground(false));
        textView.setOnFocusChangeListener(new FocusBackgroundListener(this, 1));
        textView.setOnClickListener(new ConfirmClickListener(action, this, 1));
        return textView;
    }

    public final TextView createTimeView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(11.0f);
        textView.setTextColor(Color.rgb(233, 233, 238));
        textView.setShadowLayer(3.0f, 0.0f, 1.0f, -16777216);
        textView.setPadding(dp(4), 0, dp(4), 0);
        return textView;
    }

    /**
     * A focused button gets a 2 dp stroke and different fill and stroke colours than the 1 dp
     * unfocused state.
     */
    public final GradientDrawable buttonBackground(boolean focused) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(focused ? -11924204 : -1206643688);
        gradientDrawable.setCornerRadius(dp(8));
        gradientDrawable.setStroke(dp(focused ? 2 : 1), focused ? -45736 : 788529151);
        return gradientDrawable;
    }

    public final void updateUi() {
        boolean playing;
        ExoPlayer player = this.host.getPlayer();
        ExoPlayer playerImpl = (ExoPlayer) player;
        // Playback state 2 is buffering: buffering with playWhenReady set counts as playing, so
        // the icon shows pause instead of flickering to play during a stall.
        if (player.isPlaying() || (playerImpl.getPlayWhenReady() && playerImpl.getPlaybackState() == 2)) {
            playing = true;
        } else {
            playing = false;
        }
        this.playIcon.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        long duration = playerImpl.getDuration();
        long position = playerImpl.getCurrentPosition();
        this.durationView.setText(MediaHelpers.formatDuration(duration));
        if (!this.seeking) {
            this.positionView.setText(MediaHelpers.formatDuration(position));
            // Seek bar units are whole seconds, and an unset (C.TIME_UNSET) or non-positive
            // duration falls back to max 1. Example: duration 125500 ms gives max 125; position
            // 61900 ms gives progress 61, clamped into 0..125.
            this.seekBar.setMax(duration != -9223372036854775807L && duration > 0 ? Math.max(1, (int) (duration / 1000)) : 1);
            this.seekBar.setProgress(RangesKt.coerceIn((int) (position / 1000), 0, this.seekBar.getMax()));
            // Secondary progress shows the buffered position
            long buffered;
            // During an ad the ad's own buffered position is used; otherwise the content's
            // buffered position is used.
            if (playerImpl.isPlayingAd()) {
                buffered = playerImpl.getBufferedPosition();
            } else {
                buffered = playerImpl.getContentBufferedPosition();
            }
            this.seekBar.setSecondaryProgress(RangesKt.coerceIn((int) (buffered / 1000), 0, this.seekBar.getMax()));
        }
        TextView textView = this.subtitleButton;
        // Count the selected tracks of all text track groups
        Iterable groups = this.host.getPlayer().getCurrentTracks().getGroups();
        ArrayList<Tracks.Group> textGroups = new ArrayList<>();
        for (Object group : groups) {
            // Track type 3 is the text track type, so only subtitle groups are kept.
            if (((Tracks.Group) group).getType() == 3) {
                textGroups.add((Tracks.Group) group);
            }
        }
        int size = 0;
        for (Tracks.Group group : textGroups) {
            // Counts the indices 0..length-1 whose track is selected; the overflow check throws if
            // the count would wrap negative.
            IntProgression indices = RangesKt.until(0, group.length);
            int selected;
            if (indices instanceof Collection && ((Collection) indices).isEmpty()) {
                selected = 0;
            } else {
                Iterator iterator = indices.iterator();
                selected = 0;
                while (((IntIterator) iterator).hasNext()) {
                    if (group.isTrackSelected(((IntIterator) iterator).nextInt()) && ++selected < 0) {
                        CollectionsKt.throwCountOverflow();
                        throw null;
                    }
                }
            }
            size += selected;
        }
        textView.setText(String.valueOf(size));
        // Visibility 0 shows the badge and 8 removes it, so a count of zero hides the badge
        // entirely.
        textView.setVisibility(size > 0 ? 0 : 8);
        TextView textView2 = this.audioButton;
        // The audio badge shows how many entries buildTrackList returns for the host activity,
        // hidden again when that is zero.
        int size2 = MainActivity.buildTrackList(this.host.activity).size();
        textView2.setText(String.valueOf(size2));
        int visibility = 0;
        if (size2 <= 0) {
            visibility = 8;
        }
        textView2.setVisibility(visibility);
    }

    /**
     * Clipping is turned off on the outer frame so the badge at the top-end corner can overhang
     * the button's edge.
     */
    public final FrameLayout createLabeledButton(String text, int drawable, TextView badge, String tag, Function0 action) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setClipChildren(false);
        frameLayout.setClipToPadding(false);
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        linearLayout.setTag(tag);
        linearLayout.setFocusable(true);
        linearLayout.setClickable(true);
        linearLayout.setPadding(dp(10), 0, dp(12), 0);
        linearLayout.setBackground(buttonBackground(false));
        linearLayout.setContentDescription(text);
        linearLayout.setOnFocusChangeListener(new FocusBackgroundListener(this, 0));
        linearLayout.setOnClickListener(new ConfirmClickListener(action, this, 0));
        ImageView imageView = new ImageView(linearLayout.getContext());
        imageView.setImageResource(drawable);
        imageView.setColorFilter(-1);
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(dp(16), dp(16));
        layoutParams.setMarginEnd(dp(6));
        linearLayout.addView(imageView, layoutParams);
        TextView textView = new TextView(linearLayout.getContext());
        textView.setText(text);
        textView.setTextSize(12.0f);
        textView.setTextColor(Color.rgb(233, 233, 238));
        linearLayout.addView(textView);
        // Gravity 8388691 is bottom-start; together with the 7 dp end margin it leaves the top-end
        // corner free for the badge placed there with gravity 8388661.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-2, dp(30), 8388691);
        buttonParams.setMarginEnd(dp(7));
        frameLayout.addView(linearLayout, buttonParams);
        frameLayout.addView(badge, new FrameLayout.LayoutParams(-2, dp(17), 8388661));
        return frameLayout;
    }

    /**
     * Fill is the same in both states; only the stroke colour changes when focused.
     */
    public final GradientDrawable playButtonBackground(boolean focused) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-1896418);
        gradientDrawable.setCornerRadius(dp(10));
        gradientDrawable.setStroke(dp(2), focused ? -1 : -45736);
        return gradientDrawable;
    }

    /**
     * Does nothing when the current item is not seekable.
     */
    public final void seekBy(long deltaMs) {
        ExoPlayer player = this.host.getPlayer();
        Player basePlayer = (Player) player;
        if (basePlayer.isCurrentMediaItemSeekable()) {
            ExoPlayer playerImpl = (ExoPlayer) player;
            long duration = playerImpl.getDuration();
            // The lower bound is 0. Example: at 4000 ms a step of -10000 gives -6000, clamped to
            // 0.
            long target = Math.max(0L, playerImpl.getCurrentPosition() + deltaMs);
            // Keep the target at least one second before the end
            if (duration != -9223372036854775807L && duration > 0) {
                // Example: duration 60000 ms at 55000 ms plus 10000 gives 65000, clamped to
                // min(65000, 59000) = 59000. With an unknown duration only the lower bound
                // applies.
                target = Math.min(target, Math.max(0L, duration - 1000));
            }
            basePlayer.seekTo(target);
            updateUi();
        }
    }

    public final void togglePlayPause() {
        ExoPlayer player = this.host.getPlayer();
        ExoPlayer playerImpl = (ExoPlayer) player;
        int state = playerImpl.getPlaybackState();
        Player basePlayer = (Player) player;
        // State 4 is ended: the item restarts from position 0 rather than resuming at its end.
        if (state == 4) {
            basePlayer.seekTo(0L);
            basePlayer.play();
        } else if (basePlayer.isPlaying() || (playerImpl.getPlayWhenReady() && playerImpl.getPlaybackState() == 2)) {
            basePlayer.pause();
        } else {
            basePlayer.play();
        }
        // Refreshes the icon straight away instead of waiting for a player callback.
        updateUi();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing on detach stops the handler posts and the player listener from outliving the
        // view.
        release();
    }

    public final void show(boolean focusPlay) {
        this.topBar.setVisibility(0);
        this.bottomBar.setVisibility(0);
        TextView textView = this.titleView;
        ChannelEntry channel = this.host.activity.currentChannel2;
        // Falls back to an empty title when there is no current channel or it has no name.
        String name = channel != null ? channel.name : null;
        textView.setText(name == null ? "" : name);
        MainActivity activity = this.host.activity;
        this.aspectButton.setText("⛶  ".concat(activity.aspectModeLabel(activity.aspectMode)));
        updateUi();
        Handler handler = this.handler;
        // Removing before posting keeps at most one queued hideControlsTask, which then runs on
        // the next loop pass.
        handler.removeCallbacks(this.hideControlsTask);
        handler.post(this.hideControlsTask);
        // Focus moves to play/pause when asked, when nothing is focused, or when only the overlay
        // itself holds focus; otherwise the focused button keeps focus.
        if (focusPlay || findFocus() == null || findFocus() == this) {
            getPlayButton().requestFocus();
        }
        // Ends by restarting the 4-second delayed post.
        scheduleHide();
    }

    /**
     * Handles media keys only while the controls are shown. Both the down and up events of a
     * handled key return true, so neither half reaches other views; actions run only on the down
     * event. 79 (headset hook) and 85 (play/pause) toggle on the first down only, while 89 rewind
     * and 90 fast-forward repeat when held; 126 plays and 127 pauses.
     */
    public final boolean handleKey(KeyEvent event) {
        if (!this.controlsShown) {
            return false;
        }
        int action = event.getAction();
        boolean down = action == 0;
        int keyCode = event.getKeyCode();
        if (keyCode != 79 && keyCode != 85) {
            if (keyCode != 89) {
                if (keyCode != 90) {
                    if (keyCode != 126) {
                        if (keyCode != 127) {
                            return false;
                        }
                        if (down) {
                            this.host.getPlayer().pause();
                            show(false);
                        }
                        return true;
                    }
                    if (down) {
                        this.host.getPlayer().play();
                        show(false);
                    }
                    return true;
                }
                if (down) {
                    seekBy(10000L);
                    show(false);
                }
                return true;
            }
            if (down) {
                seekBy(-10000L);
                show(false);
            }
            return true;
        } else if (down && event.getRepeatCount() == 0) {
            togglePlayPause();
            show(false);
        }
        return true;
    }

    public final View getPlayButton() {
        return this.playButtonLayout;
    }

    /**
     * Clears the shown flag, resets any gesture state, hides the surface, cancels both posts,
     * detaches the player listener and goes GONE.
     */
    public final void release() {
        this.controlsShown = false;
        BrightnessGestureController brightnessGestureController = this.gestureController;
        if (brightnessGestureController != null) {
            brightnessGestureController.reset();
        }
        this.videoSurface.hide();
        this.handler.removeCallbacks(this.hideControlsTask);
        this.handler.removeCallbacks(this.progressUpdateTask);
        ExoPlayer player = this.host.getPlayer();
        player.removeListener(this.playerListener);
        setVisibility(8);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (!this.controlsShown) {
            return super.dispatchKeyEvent(event);
        }
        if (this.controlsShown && this.remoteKeyHandler.handleVolumeKey(event)) {
            return true;
        }
        if (!handleKey(event)) {
            // D-pad left/right/center, enter and numpad enter drive playback when the top bar is hidden or nothing inside is focused
            if (((this.topBar.getVisibility() != 0) || findFocus() == this) && SetsKt.setOf(new Integer[]{21, 22, 23, 66, 160}).contains(event.getKeyCode())) {
                if (event.getAction() == 0) {
                    int keyCode = event.getKeyCode();
                    if (keyCode == 21) {
                        seekBy(-10000L);
                    } else if (keyCode != 22) {
                        if (event.getRepeatCount() == 0) {
                            togglePlayPause();
                        }
                    } else {
                        seekBy(10000L);
                    }
                    show(false);
                }
            } else if (this.topBar.getVisibility() != 0 && event.getKeyCode() != 4) {
                if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                    show(true);
                }
            } else {
                // Bars visible, or back pressed: the delay restarts and the key goes on to normal
                // dispatch, so focus movement and back keep working.
                scheduleHide();
                return super.dispatchKeyEvent(event);
            }
        }
        return true;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each finger-down (action 0) restarts the delay; the touch itself is never intercepted
        // beyond what the superclass decides.
        if (this.controlsShown && ev.getActionMasked() == 0) {
            scheduleHide();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (this.controlsShown) {
            // Gestures are free when the bars are hidden or the touch lies between them
            boolean freeArea = this.topBar.getVisibility() != 0
                    || event.getY() > this.topBar.getBottom() && event.getY() < this.bottomBar.getTop();
            BrightnessGestureController brightnessGestureController = this.gestureController;
            // A gesture the controller consumes restarts the delay and returns true, so child
            // views never see that event.
            if (brightnessGestureController != null && brightnessGestureController.onTouch(event, freeArea)) {
                scheduleHide();
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
