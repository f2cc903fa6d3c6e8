/*
 * Builds a full-screen black dialog that plays a trailer from one string value, parsed into a
 * YouTube id, a direct media URL or a placeholder meaning there is nothing to play. A YouTube id
 * is shown through an iframe page in a WebView, and a media URL through an ExoPlayer bound to a
 * PlayerView. The placeholder, or a WebView that cannot be created, is shown as a centred text
 * message instead. A Back button always appears, and an external-open button is added for the
 * first two cases. The webView and player fields hold whichever was created, and dismiss tears
 * them down before closing.
 */
package app.lordalix.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.jvm.functions.Function0;

/**
 * Full-screen dialog that plays a trailer, either as an embedded YouTube page
 * or as a direct media URL in an in-app player.
 */
public final class TrailerView extends Dialog {
    public final MainActivityCallback callback;
    public final TextView messageView;
    /**
     * player and webView are each set only by the branch that creates them, so at most one is
     * non-null. dismiss releases and clears both.
     */
    public ExoPlayer player;
    public WebView webView;

    public TrailerView(Context context, String value, MainActivityCallback callback) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.callback = callback;
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        // The message view starts GONE and becomes visible only when the trailer cannot be shown
        // inside the dialog.
        messageView.setVisibility(View.GONE);
        messageView.setPadding(dp(24), dp(24), dp(24), dp(24));
        // requestWindowFeature must run before setContentView below, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.setTag("trailer-root");
        FrameLayout video = new FrameLayout(context);
        // The video container is added first, so the message and the control row added after it
        // are drawn on top of the video.
        root.addView(video, new FrameLayout.LayoutParams(-1, -1));
        root.addView(messageView, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setPadding(dp(12), dp(8), dp(12), dp(8));
        Button back = createButton("← Back", new KindedAction(4, this));
        back.setTag("trailer-back");
        controls.addView(back, new LinearLayout.LayoutParams(-2, dp(40)));
        // This first parse only decides the external link. A YouTube id becomes its watch page
        // address, a media URL is used as is, and the placeholder yields none, which leaves only
        // the Back button.
        Object play = YoutubeLinkParser.parseVideoSource(value);
        String externalUrl;
        if (play instanceof YouTubeSource) {
            externalUrl = "https://www.youtube.com/watch?v=".concat(((YouTubeSource) play).id);
        } else if (play instanceof MediaSource) {
            externalUrl = ((MediaSource) play).url;
        } else {
            // Any parse result other than the three expected kinds throws
            // NoWhenBranchMatchedException, both here and in the second parse below.
            if (!play.equals(SearchPlaceholder.INSTANCE)) throw new NoWhenBranchMatchedException();
            externalUrl = null;
        }
        if (externalUrl != null) {
            Button external = createButton("Open externally", new DeferredAction(this, externalUrl, 14));
            external.setTag("trailer-external");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, dp(40));
            params.setMarginStart(dp(10));
            controls.addView(external, params);
        }
        root.addView(controls, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
        setContentView(root);
        // The control row's base padding is read after setContentView and handed to the insets
        // listener. requestApplyInsets then asks for a new insets dispatch so the listener is
        // invoked for the current window.
        final int left = controls.getPaddingLeft();
        final int top = controls.getPaddingTop();
        final int right = controls.getPaddingRight();
        final int bottom = controls.getPaddingBottom();
        controls.setOnApplyWindowInsetsListener(new PaddingInsetsListener(left, top, right, bottom));
        controls.requestApplyInsets();
        Object parsed = YoutubeLinkParser.parseVideoSource(value);
        if (parsed instanceof YouTubeSource) {
            YouTubeSource youtube = (YouTubeSource) parsed;
            Object result;
            // Constructing a WebView can throw, for example when no system WebView is available.
            // The Throwable is wrapped in Result.Failure so the dialog falls back to the text
            // message instead of failing.
            try {
                result = new WebView(getContext());
            } catch (Throwable error) {
                result = new Result.Failure(error);
            }
            WebView created = (WebView) (!(result instanceof Result.Failure) ? result : null);
            if (created == null) {
                messageView.setText("This device cannot play the trailer inside the app.");
                messageView.setVisibility(View.VISIBLE);
            } else {
                webView = created;
                created.setBackgroundColor(Color.BLACK);
                // JavaScript and DOM storage are enabled for the embedded page, and media may
                // start without a user gesture so autoplay can take effect. File and content
                // access are off, and mixed HTTP content is never loaded.
                created.getSettings().setJavaScriptEnabled(true);
                created.getSettings().setDomStorageEnabled(true);
                created.getSettings().setMediaPlaybackRequiresUserGesture(false);
                created.getSettings().setAllowFileAccess(false);
                created.getSettings().setAllowContentAccess(false);
                created.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                created.setWebViewClient(new TrailerWebViewClient(this));
                video.addView(created, new FrameLayout.LayoutParams(-1, -1));
                // The page is inline HTML whose only content is a full-size iframe of the YouTube
                // embed for the id, requesting autoplay and inline playback. The https base URL
                // gives the document that origin rather than a null one.
                created.loadDataWithBaseURL("https://app.example/", "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><style>html,body{margin:0;height:100%;background:#000;overflow:hidden}iframe{border:0;width:100%;height:100%}</style></head><body><iframe src=\"https://www.youtube.com/embed/" + youtube.id + "?autoplay=1&playsinline=1&rel=0&modestbranding=1\" allow=\"autoplay; encrypted-media; picture-in-picture; fullscreen\" allowfullscreen referrerpolicy=\"strict-origin-when-cross-origin\"></iframe></body></html>", "text/html", "utf-8", null);
                created.requestFocus();
            }
        } else if (parsed instanceof MediaSource) {
            MediaSource media = (MediaSource) parsed;
            Context playerContext = getContext();
            ExoPlayer.Builder builder = new ExoPlayer.Builder(playerContext);
            // One factory from MediaHelpers is both set on the builder and used below to turn the
            // media item into a source, so both paths share its configuration.
            DefaultMediaSourceFactory factory = MediaHelpers.createMediaSourceFactory(getContext());
            builder.setMediaSourceFactory(factory);
            ExoPlayer created = builder.build();
            player = created;
            PlayerView view = new PlayerView(getContext());
            view.setPlayer(created);
            view.setUseController(true);
            view.setBackgroundColor(Color.BLACK);
            video.addView(view, new FrameLayout.LayoutParams(-1, -1));
            created.addListener(new TrailerErrorListener(this));
            // Builds a single media item for the URL and hands it to the player.
            String url = media.url;
            MediaItem.ClippingConfiguration.Builder clipping = new MediaItem.ClippingConfiguration.Builder();
            // The item carries the URI with an empty media id, no stream keys or subtitle
            // configurations, default clipping and live settings, and empty metadata.
            List list = Collections.EMPTY_LIST;
            ImmutableList emptyList = ImmutableList.of();
            MediaItem.LiveConfiguration.Builder live = new MediaItem.LiveConfiguration.Builder();
            MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.EMPTY;
            Uri uri = Uri.parse(url);
            MediaItem.Builder localConfig = new MediaItem.Builder().setUri(uri).setStreamKeys(list).setSubtitleConfigurations(emptyList);
            ImmutableList items = ImmutableList.of(localConfig.setMediaId("").setClippingConfiguration(clipping.build()).setLiveConfiguration(live.build()).setMediaMetadata(MediaMetadata.EMPTY).setRequestMetadata(requestMetadata).build());
            ArrayList sources = new ArrayList<>();
            for (int index = 0; index < items.size(); index++) {
                MediaItem item = (MediaItem) items.get(index);
                sources.add(factory.createMediaSource(item));
            }
            // Sources are set before prepare, and prepare runs before play. Calling play alone on
            // an unprepared player would leave it idle.
            created.setMediaSources(sources);
            created.prepare();
            created.play();
            view.requestFocus();
        } else {
            // The placeholder means the value held no playable trailer, so only the message is
            // shown.
            if (!parsed.equals(SearchPlaceholder.INSTANCE)) throw new NoWhenBranchMatchedException();
            messageView.setText("No playable trailer is available.");
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override public final void show() {
        super.show();
        Window window = getWindow();
        // After super.show the window is stretched to MATCH_PARENT in both directions, which is
        // what -1 stands for.
        if (window != null) window.setLayout(-1, -1);
        Window window2 = getWindow();
        if (window2 == null) return;
        // Below API 30 the legacy decor-view system UI flags are used. From API 30 the window's
        // insets controller hides the status and navigation bars after the InsetsHelper calls.
        if (Build.VERSION.SDK_INT < 30) {
            window2.getDecorView().setSystemUiVisibility(5894);
        } else {
            window2.getDecorView();
            InsetsHelper.disableFitsSystemWindows(window2);
            WindowInsetsController controller = window2.getInsetsController();
            if (controller != null) {
                InsetsHelper.setSwipeBarsBehavior(controller);
                controller.hide(WindowInsets.Type.systemBars());
            }
        }
    }

    @Override public final void dismiss() {
        // The WebView is stopped, pointed at about:blank, detached from its FrameLayout parent and
        // only then destroyed, so it is out of the view tree when destroyed.
        WebView created = webView;
        if (created != null) {
            created.stopLoading();
            created.loadUrl("about:blank");
            ViewParent parent = created.getParent();
            FrameLayout group = parent instanceof FrameLayout ? (FrameLayout) parent : null;
            if (group != null) group.removeView(created);
            created.destroy();
        }
        // Both fields are cleared after teardown, so a repeated dismiss skips the already
        // destroyed WebView and the released player.
        webView = null;
        ExoPlayer exoPlayer = player;
        if (exoPlayer != null) exoPlayer.release();
        player = null;
        super.dismiss();
    }

    /**
     * Every button gets the same rounded background with a dp(10) corner radius. Its action runs
     * through ActionClickListener3 and focus changes through FocusHighlightListener, not directly.
     */
    public final Button createButton(String label, Function0 action) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setAllCaps(false);
        button.setTextSize(13);
        button.setTextColor(Color.WHITE);
        button.setPadding(dp(14), 0, dp(14), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(200, 37, 38, 44));
        bg.setCornerRadius(dp(10));
        button.setBackground(bg);
        button.setOnFocusChangeListener(new FocusHighlightListener(button, this, 6));
        button.setOnClickListener(new ActionClickListener3(18, action));
        return button;
    }

    /**
     * Converts density-independent units to pixels by multiplying by the display density and
     * truncating. For example, dp(24) at density 2.0 gives 48, dp(14) at 1.5 gives 21, and dp(10)
     * at 1.33 gives 13.
     */
    public final int dp(int i) {
        return (int) (((float) i) * getContext().getResources().getDisplayMetrics().density);
    }
}
