/*
 * The dialog builds its card in code in onCreate and runs its countdown with one Runnable on a
 * main-looper Handler, so each tick changes the button text on the UI thread. onStart starts the
 * loop and tick reposts itself each second. The final tick runs DialogDismissTask kind 0, the same
 * action as the Play button, so playing on time-out and playing by pressing the button take one
 * path. The Play button must exist before its label can show the count, so updatePlayLabel does
 * nothing until onCreate has set playButton.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lordalix.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * "Up next" card shown when an episode ends: the next episode's label, "Play now" and "Cancel".
 * Unless answered, it counts down COUNTDOWN_SECONDS one second at a time and then plays the next
 * episode (dismiss, then callback). Dismissing it by any way stops the countdown
 * (DialogDismissListener kind 2 removes task from handler).
 */
public final class NextEpisodeDialog extends Dialog {
    /**
     * With 10 the first tick after 1 s shows 9, and so on down to 1. The tenth tick, about 10 s
     * after onStart, reaches 0 and plays.
     */
    public static final int COUNTDOWN_SECONDS = 10;
    public static final int backgroundColor = Color.rgb(23, 23, 28);
    public static final int textColor = Color.rgb(168, 168, 176);
    public static final int buttonColor = Color.rgb(44, 44, 51);

    public final MainActivity activity;
    public final ChannelEntry next;
    public final String label;
    public final Function0 callback;
    public final Handler handler;
    /**
     * tick, onStart and the dismiss listener all use this one instance, so removeCallbacks(task)
     * finds every post the loop made.
     */
    public final Runnable task;
    public final float density;
    /**
     * onStart does not reset this, so a second show carries on from the current count.
     */
    public int remaining = COUNTDOWN_SECONDS;
    /**
     * Null until onCreate builds the buttons.
     */
    public Button playButton;

    public NextEpisodeDialog(MainActivity activity, ChannelEntry next, String label, Function0 onPlay) {
        super(activity);
        Intrinsics.checkNotNullParameter(label, "label");
        this.activity = activity;
        this.next = next;
        this.label = label;
        this.callback = onPlay;
        this.handler = new Handler(Looper.getMainLooper());
        this.task = this::tick;
        // Read once here. dp truncates, e.g. dp(14) at density 2.625 is 36.75, giving 36 px.
        this.density = activity.getResources().getDisplayMetrics().density;
        setOnDismissListener(new DialogDismissListener(2, this));
    }

    public int dp(int value) {
        return (int) (value * this.density);
    }

    /** One countdown step: relabel, and at zero play the next episode. */
    public void tick() {
        // A tick still pending after the dialog is hidden does nothing and posts nothing, so the
        // loop ends.
        if (!isShowing()) {
            return;
        }
        this.remaining--;
        if (this.remaining <= 0) {
            // Returning without a repost stops the countdown here.
            new DialogDismissTask(this, 0).invoke();
            return;
        }
        updatePlayLabel();
        this.handler.postDelayed(this.task, 1000L);
    }

    public void updatePlayLabel() {
        Button button = this.playButton;
        if (button != null) {
            // Reads, for example, "Play now (7)" after three ticks.
            button.setText(LocalizedStrings.translate(this.activity, "Play now") + " (" + this.remaining + ")");
        }
    }

    public GradientDrawable background(int color, boolean active) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(10));
        if (active) {
            background.setStroke(dp(3), Color.WHITE);
        }
        return background;
    }

    public Button createButton(int color, String text, String tag, Function0 action) {
        Button button = new Button(this.activity);
        button.setText(text);
        button.setTag(tag);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setTextSize(15f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setStateListAnimator(null);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(dp(14), 0, dp(14), 0);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        StateListDrawable states = new StateListDrawable();
        // Focused and pressed share the outlined background. The empty state set goes last,
        // because StateListDrawable uses the first state that matches.
        states.addState(new int[]{android.R.attr.state_focused}, background(color, true));
        states.addState(new int[]{android.R.attr.state_pressed}, background(color, true));
        states.addState(new int[]{}, background(color, false));
        button.setBackground(states);
        button.setOnClickListener(new ActionClickListener3(2, action));
        return button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(this.activity);
        root.setTag("next-episode");
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable rootBackground = new GradientDrawable();
        rootBackground.setColor(backgroundColor);
        rootBackground.setCornerRadius(dp(14));
        root.setBackground(rootBackground);
        root.setPadding(dp(18), dp(16), dp(18), dp(16));

        TextView heading = new TextView(this.activity);
        heading.setText(LocalizedStrings.translate(this.activity, "Up next"));
        heading.setTextColor(textColor);
        heading.setTextSize(13f);
        root.addView(heading);

        TextView title = new TextView(this.activity);
        title.setTag("next-episode-title");
        title.setText(this.label);
        title.setTextColor(Color.WHITE);
        title.setTextSize(17f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setMaxLines(2);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.topMargin = dp(4);
        titleParams.bottomMargin = dp(14);
        root.addView(title, titleParams);

        LinearLayout buttons = new LinearLayout(this.activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Made with no text, which updatePlayLabel sets to "(10)" as soon as playButton is
        // assigned, before any tick.
        Button play = createButton(0xFFD7101D, "", "next-episode-play", new DialogDismissTask(this, 0));
        this.playButton = play;
        updatePlayLabel();
        Button cancel = createButton(buttonColor, LocalizedStrings.translate(this.activity, "Cancel"), "next-episode-cancel", new DialogDismissTask(this, 1));
        LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(0, dp(42), 1f);
        playParams.setMarginEnd(dp(6));
        buttons.addView(play, playParams);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, dp(42), 1f);
        cancelParams.setMarginStart(dp(6));
        buttons.addView(cancel, cancelParams);
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));

        // The card is 380 dp wide at most and leaves 24 dp of screen, with 1 px as the floor. At
        // density 3 on a 1080 px screen, min(1140, 1008) gives 1008.
        int width = Math.max(1, Math.min(dp(380), this.activity.getResources().getDisplayMetrics().widthPixels - dp(24)));
        setContentView(root, new ViewGroup.LayoutParams(width, -2));

        Window window = getWindow();
        if (window != null) {
            // A small card at the bottom end over the still visible player.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM | Gravity.END);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // With BOTTOM | END gravity, x and y move the card 24 dp in from that corner.
            attributes.x = dp(24);
            attributes.y = dp(24);
            window.setAttributes(attributes);
        }
        // A tap outside leaves the card open, so the countdown keeps running.
        setCanceledOnTouchOutside(false);
        // Play takes the first focus, so an OK press on the remote plays at once.
        play.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The pending tick is removed before the new post, so a repeated onStart leaves one loop
        // running and the count still drops by one each second.
        this.handler.removeCallbacks(this.task);
        this.handler.postDelayed(this.task, 1000L);
    }
}
