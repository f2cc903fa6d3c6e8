/*
 * Builds a confirmation dialog entirely in code: a rounded panel with a title, a message and two
 * side-by-side buttons, one to stay and one to confirm. The constructor captures the texts and the
 * screen density. onCreate assembles the views, sizes the panel to the screen and turns the window
 * into a transparent, dimmed overlay with the system bars hidden. Every pixel size passes through
 * dp. Both buttons take their backgrounds from createButton and makeBackground, so a focused or
 * pressed button shows a white outline, and initial focus goes to one button according to
 * focusExit.
 */
package app.lordalix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public class ConfirmExitDialog extends Dialog {
	/**
	 * Opaque RGB colours for the panel fill, the message text and the stay button's fill.
	 */
	public static final int backgroundColor = Color.rgb(23, 23, 28);
	public static final int textColor = Color.rgb(168, 168, 176);
	public static final int buttonColor = Color.rgb(44, 44, 51);

	public final Activity activity;
	public final String tag, title, message, stayLabel, confirmLabel;
	public final boolean focusExit;
	public final Function0 listener;
	/**
	 * Pixels per dp, read once in the constructor and used by every dp call.
	 */
	public final float density;

	public ConfirmExitDialog(Activity activity, String tag, String title, String message,
			String stayLabel, String confirmLabel, boolean focusExit, Function0 listener) {
		super(activity);
		Intrinsics.checkNotNullParameter(title, "title");
		Intrinsics.checkNotNullParameter(message, "message");
		Intrinsics.checkNotNullParameter(stayLabel, "stayLabel");
		Intrinsics.checkNotNullParameter(confirmLabel, "confirmLabel");
		this.activity = activity;
		this.tag = tag;
		this.title = title;
		this.message = message;
		this.stayLabel = stayLabel;
		this.confirmLabel = confirmLabel;
		this.focusExit = focusExit;
		this.listener = listener;
		this.density = activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * Truncates toward zero rather than rounding: with density 2.75, dp(10) is 27.5 and returns
	 * 27.
	 */
	public int dp(int value) { return (int) (value * density); }

	/**
	 * Returns a 10dp-rounded fill in the given colour. When isActive is true it adds a 3dp stroke
	 * of -1, which as an ARGB int is opaque white.
	 */
	public static GradientDrawable makeBackground(int color, ConfirmExitDialog cancelAction, boolean isActive) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(cancelAction.dp(10));
		if (isActive) background.setStroke(cancelAction.dp(3), -1);
		return background;
	}

	/**
	 * Zeroing the minimum heights and padding and removing the state-list animator lets the 42dp
	 * row height set in onCreate be the button's real size. Focusable in touch mode means both key
	 * navigation and touch can focus it.
	 */
	public Button createButton(int color, Function0 confirmAction, String label, String tag) {
		Button button = new Button(activity);
		button.setText(label);
		button.setTag(tag);
		button.setAllCaps(false);
		button.setTextColor(Color.WHITE);
		button.setTextSize(15f);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setLetterSpacing(0.06f);
		button.setStateListAnimator(null);
		button.setMinHeight(0);
		button.setMinimumHeight(0);
		button.setPadding(0, 0, 0, 0);
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);

		// A state list uses the first entry whose states match. The empty set matches any state,
		// so it must stay last or the outlined variants would never show.
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[]{android.R.attr.state_focused}, makeBackground(color, this, true));
		background.addState(new int[]{android.R.attr.state_pressed}, makeBackground(color, this, true));
		background.addState(new int[]{}, makeBackground(color, this, false));
		button.setBackground(background);

		button.setOnClickListener(new ActionClickListener3(2, confirmAction));
		return button;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(activity);
		root.setTag(tag);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);

		GradientDrawable rootBackground = new GradientDrawable();
		rootBackground.setColor(backgroundColor);
		rootBackground.setCornerRadius(dp(16));
		root.setBackground(rootBackground);
		root.setPadding(dp(24), dp(24), dp(24), dp(20));

		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(21f);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView);

		TextView messageView = new TextView(activity);
		messageView.setText(message);
		messageView.setTextColor(textColor);
		messageView.setTextSize(14f);
		messageView.setGravity(Gravity.CENTER);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The margins set the message apart from the
		// title above and the buttons below.
		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1, -2);
		messageParams.topMargin = dp(8);
		messageParams.bottomMargin = dp(20);
		root.addView(messageView, messageParams);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		// Each button's tag is the dialog tag plus a suffix. A null tag yields null-stay and
		// null-exit through string concatenation.
		Button stayButton = createButton(buttonColor, new DialogAction(this, 0), stayLabel,
			tag + "-stay");
		Button exitButton = createButton(0xFFD7101D, new DialogAction(this, 1), confirmLabel,
			tag + "-exit");

		// Width 0 with weight 1 on both buttons splits the row evenly, and the 6dp margins on the
		// inner sides leave a 12dp gap.
		LinearLayout.LayoutParams stayParams = new LinearLayout.LayoutParams(0, dp(42), 1f);
		stayParams.setMarginEnd(dp(6));
		buttons.addView(stayButton, stayParams);

		LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(0, dp(42), 1f);
		exitParams.setMarginStart(dp(6));
		buttons.addView(exitButton, exitParams);

		root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));

		// Panel width is 360dp capped at the screen width minus 24dp. At density 2 on a 600px
		// screen, min(720, 552) gives 552. The floor of 1 keeps the width positive when the screen
		// is narrower than the margin.
		int width = dp(360), screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		int margin = dp(24);
		int finalWidth = Math.min(width, screenWidth - margin);
		if (finalWidth < 1) finalWidth = 1;
		setContentView(root, new ViewGroup.LayoutParams(finalWidth, -2));

		Window window = getWindow();
		if (window != null) {
			// A transparent window background lets the rounded corners of root show instead of the
			// default dialog frame, and 0.55 dims what lies behind.
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setDimAmount(0.55f);
			if (Build.VERSION.SDK_INT >= 30) {
				// The decor view is fetched first so that it exists when the insets controller is
				// requested.
				window.getDecorView();
				WindowInsetsController controller = window.getInsetsController();
				if (controller != null) {
					InsetsHelper.setSwipeBarsBehavior(controller);
					controller.hide(WindowInsets.Type.systemBars());
				}
			} else {
				// Below API 30 the same effect uses the visibility flags. Sticky immersive mode
				// hides bars again after a swipe reveals them.
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}

		// Tapping outside the panel cancels the dialog. Focus is requested last, once every view
		// is attached, and focusExit chooses its target.
		setCanceledOnTouchOutside(true);
		(focusExit ? exitButton : stayButton).requestFocus();
	}
}
