package app.lordalix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import app.lordalix.ui.AccountState;
import app.lordalix.ui.AccountStore;
import app.lordalix.ui.ActionRunner;
import app.lordalix.ui.DialogClickHandler2;
import app.lordalix.ui.ActionTask;
import app.lordalix.ui.ActivityActionTask;
import app.lordalix.ui.ActivityTask;
import app.lordalix.ui.ActivityTicker;
import app.lordalix.ui.AppHost;
import app.lordalix.ui.AudioTrackReports;
import app.lordalix.ui.BackCallback;
import app.lordalix.ui.BackgroundTask2;
import app.lordalix.ui.ButtonMatcher;
import app.lordalix.ui.CallbackTask;
import app.lordalix.ui.GuideCallback;
import app.lordalix.ui.BackgroundTask;
import app.lordalix.ui.ChannelListView2;
import app.lordalix.ui.PlaybackState;
import app.lordalix.ui.NavItem;
import app.util.GroupProvider;
import app.lordalix.ui.BrightnessGestureController;
import app.lordalix.ui.BufferConfig;
import app.lordalix.ui.CacheKey;
import app.lordalix.ui.CatalogRepository;
import app.lordalix.ui.CategoryEditorDialog;
import app.lordalix.ui.ChannelItem;
import app.lordalix.ui.CategoryIndexCache;
import app.lordalix.ui.ChannelDialog;
import app.lordalix.ui.ChannelEntry;
import app.lordalix.ui.ChannelRepository;
import app.lordalix.ui.ConfirmExitDialog;
import app.lordalix.ui.ContainerRecovery;
import app.lordalix.ui.DelayedActionTask;
import app.lordalix.ui.DeviceCodes;
import app.lordalix.ui.DeviceLinkTask2;
import app.lordalix.ui.DeviceRegistrar;
import app.lordalix.ui.DialogClickHandler;
import app.lordalix.ui.DialogClickListener;
import app.lordalix.ui.DialogDismissListener;
import app.lordalix.ui.DismissHandler;
import app.lordalix.ui.DraftSaver;
import app.lordalix.ui.EpgGridChannel;
import app.lordalix.ui.EpisodeContext;
import app.lordalix.ui.ErrorDialogRunnable;
import app.lordalix.ui.GroupListSource;
import app.lordalix.ui.GroupRestore;
import app.lordalix.ui.GuidePair;
import app.lordalix.ui.HomeData;
import app.lordalix.ui.IndexEntry;
import app.lordalix.ui.InsetLinearLayout;
import app.lordalix.ui.LibraryStore;
import app.lordalix.ui.ListCache;
import app.lordalix.ui.ListEditorDialog;
import app.lordalix.ui.ListRangeUpdater;
import app.lordalix.ui.LiveChannelLoader2;
import app.lordalix.ui.LiveEpgPanel;
import app.lordalix.ui.LiveWindowGuard;
import app.lordalix.ui.LoadChannelsTask;
import app.lordalix.ui.LoadLiveChannelsAction;
import app.lordalix.ui.LocalSourceStore;
import app.lordalix.ui.LocalizedStrings;
import app.lordalix.ui.MainActionHandler;
import app.lordalix.ui.MainActivityAction;
import app.lordalix.ui.MainActivityCallback;
import app.lordalix.ui.MainActivityTask;
import app.lordalix.ui.MediaHelpers;
import app.lordalix.ui.MediaLoadListener;
import app.lordalix.ui.MyListView;
import app.lordalix.ui.NetworkWatcher;
import app.lordalix.ui.OfflineManager;
import app.lordalix.ui.OverlayDialog;
import app.lordalix.ui.PictureModePrefs;
import app.lordalix.ui.PinEntryListener;
import app.lordalix.ui.PinManager;
import app.lordalix.ui.PinResult;
import app.lordalix.ui.PinUnlockCallback;
import app.lordalix.ui.PlaybackEntryState;
import app.lordalix.ui.PlaybackHud;
import app.lordalix.ui.PlaybackLoadingView;
import app.lordalix.ui.PlaybackRunnable;
import app.lordalix.ui.PlaybackSettings;
import app.lordalix.ui.PlaybackStarter;
import app.lordalix.ui.PlayerEventListener;
import app.lordalix.ui.PlayerRenderersFactory;
import app.lordalix.ui.PlayerTask2;
import app.lordalix.ui.PlaylistActionTask;
import app.lordalix.ui.PlaylistAdapter;
import app.lordalix.ui.PlaylistLoadTask;
import app.lordalix.ui.PlaylistManager;
import app.lordalix.ui.PlaylistPanel;
import app.lordalix.ui.PlaylistUtil;
import app.lordalix.ui.PlaylistUtilsKt;
import app.lordalix.ui.PreferenceChangeListener;
import app.lordalix.ui.ProbeCache;
import app.lordalix.ui.ProbedTrack;
import app.lordalix.ui.Problem;
import app.lordalix.ui.Program;
import app.lordalix.ui.RequestCancelHandle;
import app.lordalix.ui.ResponseErrorCache;
import app.lordalix.ui.RetryBackoffPolicy;
import app.lordalix.ui.ScheduleTask;
import app.lordalix.ui.SearchCache;
import app.lordalix.ui.SearchPage;
import app.lordalix.ui.SearchQueryCallback;
import app.lordalix.ui.PageCallback;
import app.lordalix.ui.AsyncLoadTask;
import app.lordalix.ui.BrowseState;
import app.lordalix.ui.DeferredAction;
import app.lordalix.ui.SeparatedRowLayout;
import app.lordalix.ui.SeriesReturn;
import app.lordalix.ui.ServerProbeAdapter;
import app.lordalix.ui.SettingsContentView;
import app.lordalix.ui.ShellLayout;
import app.lordalix.ui.StringActionHandler;
import app.lordalix.ui.SubtitleFactory;
import app.lordalix.ui.SubtitleLookupTask;
import app.lordalix.ui.SubtitleQuery;
import app.lordalix.ui.SubtitleRowSubmitter;
import app.lordalix.ui.SubtitleSearchDialog;
import app.lordalix.ui.SubtitleSheetDialog;
import app.lordalix.ui.Track;
import app.lordalix.ui.TrackChoiceListener;
import app.lordalix.ui.TrailerView;
import app.lordalix.ui.UnderlineButton;
import app.lordalix.ui.ViewingRecord;
import app.lordalix.ui.VodControls;
import app.lordalix.ui.VodDetailsDialog;
import app.lordalix.ui.VolumeKeyHandler;
import app.lordalix.ui.XtreamClient;
import app.lordalix.ui.ZapBannerView;
import app.subtitles.SubtitleSourceHelper;
import app.util.QueryOptions;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import org.json.JSONObject;
import android.app.Activity;

/**
 * The launcher activity and the app's hub: it owns the player, the stores and the screen, and the
 * ui package's views, tasks and listeners call into it.
 */
public class MainActivity extends Activity {
    public ShellLayout root;
    // ===================================================================== CORE: constants, stores, threads, flags

    /** Companion constant of the Kotlin original: the three browsable kinds. Callers only read it. */
    public static final Set<String> contentTypes =
            Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("live", "movie", "series")));
    /** Second companion constant: the playlist types the app can load. Callers only read it. */
    public static final Set<String> SUPPORTED_TYPES =
            Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList("xtream", "m3u")));

    /** Sections of the settings screen, in the order of its tab row. */
    public static final String[] SETTINGS_SECTIONS = {"PLAYLIST", "PLAYBACK", "MEDIA", "CONTROLS", "CATEGORIES"};

    // Stores (lateinit in the Kotlin original: null until onCreate).
    public ChannelRepository vault;
    public PinManager appSettings;
    public LibraryStore libraryPreferences;
    public PictureModePrefs picturePreferences;
    public Lazy<ProbeCache> probeCache;

    // Threads.
    public Handler mainHandler;
    /** Same Handler as mainHandler (PlayerEventListener's name for it); written together. */
    public Handler handler;
    public ThreadPoolExecutor backgroundExecutor;
    public ThreadPoolExecutor favoriteExecutor;
    public ThreadPoolExecutor ioExecutor;

    // Life flags.
    /** Set in onDestroy; async results are dropped. */
    public boolean destroyed;
    /** "Going away": set with destroyed (and when finishing); every async UI apply tests it. */
    public boolean isLoading2;
    /** Activity started and visible: true between onStart and onStop. */
    public boolean isEpgAvailable;
    /** Activity resumed (in the foreground): true between onResume and onPause. */
    public boolean playbackEnabled;
    /** Activity stopped (ends ChannelWarmupTask loops). */
    public boolean stopped;
    /** Categories-page live load running (MainActionHandler / MainActivityTask); tickers wait for it. */
    public boolean isLoading;
    /** Live list refresh/append in progress (PlaylistLoadTask2 / LoadTask). */
    public boolean isBusy;
    public boolean isTvUiMode;
    /** Bumped by PreferenceChangeListener on any SharedPreferences change. */
    public int lastRequestIndex;
    /** Display density the key bar was last sized for (ActionRunnable kind 3 compares it). */
    public float density;

    // Dialogs.
    public Dialog activeDialog;
    public Dialog pendingDialog;

    private NetworkWatcher networkWatcher;
    private PreferenceChangeListener preferenceListener;
    private ActivityTicker[] tickers;
    private BackCallback backCallback;
    private TextView toastView;
    private Runnable toastHide;

    // ===================================================================== NAV: layout, top nav, sections

    /** Root view (the ShellLayout held in the skeleton's `root`); DismissHandler2 reads it. */
    public View rootLayout;
    /** Header + body column inside the root (overlay mode for full-screen live). */
    public InsetLinearLayout shell;
    /** Top navigation bar (tag "playback-nav") and its button row. */
    public FrameLayout navHeader;
    public SeparatedRowLayout navRow;
    /** Top-nav buttons my/live/movie/series/settings/search (tags "playback-<key>"). */
    public List<UnderlineButton> focusableItems = new ArrayList<>();
    /** The section body: every section puts its views in here; overlays (settings) attach here too. */
    public FrameLayout contentFrame;
    /** Bottom key-hint bar (filled by updateKeyBar). */
    public LinearLayout bottomPanelLayout;
    /** Current content section: "my" | "live" | "movie" | "series" | "search". */
    public String currentSection = "live";
    /** Kind of the section being browsed: "live" | "movie" | "series". */
    public String contentType2 = "live";
    /** Same value as contentType2 as PlayerTask2 reads it; written together inside this class. */
    public String sourceType = "live";
    public boolean sectionPending;
    public boolean dialogPending;
    public int activeRequests3;
    public Dialog loadingDialog;
    public OverlayDialog activePanel;
    public View categoryAdapter;
    public Object groupPane;
    public Object currentSelection;
    public Object savedListState;
    public Object pendingListState;
    public GroupRestore playbackController;
    /** ARGB accent of focused menu items (FocusHighlightListener.kt). */
    public int maxRetries = 0xFFE50914;

    // ===================================================================== SET / PIN / CAT state

    /** Settings section on screen: "PLAYLIST" | "PLAYBACK" | "MEDIA" | "CONTROLS" | "CATEGORIES". */
    public String selectedCategory = "PLAYLIST";
    public int maxCacheSize = 500;
    private SettingsContentView settingsPage;
    /** Key of the settings section tab on show (selectedCategory as the tabs read it). */
    private final Ref.ObjectRef settingsTab = new Ref.ObjectRef();
    private app.lordalix.ui.DialogKeyHandler settingsKeys;
    public Integer cachedCategoryId;
    public CategoryEditorDialog bufferingDialog;
    public ListEditorDialog settingsStore;
    public PlaybackEntryState hiddenPicker;

    // ===================================================================== lifecycle

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores.
        this.vault = new ChannelRepository(this, 5);
        this.appSettings = new PinManager(this);
        this.libraryPreferences = new LibraryStore(this);
        this.picturePreferences = new PictureModePrefs(this);
        this.probeCache = LazyKt.lazy(() -> new ProbeCache(this));
        // Threads.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.handler = this.mainHandler;
        this.backgroundExecutor = newPool("app-worker", 4);
        this.favoriteExecutor = newPool("app-library", 1);
        this.ioExecutor = newPool("app-io", 2);
        this.isTvUiMode = detectTelevision();
        this.density = 0f;

        // Screen: root ShellLayout > InsetLinearLayout(header, body) + bottom key bar.
        this.root = new ShellLayout(this);
        this.rootLayout = this.root;
        this.shell = new InsetLinearLayout(this);
        this.root.addView(this.shell, new LinearLayout.LayoutParams(-1, 0, 1f));
        this.contentFrame = new FrameLayout(this);
        this.contentFrame.setTag("main");
        this.contentFrame.setClipChildren(false);
        buildNavigation(this.currentSection);
        this.shell.addView(this.contentFrame, new LinearLayout.LayoutParams(-1, 0, 1f));
        this.bottomPanelLayout = new LinearLayout(this);
        this.bottomPanelLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.bottomPanelLayout.setGravity(Gravity.CENTER_VERTICAL);
        this.bottomPanelLayout.setTag("key-bar");
        this.root.addView(this.bottomPanelLayout, new LinearLayout.LayoutParams(-1, -2));
        setContentView(this.root);
        // Display cutout: SafeInsetsListener pads the root's bottom by it (the top stays 0).
        this.root.setOnApplyWindowInsetsListener(new app.lordalix.ui.SafeInsetsListener(this.root, this, this.contentFrame, dp(32)));

        // Areas. Each starts its own ticker (player 2, live 0 and 1, portal 3) through startTicker.
        setUpPlayer();
        setUpSources();
        setUpPortal();
        setUpLive();

        // Watchers.
        this.networkWatcher = (NetworkWatcher) new ActivityTask(this, 15).invoke();
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) cm.registerDefaultNetworkCallback(this.networkWatcher);
        } catch (RuntimeException e) {
            Log.w("MainActivity", "network callback unavailable", e);
            this.networkWatcher = null;
        }
        // The listener watches the library and app settings stores (ActivityTask 11 and 9).
        this.preferenceListener = (PreferenceChangeListener) new ActivityTask(this, 11).invoke();
        for (Object prefs : (List) new ActivityTask(this, 9).invoke()) {
            ((SharedPreferences) prefs).registerOnSharedPreferenceChangeListener(this.preferenceListener);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            this.backCallback = new BackCallback(() -> {
                onBackRequested();
                return Unit.INSTANCE;
            });
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT, this.backCallback);
        }

        // First screen: the last section (while the restored source loads, its body shows "Loading…");
        // the playlist setup when no source is saved (setUpSources already opened it then).
        String last = this.appSettings.prefs.getString("last_section", "live");
        if (last == null || !Arrays.asList("my", "live", "movie", "series", "search").contains(last)) {
            last = "live";
        }
        if (this.currentSource != null || (this.switchTarget != null && this.sourceSwitch.pending)) {
            showSection(last);
        } else if (this.loadingDialog == null || !this.loadingDialog.isShowing()) {
            showPlaylistSetup();
        }
        updateKeyBar();
    }

    /** The four ActivityTicker kinds, one instance each: 0 live reload, 1 EPG, 2 player watchdog, 3 portal. */
    private ActivityTicker ticker(int kind) {
        if (this.tickers == null) {
            this.tickers = new ActivityTicker[]{
                    new ActivityTicker(this, 0), new ActivityTicker(this, 1),
                    new ActivityTicker(this, 2), new ActivityTicker(this, 3)};
        }
        return this.tickers[kind];
    }

    /** (Re)posts a ticker; the one instance per kind is removed first, so a kind never runs twice. */
    public void startTicker(int kind, long delayMs) {
        ActivityTicker t = ticker(kind);
        this.mainHandler.removeCallbacks(t);
        this.mainHandler.postDelayed(t, delayMs);
    }

    /** First delay of tickers 0..2 (5-min live reload, 1-min EPG refresh, 250 ms watchdog). */
    private static final long[] TICKER_DELAYS = {300000L, 60000L, 250L};

    @Override
    protected void onStart() {
        super.onStart();
        boolean restart = this.stopped;
        this.stopped = false;
        setVisibleFlags(true);
        // Tickers 0..2 end by themselves while stopped: re-post them after an onStop. The first start
        // needs nothing (the area set-ups posted them in onCreate); ticker 3 never stops.
        if (restart) {
            for (int kind = 0; kind < TICKER_DELAYS.length; kind++) startTicker(kind, TICKER_DELAYS[kind]);
        }
    }

    /** "Started/visible" under its three names: isEpgAvailable (tickers), playerActive, liveActive. */
    private void setVisibleFlags(boolean visible) {
        this.isEpgAvailable = visible;
        this.playerActive = visible;
        this.liveActive = visible;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.playbackEnabled = true;
    }

    @Override
    protected void onPause() {
        this.playbackEnabled = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        setVisibleFlags(false);
        this.stopped = true;
        if (this.tickers != null) {
            for (int kind = 0; kind < TICKER_DELAYS.length; kind++) this.mainHandler.removeCallbacks(this.tickers[kind]);
        }
        if (this.currentSection != null && this.appSettings != null) {
            this.appSettings.prefs.edit().putString("last_section", this.currentSection).apply();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.destroyed = true;
        this.isLoading2 = true;
        setVisibleFlags(false);
        if (this.mainHandler != null) this.mainHandler.removeCallbacksAndMessages(null);
        for (Dialog d : new Dialog[]{this.activeDialog, this.pendingDialog, this.settingsStore, this.bufferingDialog}) {
            if (d != null) {
                try {
                    d.setOnDismissListener(null);
                    d.dismiss();
                } catch (RuntimeException ignored) {
                    // the window may already be gone
                }
            }
        }
        this.activeDialog = null;
        this.pendingDialog = null;
        this.settingsStore = null;
        this.bufferingDialog = null;
        if (this.networkWatcher != null) {
            try {
                ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(this.networkWatcher);
            } catch (RuntimeException ignored) {
                // never registered
            }
            this.networkWatcher = null;
        }
        if (this.preferenceListener != null) {
            for (Object prefs : (List) new ActivityTask(this, 9).invoke()) {
                ((SharedPreferences) prefs).unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
            }
        }
        if (Build.VERSION.SDK_INT >= 33 && this.backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backCallback);
        }
        releasePlayer();
        if (this.backgroundExecutor != null) this.backgroundExecutor.shutdownNow();
        if (this.favoriteExecutor != null) this.favoriteExecutor.shutdown();
        if (this.ioExecutor != null) this.ioExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!this.destroyed) {
            if (this.settingsKeys != null && this.settingsKeys.dialog == this.loadingDialog && this.loadingDialog.isShowing()
                    && this.settingsKeys.onKey(this.loadingDialog, event.getKeyCode(), event)) return true;
            if (handlePlayerKey(event)) return true;
            if (handleLiveKey(event)) return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /** Back: ActivityTask 17 closes what is open (or asks to exit without a source); else the task goes back. */
    private void onBackRequested() {
        Object handled = new ActivityTask(this, 17).invoke();
        if (!Boolean.TRUE.equals(handled)) {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The area handlers get the request code and the result (null when cancelled).
        Intent result = resultCode == RESULT_OK ? data : null;
        if (handleVoiceResult(requestCode, result)) return;
        if (handleSubtitleFile(requestCode, result)) return;
        handlePlaylistFile(requestCode, result);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.bottomPanelLayout != null) {
            this.bottomPanelLayout.requestLayout();
        }
    }

    private ThreadPoolExecutor newPool(String name, int threads) {
        AtomicInteger count = new AtomicInteger();
        // A task submitted after shutdown (onDestroy) is cancelled instead of throwing (CancelRejectedHandler).
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }, new app.lordalix.ui.CancelRejectedHandler()) {
            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                // Clear cache (ActionRunner 12) and a source refresh drop a source's catalogue rows with
                // PlaylistActionTask mode 1; once they are gone the rest of its catalogue goes and the open list reloads.
                if (t == null && r instanceof PlaylistActionTask && ((PlaylistActionTask) r).mode == 1) {
                    onCatalogueCleared(((PlaylistActionTask) r).entry);
                }
            }
        };
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    private boolean detectTelevision() {
        int type = getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        if (type == Configuration.UI_MODE_TYPE_TELEVISION) return true;
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                || pm.hasSystemFeature("android.hardware.type.television");
    }

    // ===================================================================== CORE helpers

    public boolean isBusy() {
        return this.isBusy || this.isLoading || this.sectionPending
                || (this.loadingDialog != null && this.loadingDialog.isShowing())
                || (this.activeDialog != null && this.activeDialog.isShowing());
    }

    public void submitTask(Function0 task) {
        this.backgroundExecutor.execute(() -> {
            try {
                task.invoke();
            } catch (RuntimeException e) {
                Log.w("MainActivity", "background task failed", e);
            }
        });
    }

    /** Runs a background action (ActionRunnable kinds >= 2) and reports a failure on the UI thread. */
    public static void finishPending(Function0 action, MainActivity a) {
        try {
            action.invoke();
        } catch (Exception e) {
            a.runOnUiThread(new ErrorDialogRunnable(1, a, e));
        }
    }

    public String localize(String s) {
        return LocalizedStrings.translate(this, s);
    }

    public String tr(String s) {
        return localize(s);
    }

    public String getFormattedString(String fmt, Object... args) {
        return String.format(Locale.getDefault(), LocalizedStrings.translate(this, fmt), args);
    }

    public String formatText(String fmt, String arg) {
        return getFormattedString(fmt, arg);
    }

    public int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int dpToPx(int dp) {
        return dp(dp);
    }

    public void showToast(String msg) {
        showToast(msg, msg != null && msg.length() > 60 ? 4000L : 2500L);
    }

    /** App snack: a rounded label at the bottom of the body, replaced by the next one, gone after durationMs. */
    public void showToast(String msg, long durationMs) {
        if (msg == null || this.destroyed) return;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showToast(msg, durationMs));
            return;
        }
        if (this.contentFrame == null) return;
        if (this.toastView == null) {
            TextView view = new TextView(this);
            view.setTag("app-toast");
            view.setTextColor(Color.WHITE);
            view.setTextSize(14f);
            view.setGravity(Gravity.CENTER);
            view.setPadding(dp(16), dp(10), dp(16), dp(10));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xE6202024);
            bg.setCornerRadius(dp(8));
            view.setBackground(bg);
            view.setElevation(dp(12));
            this.toastView = view;
        }
        TextView view = this.toastView;
        view.setText(msg);
        ViewParent parent = view.getParent();
        if (parent != this.contentFrame) {
            if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.bottomMargin = dp(32);
            lp.leftMargin = dp(24);
            lp.rightMargin = dp(24);
            this.contentFrame.addView(view, lp);
        }
        view.bringToFront();
        if (this.toastHide != null) this.mainHandler.removeCallbacks(this.toastHide);
        this.toastHide = () -> {
            ViewParent p = view.getParent();
            if (p instanceof ViewGroup) ((ViewGroup) p).removeView(view);
        };
        this.mainHandler.postDelayed(this.toastHide, Math.max(1000L, durationMs));
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

    /** Shows an app dialog and tracks it as the active dialog (cleared by DialogDismissListener 1). */
    public void showDialog(Dialog d) {
        if (d == null || isFinishing() || this.destroyed) return;
        this.activeDialog = d;
        d.setOnDismissListener(new DialogDismissListener(1, this));
        d.show();
    }

    /** Dismisses the tracked active dialog. */
    public void dismissDialog() {
        Dialog d = this.activeDialog;
        this.activeDialog = null;
        if (d != null && d.isShowing()) d.dismiss();
    }

    /** Back step: closes the topmost open dialog / panel / overlay, else leaves the player; true when something was closed. */
    public boolean dismissPlayerDialog() {
        if (this.activeDialog != null && this.activeDialog.isShowing()) {
            dismissDialog();
            return true;
        }
        if (this.settingsStore != null && this.settingsStore.isShowing()) {
            this.settingsStore.dismiss();
            return true;
        }
        if (this.bufferingDialog != null && this.bufferingDialog.isShowing() && this.bufferingDialog.container == null) {
            this.bufferingDialog.dismiss();
            return true;
        }
        if (this.activePanel != null && this.activePanel.isShowing()) {
            OverlayDialog panel = this.activePanel;
            this.activePanel = null;
            panel.dismiss();
            return true;
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            return true;
        }
        return leavePlayer();
    }

    /** Back with nothing to close and no source: confirm, then finish. */
    public void handleExit() {
        ConfirmExitDialog dialog = new ConfirmExitDialog(this, "exit-prompt",
                LocalizedStrings.translate(this, "Exit"),
                LocalizedStrings.translate(this, "Exit the app?"),
                LocalizedStrings.translate(this, "Cancel"),
                LocalizedStrings.translate(this, "Exit"),
                false,
                new MainActivityAction(0, this, MainActivity.class, "finishIfPossible", "finishIfPossible()V", 1));
        showDialog(dialog);
    }

    public void finishIfPossible() {
        if (!isFinishing()) {
            this.isLoading2 = true;
            finish();
        }
    }

    /** Persists a value in the secure vault and the in-memory copy (portal revision counters). */
    public void savePref(String key, String value) {
        if (value == null) return;
        this.channelCache2.put(key, value);
        this.vault.putSecureString(key, value);
    }

    public void showSavedDataError() {
        if (isFinishing() || this.destroyed) return;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(LocalizedStrings.translate(this, "Saved data"))
                .setMessage(LocalizedStrings.translate(this,
                        "Saved data could not be read right now. Restart the app; if this keeps happening, add your playlist again."))
                .setPositiveButton(LocalizedStrings.translate(this, "OK"), null)
                .create();
        showDialog(dialog);
    }

    // ===================================================================== NAV

    private void buildNavigation(String active) {
        Triple<FrameLayout, SeparatedRowLayout, List<UnderlineButton>> nav = MediaHelpers.INSTANCE.buildTopNav(this,
                "playback-nav", active, "playback-nav-row",
                new ServerProbeAdapter(1, this, MainActivity.class, "tabTag", "tabTag(Ljava/lang/String;)Ljava/lang/Object;", 4),
                () -> Unit.INSTANCE,
                key -> {
                    showSection((String) key);
                    return Unit.INSTANCE;
                });
        this.navHeader = nav.getFirst();
        this.navRow = nav.getSecond();
        this.focusableItems = new ArrayList<>(nav.getThird());
        this.shell.addView(this.navHeader, 0, new LinearLayout.LayoutParams(-1, dp(32)));
    }

    /** View tag of a top-nav button ("playback-live", ...). */
    public Object tabTag(String key) {
        return "playback-" + key;
    }

    public static void refreshTabButtons(MainActivity a, String key) {
        Object tag = a.tabTag(key);
        for (UnderlineButton b : a.focusableItems) {
            b.setSelected(tag.equals(b.getTag()));
        }
    }

    /**
     * Shows a top-nav section: "my", "live", "movie", "series", "search", or "settings" (the
     * settings overlay over the current section).
     */
    public void showSection(String key) {
        if (key == null || this.destroyed) return;
        if (key.equals("settings")) {
            openSettings();
            return;
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            Dialog settings = this.loadingDialog;
            settings.dismiss();
        }
        if (!key.equals("search") && this.searchView != null) {
            cancelSearch(true);
        }
        this.currentSection = key;
        refreshTabButtons(this, key);
        switch (key) {
            case "live":
            case "movie":
            case "series":
                this.favoritesOnly = false;
                this.showingFavourites = false;
                this.contentType2 = key;
                this.sourceType = key;
                showContentType(key);
                break;
            case "my":
                showMyList();
                break;
            case "search":
                showSearchPage();
                break;
            default:
                break;
        }
        this.sectionPending = false;
    }

    public void changeSection(String key, boolean focus) {
        showSection(key);
        if ("live".equals(key) && this.errorCount2 != this.liveOutputReloaded && this.currentSource != null) {
            // The live output format changed (LiveFormatConfirmListener): fetch the live list again in it.
            this.liveOutputReloaded = this.errorCount2;
            applyLibrary(this.currentSource);
        }
        if (focus) {
            for (UnderlineButton b : this.focusableItems) {
                if (tabTag(key).equals(b.getTag())) {
                    b.requestFocus();
                    break;
                }
            }
        }
    }

    /** Rebuilds the body of the current section (after a source switch, dialog close, ...). */
    public void rebuildLayout() {
        if (this.destroyed || this.contentFrame == null) return;
        String section = this.currentSection == null ? "live" : this.currentSection;
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            // the settings overlay stays on top; the body under it is rebuilt
            refreshTabButtons(this, "settings");
        } else {
            refreshTabButtons(this, section);
        }
        if (section.equals("live") || section.equals("movie") || section.equals("series")) {
            if (this.currentSource == null) {
                showNoSource();
            } else {
                showContentType(this.contentType2);
            }
        } else if (section.equals("my")) {
            showMyList();
        } else if (section.equals("search")) {
            showSearchPage();
        }
    }

    // ----------------------------------------------------------------- section bodies (all in contentFrame)

    /** The view of the section on show; it is the bottom child of contentFrame (overlays stay above it). */
    private View sectionView;
    /** Movie/series grid on show (AsyncLoadTask target). */
    private AppHost catalogView;
    /** Request counter of the group loads (AsyncLoadTask / GroupsRenderTask drop stale results). */
    private final Ref.IntRef groupRequest = new Ref.IntRef();
    /** The live screen's video pane (the playerContainer lives here when not full screen). */
    private FrameLayout videoPane;

    /** Puts a section body into contentFrame in place of the previous one. */
    private void setSectionView(View view) {
        View old = this.sectionView;
        if (old == view) return;
        this.sectionView = null;
        if (old != null) releaseSectionView(old);
        this.sectionView = view;
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
        this.contentFrame.addView(view, 0, new FrameLayout.LayoutParams(-1, -1));
    }

    private void releaseSectionView(View old) {
        if (old == this.channelFilter) {
            MyListView my = this.channelFilter;
            this.channelFilter = null;
            my.release();
        } else if (old == this.searchView) {
            SearchPage page = this.searchView;
            this.searchView = null;
            page.searchVersion++;
            page.dismiss();
        } else if (old == this.catalogView) {
            this.catalogView = null;
            if (this.focusHost == old) this.focusHost = null;
            this.groupRequest.element++;
            ((AppHost) old).release();
        }
        if (old == this.categoryAdapter || (this.videoPane != null && this.videoPane.getParent() != null
                && isAncestor(old, this.videoPane))) {
            this.leftButtons.clear();
            this.rightButtons.clear();
            this.categoryAdapter = null;
            this.groupPane = null;
        }
        ViewParent parent = old.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(old);
    }

    private static boolean isAncestor(View ancestor, View view) {
        ViewParent p = view.getParent();
        while (p != null) {
            if (p == ancestor) return true;
            p = p.getParent();
        }
        return false;
    }

    /** Body of live/movie/series without a selected source: loading while one is restored, else the setup. */
    private void showNoSource() {
        if (this.switchTarget != null && this.sourceSwitch.pending) {
            setSectionView(createMessage(LocalizedStrings.translate(this, "Loading…")));
        } else {
            setSectionView(null);
            showPlaylistSetup();
        }
    }

    private TextView createMessage(String text) {
        TextView label = createLabel(this, text, 15f);
        label.setGravity(Gravity.CENTER);
        label.setTag("section-message");
        label.setTextColor(0xFF9A9A9E);
        return label;
    }

    /** Text function for the views that take a ServerProbeAdapter (kind 5 = localize). */
    public ServerProbeAdapter stringsAdapter() {
        return new ServerProbeAdapter(1, this, MainActivity.class, "localize", "localize(Ljava/lang/String;)Ljava/lang/String;", 5);
    }

    /** Draws live / movie / series into contentFrame for the current source. */
    public void showContentType(String kind) {
        if (kind == null || !contentTypes.contains(kind)) kind = "live";
        this.contentType2 = kind;
        this.sourceType = kind;
        if (this.destroyed || this.contentFrame == null) return;
        if (this.currentSource == null) {
            showNoSource();
            return;
        }
        if (kind.equals("live")) {
            renderLive();
        } else {
            renderCatalog(kind);
        }
        updateKeyBar();
    }

    private Button createRowButton(String text, String tag) {
        Button b = new Button(this);
        b.setId(View.generateViewId());
        b.setTag(tag);
        b.setText(text);
        b.setAllCaps(false);
        b.setSingleLine(true);
        b.setEllipsize(android.text.TextUtils.TruncateAt.END);
        b.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        b.setTextSize(14f);
        b.setTextColor(Color.WHITE);
        b.setPadding(dp(12), 0, dp(8), 0);
        b.setFocusable(true);
        android.graphics.drawable.StateListDrawable bg = new android.graphics.drawable.StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_focused}, buildGradient(0xFF5A0A10, this.maxRetries));
        GradientDrawable selected = new GradientDrawable();
        selected.setColor(0xFF2A2A30);
        selected.setCornerRadius(dp(6));
        bg.addState(new int[]{android.R.attr.state_selected}, selected);
        bg.addState(new int[0], new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        b.setBackground(bg);
        return b;
    }

    /** Live: group pane | channel pane | video pane (the playerContainer). */
    private void renderLive() {
        // channelList2 may still hold a catalogue list (series return): take the cached live list back.
        List cachedLive = this.clock.getCached("live", this.clock.getGeneration());
        if (cachedLive != null && cachedLive != this.channelList2 && !this.channelList2.isEmpty()) {
            ChannelEntry first = this.channelList2.get(0);
            if (first.series || first.url.contains("/movie/") || first.url.contains("/series/")) {
                updateChannelList("live", cachedLive);
            }
        }
        List<String> groups = loadGroups();
        if (!this.favoritesOnly && (this.selectedCategory2 == null || !groups.contains(this.selectedCategory2))) {
            this.selectedCategory2 = groups.isEmpty() ? null : groups.get(0);
        }
        this.leftButtons.clear();
        this.rightButtons.clear();
        String orderScope = currentKey();
        groups = this.libraryPreferences.applyOrder(orderScope, "groups", groups, g -> g);
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setTag("live-section");
        row.setPadding(dp(8), dp(6), dp(8), dp(6));
        float rowText = 14f * getResources().getDisplayMetrics().scaledDensity;

        // Left column: the favourites row above the group pane (a ChannelListView2 of group names).
        LinearLayout groupColumn = new LinearLayout(this);
        groupColumn.setOrientation(LinearLayout.VERTICAL);
        groupColumn.setTag("live-groups");
        Button favorites = createRowButton("\u2605 " + LocalizedStrings.translate(this, "Favorites"), "live-favorites");
        favorites.setSelected(this.favoritesOnly);
        favorites.setOnClickListener(v -> {
            this.favoritesOnly = true;
            this.showingFavourites = true;
            refreshSelectedCategory();
        });
        groupColumn.addView(favorites, new LinearLayout.LayoutParams(-1, dp(40)));
        ChannelListView2[] panes = new ChannelListView2[2];
        MainActionHandler groupRows = new MainActionHandler(this, 1);
        // A group pick (CallbackTask kind 2): leaves favourites, selects the group and refills the channel
        // pane in place through refreshPanes (the refs hand the panes over).
        Ref.ObjectRef channelPaneRef = new Ref.ObjectRef();
        Ref.ObjectRef groupPaneRef = new Ref.ObjectRef();
        Ref.BooleanRef panesBusy = new Ref.BooleanRef();
        CallbackTask groupSelect = new CallbackTask(this, panesBusy, channelPaneRef, groupPaneRef, 2);
        ChannelListView2 groupList = new ChannelListView2(this,
                g -> g,
                g -> g,
                new MainActivityCallback(this, 10),
                groupSelect,
                order -> {
                    this.libraryPreferences.saveOrder(currentKey(), "groups", (List<String>) order);
                    return Unit.INSTANCE;
                },
                g -> isGroupNameLocked((String) g),
                (g, button) -> {
                    // Registers the (group, row) pair; a click picks the group (or ends a move).
                    groupRows.invoke(g, button);
                    ((Button) button).setOnClickListener(v -> {
                        if (panes[0].isMoving()) panes[0].finishMove(true);
                        else if (isGroupNameLocked((String) g)) unlockGroup((String) g, () -> groupSelect.invoke(g));
                        else groupSelect.invoke(g);
                    });
                    return Unit.INSTANCE;
                },
                new MainActivityCallback(this, 11),
                () -> Unit.INSTANCE,
                g -> g,
                false);
        panes[0] = groupList;
        groupPaneRef.element = groupList;
        groupList.setTag("live-groups-list");
        groupList.setTextStyle(rowText, dp(40));
        groupList.setItems(groups);
        groupColumn.addView(groupList, new LinearLayout.LayoutParams(-1, 0, 1f));
        View groupScroll = groupColumn;

        // Channel pane: a ChannelListView2 of the scope's channels in the saved order of their list.
        List<ChannelEntry> channels = firstLivePage(liveRows());
        ChannelListView2 channelList = new ChannelListView2(this,
                e -> channelKey((ChannelEntry) e),
                e -> ((ChannelEntry) e).name,
                new MainActivityCallback(this, 12),
                new MainActivityCallback(this, 9),
                order -> {
                    ArrayList<String> keys = new ArrayList<>();
                    for (Object e : (List) order) keys.add(channelKey((ChannelEntry) e));
                    this.libraryPreferences.saveOrder(currentKey(), listKeyFor(null), keys);
                    return Unit.INSTANCE;
                },
                e -> isGroupLocked((ChannelEntry) e),
                (item, button) -> {
                    ChannelEntry e = (ChannelEntry) item;
                    Button b = (Button) button;
                    CollectionsKt.removeAll(this.leftButtons, new ButtonMatcher(b, 2));
                    this.leftButtons.add(new Pair<>(e, b));
                    b.setTag(2131165297, channelKey(e));
                    setButtonLabel(b, e);
                    b.setOnClickListener(v -> {
                        if (panes[1].isMoving()) {
                            panes[1].finishMove(true);
                        } else {
                            // The user's own pick: the start-up check no longer switches away from it (as after a zap).
                            autoZapEnabled = true;
                            selectChannel(e);
                        }
                    });
                    // Touch: the channel's menu (favourite, edit channels & groups); a remote's held OK toggles the favourite.
                    app.lordalix.ui.ChannelLongClickListener menu = new app.lordalix.ui.ChannelLongClickListener(b, this, e);
                    b.setOnLongClickListener(v -> {
                        if (!menu.onLongClick(v)) toggleFavorite(e);
                        return true;
                    });
                    for (Pair<String, Button> g : this.rightButtons) {
                        if (g.getFirst().equals(this.selectedCategory2)) b.setNextFocusLeftId(g.getSecond().getId());
                        if (g.getSecond().getNextFocusRightId() == View.NO_ID) g.getSecond().setNextFocusRightId(b.getId());
                    }
                    return Unit.INSTANCE;
                },
                new MainActivityCallback(this, 14),
                () -> Unit.INSTANCE,
                e -> {
                    ChannelEntry c = (ChannelEntry) e;
                    return c.name + "|" + c.channelNumber + "|" + (this.currentSource != null && isFavorite(c)) + "|" + c.equals(this.currentChannel2);
                },
                true);
        panes[1] = channelList;
        channelPaneRef.element = channelList;
        channelList.setTag("live-channels");
        channelList.setTextStyle(rowText, dp(44));
        channelList.setItems(channels);
        // The next page of a long group loads when the scroll nears the pane's end.
        channelList.addOnScrollListener(new app.lordalix.ui.LoadMoreScrollListener(this, channelPaneRef));
        // The channel pane and, over it, the message shown while it is empty.
        FrameLayout channelBody = new FrameLayout(this);
        channelBody.setTag("live-channels-body");
        channelBody.addView(channelList, new FrameLayout.LayoutParams(-1, -1));
        this.liveEmptyMessage = createMessage("");
        channelBody.addView(this.liveEmptyMessage, new FrameLayout.LayoutParams(-1, -1));
        updateLiveMessage(channels.size());
        // Right from a group / left from a channel: set by the row binds (MainActionHandler 1 and the channel bind).

        FrameLayout pane = new FrameLayout(this);
        pane.setTag("live-video");
        pane.setBackgroundColor(Color.BLACK);
        this.videoPane = pane;
        if (this.playerContainer != null) {
            ViewParent parent = this.playerContainer.getParent();
            if (this.inPlayerMode && parent == getWindow().getDecorView()) {
                // Full screen: the player comes back here when it leaves full screen.
                this.savedPlayerParent = pane;
                this.savedPlayerIndex = 0;
                this.savedPlayerParams = new FrameLayout.LayoutParams(-1, -1);
            } else {
                if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this.playerContainer);
                pane.addView(this.playerContainer, new FrameLayout.LayoutParams(-1, -1));
            }
        }

        row.addView(groupScroll, new LinearLayout.LayoutParams(dp(200), -1));
        row.addView(channelBody, new LinearLayout.LayoutParams(0, -1, 1f));
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(0, -1, 1.4f);
        videoParams.setMarginStart(dp(8));
        row.addView(pane, videoParams);
        this.categoryAdapter = groupList;
        this.groupPane = channelList;
        setSectionView(row);
        Ref.ObjectRef left = new Ref.ObjectRef();
        left.element = groupScroll;
        Ref.ObjectRef right = new Ref.ObjectRef();
        right.element = channelBody;
        row.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol) applyPaneSizing(this, row, left, right);
        });
        refreshChannelViews();
        Ref.BooleanRef focus = new Ref.BooleanRef();
        focus.element = !this.inPlayerMode && (getCurrentFocus() == null || !getCurrentFocus().isShown());
        handleTick(focus, this);
    }

    /** Movies / series: the poster grid of the kind, its groups loaded by AsyncLoadTask kind 0. */
    private void renderCatalog(String kind) {
        AppHost view = new AppHost(this,
                entry -> {
                    new MainActionHandler(this, 0).invoke(entry, kind);
                    return Unit.INSTANCE;
                },
                entry -> {
                    new MainActionHandler(this, 0).invoke(entry, kind);
                    return Unit.INSTANCE;
                },
                entry -> ((ChannelEntry) entry).artwork,
                32);
        view.setTag("catalog-" + kind);
        setSectionView(view);
        this.catalogView = view;
        // The grid on show is the host that Clear cache (ActionRunner 12), Wipe and a series' return point act on.
        this.focusHost = view;
        int request = ++this.groupRequest.element;
        List cached = this.clock.getCached(kind, this.clock.getGeneration());
        if (cached != null) {
            renderGroups(view, this.currentSource, kind, visibleGroups(cached, kind), cached, null, null, null);
            return;
        }
        this.backgroundExecutor.execute(new AsyncLoadTask(this, this.currentSource, kind, this.clock.getGeneration(),
                view, request, this.groupRequest, getCurrentFocus(), null));
    }

    private List<String> visibleGroups(List items, String kind) {
        List<String> all = PlaylistUtilsKt.groupByCategory(items);
        Set<String> hidden = getHiddenGroups(libraryKey(this.currentSource, kind), kind);
        ArrayList<String> out = new ArrayList<>();
        for (String g : all) {
            if (!hidden.contains(g)) out.add(g);
        }
        return out;
    }

    /**
     * Applies the groups worked out by AsyncLoadTask kind 0 (GroupsRenderTask) to the grid they were
     * loaded for; without a cached list or a catalogue index the items are fetched first (catalogue or provider).
     */
    public void renderGroups(Object target, CacheKey source, String key, List orderedGroups, List cachedItems,
                             CategoryIndexCache catalog, Set savedGroups, BrowseState state) {
        if (!(target instanceof AppHost) || target != this.catalogView || this.destroyed
                || !Objects.equals(source, this.currentSource)) {
            return;
        }
        AppHost view = (AppHost) target;
        if (cachedItems == null && catalog == null) {
            int request = this.groupRequest.element;
            long generation = this.clock.getGeneration();
            this.backgroundExecutor.execute(() -> {
                List items;
                Throwable failure = null;
                try {
                    items = this.clock.loadList(key, generation);
                } catch (Throwable t) {
                    Log.w("MainActivity", "catalogue load failed", t);
                    items = null;
                    failure = t;
                }
                List loaded = items;
                // The app's own explanation (XtreamClient: an M3U source has no movie/series library) is shown as it is.
                String message = failure instanceof IllegalArgumentException && failure.getMessage() != null
                        ? failure.getMessage() : "Could not load the list.";
                runOnUiThread(() -> {
                    if (this.destroyed || request != this.groupRequest.element || view != this.catalogView) return;
                    if (loaded == null) {
                        setSectionView(createMessage(LocalizedStrings.translate(this, message)));
                        return;
                    }
                    List groups = orderedGroups == null || orderedGroups.isEmpty() ? visibleGroups(loaded, key) : orderedGroups;
                    renderGroups(view, source, key, groups, loaded, catalog, savedGroups, state);
                });
            });
            return;
        }
        List groups = orderedGroups == null ? EmptyList.INSTANCE : orderedGroups;
        String group = state != null && state.group != null ? state.group : (groups.isEmpty() ? null : (String) groups.get(0));
        // An Xtream catalogue pages from its index (the stored catalogue while fresh, else per category).
        view.updateCatalog(cachedItems == null ? EmptyList.INSTANCE : cachedItems, groups, group, catalog);
        if (group != null) view.selectCategory(group);
        if (state != null) view.restoreState(state);
    }

    /** My List (saved, continue watching, new, downloads) in contentFrame; `channelFilter` is the page. */
    public void showMyList() {
        if (this.destroyed || this.contentFrame == null) return;
        if (this.channelFilter != null && this.channelFilter == this.sectionView) {
            new PageCallback(9, this.channelFilter).invoke();
            return;
        }
        // Opens an entry of a shelf or of a group picker (live: player; movie/series: details / player).
        PlaybackState openEntry = entry -> {
            openChannel((ChannelEntry) entry);
            return Unit.INSTANCE;
        };
        // "Movies Group" / "Series Group": a catalogue view of the kind built from its cached list, or null
        // while that section was not loaded for the current source.
        GroupProvider groupsOf = kind -> {
            if (this.currentSource == null || kind == null) return null;
            List cached = this.clock.getCached(kind, this.clock.getGeneration());
            if (cached == null) return null;
            AppHost host = new AppHost(this, openEntry, openEntry, entry -> ((ChannelEntry) entry).artwork, 32);
            host.updateCatalog(cached, visibleGroups(cached, kind), null, null);
            return host;
        };
        // nowNextOverlay (no such type yet, never read by MyListView) stays null; ActionRunner kind 2 = catalogue refresh.
        MyListView view = new MyListView(this, stringsAdapter(), OfflineManager.getInstance(this), null,
                new ActionRunner(this, 2), openEntry, groupsOf);
        view.setOnDismiss(() -> {
            if (this.channelFilter == view) this.channelFilter = null;
            return Unit.INSTANCE;
        });
        setSectionView(view);
        this.channelFilter = view;
        new PageCallback(9, view).invoke();
        updateKeyBar();
    }

    /**
     * My List ▸ Movies / Series Group while that list is not in memory (it is stored, e.g. by the daily
     * refresh): the stored catalogue's groups; the one picked is loaded off the UI thread (GroupDownloadTask,
     * ChannelLoader2) and shown in My List (PlayerLoadTask). False when no catalogue of the kind is stored.
     */
    public boolean showStoredGroups(MyListView page, View anchor, String kind) {
        CacheKey source = this.currentSource;
        if (source == null || !catalogRepository().isLoaded(source, kind)) {
            return false;
        }
        String key = buildSourceKey(source, kind);
        Set<String> hidden = getHiddenGroups(key, kind);
        ArrayList<String> groups = new ArrayList<>();
        for (Object group : catalogRepository().categories(source, kind)) {
            String name = (String) ((Pair) group).getFirst();
            if (!hidden.contains(name)) groups.add(name);
        }
        page.showGroupPicker(anchor, kind, groups, new app.lordalix.ui.GroupDownloadTask(new Ref.IntRef(), this, null, null, source, kind,
                this.libraryPreferences.getHiddenChannels(key), page, new app.lordalix.ui.MainActivityAction2(this, kind, 2), groups));
        return true;
    }

    /** Search page (live / movies / series of the current source) in contentFrame; `searchView` is the page. */
    public void showSearchPage() {
        if (this.destroyed || this.contentFrame == null) return;
        if (this.searchView != null && this.searchView == this.sectionView) return;
        List<String> categories = new ArrayList<>();
        if (this.currentSource != null) {
            categories.add("live");
            if (!"m3u".equals(this.currentSource.type)) {
                categories.add("movie");
                categories.add("series");
            }
        }
        List cachedLive = this.clock.getCached("live", this.clock.getGeneration());
        ArrayList liveItems = cachedLive != null ? new ArrayList(cachedLive)
                : (this.channelList2.isEmpty() ? null : new ArrayList<>(allLiveEntries()));
        SearchQueryCallback repository = new SearchQueryCallback(this, categories, this.currentSource, liveItems);
        Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voice.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        voice.putExtra(RecognizerIntent.EXTRA_PROMPT, LocalizedStrings.translate(this, "Voice search"));
        DeferredAction voiceSearch = voice.resolveActivity(getPackageManager()) != null ? new DeferredAction(this, voice, 3) : null;
        SearchPage page = new SearchPage(this, stringsAdapter(), repository, new MainActionHandler(this, 0), voiceSearch, categories);
        page.dismissListener = () -> {
            if (this.searchView == page) this.searchView = null;
            return Unit.INSTANCE;
        };
        setSectionView(page);
        this.searchView = page;
        updateKeyBar();
    }

    private List<ChannelEntry> allLiveEntries() {
        ArrayList<ChannelEntry> out = new ArrayList<>();
        for (ChannelEntry e : this.channelList2) {
            if (!e.series) out.add(e);
        }
        return out;
    }

    /** Bottom key-hint bar (TV remotes): the keys of the screen on show; text 10 sp on narrow bars, else 11. */
    public void updateKeyBar() {
        LinearLayout bar = this.bottomPanelLayout;
        if (bar == null || this.destroyed) return;
        float metrics = getResources().getDisplayMetrics().density;
        int width = bar.getWidth();
        float size = width > 0 && width / metrics < 480f ? 10f : 11f;
        this.density = size;
        bar.removeAllViews();
        if (!this.isTvUiMode) {
            bar.setVisibility(View.GONE);
            return;
        }
        bar.setVisibility(View.VISIBLE);
        bar.setPadding(dp(16), dp(4), dp(16), dp(4));
        List<String[]> keys = new ArrayList<>();
        keys.add(new String[]{"OK", "Select"});
        keys.add(new String[]{"BACK", "Back"});
        if (this.inPlayerMode && "live".equals(this.contentType)) {
            keys.add(new String[]{"CH +/-", "Change channel"});
            keys.add(new String[]{"0-9", "Channel number"});
            keys.add(new String[]{"GUIDE", "TV Guide"});
        }
        if (this.inPlayerMode) {
            keys.add(new String[]{"MENU", "Options"});
        } else if ("live".equals(this.currentSection)) {
            keys.add(new String[]{"HOLD OK", "Favorite"});
        }
        for (String[] k : keys) {
            TextView key = new TextView(this);
            key.setText(k[0]);
            key.setTextSize(size);
            key.setTextColor(Color.WHITE);
            key.setPadding(dp(6), dp(1), dp(6), dp(1));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFF2A2A30);
            bg.setCornerRadius(dp(4));
            key.setBackground(bg);
            bar.addView(key, new LinearLayout.LayoutParams(-2, -2));
            TextView label = new TextView(this);
            label.setText(LocalizedStrings.translate(this, k[1]));
            label.setTextSize(size);
            label.setTextColor(0xFF9A9A9E);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMarginStart(dp(6));
            lp.setMarginEnd(dp(18));
            bar.addView(label, lp);
        }
    }

    public void refreshCurrentTab(boolean keepFocus) {
        View focused = keepFocus ? getCurrentFocus() : null;
        rebuildLayout();
        if (focused != null && focused.isAttachedToWindow()) focused.requestFocus();
    }

    public void refreshPanels() {
        rebuildLayout();
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) rebuildSettings();
    }

    public void refreshUi() {
        if (this.currentSource == null) {
            showPlaylistSetup();
        } else {
            rebuildLayout();
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) rebuildSettings();
    }

    /** Rebuilds the live group/channel panes in place and hands them back through the refs. */
    public static void refreshPanes(MainActivity a, Ref.ObjectRef channelPane, Ref.ObjectRef groupPane, Ref.BooleanRef flag) {
        if (a.groupPane instanceof ChannelListView2 && ((ChannelListView2) a.groupPane).isAttachedToWindow()) {
            // The channel pane takes the rows of the newly selected scope; the group pane redraws its marks.
            List<ChannelEntry> rows = a.firstLivePage(a.liveRows());
            ((ChannelListView2) a.groupPane).setItems(rows);
            a.updateLiveMessage(rows.size());
            a.updateKeyBar();
        } else if (a.currentSource != null && "live".equals(a.contentType2)) {
            a.refreshSelectedCategory();
        }
        a.refreshChannelViews();
        if (a.categoryAdapter != null) groupPane.element = a.categoryAdapter;
        if (a.groupPane != null) channelPane.element = a.groupPane;
        flag.element = false;
    }

    /** Text over the empty channel pane: loading (and a load is started) or "no channels / favourites". */
    private TextView liveEmptyMessage;

    private void updateLiveMessage(int rows) {
        TextView message = this.liveEmptyMessage;
        if (message == null) return;
        if (rows > 0) {
            message.setVisibility(View.GONE);
            return;
        }
        String text;
        if (this.channelList2.isEmpty()) {
            text = LocalizedStrings.translate(this, "Loading…");
            reloadChannels(false);
        } else {
            text = LocalizedStrings.translate(this, this.favoritesOnly ? "No favorites yet" : "No channels");
        }
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    /**
     * The rows of a group's channels the pane shows: its first page of 400 (or, when the same group is
     * drawn again, the rows already loaded); LoadMoreScrollListener loads the next pages from the stored
     * list (LibraryLoadTask, ChannelListUpdate). Favourites and a filtered list show whole.
     */
    public List<ChannelEntry> firstLivePage(List<ChannelEntry> rows) {
        String scope = currentKey() + "/" + listKeyFor(null);
        int size = scope.equals(this.livePageScope) ? Math.max(400, this.retryCount) : 400;
        this.livePageScope = scope;
        this.requestCounter++;
        this.loadingFlag = false;
        this.forceReload = !this.favoritesOnly && (this.contentTitle == null || this.contentTitle.trim().isEmpty());
        this.channelsLoaded = !this.forceReload || rows.size() <= size;
        List<ChannelEntry> page = this.channelsLoaded ? rows : new ArrayList<>(rows.subList(0, size));
        this.retryCount = page.size();
        return page;
    }

    /** Scope (source and list) of the rows firstLivePage last gave. */
    private String livePageScope;

    /** Rows of the live channel pane: the scope's channels, filtered by the search text, in their saved order. */
    public List<ChannelEntry> liveRows() {
        List<ChannelEntry> rows = new ArrayList<>();
        String filter = this.contentTitle == null ? "" : this.contentTitle.trim();
        for (ChannelEntry e : scopeChannels()) {
            if (!filter.isEmpty() && !shouldShowChannel(e, this.currentSource, this, filter, null, null)) continue;
            rows.add(e);
        }
        if (this.currentSource == null) return rows;
        return this.libraryPreferences.applyOrder(currentKey(), listKeyFor(null), rows, e -> channelKey(e));
    }

    /** Splits the live row between the group pane (left) and the channel pane (right). */
    public static void applyPaneSizing(MainActivity a, LinearLayout row, Ref.ObjectRef left, Ref.ObjectRef right) {
        int width = row.getWidth() - row.getPaddingLeft() - row.getPaddingRight();
        if (width <= 0) return;
        float widthDp = width / a.getResources().getDisplayMetrics().density;
        int leftWidth = widthDp < 720f ? (int) (width * 0.36f) : (int) (width * 0.28f);
        leftWidth = Math.max(a.dp(150), Math.min(leftWidth, a.dp(340)));
        if (left.element instanceof View) {
            View l = (View) left.element;
            ViewGroup.LayoutParams lp = l.getLayoutParams();
            if (lp != null && lp.width != leftWidth) {
                lp.width = leftWidth;
                if (lp instanceof LinearLayout.LayoutParams) ((LinearLayout.LayoutParams) lp).weight = 0f;
                l.setLayoutParams(lp);
            }
        }
        if (right.element instanceof View) {
            View r = (View) right.element;
            ViewGroup.LayoutParams lp = r.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams && (lp.width != 0 || ((LinearLayout.LayoutParams) lp).weight != 1f)) {
                lp.width = 0;
                ((LinearLayout.LayoutParams) lp).weight = 1f;
                r.setLayoutParams(lp);
            }
        }
    }

    /** Gives `bar` an end margin so that its end lines up with the end of `anchor`. */
    public static void updateEndMargin(LinearLayout bar, LinearLayout anchor) {
        ViewParent parent = bar.getParent();
        if (!(parent instanceof View) || anchor.getWidth() == 0) return;
        int[] anchorPos = new int[2];
        int[] parentPos = new int[2];
        anchor.getLocationInWindow(anchorPos);
        ((View) parent).getLocationInWindow(parentPos);
        int end = Math.max(0, parentPos[0] + ((View) parent).getWidth() - (anchorPos[0] + anchor.getWidth()));
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams && ((ViewGroup.MarginLayoutParams) lp).getMarginEnd() != end) {
            ((ViewGroup.MarginLayoutParams) lp).setMarginEnd(end);
            bar.setLayoutParams(lp);
        }
    }

    public Drawable buildGradient(int startColor, int endColor) {
        GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{startColor, endColor});
        d.setCornerRadius(dp(6));
        return d;
    }

    public static LinearLayout createColumn(MainActivity a) {
        LinearLayout column = new LinearLayout(a);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(a.dp(20), a.dp(12), a.dp(20), a.dp(4));
        return column;
    }

    public static TextView createLabel(MainActivity a, String text, float sp) {
        TextView label = new TextView(a);
        label.setText(text);
        label.setTextSize(sp);
        label.setTextColor(0xFFE6E6E6);
        label.setLineSpacing(0f, 1.15f);
        label.setPadding(0, a.dp(4), 0, a.dp(4));
        return label;
    }

    public boolean hasActiveDialog() {
        return (this.activeDialog != null && this.activeDialog.isShowing())
                || (this.settingsStore != null && this.settingsStore.isShowing())
                || (this.bufferingDialog != null && this.bufferingDialog.isShowing() && this.bufferingDialog.container == null)
                || (this.activePanel != null && this.activePanel.isShowing());
    }

    public void setActivePanel(OverlayDialog p) {
        this.activePanel = p;
    }

    /** A list-editor style dialog opened: hold auto-hide until decrementHold. */
    public void onDialogOpened() {
        this.activeRequests3++;
    }

    /** Releases one hold; when none is left the player UI may hide again. */
    public void decrementHold() {
        if (this.activeRequests3 > 0) this.activeRequests3--;
        if (this.activeRequests3 == 0 && !this.dialogPending && !this.destroyed) {
            scheduleAutoHide();
        }
    }

    /** Default confirm of DialogClickHandler2: close the tracked dialog and refresh the screen. */
    public void onDialogConfirmed() {
        dismissDialog();
        refreshPanels();
    }

    /**
     * Kotlin $default bridge of the track choice with the group and index left out (mask 6), as the
     * subtitle sheet's "Off" row calls it: with no group given, that track type (3 = text) is turned off.
     */
    public static void openPanel(MainActivity a, int type, Object group, int index, int mask) {
        a.applyTrack(type, (Tracks.Group) group, index, group == null);
    }

    // ===================================================================== SET

    /** Opens the settings overlay over the body (the `loadingDialog`), on selectedCategory. */
    public void openSettings() {
        if (this.destroyed || this.contentFrame == null) return;
        refreshTabButtons(this, "settings");
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            rebuildSettings();
            return;
        }
        float scale = Math.min(1f, Math.max(0.8f, getResources().getConfiguration().smallestScreenWidthDp / 600f));
        float density = getResources().getDisplayMetrics().density;
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setTag("playback-settings-panel");
        container.setBackgroundColor(ShellLayout.BACKGROUND_COLOR);
        container.setClickable(true);
        SettingsContentView page = new SettingsContentView(this, scale);
        this.settingsPage = page;
        ScrollView scroll = new ScrollView(this);
        scroll.setTag("settings-scroll");
        scroll.setFillViewport(true);
        scroll.addView(page, new FrameLayout.LayoutParams(-1, -2));
        // The section tabs: a row of text chips whose text shrinks to fit a narrow screen. The chip of
        // settingsTab is the selected one (styled by FocusHighlighter, TextStyleUpdater and refreshFocus);
        // a click shows its section (SelectionClickListener); Up goes to the nav's SETTING button and
        // Down into the page (DpadFocusKeyListener).
        LinkedHashMap<String, TextView> tabs = new LinkedHashMap<>();
        List<TextView> tabTexts = new ArrayList<>();
        app.lordalix.ui.AutoScaleTextLayout row = new app.lordalix.ui.AutoScaleTextLayout(this, dp(12), dp(14),
                13f * scale * getResources().getDisplayMetrics().scaledDensity, 520f * density * scale, tabTexts, density);
        row.setPadding(dp(12), dp(8), dp(12), dp(4));
        UnderlineButton settingsButton = null;
        for (UnderlineButton b : this.focusableItems) {
            if (tabTag("settings").equals(b.getTag())) settingsButton = b;
        }
        Pair<View, UnderlineButton> anchor = new Pair<>(this.navHeader, settingsButton);
        for (String section : SETTINGS_SECTIONS) {
            TextView item = new TextView(this);
            item.setTag("settings-section-" + section);
            item.setText(LocalizedStrings.translate(this, section));
            item.setTextSize(13f * scale);
            item.setAllCaps(true);
            item.setSingleLine(true);
            item.setGravity(Gravity.CENTER);
            item.setFocusable(true);
            item.setClickable(true);
            item.setOnClickListener(new app.lordalix.ui.SelectionClickListener(this.settingsTab, section,
                    new app.lordalix.ui.ActionHandler(this, 3), tabs, page, new MainActionHandler(this, 4), scroll, density, scale));
            item.setOnFocusChangeListener(new app.lordalix.ui.FocusHighlighter(item, section, this.settingsTab, density, scale));
            item.setOnKeyListener(new app.lordalix.ui.DpadFocusKeyListener(page, anchor));
            item.addOnLayoutChangeListener(new app.lordalix.ui.DrawableCenteringListener(density, scale, section, this.settingsTab));
            tabs.put(section, item);
            tabTexts.add(item);
            row.addView(item, new LinearLayout.LayoutParams(0, dp(32), 1f));
        }
        container.addView(row, new LinearLayout.LayoutParams(-1, -2));
        container.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        // Over the full-screen player (on the decor view) while something plays full screen, else over the body.
        View decor = getWindow().getDecorView();
        FrameLayout host = this.inPlayerMode && decor instanceof FrameLayout ? (FrameLayout) decor : this.contentFrame;
        OverlayDialog overlay = new OverlayDialog(this, container, host, page, 0, new Ref.ObjectRef());
        DismissHandler closed = new DismissHandler(this, overlay, 4);
        overlay.setOnDismissListener(host == this.contentFrame ? closed : d -> {
            closed.onDismiss(d);
            // Back on the film: its controls take the keys again.
            if (vodControls != null && vodControls.controlsShown) {
                vodControls.show(true);
            } else {
                focusPlayer();
            }
        });
        // Rows that change a value (e.g. the SubDL key's "Configured") rerender the page through this; the
        // focused row keeps the focus.
        page.setRerender(new app.lordalix.ui.FocusRestorer(false, this, overlay, page, new app.lordalix.ui.ActionHandler(this, 3),
                this.settingsTab, tabs, new MainActionHandler(this, 4), scroll, density, scale));
        // The overlay has no window of its own: dispatchKeyEvent hands it the keys (colour keys, Back, Up/Down
        // between the nav, the tabs and the page).
        this.settingsKeys = new app.lordalix.ui.DialogKeyHandler(new app.lordalix.ui.ActionHandler(this, 2), overlay,
                new ActivityTask(this, 17), anchor, tabs, this.settingsTab, page);
        overlay.setOnKeyListener(this.settingsKeys);
        this.loadingDialog = overlay;
        fillSettingsPage();
        overlay.show();
    }

    /** Rebuilds the page of the current settings section. */
    public void rebuildSettings() {
        if (this.loadingDialog == null || this.settingsPage == null) {
            openSettings();
            return;
        }
        fillSettingsPage();
    }

    /** Shows selectedCategory's page through the page's rerender (FocusRestorer). */
    private void fillSettingsPage() {
        SettingsContentView page = this.settingsPage;
        if (page == null) return;
        if (!Arrays.asList(SETTINGS_SECTIONS).contains(this.selectedCategory)) this.selectedCategory = "PLAYLIST";
        this.settingsTab.element = this.selectedCategory;
        page.getRerender().invoke();
    }

    /** Applies the "Loading" strategy (On demand / Preload / Hybrid) now: reload the current lists. */
    public void applyContentStrategy() {
        this.lastRequestIndex++;
        startPrefetch();
        if (this.currentSource != null) {
            reloadChannels(true);
        }
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) rebuildSettings();
    }

    /** Stores the chosen catalogue cache size and applies it. */
    public void applyCacheSize(int size) {
        this.maxCacheSize = size;
        this.appSettings.prefs.edit().putInt("max_cache_size", size).apply();
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) rebuildSettings();
    }

    /** Styled one-line input for key dialogs. */
    public EditText createInputField(String hint, boolean secret) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setTextColor(Color.WHITE);
        field.setHintTextColor(0xFF8A8A8E);
        field.setInputType(secret
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        field.setPadding(dp(12), dp(10), dp(12), dp(10));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF1E1E22);
        bg.setStroke(dp(1), 0xFF3A3A3E);
        bg.setCornerRadius(dp(6));
        field.setBackground(bg);
        return field;
    }

    // ===================================================================== PIN

    /** PIN entry dialog; OK hands the typed PIN (String) to onPin. */
    public void showPinDialog(String title, Function1 onPin) {
        EditText field = createInputField(LocalizedStrings.translate(this, "PIN"), true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setTag("pin-input");
        LinearLayout box = createColumn(this);
        box.addView(field, new LinearLayout.LayoutParams(-1, -2));
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(box)
                .setPositiveButton(LocalizedStrings.translate(this, "OK"),
                        (d, which) -> onPin.invoke(field.getText().toString().trim()))
                .setNegativeButton(LocalizedStrings.translate(this, "Cancel"), null)
                .create();
        showDialog(dialog);
        field.requestFocus();
    }

    /** PIN prompt for list-editor changes (ListEditorDialog). */
    public void requestParentalPin(String title, Function1 onOk) {
        if (!this.appSettings.isPinConfigured()) {
            onOk.invoke("");
            return;
        }
        showPinDialog(title, onOk);
    }

    public void showPinError(PinResult r) {
        if (r == null || r == PinResult.SUCCESS) return;
        String msg;
        if (r == PinResult.LOCKED_OUT) {
            long seconds = Math.max(1L, (this.appSettings.remainingLockoutMs() + 999L) / 1000L);
            msg = getFormattedString("Too many attempts. Try again in %1$d seconds.", seconds);
        } else if (r == PinResult.NOT_CONFIGURED) {
            msg = LocalizedStrings.translate(this, "Set a parental PIN first.");
        } else {
            msg = LocalizedStrings.translate(this, "Wrong PIN.");
        }
        showToast(msg);
    }

    /** Reacts to a PIN check: errors are shown; success refreshes the PIN-dependent screens. */
    public void handlePinResult(PinResult r) {
        if (r == PinResult.SUCCESS) {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) rebuildSettings();
        } else {
            showPinError(r);
        }
    }

    /** The group of this channel is PIN-locked for the current source and not unlocked this session. */
    private boolean isGroupLocked(ChannelEntry e) {
        if (e == null || e.group == null || this.currentSource == null || !this.appSettings.isPinConfigured()) return false;
        String scope = currentKey();
        try {
            return this.appSettings.hasCategory(scope, e.group) && !this.expandedGroups.contains(scope + "/" + e.group);
        } catch (IllegalArgumentException bad) {
            return false;
        }
    }

    /** The group (by name) is PIN-locked for the current source and not unlocked this session. */
    private boolean isGroupNameLocked(String group) {
        if (group == null || this.currentSource == null || !this.appSettings.isPinConfigured()) return false;
        String scope = currentKey();
        try {
            return this.appSettings.hasCategory(scope, group) && !this.expandedGroups.contains(scope + "/" + group);
        } catch (IllegalArgumentException bad) {
            return false;
        }
    }

    /** Asks for the PIN before playing a channel of a locked category; plays it directly otherwise. */
    public void checkParentalLock(ChannelEntry e) {
        ActionTask open = new ActionTask(e, this, null, 2);
        if (!isGroupLocked(e)) {
            open.invoke();
            return;
        }
        showPinDialog(LocalizedStrings.translate(this, "Unlock category"),
                new PinEntryListener(this, this.resetCount, this.currentSize, currentKey(), e.group, open));
    }

    /** Opening a locked group asks for the PIN; the right PIN unlocks it for this session and opens it. */
    public void unlockGroup(String group, Function0 open) {
        int request = this.resetCount;
        String scope = currentKey();
        showPinDialog(LocalizedStrings.translate(this, "Unlock category"), pin -> {
            submitTask(() -> {
                PinResult r = this.appSettings.pinResultFor((String) pin);
                runOnUiThread(() -> {
                    if (request != this.resetCount || !scope.equals(currentKey())) return;
                    if (r == PinResult.SUCCESS) {
                        this.expandedGroups.add(scope + "/" + group);
                        open.invoke();
                    } else {
                        showPinError(r);
                    }
                });
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * True while the current item may play (its group is not PIN-locked). PlayerEventListener pauses a
     * play request when this is false and only recovers a live window while it is true.
     */
    public boolean isCategoryLocked() {
        return !isGroupLocked(this.currentChannel2);
    }

    // ===================================================================== CAT

    /** Library key of a channel (hidden / favourite / order sets). */
    public String channelKey(ChannelEntry e) {
        return LibraryStore.cacheKey(this.currentSource, e);
    }

    public String toKey(ChannelEntry e) {
        return channelKey(e);
    }

    /** Library scope of the current source (SHA-256 id: PIN scope, order and hidden sets). */
    public String currentKey() {
        return this.currentSource == null ? "" : currentSourceKey();
    }

    public String currentChannelKey() {
        return this.currentChannel2 == null ? null : channelKey(this.currentChannel2);
    }

    /** List the entry belongs to: favourites, or the channel list of its group. */
    public String listKeyFor(ChannelEntry e) {
        if (this.favoritesOnly) return "favorites";
        String group = e != null && e.group != null ? e.group : this.selectedCategory2;
        return PlaylistUtilsKt.channelsCacheKey(group == null ? "" : group);
    }

    /** Hidden groups of a source + kind ("<kind>_hidden_groups_<sourceKey>"). */
    public Set<String> getHiddenGroups(String sourceKey, String kind) {
        Set<String> stored = this.libraryPreferences.libraryPreferences
                .getStringSet(kind + "_hidden_groups_" + sourceKey, Collections.emptySet());
        return stored == null ? Collections.emptySet() : new HashSet<>(stored);
    }

    public Set<String> hiddenGroups(String playlistId, String kind) {
        return getHiddenGroups(playlistId, kind);
    }

    public Set<String> removedGroups(String libraryKey, String kind) {
        return getHiddenGroups(libraryKey, kind);
    }

    public Set<String> getExcludedKeys(String sourceKey, String kind) {
        return getHiddenGroups(sourceKey, kind);
    }

    /** The entry passes the hide and lock filters of the current source. */
    public boolean isEntryVisible(ChannelEntry e) {
        if (e == null || this.currentSource == null) return false;
        String kind = this.contentType2 == null ? "live" : this.contentType2;
        if (e.group != null && getHiddenGroups(buildSourceKey(this.currentSource, kind), kind).contains(e.group)) return false;
        if (this.libraryPreferences.getHiddenChannels(currentKey()).contains(channelKey(e))) return false;
        return !isGroupLocked(e);
    }

    /**
     * FilterPredicate (loadItems): the entry is outside the hidden groups (categories) and is not a hidden
     * entry (hidden: LibraryStore keys), and its name contains the query (any name when the query is null).
     */
    public static boolean shouldShowChannel(ChannelEntry e, CacheKey src, MainActivity owner, String query, Collection categories, Set hidden) {
        if (e == null) return false;
        if (categories != null && categories.contains(e.group)) return false;
        if (hidden != null && !hidden.isEmpty() && hidden.contains(LibraryStore.cacheKey(src, e))) return false;
        return query == null || (e.name != null && StringsKt.contains(e.name, StringsKt.trim((CharSequence) query).toString(), true));
    }

    /** Favourite flag from the channel editor. */
    public void setChannelFavourite(String listId, String key, boolean fav, ChannelEntry ch) {
        boolean ok = LibraryStore.setFavorite(this.libraryPreferences, listId, this.currentSource, ch, fav);
        if (!ok) showToast(LocalizedStrings.translate(this, "Could not save changes."));
    }

    /** Long-press "Move": drop any row picked before and stop auto-hide while reordering. */
    public void prepareReorder() {
        this.hiddenPicker = null;
        if (this.activeDialog != null && this.activeDialog.isShowing()) dismissDialog();
    }

    /** Fills Settings ▸ CATEGORIES with the inline group/channel editor (after the PIN when one is set). */
    public void showGroupedChannels(CacheKey src, List<ChannelEntry> channels, FrameLayout page) {
        // The categories load (isLoading) is over: tickers 0..2 that ended while it ran start again.
        if (!this.isLoading && this.isEpgAvailable && !this.destroyed) {
            for (int kind = 0; kind < TICKER_DELAYS.length; kind++) startTicker(kind, TICKER_DELAYS[kind]);
        }
        if (src == null || page == null) return;
        // The editor's rows: ChannelItem(key = channelKey, the key of the hidden-channel and order sets; name).
        Map<String, List<ChannelItem>> byGroup = new LinkedHashMap<>();
        for (ChannelEntry c : channels) {
            String g = c.group == null ? "" : c.group;
            List<ChannelItem> list = byGroup.get(g);
            if (list == null) {
                list = new ArrayList<>();
                byGroup.put(g, list);
            }
            list.add(new ChannelItem(channelKey(c), c.name));
        }
        List<String> groups = new ArrayList<>(byGroup.keySet());
        if (this.appSettings.isPinConfigured()) {
            page.removeAllViews();
            TextView locked = createLabel(this, LocalizedStrings.translate(this, "Authorize category changes"), 14f);
            locked.setFocusable(true);
            locked.setClickable(true);
            locked.setGravity(Gravity.CENTER);
            locked.setOnClickListener(v -> showPinDialog(LocalizedStrings.translate(this, "Parental PIN"),
                    new PinUnlockCallback(this, src, this.contentType2, this.resetCount, groups, byGroup, page)));
            page.addView(locked, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
            locked.performClick();
        } else {
            showCategoryPicker(src, groups, byGroup, true, page);
        }
    }

    /** Opens the category editor (inline in the settings page or as a window). */
    public void showCategoryPicker(CacheKey src, List items, Map extras, boolean inline, FrameLayout container) {
        if (this.bufferingDialog != null) {
            CategoryEditorDialog old = this.bufferingDialog;
            this.bufferingDialog = null;
            old.dismiss();
        }
        String scope = buildSourceKey(src, "live");
        Set<String> hiddenGroups = getHiddenGroups(scope, "live");
        Set<String> hiddenChannels = this.libraryPreferences.getHiddenChannels(scope);
        Ref.ObjectRef savedGroups = new Ref.ObjectRef();
        savedGroups.element = new ArrayList<>(items);
        Ref.ObjectRef draft = new Ref.ObjectRef();
        DraftSaver saver = new DraftSaver(this, src, this.contentType2, this.resetCount,
                this.appSettings.isPinConfigured(), savedGroups, draft, scope);
        CategoryEditorDialog dialog = new CategoryEditorDialog(this, items, extras, hiddenGroups, hiddenChannels,
                this.selectedCategory2, inline ? container : null, saver);
        this.bufferingDialog = dialog;
        // Closed after a saved change (draft set): the live panes and an open search follow the new hidden groups.
        dialog.setOnDismissListener(new app.lordalix.ui.DismissHandler2(this, draft, src, this.contentType2, 1));
        dialog.show();
    }

    /** Observable view of the live channel list: update() replaces it and redraws the panes. */
    public final class ChannelsState {
        public void update(List list) {
            MainActivity.this.channelList2 = list;
            if (!MainActivity.this.destroyed) MainActivity.this.refreshChannelViews();
        }
    }

    public ChannelsState channelsState() {
        return new ChannelsState();
    }


    // ===================== SRC: playlists / sources & accounts =====================

    /** Request code of the local playlist file picker ("select a local playlist file"). */
    public static final int PLAYLIST_FILE_REQUEST = 0x504c;

    /** The selected playlist/source. Aliases: currentPlaylist, activeCategory (written together by selectSource). */
    public CacheKey currentSource;
    /** Alias of currentSource (ApplyLoadResultTask, DeferredAction, ListEditorDialog). */
    public CacheKey currentPlaylist;
    /** Alias of currentSource (BackgroundTask). */
    public CacheKey activeCategory;
    /** Source a running switch goes to; the switch completes when it is current on READY. */
    public CacheKey switchTarget;
    /** Pending source switch (PlayerEventListener completes it on the first READY of switchTarget). */
    public final SourceSwitch sourceSwitch = new SourceSwitch();
    /** Pending fallback source for the automatic switch (cleared by PlaylistActionTask). */
    public Object channelSource;
    /** Source/entry id a pending PlaybackStarter belongs to. */
    public Object activeSourceId;
    /** The setup screen on show, the source-selection screen, and a selection in progress on it. */
    public Object activeScreen;
    public Object sourceScreen;
    public Object pendingSelection;
    /** Settings ▸ PLAYLIST panel while it is built (MainActionHandler 4). */
    public PlaylistPanel dataSource;
    /** The playlist host handed to PlaylistPanel (add Xtream playlist, device code, website). */
    public PlaylistManager analyticsTracker;
    /** Adapter of the playlist list in the playlist panel. */
    public PlaylistAdapter playlistAdapter;
    /** Last playlist-update Problem kept while playback continues; forces re-selection on portal sync. */
    public Problem searchController;
    /** Per-source live output format and provider-declared formats. */
    public SubtitleSourceHelper liveFormats;
    /** Bumped when the live output format changes. */
    public int errorCount2;
    /** errorCount2 of the last live list reload (changeSection). */
    private int liveOutputReloaded;
    /** Generation of "Provider formats" requests. */
    public int formatRequestId;
    /** Source keys with an account-info fetch in flight (callers synchronize on it). */
    public final Set<String> listenerSet = new HashSet<>();

    private final ConcurrentHashMap<String, AccountState> accountStates = new ConcurrentHashMap<>();
    private AccountStore accountStoreInstance;
    private LocalSourceStore localSources;
    private GroupListSource loadingCard;
    /** Sources that failed to load during the current automatic search for a working one. */
    private final Set<CacheKey> failedSources = new LinkedHashSet<>();

    /** Tracks a source switch until the new source's stream is ready. */
    public static final class SourceSwitch {
        public boolean pending;

        public void complete() {
            this.pending = false;
        }
    }

    /**
     * Restores the saved sources and the last selected one, creates the catalogue stores and
     * the per-source stores. Called by onCreate after the stores, executors and layout exist.
     */
    public void setUpSources() {
        this.liveFormats = new SubtitleSourceHelper(this);
        this.clock = new ListCache(new MainActionHandler(this, 3));
        this.listCache = this.clock;
        this.channelCache = this.clock;
        this.catalogLazy = LazyKt.lazy(new ActivityTask(this, 8));
        this.analyticsTracker = new PlaylistManager(this);
        try {
            PlaylistUtilsKt.scheduleDailyRefresh(this, false);
        } catch (RuntimeException ignored) {
            // No job scheduler on this device: lists are refreshed when the app starts.
        }
        List saved = localSourceStore().loadLocalSources();
        if (saved == null) {
            showSavedDataError();
        }
        CacheKey last = null;
        String lastJson = this.vault.getSecureString("source");
        if (lastJson != null) {
            try {
                last = PlaylistUtilsKt.parsePlaylist(new org.json.JSONObject(lastJson));
            } catch (Exception e) {
                last = null;
            }
        }
        if (last == null && saved != null && !saved.isEmpty()) {
            last = (CacheKey) saved.get(0);
        }
        if (last != null) {
            applyLibrary(last);
        } else if (saved != null) {
            showPlaylistSetup();
        }
    }

    /** Saved-source store: the locally added playlists, deduplicated by their live key. */
    public LocalSourceStore localSourceStore() {
        if (this.localSources == null) {
            this.localSources = (LocalSourceStore) new ActivityTask(this, 14).invoke();
        }
        return this.localSources;
    }

    /** Same store as localSourceStore() (DeferredAction). */
    public LocalSourceStore getPlaylistStore() {
        return localSourceStore();
    }

    /** Locally saved playlists; null when the saved data cannot be read. */
    public List<CacheKey> getPlaylists() {
        return localSourceStore().loadLocalSources();
    }

    /** Selects (and, for a local one, adds) a playlist as the current source and loads its live list. */
    public void applyLibrary(CacheKey source) {
        this.failedSources.clear();
        this.storedListTried.clear();
        startSourceLoad(source);
    }

    private void startSourceLoad(CacheKey source) {
        if (source == null || this.isLoading2) {
            return;
        }
        this.currentSize++;
        this.loadGeneration = this.currentSize;
        this.switchTarget = source;
        this.sourceSwitch.pending = true;
        this.searchController = null;
        GroupListSource overlay = this.loadingCard != null ? this.loadingCard : createSource();
        this.loadingCard = null;
        submitTask(new PlaylistLoadTask(source, this, overlay, this.loadGeneration));
    }

    private void selectSource(CacheKey source) {
        this.currentSource = source;
        this.currentPlaylist = source;
        this.activeCategory = source;
    }

    /** All playlists known: portal ones first, then the local ones. */
    private List<CacheKey> allPlaylists() {
        ArrayList<CacheKey> all = new ArrayList<>();
        if (this.librarySnapshot != null) {
            all.addAll(this.librarySnapshot);
        }
        List<CacheKey> local = getPlaylists();
        if (local != null) {
            for (CacheKey k : local) {
                if (!all.contains(k)) {
                    all.add(k);
                }
            }
        }
        return all;
    }

    /** Clears the current source and lists (selected playlist removed, device unlinked). */
    public void resetState() {
        resetPlayerState();
        selectSource(null);
        this.switchTarget = null;
        this.sourceSwitch.pending = false;
        this.searchController = null;
        this.channelSource = null;
        this.currentSize++;
        this.loadGeneration = this.currentSize;
        this.resetCount++;
        this.reloadGeneration++;
        this.channelList2 = EmptyList.INSTANCE;
        this.vault.removeSecureValue("source");
        synchronized (this.clock.lock) {
            this.clock.provider = null;
            this.clock.invalidateAll();
        }
        this.categoryIndexes.clear();
        this.xtreamCatalogs.clear();
        rebuildLayout();
    }

    /** Reselects after the current playlist was deleted: the next known one, else the setup screen. */
    public void reloadPlaylists() {
        resetState();
        List<CacheKey> all = allPlaylists();
        if (!all.isEmpty()) {
            applyLibrary(all.get(0));
        } else {
            showPlaylistSetup();
        }
        if (this.dataSource != null) {
            this.dataSource.refreshPlaylists();
        }
    }

    /** Opens Settings ▸ PLAYLIST. */
    public void showPlaylist() {
        this.selectedCategory = "PLAYLIST";
        showSection("settings");
    }

    /** Opens the add-playlist form when no playlist is left. */
    public void showPlaylistSetup() {
        showPlaylist();
        if (this.dataSource != null) {
            this.dataSource.refreshForm();
        }
    }

    /** "LOADING…" card while the portal playlists arrive and no source is selected yet. */
    public void showLoadingCard() {
        if (this.loadingCard == null && this.currentSource == null) {
            this.loadingCard = createSource();
        }
    }

    /** Waiting overlay on the window (removed by runOnUiThread() or after 45 s). */
    public GroupListSource createSource() {
        // The window's decor view is a FrameLayout: the card floats above the whole screen.
        FrameLayout parent = (FrameLayout) getWindow().getDecorView();
        Function1<Object, Object> strings = text -> LocalizedStrings.translate(this, (String) text);
        PlaybackLoadingView view = new PlaybackLoadingView(this, strings);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 17);
        params.leftMargin = dp(12);
        params.rightMargin = dp(12);
        parent.addView(view, params);
        return new GroupListSource(parent, view, () -> {
            if (!this.isLoading2) {
                updatePlaybackState();
            }
            return Unit.INSTANCE;
        });
    }

    /** Overlay handed to PlaylistManager.refresh (removed when the refresh ends). */
    public GroupListSource getAttachHost() {
        return createSource();
    }

    /** The new source's stream is ready: end the switch. */
    public void onSourceSwitched() {
        this.failedSources.clear();
        this.switchTarget = null;
        this.channelSource = null;
        if (this.loadingCard != null) {
            this.loadingCard.runOnUiThread();
            this.loadingCard = null;
        }
        if (this.dataSource != null) {
            this.dataSource.refreshPlaylists();
        }
        updatePlaybackState();
    }

    /** Drops the pending update state after a failed background refresh while playback goes on. */
    public void clearPendingState() {
        this.switchTarget = null;
        this.sourceSwitch.pending = false;
        this.pendingSelection = null;
        this.channelSource = null;
        if (this.loadingCard != null) {
            this.loadingCard.runOnUiThread();
            this.loadingCard = null;
        }
    }

    /** Playlist load failed (any thread): try another known playlist, else tell the user. */
    public void handleLoadError(CacheKey source, Exception error, int generation) {
        runOnUiThread(() -> onSourceLoadFailed(source, error, generation));
    }

    /** Same as handleLoadError, for a failed (re)load reported by PlaylistLoadTask. */
    public void reportLoadError(CacheKey source, Exception error, int generation) {
        handleLoadError(source, error, generation);
    }

    /** Sources whose stored live list was tried after their load failed with no source selected. */
    private final Set<CacheKey> storedListTried = new LinkedHashSet<>();

    /**
     * The provider of a source could not be reached while no source is selected (at start): the source
     * opens on the live list stored for it (the daily refresh job's, or an earlier load's), as a loaded
     * list does; without one the failure goes on as before.
     */
    private void openStoredLiveList(CacheKey source, Exception error, int generation) {
        this.backgroundExecutor.execute(() -> {
            List stored;
            try {
                stored = getChannelCache().loadItems(source, "live", buildPlaybackRequest(source, "live"));
            } catch (Throwable t) {
                stored = null;
            }
            List list = stored;
            runOnUiThread(() -> {
                if (list == null || list.isEmpty()) {
                    onSourceLoadFailed(source, error, generation);
                    return;
                }
                new MainActivityTask(this, generation, source, null, list, 2).run();
                showToast(LocalizedStrings.translate(this, "Playlist update failed. Current playback and saved lists are unchanged."));
                new ErrorDialogRunnable(0, this, error).run();
            });
        });
    }

    private void onSourceLoadFailed(CacheKey source, Exception error, int generation) {
        if (this.destroyed || this.isLoading2 || generation != this.loadGeneration) {
            return;
        }
        this.sourceSwitch.pending = false;
        this.switchTarget = null;
        if (source != null) {
            this.failedSources.add(source);
        }
        if (this.currentSource == null) {
            if (source != null && this.storedListTried.add(source)) {
                openStoredLiveList(source, error, generation);
                return;
            }
            for (CacheKey next : allPlaylists()) {
                if (!this.failedSources.contains(next)) {
                    startSourceLoad(next);
                    return;
                }
            }
            showToast(LocalizedStrings.translate(this,
                    "No working playlist found. Check your connection or try another saved playlist."));
            showPlaylist();
        } else {
            showToast(LocalizedStrings.translate(this,
                    "Playlist update failed. Current playback and saved lists are unchanged."));
        }
        new ErrorDialogRunnable(0, this, error).run();
    }

    /** A category/channel page load failed (worker thread) → error UI for the current request. */
    public void handleLoadFailure(CacheKey source, Exception error, int requestId) {
        runOnUiThread(() -> {
            if (this.isLoading2 || requestId != this.loadRequestId || !Objects.equals(source, this.currentSource)) {
                return;
            }
            this.loadAborted = true;
            String detail = error.getMessage();
            showToast(detail == null || detail.trim().isEmpty()
                    ? LocalizedStrings.translate(this, "Connection failed. Check the settings and try again.")
                    : LocalizedStrings.translate(this, detail));
            new ErrorDialogRunnable(1, this, error).run();
        });
    }

    /** Error dialog for a failed playlist load (not on TV: ErrorDialogRunnable checks). */
    public void showLoadFailureDialog(Exception error) {
        if (isFinishing() || this.isLoading2) {
            return;
        }
        String detail = error.getMessage();
        if (detail == null || detail.trim().isEmpty()) {
            detail = "Connection failed. Check the settings and try again.";
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(LocalizedStrings.translate(this, "Playlist"))
                .setMessage(LocalizedStrings.translate(this, detail))
                .setPositiveButton(LocalizedStrings.translate(this, "Retry"), (d, w) -> {
                    CacheKey retry = this.currentSource != null ? this.currentSource : firstPlaylist();
                    if (retry != null) {
                        applyLibrary(retry);
                    }
                })
                .setNegativeButton(LocalizedStrings.translate(this, "Playlist"), (d, w) -> showPlaylist())
                .create();
        showDialog(dialog);
    }

    private CacheKey firstPlaylist() {
        List<CacheKey> all = allPlaylists();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Key of a source + kind used by the library store, account store, hidden groups, resume keys and
     * the parental lock: the SHA-256 hex of "<source identity>/<kind>" (PinManager accepts only a
     * SHA-256 identifier as a scope).
     */
    public String buildSourceKey(CacheKey source, String kind) {
        String identity = source.type + "|" + PlaylistUtilsKt.normalizeUrlScheme(source.url).toLowerCase(Locale.ROOT)
                + "|" + source.username + "|" + source.id;
        return PlaylistUtilsKt.sha256Hex(identity + "/" + kind);
    }

    /** Same key as buildSourceKey (DeferredAction compares playlists with it). */
    public String playlistKey(CacheKey source, String kind) {
        return buildSourceKey(source, kind);
    }

    /** Key of the per-source+kind catalogue (xtreamCatalogs, saved groups). */
    public String libraryKey(CacheKey source, String kind) {
        return buildSourceKey(source, kind);
    }

    /** Key of the category-index caches (categoryIndexes, pendingIndexRebuilds). */
    public String indexKey(CacheKey source, String kind) {
        return buildSourceKey(source, kind);
    }

    /** Live key of the current source ("" without one). */
    public String currentSourceKey() {
        return this.currentSource == null ? "" : buildSourceKey(this.currentSource, "live");
    }

    /** Same as currentSourceKey (hidden channels lookup). */
    public String activeSourceKey() {
        return currentSourceKey();
    }

    /** Id of the current source for the locked-categories count. */
    public String currentPlaylistId() {
        return currentSourceKey();
    }

    /** Xtream/M3U client of a source; live streams use the source's chosen output format. */
    public XtreamClient buildLiveStream(CacheKey source, String kind, boolean refresh) {
        String format = "xtream".equals(source.type) ? this.liveFormats.getFormat(source) : "m3u8";
        return new XtreamClient(source, format, new StringActionHandler(this, refresh), 0);
    }

    /** Downloads and parses the source (M3U text or Xtream lists) through its client. */
    public XtreamClient fetchPlaylist(CacheKey source, String kind, boolean refresh) {
        return buildLiveStream(source, kind, refresh);
    }

    /** Per-kind fetcher of a source (LoadChannelsTask passes the kind as its category). */
    public XtreamClient sourceFor(CacheKey source, String kind, boolean refresh) {
        return buildLiveStream(source, kind, refresh);
    }

    /** Account status cache per source key (Xtream user_info), filled by LiveChannelLoader2. */
    public Map<String, AccountState> accountCache() {
        return this.accountStates;
    }

    /** Persistent account status store. */
    public AccountStore accountStore() {
        if (this.accountStoreInstance == null) {
            this.accountStoreInstance = new AccountStore(this);
        }
        return this.accountStoreInstance;
    }

    /** Per-source settings after a switch: fetches the Xtream account status once per source. */
    public void applySourceSettings(CacheKey source, boolean reload) {
        if (source == null || !"xtream".equals(source.type)) {
            return;
        }
        String key = buildSourceKey(source, "live");
        boolean start;
        synchronized (this.listenerSet) {
            start = (reload || !this.accountStates.containsKey(key)) && this.listenerSet.add(key);
        }
        if (start) {
            this.backgroundExecutor.execute(new LiveChannelLoader2(this, key, source));
        }
    }

    /** The provider-format chooser of request reqId for this source is still the one on show. */
    public boolean isDialogCurrent(int reqId, CacheKey source, Dialog dialog) {
        return reqId == this.formatRequestId && !this.isLoading2 && !isFinishing() && source != null
                && dialog == this.loadingDialog && (dialog == null || dialog.isShowing());
    }

    /** Confirm-listener check: the chooser still belongs to the current request and source. */
    public boolean validateSource(int reqId, CacheKey source, Dialog dialog) {
        return isDialogCurrent(reqId, source, dialog);
    }

    /**
     * A live output format was chosen: true when it must be confirmed (it stops playback and
     * reloads the current source's live channels), false when the chooser can just close.
     */
    public boolean applyOutputMode(int reqId, CacheKey source, Dialog dialog) {
        return validateSource(reqId, source, dialog) && Objects.equals(this.currentSource, source);
    }

    /** Local playlist file picked (content://): added as an M3U source and selected. */
    public boolean handlePlaylistFile(int requestCode, Intent data) {
        if (requestCode != PLAYLIST_FILE_REQUEST) {
            return false;
        }
        Uri uri = data != null ? data.getData() : null;
        if (uri == null || !"content".equals(uri.getScheme())) {
            if (data != null) {
                showToast(LocalizedStrings.translate(this, "Use a playlist URL or select a local playlist file"));
            }
            return true;
        }
        try {
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (RuntimeException ignored) {
            // Not a persistable grant: the file stays readable for this session.
        }
        String name = this.analyticsTracker.nextPlaylistName();
        if (name.isEmpty()) {
            showToast(LocalizedStrings.translate(this, "Delete a playlist to free a name."));
            return true;
        }
        applyLibrary(new CacheKey(name, "m3u", uri.toString(), "", "", 24));
        return true;
    }

    /**
     * Refreshes every playlist: syncs the portal ones first (when linked), then onDone marks
     * each source for a fresh fetch and reports "Playlists refreshed.".
     */
    public void refreshSource(boolean notify, boolean force, Function0 onDone) {
        if (!this.footerText.trim().isEmpty()) {
            loadPlaylists(notify, onDone);
        } else if (onDone != null) {
            this.mainHandler.post(() -> onDone.invoke());
        }
    }

    /** Drops the cached catalogue, guide and playlist documents of a source so they load fresh. */
    public void refreshSource(CacheKey source, boolean force) {
        if (source == null) {
            return;
        }
        this.backgroundExecutor.execute(new PlaylistActionTask(source, this));
        if (force && Objects.equals(source, this.currentSource)) {
            synchronized (this.clock.lock) {
                this.clock.invalidateAll();
            }
            this.resetCount++;
            for (String kind : new String[]{"live", "movie", "series"}) {
                this.pendingIndexRebuilds.add(indexKey(source, kind));
                this.xtreamCatalogs.remove(libraryKey(source, kind));
            }
        }
    }

    // ===================== CACHE: catalogue loading, caches, generations =====================

    /** Catalogue list cache (ListCache); aliases listCache and channelCache hold the same object. */
    public ListCache clock;
    public ListCache listCache;
    public ListCache channelCache;
    /** Overlay that blocks the periodic list refresh while set (LoadTask). */
    public Object cacheSettings;
    /** Main UI generation: ++ on each section/source change. */
    public int currentSize;
    /** Generation of playlist (re)loads. */
    public int loadGeneration;
    /** Generation of the running channel page load, and its abort flag. */
    public int loadRequestId;
    public boolean loadAborted;
    /** Generation of search result posts. */
    public int attemptCount;
    /** Generation of paged live channel lists. */
    public int requestCounter;
    /** Generation bumped after PIN unlock / reload of groups. */
    public int resetCount;
    /** Generation bumped when catalogue/EPG caches are cleared or the live format changes. */
    public int reloadGeneration;
    /** Running catalogue refresh, cancelled on clear/wipe. */
    public Future refreshTask;
    /** Small in-memory map for MainActivityTask2. */
    public HashMap cache2 = new HashMap();
    public final ConcurrentHashMap<String, CategoryIndexCache> categoryIndexes = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, CategoryIndexCache> xtreamCatalogs = new ConcurrentHashMap<>();
    public final Set<String> pendingIndexRebuilds = ConcurrentHashMap.newKeySet();

    private Lazy catalogLazy;

    /** The catalogue repository (SQLite catalogue under no_backup/catalog). */
    public CatalogRepository catalogRepository() {
        if (this.catalogLazy == null) {
            this.catalogLazy = LazyKt.lazy(new ActivityTask(this, 8));
        }
        return (CatalogRepository) this.catalogLazy.getValue();
    }

    public CatalogRepository cacheSettings() {
        return catalogRepository();
    }

    public CatalogRepository catalogLoader() {
        return catalogRepository();
    }

    public CatalogRepository contentClient() {
        return catalogRepository();
    }

    public CatalogRepository dataRepository() {
        return catalogRepository();
    }

    public CatalogRepository getCacheStore() {
        return catalogRepository();
    }

    public CatalogRepository getCatalogRepository() {
        return catalogRepository();
    }

    public CatalogRepository getChannelSource() {
        return catalogRepository();
    }

    public CatalogRepository getContentRepo() {
        return catalogRepository();
    }

    public CatalogRepository getContentRepository() {
        return catalogRepository();
    }

    public CatalogRepository getChannelCache() {
        return catalogRepository();
    }

    public CatalogRepository getCacheSettings() {
        return catalogRepository();
    }

    public CatalogRepository cacheManager() {
        return catalogRepository();
    }

    public CatalogRepository categoryStore() {
        return catalogRepository();
    }

    /** Stream-URL builder for catalogue rows of a source and kind. */
    public QueryOptions buildPlaybackRequest(CacheKey source, String kind) {
        return new QueryOptions(buildLiveStream(source, kind, false), kind);
    }

    public QueryOptions queryOptionsFor(CacheKey source, String kind) {
        return buildPlaybackRequest(source, kind);
    }

    public QueryOptions listFilter(CacheKey source, String kind) {
        return buildPlaybackRequest(source, kind);
    }

    public QueryOptions requestOptions(CacheKey source, String kind) {
        return buildPlaybackRequest(source, kind);
    }

    /** Foreground loads running: background prefetch and auto-select wait. */
    public boolean hasActiveRequests() {
        Future refresh = this.refreshTask;
        // A pending source switch is not a load: it completes on the READY of the channel auto-play starts.
        return this.isLoadingPortal || this.isBusy
                || (refresh != null && !refresh.isDone());
    }

    /** Drops the cached lists and indexes of the current source (they reload on next view). */
    public void resetCache() {
        synchronized (this.clock.lock) {
            this.clock.invalidateAll();
        }
        CacheKey source = this.currentSource;
        if (source != null) {
            for (String kind : new String[]{"live", "movie", "series"}) {
                this.xtreamCatalogs.remove(libraryKey(source, kind));
                this.categoryIndexes.remove(indexKey(source, kind));
            }
        }
        this.requestCounter++;
    }

    /**
     * After PlaylistActionTask mode 1 deleted a source's catalogue rows (worker thread): its category
     * pages, stored under their own keys (CategoryIndexCache.categorySource), and its category indexes
     * go too, then the open list of the current source loads again from the provider.
     */
    private void onCatalogueCleared(CacheKey source) {
        if (source == null) return;
        CatalogRepository repository = catalogRepository();
        for (String kind : new String[]{"movie", "series"}) {
            CategoryIndexCache index = this.xtreamCatalogs.remove(libraryKey(source, kind));
            CategoryIndexCache other = this.categoryIndexes.remove(indexKey(source, kind));
            if (!"xtream".equals(source.type)) continue;
            // The stored index, named as CategoryIndexCache names it; without one in memory it tells the categories.
            java.io.File indexFile = new java.io.File(getNoBackupFilesDir(), "category-index/" + PlaylistUtilsKt.sha256Hex(
                    source.url + "\u0000" + source.username + "\u0000" + source.id + "\u0000" + kind) + ".json");
            try {
                if (index == null) index = other;
                if (index == null && indexFile.isFile()) index = new CategoryIndexCache(this, source, kind, repository, false, 240);
                if (index != null) {
                    synchronized (repository.database.lock) {
                        for (String group : index.groupIds.keySet()) {
                            CacheKey page = index.categorySource(group);
                            String[] key = {app.lordalix.ui.CatalogStore.sourceKey(page)};
                            repository.database.openDatabase().delete("catalog_item", "source_key=?", key);
                            repository.database.openDatabase().delete("catalog_meta", "source_key=?", key);
                            repository.stateCache.remove(CatalogRepository.cacheKey(page, kind));
                        }
                    }
                }
            } catch (Throwable e) {
                Log.w("MainActivity", "category pages not cleared", e);
            }
            new android.util.AtomicFile(indexFile).delete();
        }
        runOnUiThread(() -> {
            if (this.destroyed || !Objects.equals(source, this.currentSource)) return;
            if (this.catalogView != null) {
                rebuildLayout();
            } else {
                reloadChannels(true);
            }
        });
    }

    /**
     * Search hits (CategoryLoadTask): the items FilterPredicate keeps (shouldShowChannel), those whose name
     * contains the query (all when null) outside the hidden groups and hidden channels of the source and kind.
     */
    public static List loadItems(MainActivity activity, CacheKey source, String category, String kind, List items) {
        if (source == null) {
            return items;
        }
        String key = activity.buildSourceKey(source, kind);
        app.lordalix.ui.FilterPredicate canShow = new app.lordalix.ui.FilterPredicate(activity.getHiddenGroups(key, kind),
                activity.libraryPreferences.getHiddenChannels(key), activity, category, source, 0);
        ArrayList result = new ArrayList();
        for (Object item : items) {
            if ((Boolean) canShow.invoke(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * My List / home sections: saved titles, continue watching and history (most recent first),
     * downloads, and the newest movies and series of the source's catalogue. The cached pass
     * reads stored lists only; the refreshing pass may fetch them.
     */
    public Object buildSections(CacheKey source, long baseTime, OfflineManager downloads, boolean refresh) {
        LibraryStore library = this.libraryPreferences;
        ArrayList saved = new ArrayList();
        ArrayList history = new ArrayList();
        List newMovies = EmptyList.INSTANCE;
        List newSeries = EmptyList.INSTANCE;
        if (source != null) {
            for (String kind : new String[]{"movie", "series"}) {
                String key = buildSourceKey(source, kind);
                for (Object saved1 : LibraryStore.getFavoriteEntries(library, key, library.getFavorites(key))) {
                    saved.add(myListItem((ChannelEntry) saved1, kind, key));
                }
                String order = library.viewingPreferences.getString("viewing_order_" + key, "");
                for (String id : (order == null ? "" : order).split(",")) {
                    if (id.isEmpty()) {
                        continue;
                    }
                    ViewingRecord record = library.getViewing(key, id);
                    if (record != null) {
                        // The card takes the kind it was watched as, the one its resume point and play time are kept under.
                        history.add(myListItem(record.entry, kind, key));
                    }
                }
            }
            if ("xtream".equals(source.type)) {
                newMovies = newestItems(source, "movie", baseTime, refresh);
                newSeries = newestItems(source, "series", baseTime, refresh);
            }
        }
        // Most recently played first, movies and series together.
        Collections.sort(history, new app.lordalix.ui.LastPlayedComparator(getSharedPreferences("vod_details", 0), this, source));
        ArrayList continueWatching = new ArrayList();
        for (Object item : history) {
            // Continue Watching holds the unfinished titles: those with a saved resume point.
            if (continueWatching.size() < 20 && ((app.lordalix.ui.MyListItem) item).resumeMs > 0L) {
                continueWatching.add(item);
            }
        }
        List downloadList = downloads != null ? downloadItems(downloads.loadDownloads(), source) : EmptyList.INSTANCE;
        return new HomeData(saved, continueWatching, history, downloadList, myListItems(newMovies, "movie", source),
                myListItems(newSeries, "series", source));
    }

    /** My List ▸ Downloads cards (MyListView reads MyListItem): this source's downloads with their state as the status text. */
    private List downloadItems(List<app.lordalix.ui.DownloadStatus> statuses, CacheKey source) {
        ArrayList out = new ArrayList();
        for (app.lordalix.ui.DownloadStatus d : statuses) {
            if (source == null || !buildSourceKey(source, d.record.kind).equals(d.record.scope)) {
                continue;
            }
            String status;
            switch (d.state) {
                case androidx.media3.exoplayer.offline.Download.STATE_COMPLETED: status = "Downloaded"; break;
                case androidx.media3.exoplayer.offline.Download.STATE_DOWNLOADING:
                    status = "Downloading " + (int) Math.max(0f, d.percent) + "%"; break;
                case androidx.media3.exoplayer.offline.Download.STATE_FAILED: status = "Download failed."; break;
                default: status = "Download queued · Wi-Fi only";
            }
            float progress = d.state == androidx.media3.exoplayer.offline.Download.STATE_DOWNLOADING ? d.percent / 100f : 0f;
            out.add(new app.lordalix.ui.MyListItem(d.record.entry, d.record.kind, progress, 0L, status, d.id));
        }
        return out;
    }

    /** A My List card (MyListView reads MyListItem): the entry, its kind and its saved resume point (vod_details). */
    private app.lordalix.ui.MyListItem myListItem(ChannelEntry entry, String kind, String key) {
        long resumeMs = getSharedPreferences("vod_details", 0).getLong("position_" + key + "/" + entry.id, 0L);
        return new app.lordalix.ui.MyListItem(entry, kind, 0f, resumeMs, "", "");
    }

    private List myListItems(List entries, String kind, CacheKey source) {
        ArrayList out = new ArrayList();
        for (Object e : entries) {
            out.add(myListItem((ChannelEntry) e, kind, buildSourceKey(source, kind)));
        }
        return out;
    }

    private List newestItems(CacheKey source, String kind, long baseTime, boolean refresh) {
        List items = this.clock.getCached(kind, this.clock.getGeneration());
        if (items == null) {
            CatalogRepository repository = catalogRepository();
            if (repository.isLoaded(source, kind)) {
                items = repository.loadItems(source, kind, buildPlaybackRequest(source, kind));
            } else if (refresh) {
                items = this.clock.loadList(kind, this.clock.getGeneration());
            }
        }
        if (items == null) {
            return EmptyList.INSTANCE;
        }
        // Entries dated more than a day ahead of now are left out. baseTime comes as the list generation
        // (CatalogueAction reads clock.now(), which ListCache gives as its generation), not as a time.
        long limit = System.currentTimeMillis() / 1000L + 86400L;
        // The 30 newest dated entries, one per id (the queue's head is the oldest kept).
        java.util.PriorityQueue<ChannelEntry> newest = new java.util.PriorityQueue<>(Comparator.comparingLong((ChannelEntry e) -> e.added));
        Function1<Object, Object> dated = item -> ((ChannelEntry) item).added > 0 && ((ChannelEntry) item).added <= limit;
        app.lordalix.ui.TopEntriesCollector collector = new app.lordalix.ui.TopEntriesCollector(dated, new HashSet(), newest, 30);
        for (Object item : items) {
            collector.invoke(item);
        }
        ArrayList<ChannelEntry> out = new ArrayList<>(newest);
        Collections.sort(out, Comparator.comparingLong((ChannelEntry e) -> e.added).reversed());
        return out;
    }

    // ===================== PORTAL: device registration, link and playlist sync =====================

    /** Built-in portal address. */
    public static final String DEFAULT_PORTAL_URL = "https://portal.example";

    /** Portal base URL of this session; alias token (written together). */
    public String portalUrl = DEFAULT_PORTAL_URL;
    public String token = DEFAULT_PORTAL_URL;
    /** Device bearer token ("" = not registered); aliases userName and snackText (written together). */
    public String footerText = "";
    public String userName = "";
    public String snackText = "";
    /** Device Code shown to the user. */
    public String deviceId = "";
    /** Portal registration running. */
    public boolean isLoadingPortal;
    /** Portal playlist sync running; isFirstLoad2 = sync again when it ends. */
    public boolean isCancelled;
    public boolean isFirstLoad2;
    /** TV device: the website button only tells to open the portal on a phone or tablet. */
    public boolean isInitialized;
    /** Playlists synced from the portal (empty when unlinked). */
    public List<CacheKey> librarySnapshot = EmptyList.INSTANCE;
    /** In-memory copy of vault values (portal revision counters). */
    public HashMap<String, String> channelCache2 = new HashMap<>();
    /** Portal change long-poll (GET /api/device/changes). */
    public Lazy<RequestCancelHandle> guestCountLazy;

    /** Registers with the portal (or resumes with the saved token) and starts the sync watchdog. */
    public void setUpPortal() {
        this.isInitialized = this.isTvUiMode;
        this.guestCountLazy = LazyKt.lazy(new ActivityTask(this, 10));
        String saved = getSharedPreferences("app_settings", 0).getString("portal_url", "");
        setPortalUrl(saved == null || saved.trim().isEmpty() ? defaultPortalUrl() : saved);
        String savedToken = this.vault.getSecureString("token");
        setDeviceToken(savedToken == null ? "" : savedToken);
        try {
            this.deviceId = resolveDeviceCode();
        } catch (RuntimeException e) {
            String code = this.vault.getSecureString("code");
            this.deviceId = code == null ? "" : code;
        }
        if (!this.footerText.trim().isEmpty()) {
            loadPlaylists(false, null);
        } else {
            connectPortal(this.portalUrl, true, null);
        }
        startTicker(3, 0L);
    }

    public String defaultPortalUrl() {
        return DEFAULT_PORTAL_URL;
    }

    /** Website / portal base (privacy page = getBaseUrl() + "/privacy"). */
    public String getBaseUrl() {
        String url = this.portalUrl;
        return url == null || url.trim().isEmpty() ? defaultPortalUrl() : url;
    }

    private void setPortalUrl(String url) {
        String normalized;
        try {
            normalized = PlaylistUtilsKt.normalizePortalUrl(url);
        } catch (IllegalArgumentException e) {
            normalized = defaultPortalUrl();
        }
        this.portalUrl = normalized;
        this.token = normalized;
    }

    private void setDeviceToken(String deviceToken) {
        this.footerText = deviceToken;
        this.userName = deviceToken;
        this.snackText = deviceToken;
    }

    /** Device code: the saved one, else a new random 12-hex-digit code saved in the vault. */
    public String resolveDeviceCode() {
        String saved = this.vault.getSecureString("code");
        String code = saved == null ? null : DeviceCodes.normalizeCode(saved);
        if (code != null) {
            return code;
        }
        byte[] bytes = new byte[6];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xff));
        }
        code = sb.toString();
        if (!this.vault.putSecureString("code", code)) {
            throw new IllegalStateException("Device code could not be saved");
        }
        return code;
    }

    /** Device code accepted by the portal (worker thread, before the UI task is posted). */
    public void applyDeviceCode(String code) {
        this.deviceId = code;
    }

    /**
     * Registers this device with the portal (POST {portal}/api/devices/register on a worker), then
     * PlaylistConnectTask stores the token and syncs. quiet: no toast and no thrown error.
     */
    public void connectPortal(String url, boolean quiet, Function0 onDone) {
        if (this.isLoading2) {
            return;
        }
        String normalized;
        try {
            normalized = PlaylistUtilsKt.normalizePortalUrl(url == null || url.trim().isEmpty() ? defaultPortalUrl() : url);
        } catch (IllegalArgumentException e) {
            if (!quiet) {
                showToast(LocalizedStrings.translate(this, "Use an HTTPS portal URL."));
            }
            if (onDone != null) {
                onDone.invoke();
            }
            return;
        }
        if (this.isLoadingPortal && normalized.equals(this.portalUrl)) {
            return;
        }
        if (!normalized.equals(this.portalUrl)) {
            getSharedPreferences("app_settings", 0).edit().putString("portal_url", normalized).apply();
        }
        this.portalUrl = normalized;
        this.token = normalized;
        // ClearTokenTask clears only userName: the old token is gone for every alias.
        if (this.userName.trim().isEmpty()) {
            setDeviceToken("");
        }
        String code;
        try {
            code = resolveDeviceCode();
        } catch (RuntimeException e) {
            code = this.deviceId;
        }
        this.isLoadingPortal = true;
        submitTask(new DeviceRegistrar(code, this, quiet, onDone));
    }

    /** Device status + portal playlists (GET /api/device, /api/device/playlists on a worker). */
    public void loadPlaylists(boolean notify, Function0 onDone) {
        if (this.isLoading2 || this.footerText.trim().isEmpty()) {
            if (onDone != null) {
                onDone.invoke();
            }
            return;
        }
        // PlaylistConnectTask stores the new token in footerText only: keep the aliases in step.
        setDeviceToken(this.footerText);
        if (this.isCancelled) {
            this.isFirstLoad2 = true;
            return;
        }
        this.isCancelled = true;
        Function0 done = () -> {
            if (onDone != null) {
                onDone.invoke();
            }
            if (this.isFirstLoad2 && !this.isLoading2) {
                this.isFirstLoad2 = false;
                loadPlaylists(false, null);
            }
            updateSnackString(false);
            return Unit.INSTANCE;
        };
        submitTask(new DeviceLinkTask2(this.portalUrl, this.footerText, this, notify, 0, done));
    }

    /** (Named so by PlayerTask2 10) a portal playlist sync after the change poll saw a new revision. */
    public void retryPlayback(boolean notify, Function0 onDone) {
        loadPlaylists(notify, onDone);
    }

    /** Opens the portal website in the browser, for linking with the Device Code. */
    public static void openWebsite(MainActivity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getBaseUrl()))
                    .addCategory(Intent.CATEGORY_BROWSABLE));
        } catch (ActivityNotFoundException e) {
            activity.showToast(LocalizedStrings.translate(activity,
                    "On TV, open KURD-7AS.PAGES.DEV on your phone or tablet and use this Device Code."));
        }
    }

    /**
     * Keeps the portal change long-poll running while the device is registered (each ticker
     * round); force restarts it. It stops when the token goes or the activity is going away.
     */
    public void updateSnackString(boolean force) {
        if (this.guestCountLazy == null) {
            return;
        }
        RequestCancelHandle poller = this.guestCountLazy.getValue();
        String deviceToken = this.footerText;
        if (this.destroyed || this.isLoading2 || deviceToken == null || deviceToken.trim().isEmpty()) {
            if (poller.thread != null) {
                poller.cancel();
            }
            return;
        }
        String target = this.portalUrl + "\n" + deviceToken;
        Thread running = poller.thread;
        if (!force && running != null && running.isAlive() && target.equals(poller.lastUrl)) {
            return;
        }
        long generation;
        synchronized (poller) {
            poller.cancel();
            generation = poller.generation;
            poller.lastUrl = target;
            Thread thread = new Thread(new BackgroundTask2(poller, generation, this.portalUrl, deviceToken, 2), "portal-changes");
            thread.setDaemon(true);
            poller.thread = thread;
            thread.start();
        }
    }

    /** Kotlin default bridge of updateSnackString(force, …). */
    public static void updateSnackString$default(MainActivity activity, boolean force, int mask) {
        activity.updateSnackString((mask & 1) != 0 ? false : force);
    }


    // ===================================================================== PLAY: player objects

    /** The one Media3 player (lateinit in the original: set by setUpPlayer()). */
    public ExoPlayer player;
    /** The PlayerView; {@link #videoView} is the same object (alias, written together). */
    public PlayerView video;
    public PlayerView videoView;
    /** Frame around the video, the player overlays and the controls; its size drives the gestures. */
    public FrameLayout playerContainer;
    /** "Retry" button over the player (shown when a live stream failed and nothing is retrying). */
    public View retryButton;
    /** Subtitle timing holder shared with the text renderers (delayMs). */
    public SubtitleFactory activityScope = new SubtitleFactory();
    /** Prefetches neighbour live streams so zapping starts faster (ChannelWarmupTask). */
    public StreamWarmer okHttpDataSourceFactory = new StreamWarmer();

    private PlayerEventListener playerEventListener;
    private ActivityTicker watchdog;
    private BufferConfig bufferConfig;
    private DefaultMediaSourceFactory liveSourceFactory;
    private DefaultMediaSourceFactory vodSourceFactory;
    /** The player's network data sources (the upstream of a downloaded title's offline store). */
    private DefaultDataSource.Factory streamDataFactory;
    private Lazy hudLazy;
    private Lazy volumeKeysLazy;
    private Lazy gesturesLazy;
    private PlaylistManager controlsHost;
    private VodControls vodControls;
    private TextView bannerView;
    private PlaybackLoadingView playerLoadingView;
    private Float pendingSpeed;
    /** Start position of the next prepare (the resume point picked in the details dialog). */
    private long startPositionMs = C.TIME_UNSET;
    private String pendingKind;
    private Future<?> subtitleTask;
    private final ExecutorService subtitleExecutor = Executors.newSingleThreadExecutor();

    // ===================================================================== PLAY: what plays

    /** The entry being played; {@link #currentChannel} is the same value (alias, written together). */
    public ChannelEntry currentChannel2;
    public ChannelEntry currentChannel;
    /** The playing item for subtitle attach (PlaybackItem in the original = the playing entry). */
    public ChannelEntry currentItem;
    /** Kind of what plays: "live" | "movie" | "series"; {@link #currentMode} and {@link #listType} are aliases. */
    public String contentType;
    public String currentMode;
    public String listType;
    /** Stream URL of what plays (read by the error report to tell HLS/DASH/progressive). */
    public String currentTitle;
    /** mediaId of the current MediaItem = the load-failure session id. */
    public String currentSessionId;
    /** Resume key of the playing entry. */
    public String sourceKey;
    /** Per-stream load failures of the current session (PlaybackSession in the original). */
    public ResponseErrorCache playbackSession = new ResponseErrorCache();
    /** Last observed audio track groups (error report). */
    /** Audio groups last seen for this playback (Tracks.EMPTY before any): PlayerEventListener's error report reads it. */
    public Tracks trackSelection = Tracks.EMPTY;
    /** Picture mode; {@link #apiKey} and {@link #aspectMode} are aliases, written together. */
    public String pictureMode = "stretch";
    public String apiKey = "stretch";
    public String aspectMode = "stretch";
    public int sleepMinutes;
    public PlayerTask2 hideTask;

    // ===================================================================== PLAY: state flags

    public boolean inPlayerMode;
    public boolean controlsShown;
    public boolean dialogShowing;
    public boolean isActive;
    public boolean isBackPressed;
    public boolean isInBackground;
    public boolean isSeeking;
    public boolean playerActive;
    public boolean seekKeyframe;
    public boolean waitingForReady;
    public boolean autoRefreshing;
    public boolean autoResumeOnForeground;
    public boolean vodResumeOnForeground;
    public boolean liveRestartPending;
    public boolean liveResumed;
    public boolean pendingReconnect;
    public boolean pendingRunnable;
    public boolean retryPaused;
    public boolean hasFailed;
    public boolean hasLibrary;
    public String bannerMessage;
    public long bannerUntil;
    public String currentChannelId = "None";
    public String currentGroupId = "";
    public String stallReason;
    public long stallSince;
    public Runnable stallTask;
    public Runnable delayedTask;
    public Future pendingTask;
    public PlaybackStarter pendingPlaybackStart;
    public PlaybackStarter retryTask;
    public ContainerRecovery containerRecovery = new ContainerRecovery();
    public LiveWindowGuard liveWindowGuard = new LiveWindowGuard();
    public Long lastLoadTime;
    public int itemLimit;
    public int delayStep;
    public int playRequestId;
    public long playSession;
    public long playbackGeneration;
    public long playbackToken;
    public long lastCheckTime = -1L;
    public long lastPlaybackTime;
    public long lastErrorTime;
    public long lastPauseTime;
    public long lastRetryAt;
    public long lastSeekTime;
    public long lastTouchTime;
    public long lastUpdateMillis;

    // ===================================================================== SUB: state

    /** Side-loaded subtitle configurations per stream path; {@link #externalSubtitles} is the same map. */
    public Map<String, List<MediaItem.SubtitleConfiguration>> groupCache = new LinkedHashMap<>();
    public Map<String, List> externalSubtitles = (Map) groupCache;
    /** Subtitle lookups done or running (by subtitle key); cleared when subtitle settings change. */
    public Collection activeRequests2 = Collections.synchronizedSet(new LinkedHashSet<String>());
    public String currentStreamKey;
    public SubtitleSearchDialog activationInfo;
    public Object bottomSheet;
    public SubtitleSheetDialog bottomSheet2;
    /** Request code of the subtitle file picker. */
    public int exportRequestCode = 4107;

    // ===================================================================== hooks for CORE

    /** Builds the player, its view, overlays, controls, gestures, HUD and the watchers. */
    public void setUpPlayer() {
        PlaybackSettings settings = new PlaybackSettings(this);
        int seconds = settings.getNetworkBufferSeconds();
        // 0 = automatic: Media3's defaults. Otherwise the buffer holds at least the chosen seconds.
        bufferConfig = seconds <= 0
                ? new BufferConfig(DefaultLoadControl.DEFAULT_MIN_BUFFER_MS, DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
                        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                : new BufferConfig(Math.max(2500, seconds * 1000), Math.max(30000, seconds * 4000),
                        Math.min(1500, Math.max(1000, seconds * 1000)), Math.min(Math.max(2500, seconds * 1000), 5000));
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(bufferConfig.minMs, bufferConfig.maxMs, bufferConfig.startMs, bufferConfig.rebufferMs)
                .build();
        // The saved subtitle delay (SubtitleDelayUpdater applies later changes the same way).
        activityScope.delayMs = settings.getSubtitleDelayMs() * 1000L;
        PlayerRenderersFactory renderers = new PlayerRenderersFactory(this, activityScope);
        renderers.setEnableDecoderFallback(true);
        renderers.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        if (!settings.prefs.getBoolean("hardware_decoding", true)) {
            renderers.setMediaCodecSelector((mimeType, secure, tunneling) -> {
                List<MediaCodecInfo> all = MediaCodecUtil.getDecoderInfos(mimeType, secure, tunneling);
                List<MediaCodecInfo> software = new ArrayList<>();
                for (MediaCodecInfo info : all) {
                    if (!info.hardwareAccelerated) {
                        software.add(info);
                    }
                }
                return software.isEmpty() ? all : software;
            });
        }
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent("VLC/3.0.21 LibVLC/3.0.21")
                .setConnectTimeoutMs(15000)
                .setReadTimeoutMs(20000)
                .setAllowCrossProtocolRedirects(false);
        DefaultDataSource.Factory data = new DefaultDataSource.Factory(this, http);
        streamDataFactory = data;
        liveSourceFactory = new DefaultMediaSourceFactory(data).setLoadErrorHandlingPolicy(new RetryBackoffPolicy(0));
        vodSourceFactory = new DefaultMediaSourceFactory(data).setLoadErrorHandlingPolicy(new RetryBackoffPolicy(1));

        ExoPlayer exo = new ExoPlayer.Builder(this, renderers)
                .setLoadControl(loadControl)
                .setMediaSourceFactory(vodSourceFactory)
                .setHandleAudioBecomingNoisy(true)
                .build();
        player = exo;
        playerEventListener = new PlayerEventListener(this);
        exo.addListener(playerEventListener);

        PlayerView view = new PlayerView(this);
        view.setUseController(false);
        view.setKeepContentOnPlayerReset(true);
        view.setShutterBackgroundColor(Color.BLACK);
        view.setBackgroundColor(Color.BLACK);
        view.setFocusable(true);
        view.setPlayer(exo);
        video = view;
        videoView = view;
        PlaylistUtilsKt.applySubtitleStyle(view.getSubtitleView(), settings);

        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(Color.BLACK);
        container.addView(view, new FrameLayout.LayoutParams(-1, -1));
        playerContainer = container;

        playerLoadingView = new PlaybackLoadingView(this, (kotlin.jvm.functions.Function1) s -> LocalizedStrings.translate(this, (String) s));
        playerLoadingView.setVisibility(View.GONE);
        container.addView(playerLoadingView, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        bannerView = new TextView(this);
        bannerView.setTextColor(Color.WHITE);
        bannerView.setTextSize(14f);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        bannerView.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bannerBg = new GradientDrawable();
        bannerBg.setColor(Color.argb(190, 0, 0, 0));
        bannerBg.setCornerRadius(pad);
        bannerView.setBackground(bannerBg);
        bannerView.setVisibility(View.GONE);
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        bannerParams.topMargin = pad * 2;
        container.addView(bannerView, bannerParams);

        TextView retry = new TextView(this);
        retry.setText(LocalizedStrings.translate(this, "Retry"));
        retry.setTextColor(Color.WHITE);
        retry.setTextSize(16f);
        retry.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable retryBg = new GradientDrawable();
        retryBg.setColor(Color.rgb(229, 9, 20));
        retryBg.setCornerRadius(pad);
        retry.setBackground(retryBg);
        retry.setFocusable(true);
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            retry();
        });
        retryButton = retry;
        FrameLayout.LayoutParams retryParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        retryParams.bottomMargin = pad * 4;
        container.addView(retry, retryParams);

        // HUD, volume keys and touch gestures are lazy, built by ActivityTask 7, 12 and 13.
        hudLazy = LazyKt.lazy(new ActivityTask(this, 7));
        volumeKeysLazy = LazyKt.lazy(new ActivityTask(this, 12));
        gesturesLazy = LazyKt.lazy(new ActivityTask(this, 13));
        controlsHost = new PlaylistManager(this);
        vodControls = new VodControls(this, controlsHost);
        container.addView(vodControls, new FrameLayout.LayoutParams(-1, -1));
        // VodControls took the shared HUD into its overlay, which is GONE while the controls are
        // hidden (always for live): the HUD sits over the whole player instead, so the volume keys
        // and gestures show it in live full screen too.
        container.addView(getLiveCacheEntry(), new FrameLayout.LayoutParams(-1, -1));
        container.setOnTouchListener((v, event) -> {
            BrightnessGestureController gestures = (BrightnessGestureController) gesturesLazy.getValue();
            return inPlayerMode && gestures.onTouch(event, true);
        });

        PictureModePrefs prefs = picturePreferences;
        String mode = prefs != null ? prefs.getMode() : "stretch";
        pictureMode = mode;
        apiKey = mode;
        aspectMode = mode;
        applyPictureMode();

        // 250 ms live watchdog; it ends by itself while the activity is not started (isEpgAvailable).
        if (watchdog != null) {
            mainHandler.removeCallbacks(watchdog);
        }
        watchdog = ticker(2);
        startTicker(2, 0L);
    }

    /** Stops and releases the player and everything setUpPlayer() registered (onDestroy). */
    public void releasePlayer() {
        cancelSubtitleTask(true);
        subtitleExecutor.shutdownNow();
        if (hideTask != null) {
            mainHandler.removeCallbacks(hideTask);
            hideTask = null;
        }
        if (watchdog != null) {
            mainHandler.removeCallbacks(watchdog);
        }
        cancelRetries();
        if (vodControls != null) {
            vodControls.release();
        }
        if (gesturesLazy != null && gesturesLazy.isInitialized()) {
            ((BrightnessGestureController) gesturesLazy.getValue()).reset();
        }
        if (player != null) {
            if (playerEventListener != null) {
                player.removeListener(playerEventListener);
            }
            if (video != null) {
                video.setPlayer(null);
            }
            player.release();
        }
    }

    /**
     * Player keys while the video is full screen: volume (HUD), media keys, MENU for the player
     * options and the VOD controls. Returns true when the key was used.
     */
    public boolean handlePlayerKey(KeyEvent event) {
        if (player == null) {
            return false;
        }
        int code = event.getKeyCode();
        if ((code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN) && inPlayerMode) {
            return ((VolumeKeyHandler) volumeKeysLazy.getValue()).handleVolumeKey(event);
        }
        if (code == KeyEvent.KEYCODE_GUIDE && inPlayerMode && !"live".equals(contentType)) {
            // The guide is for live channels (handleLiveKey); a movie or episode gets ActivityTask 5's toast.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                new ActivityTask(this, 5).invoke();
            }
            return true;
        }
        if (vodControls != null && vodControls.controlsShown && code != KeyEvent.KEYCODE_MEDIA_STOP && code != KeyEvent.KEYCODE_MENU
                && code != KeyEvent.KEYCODE_CAPTIONS && code != KeyEvent.KEYCODE_SETTINGS) {
            // The focused controls get the key through the normal view dispatch; stop, menu, captions and settings stay the player's.
            return false;
        }
        if (!inPlayerMode) {
            return false;
        }
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        boolean live = "live".equals(contentType);
        switch (code) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (down && event.getRepeatCount() == 0) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        resumePlayback();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (down) {
                    resumePlayback();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (down) {
                    player.pause();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (down) {
                    stopPlayback();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (live) {
                    return false;
                }
                if (down) {
                    long step = code == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ? 10000L : -10000L;
                    new MainActivityCallback(this, 16).invoke(step);
                    if (vodControls != null) {
                        showVodControls(false);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (down && event.getRepeatCount() == 0) {
                    new app.lordalix.ui.OptionsProvider(vodControls, 3).invoke();
                }
                return true;
            case KeyEvent.KEYCODE_CAPTIONS:
                if (down && event.getRepeatCount() == 0) {
                    showSubtitleMenu();
                }
                return true;
            case KeyEvent.KEYCODE_SETTINGS:
                // Settings over a film: its PLAYBACK track rows act on what plays.
                if (live) {
                    return false;
                }
                if (down && event.getRepeatCount() == 0) {
                    if (vodControls != null && vodControls.topBar.getVisibility() == View.VISIBLE) {
                        // The bars go first, so their auto-hide does not take the focus out of Settings.
                        new app.lordalix.ui.ControlsClickListener(vodControls, 1).onClick(vodControls);
                    }
                    new ActivityTask(this, 4).invoke();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!live && vodControls != null && !vodControls.controlsShown) {
                    if (down && event.getRepeatCount() == 0) {
                        showVodControls(true);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Result of the subtitle file picker; true when the request code was the picker's. */
    public boolean handleSubtitleFile(int requestCode, Intent data) {
        if (requestCode != exportRequestCode) {
            return false;
        }
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return true;
        }
        try {
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (RuntimeException ignored) {
            // Not a persistable grant: the URI is still readable for this session.
        }
        String name = displayNameOf(uri);
        String ext = extensionOf(name);
        if (!ext.equals("srt") && !ext.equals("vtt") && !ext.equals("ass") && !ext.equals("ssa")) {
            showToast(LocalizedStrings.translate(this, "Choose SRT, VTT, ASS or SSA subtitles"));
            return true;
        }
        addSubtitleTrack(uri.toString(), name, languageFromName(name), true, true);
        return true;
    }

    // ===================================================================== PLAY: opening items

    /** Click on an entry row: opens it with the kind being browsed. */
    public Object handleEntry(ChannelEntry e) {
        openChannel(e, contentType2 != null ? contentType2 : kindOf(e));
        return kotlin.Unit.INSTANCE;
    }

    /** Opens an entry (from the details dialog or a list) with the kind it was listed under. */
    public void openChannel(ChannelEntry e) {
        openChannel(e, kindOf(e));
    }

    /** Opens an entry: series → episodes, other player → intent, else the internal player. */
    public void openChannel(ChannelEntry e, String kind) {
        if (e == null) {
            return;
        }
        if ("live".equals(kind)) {
            // The user's own pick: the start-up check no longer switches away from it (as after a zap).
            autoZapEnabled = true;
        }
        pendingKind = kind;
        try {
            new ActionTask(this, e, null, 2).invoke();
        } finally {
            pendingKind = null;
        }
    }

    /** Plays an entry from My List / Downloads. */
    public void playChannel(ChannelEntry e) {
        openChannel(e, kindOf(e));
    }

    /** Starts an entry in the internal player. */
    public void startPlayback(ChannelEntry e) {
        String kind = pendingKind != null ? pendingKind : kindOf(e);
        if (!"live".equals(kind) && !"series".equals(kind)) {
            kind = "movie";
        }
        if (!"live".equals(kind)) {
            // A film or episode ends the start-up check of the live channel (no channel fallback over it).
            setAutoZap(false);
        }
        cancelRetries();
        if (pendingPlaybackStart != null) {
            mainHandler.removeCallbacks(pendingPlaybackStart);
        }
        Dialog next = nextEpisodeDialog;
        if (next != null) {
            next.dismiss();
            nextEpisodeDialog = null;
        }
        boolean sameItem = currentChannel2 != null && Objects.equals(currentChannel2.url, e.url);
        setPlaying(e, kind);
        sourceKey = buildSourceKey(currentSource, "live".equals(kind) ? "live" : kind);
        currentTitle = e.url;
        currentStreamKey = buildChannelPath(e);
        playRequestId++;
        playSession++;
        itemLimit = 0;
        pendingRunnable = false;
        retryPaused = false;
        autoRefreshing = false;
        liveRestartPending = false;
        liveResumed = false;
        hasFailed = false;
        delayStep = 0;
        lastErrorTime = 0L;
        lastRetryAt = 0L;
        lastSeekTime = SystemClock.elapsedRealtime();
        startPositionMs = !"live".equals(kind) && lastLoadTime != null ? lastLoadTime : C.TIME_UNSET;
        if (!sameItem) {
            // A new item never takes the resume path of PlaybackStarter.
            currentSessionId = null;
            containerRecovery = new ContainerRecovery();
            liveWindowGuard = new LiveWindowGuard();
            trackSelection = Tracks.EMPTY;
            if (player != null) {
                player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                        .clearOverrides().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build());
            }
        }
        currentChannelId = "None";
        currentGroupId = "";
        waitingForReady = true;
        applyTrackPreferences(!"live".equals(kind));
        showLoading(true);
        if ("live".equals(kind)) {
            // The loading card over the decor view shows only while this tune is still pending.
            mainHandler.postDelayed(new ActivityActionTask(this, playRequestId, 3), 700L);
        }
        long token = ++playbackToken;
        PlaybackStarter starter = new PlaybackStarter(token, this, (String) (Object) activeSourceId, currentSource, e, !"live".equals(kind));
        pendingPlaybackStart = starter;
        mainHandler.post(starter);
        updatePlaybackState();
    }

    /** Sets the media source of an entry on the player (the caller prepares and plays). */
    public void prepareMediaSource(ChannelEntry e) {
        if (player == null || e == null) {
            return;
        }
        if (retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
            retryTask = null;
        }
        String sessionId = playbackSession.newSession();
        currentSessionId = sessionId;
        String url = e.url;
        currentTitle = url;
        String mime = e.mimeType != null && !e.mimeType.trim().isEmpty() ? e.mimeType : mimeTypeOf(url);
        List<MediaItem.SubtitleConfiguration> subs = groupCache.get(buildChannelPath(e));
        MediaItem.Builder builder = new MediaItem.Builder().setUri(url).setMediaId(sessionId);
        if (mime != null) {
            builder.setMimeType(mime);
        }
        if (subs != null && !subs.isEmpty()) {
            builder.setSubtitleConfigurations(new ArrayList<>(subs));
        }
        boolean live = "live".equals(contentType);
        if (live) {
            builder.setLiveConfiguration(new MediaItem.LiveConfiguration.Builder().setTargetOffsetMs(bufferConfig != null ? bufferConfig.startMs * 2L : 3000L).build());
        }
        MediaSource source = (live ? liveSourceFactory : vodSourceFactory(e)).createMediaSource(builder.build());
        source.addEventListener(mainHandler, new MediaLoadListener(playbackSession, sessionId));
        if (startPositionMs != C.TIME_UNSET) {
            player.setMediaSource(source, startPositionMs);
            startPositionMs = C.TIME_UNSET;
        } else {
            player.setMediaSource(source, true);
        }
        lastSeekTime = SystemClock.elapsedRealtime();
    }

    /** A downloaded movie or episode plays from the offline store; anything else from the network. */
    private DefaultMediaSourceFactory vodSourceFactory(ChannelEntry e) {
        OfflineManager offline;
        try {
            offline = OfflineManager.getInstance(this);
        } catch (Throwable error) {
            return vodSourceFactory;
        }
        if (sourceKey == null || offline.findCompletedDownload(e, sourceKey) == null) {
            return vodSourceFactory;
        }
        androidx.media3.datasource.cache.CacheDataSource.Factory stored = new androidx.media3.datasource.cache.CacheDataSource.Factory()
                .setCache(offline.cacheStore).setUpstreamDataSourceFactory(streamDataFactory).setCacheWriteDataSinkFactory(null);
        return new DefaultMediaSourceFactory(stored).setLoadErrorHandlingPolicy(new RetryBackoffPolicy(1));
    }

    /** Resumes a VOD item from its saved position without a full restart; true when it did. */
    public boolean tryResumePlayback() {
        if (player == null || currentChannel2 == null || "live".equals(contentType)) {
            return false;
        }
        MediaItem item = player.getCurrentMediaItem();
        if (item == null || currentSessionId == null || !Objects.equals(item.mediaId, currentSessionId)
                || player.getPlayerError() != null || player.getPlaybackState() == androidx.media3.common.Player.STATE_IDLE) {
            return false;
        }
        long saved = getSharedPreferences("vod_details", 0).getLong(resumeKey(currentChannel2), 0L);
        if (saved > 0L) {
            player.seekTo(saved);
        }
        player.play();
        if (retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
            retryTask = null;
        }
        updatePlaybackState();
        return true;
    }

    /** Stops and clears the player, leaves full screen. */
    public void stopPlayback() {
        cancelRetries();
        if (pendingPlaybackStart != null) {
            mainHandler.removeCallbacks(pendingPlaybackStart);
            pendingPlaybackStart = null;
        }
        playbackToken++;
        saveResumePosition();
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
        setPlaying(null, null);
        currentSessionId = null;
        currentStreamKey = null;
        waitingForReady = false;
        showLoading(false);
        hideControls();
        if (inPlayerMode) {
            showFullscreen(false);
        }
        updatePlaybackState();
    }

    /** Resets everything tied to the playing item (source change, wipe). */
    public void resetPlayerState() {
        stopPlayback();
        cancelSubtitleTask(true);
        groupCache.clear();
        activeRequests2.clear();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (hideTask != null) {
            mainHandler.removeCallbacks(hideTask);
            hideTask = null;
        }
        sleepMinutes = 0;
        isInBackground = false;
        pendingReconnect = false;
        autoResumeOnForeground = false;
        vodResumeOnForeground = false;
        hasLibrary = false;
        bannerMessage = null;
        bannerUntil = 0L;
        lastLoadTime = null;
        trackSelection = Tracks.EMPTY;
        containerRecovery = new ContainerRecovery();
        liveWindowGuard = new LiveWindowGuard();
        currentChannelId = "None";
        currentGroupId = "";
        updatePlaybackState();
    }

    /** Restarts an item at its position (after its external subtitles changed). */
    public void resumeChannel(ChannelEntry e) {
        if (player == null || e == null) {
            return;
        }
        long position = player.getCurrentPosition();
        boolean play = player.getPlayWhenReady();
        setPlaying(e, contentType != null ? contentType : kindOf(e));
        prepareMediaSource(e);
        if (!"live".equals(contentType) && position > 0L) {
            player.seekTo(position);
        }
        player.prepare();
        player.setPlayWhenReady(play);
        updatePlaybackState();
    }

    /** player.play() on the same item; re-prepares a stopped or failed player first. */
    public void resumePlayback() {
        if (player == null) {
            return;
        }
        if (player.getPlayerError() != null || player.getPlaybackState() == androidx.media3.common.Player.STATE_IDLE) {
            if ("live".equals(contentType)) {
                player.seekToDefaultPosition();
            }
            player.prepare();
        }
        player.play();
        updatePlaybackState();
    }

    /** Restarts the current live stream (after a failure or a pending live restart). */
    public void retry() {
        liveRestartPending = false;
        ChannelEntry e = currentChannel2;
        if (player == null || e == null) {
            return;
        }
        if (retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }
        lastUpdateMillis++;
        hasLibrary = true;
        showLoading(true);
        prepareMediaSource(e);
        player.prepare();
        player.play();
        updatePlaybackState();
    }

    /** Retry after a failed load (ActivityTask 3): reopens what was playing, else reloads the lists. */
    public void retryLoad() {
        if (currentChannel2 != null && player != null && (player.getPlayerError() != null
                || player.getPlaybackState() == androidx.media3.common.Player.STATE_IDLE)) {
            if ("live".equals(contentType)) {
                retry();
            } else {
                resumeChannel(currentChannel2);
            }
            return;
        }
        if (currentSource != null) {
            reloadChannels(false);
        }
    }

    /** Sends an entry's stream to VLC or MX Player. */
    public void openInExternalPlayer(ChannelEntry e) {
        String choice = playerChoice();
        String pkg = "vlc".equals(choice) ? "org.videolan.vlc" : "com.mxtech.videoplayer.ad";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mime = mimeTypeOf(e.url);
        intent.setDataAndType(Uri.parse(e.url), mime != null ? mime : "video/*");
        intent.putExtra("title", e.name);
        intent.setPackage(pkg);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException notInstalled) {
            if ("mx".equals(choice)) {
                intent.setPackage("com.mxtech.videoplayer.pro");
                try {
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException ignored) {
                }
            }
            showToast(getFormattedString("%1$s is not installed.", playerLabel(choice)));
        }
    }

    /** Chosen player: "internal", "vlc" or "mx". */
    public String playerChoice() {
        String value = getSharedPreferences("app_settings", 0).getString("playback_player", "internal");
        return "vlc".equals(value) || "mx".equals(value) ? value : "internal";
    }

    public String selectedPlayer() {
        return playerChoice();
    }

    public String trackSelection() {
        return playerChoice();
    }

    public static String playerLabel(String p) {
        if ("vlc".equals(p)) {
            return "VLC";
        }
        if ("mx".equals(p)) {
            return "MX Player";
        }
        return "Internal";
    }

    /** "Playback player" chooser: Internal / VLC / MX Player. */
    public void showMenu() {
        String[] ids = {"internal", "vlc", "mx"};
        String[] labels = {LocalizedStrings.translate(this, "Internal"), playerLabel("vlc"), playerLabel("mx")};
        int checked = java.util.Arrays.asList(ids).indexOf(playerChoice());
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(LocalizedStrings.translate(this, "Playback player"))
                .setSingleChoiceItems(labels, checked, (d, which) -> {
                    getSharedPreferences("app_settings", 0).edit().putString("playback_player", ids[which]).apply();
                    d.dismiss();
                    refreshPanels();
                })
                .setNegativeButton(LocalizedStrings.translate(this, "Cancel"), null)
                .create();
        showDialog(dialog);
    }

    // ===================================================================== PLAY: full screen / UI

    /** Hides the browse panes; fullscreen=true goes to the full-screen player. */
    public void hideBrowser(boolean fullscreen) {
        if (fullscreen) {
            showFullscreen(true);
            return;
        }
        // Live with the browser kept: show the video in its pane and keep the list focus.
        if (playerContainer != null) {
            playerContainer.setVisibility(View.VISIBLE);
        }
        scheduleAutoHide();
    }

    /** VodControls' SUB (false) and AUD (true) buttons: the subtitle sheet or the audio track chooser. */
    public void setFullscreen(boolean audio) {
        if (audio) {
            showTrackDialog(C.TRACK_TYPE_AUDIO);
        } else {
            showSubtitleMenu();
        }
    }

    /** Full-screen player on/off. */
    public void showFullscreen(boolean on) {
        inPlayerMode = on;
        if (playerContainer != null) {
            playerContainer.setVisibility(View.VISIBLE);
            ViewGroup parent = (ViewGroup) playerContainer.getParent();
            if (on) {
                View decor = getWindow().getDecorView();
                if (decor instanceof FrameLayout && parent != decor) {
                    savedPlayerParent = parent;
                    savedPlayerIndex = parent != null ? parent.indexOfChild(playerContainer) : -1;
                    savedPlayerParams = playerContainer.getLayoutParams();
                    if (parent != null) {
                        parent.removeView(playerContainer);
                    }
                    FrameLayout.LayoutParams full = new FrameLayout.LayoutParams(-1, -1);
                    full.bottomMargin = keyBarHeight();
                    ((FrameLayout) decor).addView(playerContainer, full);
                }
            } else if (savedPlayerParent != null && parent != savedPlayerParent) {
                if (parent != null) {
                    parent.removeView(playerContainer);
                }
                int index = Math.min(savedPlayerIndex, savedPlayerParent.getChildCount());
                if (savedPlayerParams != null) {
                    savedPlayerParent.addView(playerContainer, index < 0 ? -1 : index, savedPlayerParams);
                } else {
                    savedPlayerParent.addView(playerContainer, index < 0 ? -1 : index);
                }
            } else if (!on && savedPlayerParent == null && parent != null && parent == getWindow().getDecorView()) {
                ((ViewGroup) parent).removeView(playerContainer);
            }
        }
        if (on) {
            focusPlayer();
            if (!"live".equals(contentType) && vodControls != null) {
                showVodControls(true);
            }
        } else {
            hideControls();
            if (gesturesLazy != null && gesturesLazy.isInitialized()) {
                ((BrightnessGestureController) gesturesLazy.getValue()).reset();
            }
        }
        updatePlaybackState();
        updateKeyBar();
    }

    /**
     * On a TV the key bar, with the full-screen keys, stays in sight below the full-screen player: the window's
     * height from the bar's top down, the bar measured with its new keys.
     */
    private int keyBarHeight() {
        updateKeyBar();
        View bar = bottomPanelLayout;
        if (bar == null || bar.getVisibility() != View.VISIBLE || bar.getHeight() == 0) {
            return 0;
        }
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        bar.measure(View.MeasureSpec.makeMeasureSpec(bar.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return Math.max(0, getWindow().getDecorView().getHeight() - at[1] - bar.getHeight() + bar.getMeasuredHeight());
    }

    private ViewGroup savedPlayerParent;
    private int savedPlayerIndex = -1;
    private ViewGroup.LayoutParams savedPlayerParams;

    public void focusPlayer() {
        if (video != null) {
            video.requestFocus();
        }
    }

    public void hideControls() {
        if (vodControls != null && vodControls.controlsShown) {
            vodControls.release();
        }
        controlsShown = false;
    }

    /** Opens the film controls as VodControls.release() closes them (overlay shown, controlsShown, player listener) and shows the bars. */
    private void showVodControls(boolean focusPlay) {
        if (!vodControls.controlsShown) {
            vodControls.controlsShown = true;
            player.addListener(vodControls.playerListener);
            vodControls.setVisibility(View.VISIBLE);
        }
        vodControls.show(focusPlay);
    }

    /** Closes My-List and other overlays before playing. */
    public void hideOverlays() {
        Dialog details = episodeData;
        if (details != null && details.isShowing()) {
            details.dismiss();
        }
        if (bottomSheet2 != null) {
            bottomSheet2.dismiss();
            bottomSheet2 = null;
        }
        if (activationInfo != null) {
            activationInfo.dismiss();
            activationInfo = null;
        }
        Dialog dialog = activeDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (!dialogShowing) {
            showFullscreen(true);
        }
    }

    /** (Re)arms the auto-hide of the controls and keeps the screen on while playing. */
    public void scheduleAutoHide() {
        if (video == null || player == null) {
            return;
        }
        boolean playing = player.getPlayWhenReady() && player.getPlaybackState() != androidx.media3.common.Player.STATE_IDLE
                && player.getPlaybackState() != androidx.media3.common.Player.STATE_ENDED;
        video.setKeepScreenOn(playing);
        if (vodControls != null && vodControls.controlsShown) {
            vodControls.scheduleHide();
        }
    }

    /** Refreshes loading overlay, banner, retry button, keep-screen-on and controls. */
    public void updatePlaybackState() {
        updatePlaybackState(true);
    }

    public void updatePlaybackState(boolean showControls) {
        if (player == null || video == null) {
            return;
        }
        int state = player.getPlaybackState();
        boolean hasItem = currentChannel2 != null;
        boolean buffering = hasItem && (waitingForReady || state == androidx.media3.common.Player.STATE_BUFFERING)
                && player.getPlayerError() == null && !isInBackground;
        showLoading(buffering);
        String banner = bannerMessage;
        if (banner == null && isInBackground && hasItem) {
            banner = LocalizedStrings.translate(this, "No network connection. Playback resumes when it returns.");
        }
        if (bannerView != null) {
            bannerView.setText(banner != null ? banner : "");
            bannerView.setVisibility(banner != null ? View.VISIBLE : View.GONE);
        }
        if (retryButton != null) {
            boolean failed = hasItem && "live".equals(contentType) && player.getPlayerError() != null
                    && retryTask == null && !isInBackground;
            retryButton.setVisibility(failed && inPlayerMode ? View.VISIBLE : View.GONE);
        }
        scheduleAutoHide();
        if (showControls && vodControls != null && vodControls.controlsShown) {
            vodControls.updateUi();
        }
    }

    public void updatePlayback() {
        updatePlaybackState();
        refreshPanels();
    }

    public void updateStatus() {
        updatePlaybackState(false);
    }

    /** Refreshes list rows (playing marks) without touching playback. */
    public void updateCategoriesOnly() {
        if (vodControls != null && vodControls.controlsShown) {
            vodControls.updateUi();
        }
    }

    /** Refreshes title/metadata of what plays on an error or state change. */
    public void updateMetadata() {
        ChannelEntry e = currentChannel2;
        if (player != null && e != null) {
            MediaItem item = player.getCurrentMediaItem();
            if (item != null && item.mediaId != null && Objects.equals(item.mediaId, currentSessionId)) {
                currentTitle = item.localConfiguration != null ? item.localConfiguration.uri.toString() : e.url;
            }
        }
        if (vodControls != null && vodControls.controlsShown) {
            vodControls.updateUi();
        }
    }

    /** First READY of a prepare: hide the loading overlay, apply the pending speed and picture. */
    public void onPlaybackReady() {
        waitingForReady = false;
        hasLibrary = false;
        hasFailed = false;
        itemLimit = 0;
        pendingRunnable = false;
        delayStep = 0;
        lastErrorTime = 0L;
        showLoading(false);
        if (retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }
        applyPendingSpeed();
        applyPictureMode();
        updatePlaybackState();
    }

    /** A live channel is playing: remember it and refresh its guide line. */
    public void onLiveChannelReady(ChannelEntry ch) {
        containerRecovery = new ContainerRecovery();
        liveWindowGuard = new LiveWindowGuard();
        getSharedPreferences("app_settings", 0).edit()
                .putString("last_live_channel_id", ch.id)
                .putString("last_live_channel_url", ch.url)
                .apply();
        if (this.currentSource != null) {
            // The channel autoSelectChannel (findSelectedItem) plays again at the next start.
            this.libraryPreferences.setLastWatched(buildSourceKey(this.currentSource, "live"), LibraryStore.cacheKey(this.currentSource, ch), ch.group);
        }
        refreshEpg(ch);
    }

    /** Applies a speed chosen while the settings overlay was up. */
    public void applyPendingSpeed() {
        Float speed = pendingSpeed;
        if (speed == null || player == null) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        pendingSpeed = null;
        player.setPlaybackParameters(new PlaybackParameters(speed, player.getPlaybackParameters().pitch));
    }

    public static String formatScale(float speed) {
        String text = Math.abs(speed - Math.round(speed)) < 0.001f
                ? String.valueOf(Math.round(speed))
                : String.format(Locale.US, "%s", speed).replaceAll("0+$", "");
        return text + "\u00d7";
    }

    // ===================================================================== PLAY: picture mode

    public void applyPictureMode() {
        String mode = pictureMode != null && PictureModePrefs.modes.contains(pictureMode) ? pictureMode : "stretch";
        pictureMode = mode;
        apiKey = mode;
        aspectMode = mode;
        if (video == null) {
            return;
        }
        AspectRatioFrameLayout frame = video.findViewById(androidx.media3.ui.R.id.exo_content_frame);
        Float ratio = aspectRatioOf(mode);
        if (ratio != null) {
            video.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            if (frame != null) {
                frame.setAspectRatio(ratio);
            }
        } else if ("zoom".equals(mode)) {
            video.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        } else if ("fit".equals(mode)) {
            video.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } else {
            video.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        }
        if (vodControls != null && vodControls.controlsShown) {
            vodControls.updateUi();
        }
    }

    public void updateAspectRatio() {
        applyPictureMode();
    }

    /** Applies the picture mode chosen in Settings. */
    public void groupList() {
        applyPictureMode();
    }

    public String pictureModeLabel(String mode) {
        if ("fit".equals(mode)) {
            return LocalizedStrings.translate(this, "Fit");
        }
        if ("stretch".equals(mode)) {
            return LocalizedStrings.translate(this, "Stretch");
        }
        if ("zoom".equals(mode)) {
            return LocalizedStrings.translate(this, "Zoom");
        }
        return mode == null ? "" : mode;
    }

    public String aspectModeLabel(String mode) {
        return pictureModeLabel(mode);
    }

    public String formatPictureMode(String mode) {
        return pictureModeLabel(mode);
    }

    private static Float aspectRatioOf(String mode) {
        if ("16:9".equals(mode)) {
            return 16f / 9f;
        }
        if ("4:3".equals(mode)) {
            return 4f / 3f;
        }
        return null;
    }

    // ===================================================================== PLAY: HUD

    /** The shared on-screen HUD (volume / brightness / progress card). */
    public PlaybackHud getImdbLabel() {
        if (hudLazy == null) {
            hudLazy = LazyKt.lazy(new ActivityTask(this, 7));
        }
        return (PlaybackHud) hudLazy.getValue();
    }

    public PlaybackHud getLiveCacheEntry() {
        PlaybackHud hud = getImdbLabel();
        if (hud.getParent() instanceof ViewGroup) {
            ((ViewGroup) hud.getParent()).removeView(hud);
        }
        return hud;
    }

    // ===================================================================== PLAY: state queries

    public boolean isLivePlaying() {
        return "live".equals(contentType) && currentChannel2 != null && player != null && player.getPlayWhenReady();
    }

    /** True while live tune {@code requestId} is still loading (keeps the loading card up). */
    public static boolean isLiveLoading(MainActivity a, int requestId) {
        if (a.isLoading2 || a.isFinishing() || a.player == null) {
            return false;
        }
        return a.playRequestId == requestId && "live".equals(a.contentType) && a.currentChannel2 != null
                && a.player.getPlayerError() == null
                && (a.waitingForReady || a.player.getPlaybackState() == androidx.media3.common.Player.STATE_BUFFERING);
    }

    /** Same live stream can continue without a new prepare. */
    public boolean isLiveResumable() {
        if (player == null || !"live".equals(contentType)) {
            return false;
        }
        int state = player.getPlaybackState();
        return state == androidx.media3.common.Player.STATE_READY || state == androidx.media3.common.Player.STATE_BUFFERING;
    }

    /** A playback loading card is on screen. */
    public boolean isLoadingShown() {
        if (playerLoadingView != null && playerLoadingView.getVisibility() == View.VISIBLE && playerLoadingView.isShown()) {
            return true;
        }
        View decor = getWindow().getDecorView();
        if (decor instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) decor;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof PlaybackLoadingView) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isNetworkDown() {
        if (isInBackground) {
            return true;
        }
        return !isUsableNow();
    }

    /** The active network is connected and validated. */
    public boolean isUsableNow() {
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        if (connectivity == null) {
            return true;
        }
        Network network = connectivity.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities caps = connectivity.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** The player exists, the activity is alive and the video surface is attached. */
    public boolean isReady() {
        return player != null && video != null && !isLoading2 && !isFinishing();
    }

    /** Reconnect budget of the live watchdog not used up (6 tries within the backoff). */
    public boolean isRetryAllowed() {
        return retryTask != null || (delayStep < 6 && !hasFailed);
    }

    // ===================================================================== PLAY: recovery

    /** Backoff for the next reconnect: 1 s, 2 s, 4 s, 8 s, then 15 s. */
    public Long reconnectDelay() {
        long now = SystemClock.elapsedRealtime();
        if (lastErrorTime > 0L && now - lastErrorTime > 60000L) {
            delayStep = 0;
        }
        lastErrorTime = now;
        long[] ladder = {1000L, 2000L, 4000L, 8000L, 15000L};
        long delay = ladder[Math.min(delayStep, ladder.length - 1)];
        delayStep++;
        return delay;
    }

    /** Posts a reconnect (reconnect=true: fresh prepare at the live edge; false: same start path). */
    public void scheduleRetry(long delayMs, boolean reconnect) {
        ChannelEntry e = currentChannel2;
        if (e == null || player == null) {
            return;
        }
        if (retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
        }
        lastRetryAt = SystemClock.elapsedRealtime();
        lastUpdateMillis++;
        if (reconnect) {
            containerRecovery.startedAt = lastRetryAt;
        }
        long token = ++playbackToken;
        PlaybackStarter starter = new PlaybackStarter(token, this, (String) (Object) activeSourceId, currentSource, e, false);
        retryTask = starter;
        pendingPlaybackStart = starter;
        waitingForReady = true;
        mainHandler.postDelayed(starter, Math.max(0L, delayMs));
        updateStatus();
    }

    /**
     * HTTP 406 / connection-limit errors: after the first retry, asks the user whether to keep
     * trying. True when the error was taken (the dialog is up or the user is deciding).
     */
    public boolean requestConnectionDecision(PlaybackException e) {
        Integer status = PlaylistUtilsKt.findHttpStatus(e);
        if (status == null || status != 406 || !"live".equals(contentType) || currentChannel2 == null) {
            return false;
        }
        if (itemLimit < 1 || !isEpgAvailable || isFinishing()) {
            return false;
        }
        if (connectionDialog != null && connectionDialog.isShowing()) {
            return true;
        }
        retryPaused = true;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(LocalizedStrings.translate(this, "Connection limit"))
                .setMessage(LocalizedStrings.translate(this, "The provider refused this stream (HTTP 406). Typical causes are a connection limit on the account, a channel that is offline or not included, or a temporary panel reject."))
                .setPositiveButton(LocalizedStrings.translate(this, "Retry"), (d, w) -> {
                    retryPaused = false;
                    itemLimit = 0;
                    scheduleRetry(1500L, true);
                })
                .setNegativeButton(LocalizedStrings.translate(this, "Stop"), (d, w) -> stopPlayback())
                .create();
        dialog.setOnDismissListener(d -> connectionDialog = null);
        connectionDialog = dialog;
        showDialog(dialog);
        return true;
    }

    private AlertDialog connectionDialog;

    /**
     * A live channel keeps failing: when it is the start-up auto-play, move on to the next
     * working channel. False leaves the error to the generic report.
     */
    public boolean handleFailedChannel(PlaybackException e, boolean flag) {
        if (!"live".equals(contentType) || currentChannel2 == null) {
            return false;
        }
        if (isInBackground) {
            pendingReconnect = true;
            return true;
        }
        if (autoSwitch && !flag) {
            // Start-up fallback: another channel of the list (PlaylistActionTask / autoSelectChannel).
            ChannelEntry failed = currentChannel2;
            hasFailed = true;
            setPlaying(null, null);
            autoSelectChannel();
            return currentChannel2 != null && currentChannel2 != failed;
        }
        return false;
    }

    /**
     * Central error entry for synthetic errors (watchdog stall, connection restored): reconnects
     * when allowed; false when nothing was done (the caller then reports a stall).
     */
    public boolean handlePlaybackError(PlaybackException e, boolean userVisible) {
        if (player == null || currentChannel2 == null) {
            return false;
        }
        if (!"live".equals(contentType) && player.getPlayerError() == null
                && (player.getPlaybackState() == androidx.media3.common.Player.STATE_ENDED || !player.getPlayWhenReady())) {
            // A film or episode that played to its end (the next-episode flow has it) or is paused is no stall.
            return true;
        }
        if (isInBackground) {
            pendingReconnect = !"live".equals(contentType);
            autoResumeOnForeground = "live".equals(contentType);
            return true;
        }
        if (handleFailedChannel(e, !userVisible)) {
            return true;
        }
        if (!isRetryAllowed()) {
            hasFailed = true;
            return false;
        }
        if (retryTask != null) {
            return true;
        }
        if (userVisible) {
            showBanner(LocalizedStrings.translate(this, "Reconnecting\u2026"), 4000L);
        }
        scheduleRetry(reconnectDelay(), true);
        return true;
    }

    /** Live watchdog: stalled 20 s and nothing else took it → reconnect or report. */
    public static void onPlaybackStalled(MainActivity a) {
        a.stallReason = "Live connection ended or stalled";
        if (a.stallSince == 0L) {
            a.stallSince = SystemClock.elapsedRealtime();
        }
        if (a.player == null || a.currentChannel2 == null) {
            return;
        }
        if (a.isNetworkDown()) {
            showNetworkLost(a);
            return;
        }
        a.hasFailed = true;
        a.liveRestartPending = true;
        a.showToast(LocalizedStrings.translate(a, "Playback failed. Choose another channel."), 4500L);
        a.updatePlaybackState();
    }

    public static void showNetworkLost(MainActivity a) {
        a.autoResumeOnForeground = true;
        a.showBanner(LocalizedStrings.translate(a, "No network connection. Playback resumes when it returns."), 8000L);
    }

    /** Runs the step posted as PlayerTask2(2): restart the live stream that was paused by an error. */
    public void runDelayedTask() {
        if (isLoading2) {
            return;
        }
        if (liveRestartPending && "live".equals(contentType)) {
            retry();
        } else if (autoResumeOnForeground || vodResumeOnForeground) {
            autoResumeOnForeground = false;
            vodResumeOnForeground = false;
            resumePlayback();
        }
        updatePlaybackState();
    }

    // ===================================================================== PLAY: helpers

    private void setPlaying(ChannelEntry e, String kind) {
        currentChannel2 = e;
        currentChannel = e;
        currentItem = e;
        contentType = kind;
        currentMode = kind;
        listType = kind;
    }

    private void cancelRetries() {
        if (retryTask != null) {
            mainHandler.removeCallbacks(retryTask);
            retryTask = null;
        }
        if (stallTask != null) {
            mainHandler.removeCallbacks(stallTask);
            stallTask = null;
        }
        if (delayedTask != null) {
            mainHandler.removeCallbacks(delayedTask);
            delayedTask = null;
        }
        stallReason = null;
        stallSince = 0L;
    }

    private void showLoading(boolean on) {
        if (playerLoadingView != null) {
            playerLoadingView.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }

    private void showBanner(String text, long durationMs) {
        bannerMessage = text;
        bannerUntil = SystemClock.elapsedRealtime() + durationMs;
        mainHandler.postDelayed(new PlayerTask2(this, 6), durationMs + 20L);
        updatePlaybackState();
    }

    private void saveResumePosition() {
        ChannelEntry e = currentChannel2;
        if (player == null || e == null || "live".equals(contentType)) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        SharedPreferences details = getSharedPreferences("vod_details", 0);
        SharedPreferences.Editor editor = details.edit();
        boolean completed = duration > 0L && position > duration - 30000L;
        if (completed) {
            editor.remove(resumeKey(e));
        } else if (position > 5000L) {
            editor.putLong(resumeKey(e), position);
        }
        // Continue Watching and the history (buildSections) read the viewing records of the kind's scope,
        // most recently played first (LastPlayedComparator reads the time kept here).
        if (currentSource != null && (completed || position > 5000L)) {
            String scope = buildSourceKey(currentSource, contentType);
            editor.putLong("last_played_" + resumePath(details, scope, e.id), System.currentTimeMillis());
            libraryPreferences.recordViewing(scope, e, System.currentTimeMillis(), completed);
        }
        editor.apply();
    }

    /** Saved position of a VOD item, under the key its details dialog, Play button and My List read: "position_<kind scope>/<id>". */
    private String resumeKey(ChannelEntry e) {
        return "position_" + (currentSource == null ? "" : buildSourceKey(currentSource, contentType)) + "/" + e.id;
    }

    /** Kind of an entry: the kind it was opened with in the details stack, else from its URL. */
    private String kindOf(ChannelEntry e) {
        Object params = cachedParams;
        if (params instanceof Map) {
            Object kind = ((Map) params).get(e);
            if (kind instanceof String) {
                return (String) kind;
            }
        } else if (params instanceof List) {
            for (Object item : (List) params) {
                if (item instanceof Pair && Objects.equals(((Pair) item).getFirst(), e) && ((Pair) item).getSecond() instanceof String) {
                    return (String) ((Pair) item).getSecond();
                }
            }
        }
        if (e.series) {
            return "series";
        }
        String url = e.url != null ? e.url : "";
        if (url.contains("/series/")) {
            return "series";
        }
        if (url.contains("/movie/")) {
            return "movie";
        }
        if (url.contains("/live/")) {
            return "live";
        }
        return contentType2 != null ? contentType2 : "live";
    }

    private static String mimeTypeOf(String url) {
        if (url == null) {
            return null;
        }
        String path = url.toLowerCase(Locale.ROOT);
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        if (path.endsWith(".m3u8") || path.contains("/hls/")) {
            return MimeTypes.APPLICATION_M3U8;
        }
        if (path.endsWith(".mpd")) {
            return MimeTypes.APPLICATION_MPD;
        }
        if (path.endsWith(".ts")) {
            return MimeTypes.VIDEO_MP2T;
        }
        if (path.endsWith(".mp4") || path.endsWith(".m4v")) {
            return MimeTypes.VIDEO_MP4;
        }
        if (path.endsWith(".mkv")) {
            return MimeTypes.VIDEO_MATROSKA;
        }
        return null;
    }

    /** Opens stream connections early so the first bytes of a channel arrive sooner. */
    public static final class StreamWarmer {
        private final Map<String, Long> warmed = Collections.synchronizedMap(new LinkedHashMap<>());

        /**
         * Runs on the caller's worker thread (ChannelWarmupTask): reads the first 64 KiB of an
         * http(s) stream, at most once per URL every 30 s; other keys are ignored.
         */
        public void warm(String url, long startTime) {
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                return;
            }
            Long last = warmed.get(url);
            long now = SystemClock.elapsedRealtime();
            if (last != null && now - last < 30000L) {
                return;
            }
            warmed.put(url, now);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("User-Agent", "VLC/3.0.21 LibVLC/3.0.21");
                connection.setRequestProperty("Range", "bytes=0-65535");
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[16384];
                    int total = 0;
                    int n;
                    while (total < 65536 && (n = in.read(buffer)) > 0) {
                        total += n;
                    }
                }
            } catch (Exception ignored) {
                // Warming is best effort.
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    // ===================================================================== SUB: tracks

    /** Per-stream key for external subtitle maps and dialogs: "<source>/<kind>/<id>". */
    public String buildChannelPath(ChannelEntry e) {
        String kind = currentChannel2 == e && contentType != null ? contentType : kindOf(e);
        String source = currentSource != null ? buildSourceKey(currentSource, kind) : "local/" + kind;
        return source + "/" + (e.id != null ? e.id : String.valueOf(e.url != null ? e.url.hashCode() : 0));
    }

    public String subtitleKey(ChannelEntry it) {
        return "sub:" + buildChannelPath(it);
    }

    /** Key the subtitle sheet's helper carries (its stream path), checked before a download is attached. */
    public String subtitleKeyFor(ChannelEntry c) {
        return buildChannelPath(c);
    }

    /** Subtitles are offered for movies and episodes. */
    public boolean subtitlesSupported() {
        return currentChannel2 != null && !"live".equals(contentType);
    }

    /** Search query for the playing item: title/year/season/episode from its name. */
    public SubtitleQuery buildPlayerInfo(ChannelEntry e) {
        String name = e != null && e.name != null ? e.name : "";
        Integer year = null;
        Integer season = null;
        Integer episode = null;
        java.util.regex.Matcher se = java.util.regex.Pattern.compile("(?i)\\bS(\\d{1,2})\\s*E(\\d{1,3})\\b").matcher(name);
        String title = name;
        if (se.find()) {
            season = Integer.valueOf(se.group(1));
            episode = Integer.valueOf(se.group(2));
            title = name.substring(0, se.start());
        }
        java.util.regex.Matcher y = java.util.regex.Pattern.compile("[\\(\\[]?\\b(19\\d{2}|20\\d{2})\\b[\\)\\]]?").matcher(title);
        if (y.find()) {
            year = Integer.valueOf(y.group(1));
            title = title.substring(0, y.start());
        }
        title = title.replaceAll("^[A-Z]{2,3}\\s*[|:\\-]\\s*", "").replaceAll("[\\s\\-|:.]+$", "").trim();
        if (title.isEmpty()) {
            title = name.trim();
        }
        List languages = new PlaybackSettings(this).getPreferredSubtitleLanguages();
        return new SubtitleQuery(title, year, season, episode, "", "", "", "", languages);
    }

    /** Label "Track N · lang · codec" of a track format. */
    public static ProbedTrack buildTrackLabel(int type, int n, Format f) {
        String language = f.language != null && !f.language.equals("und") ? f.language : null;
        String name = f.label != null && !f.label.isEmpty() ? f.label : "Track " + n;
        StringBuilder detail = new StringBuilder();
        if (language != null) {
            detail.append(new Locale(language).getDisplayLanguage());
        }
        String codec = f.sampleMimeType != null ? f.sampleMimeType : f.codecs;
        if (codec != null) {
            if (detail.length() > 0) {
                detail.append(" \u00b7 ");
            }
            detail.append(codec.replace("audio/", "").replace("text/", "").replace("application/", ""));
        }
        if (type == C.TRACK_TYPE_AUDIO && f.channelCount > 0) {
            detail.append(" \u00b7 ").append(f.channelCount).append("ch");
        }
        return new ProbedTrack(language, name, detail.toString(), (f.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0);
    }

    /** Text tracks of the current media (VodControls badge, sheet). */
    public static List buildTrackList(MainActivity a) {
        return a.tracksOfType(C.TRACK_TYPE_TEXT, 1);
    }

    public static ArrayList<Track> getAudioTracks(MainActivity a) {
        return a.tracksOfType(C.TRACK_TYPE_AUDIO, 0);
    }

    private ArrayList<Track> tracksOfType(int type, int scheduleKind) {
        ArrayList<Track> list = new ArrayList<>();
        if (player == null) {
            return list;
        }
        int n = 0;
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != type) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) {
                    continue;
                }
                n++;
                Format format = group.getTrackFormat(i);
                ProbedTrack label = buildTrackLabel(type, n, format);
                boolean external = format.id != null && format.id.contains(":") && type == C.TRACK_TYPE_TEXT
                        && isExternalLabel(format.label);
                list.add(new Track(label.name, format.language, group.isTrackSelected(i), external, label.detail,
                        new ScheduleTask(this, group, i, scheduleKind)));
            }
        }
        return list;
    }

    private boolean isExternalLabel(String label) {
        if (label == null || currentChannel2 == null) {
            return false;
        }
        List<MediaItem.SubtitleConfiguration> subs = groupCache.get(buildChannelPath(currentChannel2));
        if (subs == null) {
            return false;
        }
        for (MediaItem.SubtitleConfiguration c : subs) {
            if (label.equals(c.label)) {
                return true;
            }
        }
        return false;
    }

    /** Selects track {@code index} of {@code g}; g null = automatic; off = disable the type. */
    public void applyTrack(int type, Tracks.Group g, int index, boolean off) {
        if (player == null) {
            return;
        }
        TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
        if (off) {
            builder.clearOverridesOfType(type).setTrackTypeDisabled(type, true);
        } else if (g == null) {
            builder.clearOverridesOfType(type).setTrackTypeDisabled(type, false);
        } else {
            builder.setTrackTypeDisabled(type, false)
                    .setOverrideForType(new TrackSelectionOverride(g.getMediaTrackGroup(), index));
        }
        player.setTrackSelectionParameters(builder.build());
        if (vodControls != null && vodControls.controlsShown) {
            vodControls.updateUi();
        }
    }

    /** Kotlin $default bridge: mask 8 → off = false. */
    public static void applyTrack(MainActivity a, int type, Tracks.Group g, int index, int mask) {
        a.applyTrack(type, g, index, false);
    }

    /** Preferred audio/subtitle languages and Dolby preference for the next media. */
    public void applyTrackPreferences(boolean vod) {
        if (player == null) {
            return;
        }
        PlaybackSettings settings = new PlaybackSettings(this);
        TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
        List audio = vod ? settings.getPreferredAudioLanguages() : PlaybackSettings.getDeviceLanguages();
        builder.setPreferredAudioLanguages((String[]) new ArrayList<String>(audio).toArray(new String[0]));
        boolean dolby = settings.prefs.getBoolean("prefer_dolby", false)
                || getSharedPreferences("audio_preferences", 0).getBoolean("prefer_dolby", false);
        builder.setPreferredAudioMimeTypes(dolby ? PlaybackSettings.AUDIO_MIME_TYPES : new String[0]);
        boolean subsOn = settings.prefs.getBoolean("subs_default_on", true);
        if (vod && subsOn) {
            List subs = settings.getPreferredSubtitleLanguages();
            builder.setPreferredTextLanguages((String[]) new ArrayList<String>(subs).toArray(new String[0]));
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false);
        } else {
            builder.setPreferredTextLanguages(new String[0]);
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !vod);
        }
        player.setTrackSelectionParameters(builder.build());
    }

    /** Track chooser: 1 = audio, 3 = text. */
    public void showTrackDialog(int trackType) {
        if (player == null) {
            return;
        }
        ArrayList<Pair> tracks = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        labels.add(LocalizedStrings.translate(this, "Automatic"));
        if (trackType == C.TRACK_TYPE_TEXT) {
            labels.add(LocalizedStrings.translate(this, "Off"));
        }
        int checked = 0;
        boolean disabled = player.getTrackSelectionParameters().disabledTrackTypes.contains(trackType);
        if (trackType == C.TRACK_TYPE_TEXT && disabled) {
            checked = 1;
        }
        int n = 0;
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != trackType) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) {
                    continue;
                }
                n++;
                ProbedTrack label = buildTrackLabel(trackType, n, group.getTrackFormat(i));
                labels.add(label.detail.isEmpty() ? label.name : label.name + " \u00b7 " + label.detail);
                tracks.add(new Pair(group, i));
                if (!disabled && group.isTrackSelected(i)
                        && player.getTrackSelectionParameters().overrides.containsKey(group.getMediaTrackGroup())) {
                    checked = labels.size() - 1;
                }
            }
        }
        if (tracks.isEmpty() && !(trackType == C.TRACK_TYPE_TEXT && subtitlesSupported())) {
            showToast(LocalizedStrings.translate(this, trackType == C.TRACK_TYPE_AUDIO
                    ? "No audio tracks in this stream." : "No subtitles in this stream."));
            return;
        }
        String title = LocalizedStrings.translate(this, trackType == C.TRACK_TYPE_AUDIO ? "Audio tracks" : "Subtitle tracks");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(labels.toArray(new String[0]), checked, (d, which) -> {
                    new TrackChoiceListener(trackType, tracks, this).onClick(d, which);
                    d.dismiss();
                })
                .setNegativeButton(LocalizedStrings.translate(this, "Close"), null)
                .setNeutralButton(LocalizedStrings.translate(this, trackType == C.TRACK_TYPE_AUDIO ? "Audio details" : "Find subtitles"),
                        trackType == C.TRACK_TYPE_AUDIO ? new DialogClickHandler2(this, 1) : (d, which) -> showSubtitleSearch())
                .create();
        showDialog(dialog);
    }

    /** "Playback / audio details": formats, decoders and the last audio report. */
    public void showAudioDetails() {
        StringBuilder text = new StringBuilder();
        if (player != null) {
            Format videoFormat = player.getVideoFormat();
            Format audioFormat = player.getAudioFormat();
            ChannelEntry e = currentChannel2;
            if (e != null) {
                text.append(e.name).append('\n');
            }
            if (videoFormat != null) {
                text.append(LocalizedStrings.translate(this, "Video")).append(": ")
                        .append(videoFormat.sampleMimeType).append(' ')
                        .append(videoFormat.width).append('\u00d7').append(videoFormat.height).append('\n');
            }
            if (audioFormat != null) {
                text.append(LocalizedStrings.translate(this, "Audio")).append(": ")
                        .append(audioFormat.sampleMimeType).append(" \u00b7 ")
                        .append(audioFormat.channelCount).append("ch \u00b7 ")
                        .append(audioFormat.sampleRate).append(" Hz\n");
            }
            Tracks tracks = trackSelection != null && !trackSelection.isEmpty() ? trackSelection : player.getCurrentTracks();
            text.append('\n').append(AudioTrackReports.summarize(AudioTrackReports.buildReport(tracks)));
        }
        if (!"None".equals(currentChannelId) && currentChannelId != null) {
            text.append("\n\n").append(currentChannelId);
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(LocalizedStrings.translate(this, "Playback / audio details"))
                .setMessage(text.toString())
                .setPositiveButton(LocalizedStrings.translate(this, "Close"), null)
                .create();
        showDialog(dialog);
    }

    // ===================================================================== SUB: subtitles

    /** Subtitle sheet (tracks, online search, style). */
    public void showSubtitleDialog() {
        ChannelEntry e = currentChannel2;
        if (e == null || player == null) {
            showToast(LocalizedStrings.translate(this, "Start a movie or episode first."));
            return;
        }
        if (bottomSheet2 != null && bottomSheet2.isShowing()) {
            return;
        }
        SubtitleSourceHelper helper = new SubtitleSourceHelper(this, buildChannelPath(e), e, 0);
        SubtitleSheetDialog sheet = new SubtitleSheetDialog(this, helper, false);
        bottomSheet2 = sheet;
        bottomSheet = sheet;
        sheet.setOnDismissListener(new app.lordalix.ui.DismissHandler(this, sheet, 0));
        sheet.show();
    }

    /** "Find subtitles": the full-screen OpenSubtitles search by title; a chosen result is attached. */
    public void showSubtitleSearch() {
        ChannelEntry e = currentChannel2;
        if (e == null || player == null || !subtitlesSupported()) {
            showToast(LocalizedStrings.translate(this, "Start a movie or episode first."));
            return;
        }
        SubtitleSearchDialog dialog = new SubtitleSearchDialog(this, buildPlayerInfo(e), e.url != null ? e.url : "",
                (file, label, language) -> {
                    if (e == currentChannel2) {
                        addSubtitleTrack("file://" + file, (String) label, (String) language, true, false);
                    }
                    return Unit.INSTANCE;
                }, new ActionRunner(this, 7));
        activationInfo = dialog;
        dialog.setOnDismissListener(new app.lordalix.ui.DismissHandler(this, dialog, 1));
        dialog.show();
    }

    public void showSubtitleMenu() {
        if (subtitlesSupported()) {
            showSubtitleDialog();
        } else {
            showTrackDialog(C.TRACK_TYPE_TEXT);
        }
    }

    /** "External subtitles": a URL field plus a file picker. */
    public void showSubtitleDialog2() {
        ChannelEntry e = currentChannel2;
        if (e == null || !subtitlesSupported()) {
            showToast(LocalizedStrings.translate(this, "Start a movie or episode first."));
            return;
        }
        String path = buildChannelPath(e);
        EditText field = new EditText(this);
        field.setHint("https://\u2026/subtitles.srt");
        field.setSingleLine(true);
        List<MediaItem.SubtitleConfiguration> added = groupCache.get(path);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(LocalizedStrings.translate(this, "External subtitles"))
                .setMessage(LocalizedStrings.translate(this, "SRT, VTT, ASS from a URL or file"))
                .setView(field)
                .setPositiveButton(LocalizedStrings.translate(this, "Add"), new DialogClickListener(this, path, field, 1))
                .setNeutralButton(LocalizedStrings.translate(this, "Choose file"), new DialogClickHandler(this, path, 0));
        if (added != null && !added.isEmpty()) {
            builder.setNegativeButton(LocalizedStrings.translate(this, "Remove added"), new DialogClickListener(this, path, e, 2));
        } else {
            builder.setNegativeButton(LocalizedStrings.translate(this, "Cancel"), null);
        }
        showDialog(builder.create());
    }

    /** Opens the system file picker for a subtitle file (result: handleSubtitleFile). */
    public void handleExportRequest(int code) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/x-subrip", "text/vtt", "text/x-ssa",
                "text/plain", "application/octet-stream"});
        try {
            startActivityForResult(intent, code);
        } catch (ActivityNotFoundException noPicker) {
            showToast(LocalizedStrings.translate(this, "Use a subtitle URL instead: no file picker on this device."));
        }
    }

    /** Kotlin $default bridge: adds an external subtitle from a typed URL. */
    public static void openSource$default(MainActivity a, String url, String name, Object x, int mask) {
        if (url == null || url.isEmpty()) {
            return;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            a.showToast(LocalizedStrings.translate(a, "Enter an http or https subtitle URL."));
            return;
        }
        String path = Uri.parse(url).getLastPathSegment();
        String label = path != null && !path.isEmpty() ? path : name;
        ChannelEntry e = a.currentChannel2;
        // The file is fetched first, so one that can't be loaded (e.g. HTTP 404) says so instead of adding nothing.
        a.subtitleExecutor.submit(() -> {
            try {
                a.liveFormats.downloadBytes(url);
                a.runOnUiThread(() -> {
                    if (e != null && e == a.currentChannel2) {
                        a.addSubtitleTrack(url, label, a.languageFromName(label), true, true);
                    }
                });
            } catch (Exception failure) {
                String message = failure instanceof app.lordalix.ui.CatalogException ? failure.getMessage() : MediaHelpers.describeError(failure);
                a.runOnUiThread(() -> a.showToast(message != null ? message : String.valueOf(failure.getMessage())));
            }
        });
    }

    /** Kotlin $default bridge of attachSubtitle(uri, name, lang, select = true, notify = false). */
    public static void attachSubtitle(MainActivity a, String uri, String name, String lang, int mask) {
        a.addSubtitleTrack(uri, name, lang, true, (mask & 16) == 0);
    }

    /** Adds a side-loaded subtitle to the current item and restarts it at the same position. */
    public void addSubtitleTrack(String uri, String name, String lang, boolean select, boolean notify) {
        ChannelEntry e = currentChannel2;
        if (e == null || player == null || uri == null) {
            return;
        }
        String path = buildChannelPath(e);
        List<MediaItem.SubtitleConfiguration> list = groupCache.get(path);
        if (list == null) {
            list = new ArrayList<>();
            groupCache.put(path, list);
        }
        for (MediaItem.SubtitleConfiguration existing : list) {
            if (existing.uri.toString().equals(uri)) {
                return;
            }
        }
        String ext = extensionOf(name != null ? name : uri);
        String mime = ext.equals("vtt") ? MimeTypes.TEXT_VTT
                : ext.equals("ass") || ext.equals("ssa") ? MimeTypes.TEXT_SSA : MimeTypes.APPLICATION_SUBRIP;
        String language = lang == null || lang.isEmpty() ? null : lang;
        String id = "ext:" + list.size();
        list.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(uri))
                .setMimeType(mime)
                .setLanguage(language)
                .setLabel(name)
                .setId(id)
                .setSelectionFlags(select ? C.SELECTION_FLAG_DEFAULT : 0)
                .build());
        if (select) {
            // The added track itself is chosen once the restarted item lists it (selectAddedSubtitle).
            addedSubtitleId = id;
            player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                    .build());
        }
        resumeChannel(e);
        if (notify) {
            showToast(getFormattedString("Subtitles added (%1$s)", name != null ? name : uri));
        }
    }

    /**
     * Auto subtitles for movies/episodes: built-in tracks first; else a cached download; else an
     * online lookup (OpenSubtitles, then SubDL) when "Automatic subtitle download" is on.
     */
    public void autoSelectSubtitles() {
        selectAddedSubtitle();
        ChannelEntry e = currentChannel2;
        if (e == null || player == null || !subtitlesSupported() || isLoading2) {
            return;
        }
        PlaybackSettings settings = new PlaybackSettings(this);
        SharedPreferences prefs = settings.prefs;
        if (!prefs.getBoolean("subs_default_on", true)) {
            return;
        }
        List languages = settings.getPreferredSubtitleLanguages();
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() == C.TRACK_TYPE_TEXT) {
                for (int i = 0; i < group.length; i++) {
                    String language = group.getTrackFormat(i).language;
                    if (language != null && languages.contains(language)) {
                        return;
                    }
                }
            }
        }
        String key = subtitleKey(e);
        List<MediaItem.SubtitleConfiguration> added = groupCache.get(buildChannelPath(e));
        if (added != null && !added.isEmpty()) {
            return;
        }
        SharedPreferences cache = getSharedPreferences("subtitle_downloads", 0);
        String cached = cache.getString(key, null);
        if (cached != null) {
            int bar = cached.lastIndexOf('|');
            String file = bar > 0 ? cached.substring(0, bar) : cached;
            String language = bar > 0 ? cached.substring(bar + 1) : null;
            if (new java.io.File(file).isFile()) {
                addSubtitleTrack("file://" + file, new java.io.File(file).getName(), language, true, false);
                return;
            }
        }
        if (!prefs.getBoolean("subtitle_auto_download", true) || !activeRequests2.add(key)) {
            return;
        }
        cancelSubtitleTask(false);
        SubtitleQuery query = buildPlayerInfo(e);
        // The task reads the OpenSubtitles key and session from the subtitle settings (not the
        // vault itself); its third argument is the SubDL API key, not the stream URL.
        String subdlKey = vault.getSecureString("subdl_api_key");
        subtitleTask = subtitleExecutor.submit(new SubtitleLookupTask(this, settings.repository, subdlKey != null ? subdlKey : "", query, playRequestId,
                playSession, currentStreamKey, settings, key, languages, cache));
    }

    /** Id of the subtitle just added ("ext:N"), selected once the player lists its track. */
    private String addedSubtitleId;

    /** Selects the track of the subtitle just added (its id ends the merged format id, "1:ext:0"). */
    private void selectAddedSubtitle() {
        if (addedSubtitleId == null || player == null) {
            return;
        }
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            for (int i = 0; i < group.length; i++) {
                String id = group.getTrackFormat(i).id;
                if (group.getType() == C.TRACK_TYPE_TEXT && id != null && (id.equals(addedSubtitleId) || id.endsWith(":" + addedSubtitleId))) {
                    addedSubtitleId = null;
                    applyTrack(C.TRACK_TYPE_TEXT, group, i, false);
                    return;
                }
            }
        }
    }

    public void cancelSubtitleTask(boolean interrupt) {
        Future<?> task = subtitleTask;
        if (task != null) {
            task.cancel(interrupt);
            subtitleTask = null;
        }
    }

    private String displayNameOf(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null) {
                    return name;
                }
            }
        } catch (RuntimeException ignored) {
        }
        String last = uri.getLastPathSegment();
        return last != null ? last : "subtitles.srt";
    }

    private static String extensionOf(String name) {
        if (name == null) {
            return "";
        }
        String clean = name;
        int q = clean.indexOf('?');
        if (q >= 0) {
            clean = clean.substring(0, q);
        }
        int dot = clean.lastIndexOf('.');
        return dot >= 0 ? clean.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /** Language code from names like "Movie.en.srt" or "Movie_fr.vtt"; null when none. */
    private String languageFromName(String name) {
        if (name == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[._\\- ]([a-zA-Z]{2,3})\\.(srt|vtt|ass|ssa)$").matcher(name);
        return m.find() ? m.group(1).toLowerCase(Locale.ROOT) : null;
    }


    // ===================== LIVE: state =====================

    /** Startup "find a working channel / playlist" session (PlaylistActionTask mode 2, PlaylistUpdateRunnable). */
    public static final class StartupProbe {
        /** A startup fallback session is running. */
        public boolean active;
        /** Playlists already tried by this session (playNextItem). */
        public final Set<CacheKey> triedSources = new LinkedHashSet<>();

        public final void start() {
            this.active = true;
        }

        /** Ends the session and forgets what was tried. */
        public final void reset() {
            this.active = false;
            this.triedSources.clear();
        }

        /** Ends the session (nothing left to try). */
        public final void stop() {
            this.active = false;
        }

        /** The saved playlists changed: every playlist may be tried again. */
        public final void notifyDataSetChanged() {
            this.triedSources.clear();
        }
    }

    public StartupProbe catalogAdapter = new StartupProbe();
    /** Channel ids already tried by the startup fallback (max 3). */
    public Set<String> activeRequests4 = new HashSet<>();
    public boolean autoSwitch;
    /** The user zaps by hand: the startup fallback only re-arms its timeout instead of switching. */
    public boolean autoZapEnabled;
    public int channelHistoryPosition;
    /** Pending zap step posted on mainHandler (PlayerTask2 17); ActionTask runs it at once on re-select. */
    public Runnable channelList;
    /** Channels (live list or catalogue items) of the current source/section. */
    public List<ChannelEntry> channelList2 = EmptyList.INSTANCE;
    /** Same channels as channelList2 as read by ListEditorDialog (refreshed by updateChannelList). */
    public ArrayList<ChannelEntry> channels = new ArrayList<>();
    /** Steady-playback check: ActivityTicker kind 2 calls tryAcquire on every tick; true after 30 s of progress resets the reconnect backoff. */
    public app.lordalix.ui.RateLimiter channelLoader = new app.lordalix.ui.RateLimiter();
    /** Channel rows of the live channel pane (entry, button). */
    public ArrayList<Pair<ChannelEntry, Button>> leftButtons = new ArrayList<>();
    /** Alias of leftButtons (the same list object) as read by ListEditorDialog. */
    public ArrayList channelPairs = leftButtons;
    /** Group rows of the live group pane (group name, button). */
    public ArrayList<Pair<String, Button>> rightButtons = new ArrayList<>();
    public boolean channelsLoaded;
    public boolean contentLoaded;
    /** Live filter text ("" = none). */
    public String contentTitle = "";
    /** Alias of contentTitle as read by ListEditorDialog. */
    public String searchQuery = "";
    /** Catalogue filter text reset by ApplyLoadResultTask. */
    public String filterText = "";
    public ChannelEntry currentEntry;
    public String currentGroup;
    public String currentType;
    public Set<String> expandedGroups = Collections.synchronizedSet(new HashSet<>());
    public Object favoriteState;
    public boolean forceReload;
    public boolean hasPendingPlayback;
    public int lastScrollOffset;
    public long lastTuneTime;
    public boolean liveActive;
    public boolean loadingFlag;
    public boolean pendingLiveToggle;
    public DelayedActionTask pendingTune;
    public boolean playbackActive;
    /** Live channels loaded into the pane so far: the next page's offset (LoadMoreScrollListener, ChannelListUpdate). */
    public int retryCount;
    /** The stream's retry count, cleared by PlayerEventListener when it plays (not the page offset above). */
    public int playbackRetryCount;
    /** Selected live group (null = all). */
    public String selectedCategory2;

    private ZapBannerView zapBanner;
    private final Runnable hideZapBanner = () -> {
        if (this.zapBanner != null) {
            this.zapBanner.setVisibility(View.GONE);
        }
    };
    private final StringBuilder zapDigits = new StringBuilder();
    private ChannelEntry pendingZapEntry;
    private Runnable startupTimeout;
    private final HashMap<String, Integer> groupScroll = new HashMap<>();
    private final HashSet<Integer> liveKeysDown = new HashSet<>();

    // ===================== LIVE: hooks =====================

    /** Called by onCreate: live tickers (5-min reload, 1-min EPG) and the resume of the last channel. */
    public void setUpLive() {
        if (this.gestureDetector == null) {
            // XMLTV guide index: MainActivityCallback kind 25 loads it (PlaylistUtil.loadEpg(activity, url, false)).
            this.gestureDetector = new SearchCache(new MainActivityCallback(this, 25));
        }
        this.guideLoader = this.gestureDetector;
        startTicker(0, TICKER_DELAYS[0]);
        startTicker(1, TICKER_DELAYS[1]);
        // Resume the last channel once a live list of the current source is in place.
        this.mainHandler.post(new PlayerTask2(this, 8));
    }

    /** Full-screen live zapping keys; true when the key was handled. */
    public boolean handleLiveKey(KeyEvent event) {
        int code = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return this.liveKeysDown.remove(code);
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (this.isLoading2 || !this.inPlayerMode || !"live".equals(this.contentType) || this.currentChannel2 == null) {
            return false;
        }
        Dialog dialog = this.activeDialog;
        if (dialog != null && dialog.isShowing()) {
            return false;
        }
        boolean handled = true;
        SharedPreferences prefs = this.appSettings.prefs;
        if (code == KeyEvent.KEYCODE_CHANNEL_UP) {
            zap(1);
        } else if (code == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            zap(-1);
        } else if (code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) {
            // "Reverse arrow keys": down plays the next channel, up the previous one.
            boolean reverse = prefs.getBoolean("zap_reverse_arrows", false);
            int step = code == KeyEvent.KEYCODE_DPAD_UP ? 1 : -1;
            zap(reverse ? -step : step);
        } else if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9
                || code >= KeyEvent.KEYCODE_NUMPAD_0 && code <= KeyEvent.KEYCODE_NUMPAD_9) {
            int digit = code >= KeyEvent.KEYCODE_NUMPAD_0 ? code - KeyEvent.KEYCODE_NUMPAD_0 : code - KeyEvent.KEYCODE_0;
            if (this.zapDigits.length() >= 4) {
                this.zapDigits.setLength(0);
            }
            this.zapDigits.append(digit);
            ZapBannerView banner = zapBanner();
            banner.bind(this.currentChannel2.name, guideFor(this.currentChannel2), this.zapDigits.toString());
            banner.setVisibility(View.VISIBLE);
            this.mainHandler.removeCallbacks(this.hideZapBanner);
            this.mainHandler.postDelayed(this.hideZapBanner, 5000L);
            this.mainHandler.postDelayed(new PlayerTask2(this, 18), 1500L);
        } else if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER
                || code == KeyEvent.KEYCODE_NUMPAD_ENTER || code == KeyEvent.KEYCODE_INFO) {
            if (this.zapDigits.length() > 0) {
                submitChannelNumber();
            } else if (this.epgPanel != null && this.epgPanel.getVisibility() == View.VISIBLE) {
                this.epgPanel.performClick();
            } else {
                showEpgPanel(true);
            }
        } else if (code == KeyEvent.KEYCODE_GUIDE) {
            showTvGuide(this);
        } else if (code == KeyEvent.KEYCODE_LAST_CHANNEL) {
            ChannelEntry previous = this.currentEntry;
            if (previous != null && !previous.equals(this.currentChannel2) && isPlayable(previous)) {
                selectChannel(previous);
            }
        } else {
            handled = false;
        }
        if (handled) {
            this.liveKeysDown.add(code);
        }
        return handled;
    }

    /** Speech recognizer result: its text goes into the search page. */
    public boolean handleVoiceResult(int requestCode, Intent data) {
        if (requestCode != this.voiceRequestCode) {
            return false;
        }
        if (data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                String text = results.get(0);
                if (text != null && !text.trim().isEmpty()) {
                    handleSelection(text.trim());
                }
            }
        }
        return true;
    }

    // ===================== LIVE: zapping =====================

    private void zap(int step) {
        List<ChannelEntry> list = scopeChannels();
        if (list.isEmpty()) {
            return;
        }
        ChannelEntry from = this.pendingZapEntry != null ? this.pendingZapEntry : this.currentChannel2;
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            ChannelEntry e = list.get(i);
            if (from != null && e.id.equals(from.id) && e.url.equals(from.url)) {
                index = i;
                break;
            }
        }
        boolean wrap = this.appSettings.prefs.getBoolean("zap_wrap_around", false);
        int size = list.size();
        ChannelEntry target = null;
        int next = index;
        for (int tries = 0; tries < size; tries++) {
            next += step;
            if (next < 0 || next >= size) {
                if (!wrap) {
                    break;
                }
                next = (next + size) % size;
            }
            ChannelEntry candidate = list.get(next);
            if (isPlayable(candidate)) {
                target = candidate;
                break;
            }
        }
        if (target == null) {
            return;
        }
        this.autoZapEnabled = true;
        this.zapDigits.setLength(0);
        this.pendingZapEntry = target;
        showChannelInfo(target);
        if (this.channelList != null) {
            this.mainHandler.removeCallbacks(this.channelList);
        }
        PlayerTask2 task = new PlayerTask2(this, 17);
        this.channelList = task;
        this.mainHandler.postDelayed(task, 450L);
    }

    /** Tunes to the channel chosen by zapping (PlayerTask2 17). */
    public void applyPendingChannel() {
        ChannelEntry entry = this.pendingZapEntry;
        this.pendingZapEntry = null;
        this.channelList = null;
        if (entry == null || this.isLoading2 || !"live".equals(this.contentType)) {
            return;
        }
        selectChannel(entry);
    }

    /** Commits the typed channel digits (PlayerTask2 18, or OK). */
    public void submitChannelNumber() {
        if (this.zapDigits.length() == 0) {
            return;
        }
        String digits = this.zapDigits.toString();
        this.zapDigits.setLength(0);
        int number;
        try {
            number = Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return;
        }
        ChannelEntry found = null;
        List<ChannelEntry> all = allChannels();
        for (ChannelEntry e : all) {
            String n = e.channelNumber.trim();
            if (n.equals(digits) || n.equals(String.valueOf(number))) {
                found = e;
                break;
            }
        }
        if (found == null) {
            List<ChannelEntry> scope = scopeChannels();
            if (number >= 1 && number <= scope.size()) {
                found = scope.get(number - 1);
            }
        }
        if (found == null || !isPlayable(found)) {
            this.mainHandler.removeCallbacks(this.hideZapBanner);
            this.hideZapBanner.run();
            showToast(LocalizedStrings.translate(this, "Channel") + " " + digits + " – " + LocalizedStrings.translate(this, "not found"));
            return;
        }
        this.autoZapEnabled = true;
        showChannelInfo(found);
        selectChannel(found);
    }

    /** Shows the zap banner (number, name, now/next) for a channel. */
    public void showChannelInfo(ChannelEntry e) {
        if (e == null) {
            return;
        }
        ZapBannerView banner = zapBanner();
        String title = e.channelNumber.isEmpty() ? e.name : e.channelNumber + "  " + e.name;
        banner.bind(title, guideFor(e), this.zapDigits.length() > 0 ? this.zapDigits.toString() : null);
        banner.setVisibility(View.VISIBLE);
        banner.bringToFront();
        this.mainHandler.removeCallbacks(this.hideZapBanner);
        this.mainHandler.postDelayed(this.hideZapBanner, 4000L);
    }

    private ZapBannerView zapBanner() {
        if (this.zapBanner == null) {
            this.zapBanner = new ZapBannerView(this);
            this.zapBanner.setVisibility(View.GONE);
            overlayHost().addView(this.zapBanner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return this.zapBanner;
    }

    /** Live overlays (zap banner, now/next bar) ride on the player frame, in its pane or full screen. */
    private FrameLayout overlayHost() {
        return this.playerContainer != null ? this.playerContainer : this.contentFrame;
    }

    private GuidePair guideFor(ChannelEntry e) {
        return e != null && e.equals(this.epgChannel) ? this.activeEpg : null;
    }

    // ===================== LIVE: lists and groups =====================

    /** Channels of the current scope: favourites, or the selected group (null = all), after hide/lock filters. */
    private List<ChannelEntry> scopeChannels() {
        ArrayList<ChannelEntry> out = new ArrayList<>();
        for (ChannelEntry e : this.channelList2) {
            if (this.favoritesOnly) {
                if (!isFavorite(e)) {
                    continue;
                }
            } else if (this.selectedCategory2 != null && !this.selectedCategory2.equals(e.group)) {
                continue;
            }
            if (isEntryVisible(e)) {
                out.add(e);
            }
        }
        return out;
    }

    public List<ChannelEntry> allChannels() {
        if (!"live".equals(this.contentType2)) {
            return EmptyList.INSTANCE;
        }
        ArrayList<ChannelEntry> out = new ArrayList<>();
        for (ChannelEntry e : this.channelList2) {
            if (!e.series) {
                out.add(e);
            }
        }
        return out;
    }

    public List<ChannelEntry> getAllChannels() {
        return allChannels();
    }

    public Iterable<ChannelEntry> queryItems() {
        return scopeChannels();
    }

    public Iterable<ChannelEntry> visibleChannels() {
        return scopeChannels();
    }

    /** Ordered visible group names of the live list; the first one is the default. */
    public List<String> loadGroups() {
        if (!"live".equals(this.contentType2) || this.channelList2.isEmpty()) {
            return EmptyList.INSTANCE;
        }
        List<String> groups = PlaylistUtilsKt.groupByCategory(this.channelList2);
        Set<String> hidden = this.currentSource != null ? getHiddenGroups(currentPlaylistId(), "live") : Collections.emptySet();
        ArrayList<String> out = new ArrayList<>();
        for (String g : groups) {
            if (!hidden.contains(g)) {
                out.add(g);
            }
        }
        return out;
    }

    /** Publishes a newly loaded list (no redraw: callers follow with showSection/showContentType/refresh). */
    public void updateChannelList(String kind, List<ChannelEntry> list) {
        this.channelList2 = list != null ? list : EmptyList.INSTANCE;
        this.channels = new ArrayList<>(this.channelList2);
        this.contentLoaded = false;
        if ("live".equals(kind)) {
            ChannelEntry current = this.currentChannel2;
            if (current != null) {
                for (ChannelEntry e : this.channelList2) {
                    if (e.id.equals(current.id) && e.url.equals(current.url)) {
                        this.currentChannel2 = e;
                        this.currentChannel = e;
                        this.currentItem = e;
                        break;
                    }
                }
            }
        }
    }

    public ChannelEntry findSelectedItem(List list) {
        if (list == null || list.isEmpty() || this.currentSource == null) {
            return null;
        }
        String last = this.libraryPreferences.getLastWatched(buildSourceKey(this.currentSource, "live"));
        if (last == null) {
            return null;
        }
        for (Object o : list) {
            ChannelEntry e = (ChannelEntry) o;
            if (last.equals(LibraryStore.cacheKey(this.currentSource, e)) || last.equals(e.id)) {
                return e;
            }
        }
        return null;
    }

    /** Picks and starts the last (or first) live channel when a live list is ready. */
    public void autoSelectChannel() {
        if (this.isLoading2 || this.currentSource == null || !"live".equals(this.contentType2)
                || this.currentChannel2 != null || this.channelList2.isEmpty()) {
            return;
        }
        ChannelEntry preferred = findSelectedItem(this.channelList2);
        if (!this.catalogAdapter.active) {
            this.catalogAdapter.start();
            this.activeRequests4.clear();
        }
        this.playbackActive = true;
        this.autoZapEnabled = false;
        this.cachedCategoryId = this.currentSize;
        new PlaybackRunnable(this, this.currentSize, this.currentSource, preferred, scopeChannels()).run();
    }

    public static void selectChannel(MainActivity a, ChannelEntry preferred, List candidates) {
        ChannelEntry entry = preferred != null && a.isPlayable(preferred) ? preferred : null;
        if (entry == null && candidates != null) {
            for (Object o : candidates) {
                if (a.isPlayable((ChannelEntry) o)) {
                    entry = (ChannelEntry) o;
                    break;
                }
            }
        }
        if (entry != null) {
            String group = a.selectedCategory2;
            a.selectChannel(entry);
            if (!Objects.equals(group, a.selectedCategory2)) {
                // The channel came from outside the pane (a search result): the pane turns to its group.
                a.refreshSelectedCategory();
            }
        }
    }

    /** A channel row was chosen (list, zap or number): select its group and play it, asking the PIN when locked. */
    public void selectChannel(ChannelEntry e) {
        if (e == null) {
            return;
        }
        if (!this.favoritesOnly && loadGroups().contains(e.group)) {
            this.selectedCategory2 = e.group;
        }
        if (!isAllowed(e)) {
            checkParentalLock(e);
            return;
        }
        if (this.currentChannel2 != null && e.url.equals(this.currentChannel2.url) && "live".equals(this.contentType)) {
            // OK on the playing channel: ActionTask 2 resumes it (or runs the pending zap) full screen.
            new ActionTask(this, e, null, 2).invoke();
            return;
        }
        this.currentEntry = this.currentChannel2;
        startPlayback(e);
        refreshChannelViews();
    }

    public boolean isAllowed(ChannelEntry e) {
        if (e == null || e.series || e.url.trim().isEmpty()) {
            return false;
        }
        if (this.currentSource == null) {
            return true;
        }
        String scope = currentPlaylistId();
        // A locked category (PIN set and category listed) plays only after it was unlocked this session.
        boolean locked = this.appSettings.isPinConfigured() && this.appSettings.hasCategory(scope, e.group);
        return !locked || this.expandedGroups.contains(scope + "/" + e.group);
    }

    public boolean isPlayable(ChannelEntry e) {
        return isAllowed(e) && isEntryVisible(e);
    }

    public void loadCategory(String kind) {
        this.sectionPending = false;
        showContentType(kind);
        if ("live".equals(kind) && this.currentChannel2 != null) {
            refreshEpg(this.currentChannel2);
        }
    }

    public void applyCategory(String kind) {
        if (kind == null || kind.isEmpty()) {
            this.favoritesOnly = true;
            this.showingFavourites = true;
        } else {
            this.contentType2 = kind;
            this.sourceType = kind;
        }
        rebuildLayout();
    }

    public void refreshSelectedCategory() {
        this.contentLoaded = false;
        rebuildLayout();
    }

    /** Top-nav tab or live group selection. */
    public void selectCategory(String key) {
        if (key == null) {
            return;
        }
        switch (key) {
            case "my":
            case "live":
            case "movie":
            case "series":
            case "settings":
            case "search":
                if ("live".equals(key)) {
                    this.favoritesOnly = false;
                    this.showingFavourites = false;
                }
                showSection(key);
                return;
            default:
                this.favoritesOnly = false;
                this.showingFavourites = false;
                this.selectedCategory2 = key;
                this.contentTitle = "";
                this.searchQuery = "";
                this.filterText = "";
                refreshSelectedCategory();
        }
    }

    /** Opens a tab while the loading dialog is up: the dialog is closed first. */
    public void openCategory(String key) {
        Dialog d = this.loadingDialog;
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
        selectCategory(key);
    }

    public void reloadChannels(boolean force) {
        CacheKey source = this.currentSource;
        if (source == null || (this.hasPendingPlayback && !force)) {
            return;
        }
        this.hasPendingPlayback = true;
        // LoadTask applies the result while currentSize and resetCount are still these, and caches it for this list generation.
        this.ioExecutor.execute(new LoadChannelsTask(this, source, "live", this.currentSize, this.resetCount, this.clock.now()));
    }

    public void onLoadFailed() {
        this.autoSwitch = false;
        this.playbackActive = false;
        this.channelList2 = EmptyList.INSTANCE;
        this.channels = new ArrayList<>();
        if (this.currentSource == null) {
            showPlaylistSetup();
        } else {
            rebuildLayout();
        }
    }

    public void onUpdateFinished() {
        this.isBusy = false;
        this.hasPendingPlayback = false;
        this.contentLoaded = false;
        refreshChannelViews();
    }

    /** The list generation (ListCache) the last background fetch of movies and series was started for. */
    public long prefetchGeneration = -1;

    /**
     * With "Loading" at Preload or Hybrid, BackgroundTask2 mode 0 fetches the source's movie and series
     * lists a while after its channels show, once per list generation (it ends by itself when that changes).
     */
    public void startPrefetch() {
        if (this.appSettings == null || this.currentSource == null) {
            return;
        }
        app.lordalix.ui.ContentStrategy strategy = this.appSettings.contentStrategy();
        long generation = this.clock.currentGeneration();
        if (strategy == app.lordalix.ui.ContentStrategy.RUNTIME || generation == this.prefetchGeneration) {
            return;
        }
        this.prefetchGeneration = generation;
        Thread thread = new Thread(new BackgroundTask2(strategy, this, generation, this.currentSource), "catalogue-prefetch");
        thread.setDaemon(true);
        thread.start();
    }

    public void saveScrollPosition(String group, boolean flag) {
        String key = group == null ? "" : group;
        int index = -1;
        View focused = getCurrentFocus();
        if (this.groupPane instanceof ChannelListView2) {
            // Rows of the channel pane are recycled: the position is the entry's index in the pane's items.
            List items = ((ChannelListView2) this.groupPane).items;
            for (Pair<ChannelEntry, Button> row : this.leftButtons) {
                if (row.getSecond() == focused) {
                    index = items.indexOf(row.getFirst());
                    break;
                }
            }
            if (index < 0 && this.currentChannel2 != null) index = items.indexOf(this.currentChannel2);
            if (index >= 0 || flag) this.groupScroll.put(key, Math.max(index, 0));
            return;
        }
        for (int i = 0; i < this.leftButtons.size(); i++) {
            if (this.leftButtons.get(i).getSecond() == focused) {
                index = i;
                break;
            }
        }
        if (index < 0 && this.currentChannel2 != null) {
            for (int i = 0; i < this.leftButtons.size(); i++) {
                if (this.leftButtons.get(i).getFirst().equals(this.currentChannel2)) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0 || flag) {
            this.groupScroll.put(key, Math.max(index, 0));
        }
    }

    /** Arms the startup check that the started channel actually plays (PlaylistActionTask mode 2). */
    public void scheduleTimeout(CacheKey src) {
        if (this.startupTimeout != null) {
            this.mainHandler.removeCallbacks(this.startupTimeout);
        }
        this.playbackActive = true;
        this.startupTimeout = new PlaylistActionTask(this, src, 2);
        this.mainHandler.postDelayed(this.startupTimeout, 15000L);
    }

    /** Stops (false) or re-arms (true) the automatic channel fallback. */
    public void setAutoZap(boolean on) {
        if (on) {
            this.catalogAdapter.start();
            this.playbackActive = true;
            return;
        }
        this.catalogAdapter.stop();
        this.playbackActive = false;
        this.autoSwitch = false;
        this.activeRequests4.clear();
        if (this.startupTimeout != null) {
            this.mainHandler.removeCallbacks(this.startupTimeout);
            this.startupTimeout = null;
        }
    }

    /** Switches to the next saved playlist after the current one failed; false when none is left. */
    public boolean playNextItem() {
        CacheKey current = this.currentSource;
        if (current != null) {
            this.catalogAdapter.triedSources.add(current);
        }
        for (CacheKey candidate : getPlaylists()) {
            if (!this.catalogAdapter.triedSources.contains(candidate)) {
                this.catalogAdapter.triedSources.add(candidate);
                this.catalogAdapter.active = true;
                this.autoSwitch = true;
                applyLibrary(candidate);
                return true;
            }
        }
        return false;
    }

    public List<ChannelEntry> buildChannelItems(ChannelEntry pinned, String group, CacheKey src, List all) {
        ArrayList<ChannelEntry> out = new ArrayList<>();
        if (all == null) {
            return out;
        }
        for (Object o : all) {
            ChannelEntry e = (ChannelEntry) o;
            if (pinned != null && (e.id.equals(pinned.id) || e.series != pinned.series)) {
                continue;
            }
            if (group == null || group.equals(e.group)) {
                out.add(e);
                if (out.size() >= 30) {
                    break;
                }
            }
        }
        return out;
    }

    /** Labels a channel row: number, name, playing mark and favourite star. */
    public void setButtonLabel(Button b, ChannelEntry e) {
        if (b == null || e == null) {
            return;
        }
        ChannelEntry current = this.currentChannel2;
        boolean playing = current != null && current.id.equals(e.id) && current.url.equals(e.url);
        StringBuilder sb = new StringBuilder();
        if (playing) {
            sb.append("\u25B6 ");
        }
        if (!e.channelNumber.isEmpty()) {
            sb.append(e.channelNumber).append("  ");
        }
        sb.append(e.name);
        if (this.currentSource != null && isFavorite(e)) {
            sb.append("  \u2605");
        }
        b.setText(sb.toString());
        b.setSelected(playing);
        b.setActivated(playing);
        b.setContentDescription(e.name);
    }

    public void refreshChannelViews() {
        startPrefetch();
        if (this.categoryAdapter instanceof ChannelListView2) ((ChannelListView2) this.categoryAdapter).refreshButtons();
        if (this.groupPane instanceof ChannelListView2) ((ChannelListView2) this.groupPane).refreshButtons();
        for (Pair<ChannelEntry, Button> row : this.leftButtons) {
            setButtonLabel(row.getSecond(), row.getFirst());
        }
        for (Pair<String, Button> row : this.rightButtons) {
            boolean selected = !this.favoritesOnly && row.getFirst().equals(this.selectedCategory2);
            row.getSecond().setSelected(selected);
        }
    }

    /** VodControls' "‹  Back": leaves the player. */
    public void refreshChannelRow() {
        leavePlayer();
    }

    /** Leaves the full-screen player: a live channel goes on in its pane, a film or episode stops (position kept). */
    private boolean leavePlayer() {
        if (!inPlayerMode) {
            return false;
        }
        if ("live".equals(contentType)) {
            showFullscreen(false);
        } else {
            stopPlayback();
        }
        return true;
    }

    public void resetChannelRow() {
        for (Pair<ChannelEntry, Button> row : this.leftButtons) {
            row.getSecond().setPressed(false);
            setButtonLabel(row.getSecond(), row.getFirst());
        }
    }

    /** After a page update, focuses the playing channel's row when asked (flag) and clears the flag. */
    public static void handleTick(Ref.BooleanRef flagRef, MainActivity a) {
        if (flagRef == null || !flagRef.element) {
            return;
        }
        flagRef.element = false;
        if (a.groupPane instanceof ChannelListView2 && !((ChannelListView2) a.groupPane).items.isEmpty()) {
            // Channel pane: the playing channel's row, else the saved row of the group (focusItem waits for layout).
            ChannelListView2 pane = (ChannelListView2) a.groupPane;
            ChannelEntry playing = a.currentChannel2;
            if (playing != null && pane.focusItem(e -> e.equals(playing))) return;
            Integer saved = a.groupScroll.get(a.selectedCategory2 == null ? "" : a.selectedCategory2);
            int index = saved != null ? Math.max(0, Math.min(saved, pane.items.size() - 1)) : 0;
            Object target = pane.items.get(index);
            pane.focusItem(e -> e == target);
            return;
        }
        Pair<ChannelEntry, Button> match = null;
        for (Pair<ChannelEntry, Button> row : a.leftButtons) {
            if (row.getFirst().equals(a.currentChannel2)) {
                match = row;
                break;
            }
        }
        if (match == null && !a.leftButtons.isEmpty()) {
            Integer saved = a.groupScroll.get(a.selectedCategory2 == null ? "" : a.selectedCategory2);
            int index = saved != null ? Math.min(saved, a.leftButtons.size() - 1) : 0;
            match = a.leftButtons.get(index);
        }
        if (match != null) {
            match.getSecond().requestFocus();
        }
    }

    /** Comparable projection of a channel list (redraw is skipped when equal). */
    public static List toPreviewItems(List<ChannelEntry> l) {
        ArrayList<List<String>> out = new ArrayList<>();
        if (l == null) {
            return out;
        }
        for (ChannelEntry e : l) {
            out.add(Arrays.asList(e.id, e.name, e.group, e.channelNumber, e.url, e.artwork));
        }
        return out;
    }

    // ===================== EPG =====================

    public GuidePair activeEpg;
    public ChannelEntry epgChannel;
    public Map epgCache = new HashMap();
    public int epgRetryCount;
    /** XMLTV guide index cache (loads and keeps the parsed guide for 24 h). */
    public SearchCache gestureDetector;
    /** The same XMLTV loader as gestureDetector, as read by PlaylistTask. */
    public SearchCache guideLoader;
    public Future pendingLoad;
    public int xmltvRequestId;
    private LiveEpgPanel epgPanel;

    /** (Re)loads now/next for a channel: XMLTV when set for the source, else the source's short EPG. */
    public void refreshEpg(ChannelEntry ch) {
        CacheKey source = this.currentSource;
        if (ch == null || source == null || this.isLoading2) {
            return;
        }
        if (!this.appSettings.prefs.getBoolean("epg_enabled", true)) {
            this.activeEpg = null;
            this.epgChannel = ch;
            updateEpgBar();
            return;
        }
        String xmltv = this.vault.getSecureString(xmltvCacheKey(source));
        if (xmltv != null && xmltv.trim().isEmpty()) {
            xmltv = null;
        }
        this.backgroundExecutor.execute(new MainActivityTask(this, this.reloadGeneration, source, xmltv, ch, 11));
    }

    /** Short EPG of a channel from an Xtream source (now/next); null for sources without one. */
    public Object loadGuideForChannel(CacheKey src, ChannelEntry ch, long now) {
        if (src == null || ch == null || !"xtream".equals(src.type) || ch.id.trim().isEmpty()) {
            return null;
        }
        String cacheKey = src.url + "|" + ch.id;
        synchronized (this.epgCache) {
            Object cached = this.epgCache.get(cacheKey);
            if (cached instanceof GuidePair) {
                GuidePair pair = (GuidePair) cached;
                if (pair.now != null && pair.now.startEpochSeconds <= now && now < pair.now.endEpochSeconds) {
                    return pair;
                }
            }
        }
        JSONObject json = PlaylistUtil.requestJson(PlaylistUtilsKt.buildEpgUrl(src, ch.id, 4), "GET", null, null);
        List listings = PlaylistUtilsKt.parseEpgListings(json);
        Program current = null;
        Program next = null;
        for (Object o : listings) {
            Program p = (Program) o;
            if (p.startEpochSeconds <= now && now < p.endEpochSeconds) {
                current = p;
            } else if (p.startEpochSeconds > now && next == null) {
                next = p;
            }
        }
        GuidePair pair = new GuidePair(current, next);
        synchronized (this.epgCache) {
            this.epgCache.put(cacheKey, pair);
        }
        return pair;
    }

    /** Programme items of a channel for the TV guide (Xtream short EPG, up to 20). */
    public static List buildEpgItems(CacheKey src, ChannelEntry ch) {
        if (src == null || ch == null || !"xtream".equals(src.type) || ch.id.trim().isEmpty()) {
            return EmptyList.INSTANCE;
        }
        JSONObject json = PlaylistUtil.requestJson(PlaylistUtilsKt.buildEpgUrl(src, ch.id, 20), "GET", null, null);
        ArrayList<IndexEntry> out = new ArrayList<>();
        for (Object o : PlaylistUtilsKt.parseEpgListings(json)) {
            Program p = (Program) o;
            out.add(new IndexEntry(p.title, p.description, p.startEpochSeconds, p.endEpochSeconds));
        }
        return out;
    }

    /** Renders activeEpg (for epgChannel) in the now/next bar and the zap banner. */
    public void updateEpgBar() {
        LiveEpgPanel panel = this.epgPanel;
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            bindEpgPanel(panel);
        }
        ZapBannerView banner = this.zapBanner;
        ChannelEntry ch = this.currentChannel2;
        if (banner != null && banner.getVisibility() == View.VISIBLE && ch != null) {
            String title = ch.channelNumber.isEmpty() ? ch.name : ch.channelNumber + "  " + ch.name;
            banner.bind(title, guideFor(ch), this.zapDigits.length() > 0 ? this.zapDigits.toString() : null);
        }
    }

    private void bindEpgPanel(LiveEpgPanel panel) {
        ChannelEntry ch = this.currentChannel2;
        panel.channelView.setText(ch == null ? "" : (ch.channelNumber.isEmpty() ? ch.name : ch.channelNumber + "  " + ch.name));
        GuidePair pair = guideFor(ch);
        StringBuilder sb = new StringBuilder();
        if (pair != null && pair.now != null) {
            sb.append(LocalizedStrings.translate(this, "Now")).append(": ").append(pair.now.title);
        }
        if (pair != null && pair.next != null) {
            if (sb.length() > 0) {
                sb.append("  \u00B7  ");
            }
            sb.append(LocalizedStrings.translate(this, "Next")).append(": ").append(pair.next.title);
        }
        panel.nowView.setText(sb.length() > 0 ? sb.toString() : LocalizedStrings.translate(this, panel.noInfoText));
    }

    /** Shows the now/next bar over live video; OK on it shows the programme's description (its "TV guide" button the guide). */
    public void showEpgPanel(boolean focus) {
        if (!"live".equals(this.contentType) || this.currentChannel2 == null) {
            return;
        }
        if (this.epgPanel == null) {
            LiveEpgPanel panel = new LiveEpgPanel(this);
            panel.setOnClickListener(new app.lordalix.ui.ActionClickListener(this, 2));
            // The panel pads its top by 28% of its height (onSizeChanged), which WRAP_CONTENT leaves out:
            // it takes the height that keeps both lines (channel, now/next) under that padding.
            panel.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                int need = (int) Math.ceil((panel.getChildAt(0).getHeight() + panel.getPaddingBottom()) / 0.72f);
                if (need > panel.getHeight()) {
                    panel.getLayoutParams().height = need;
                    panel.post(panel::requestLayout);
                }
            });
            overlayHost().addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            this.epgPanel = panel;
        }
        bindEpgPanel(this.epgPanel);
        this.epgPanel.setVisibility(View.VISIBLE);
        this.epgPanel.bringToFront();
        if (focus) {
            this.epgPanel.requestFocus();
        }
        if (!this.currentChannel2.equals(this.epgChannel)) {
            refreshEpg(this.currentChannel2);
        }
    }

    public void hideEpgPanel() {
        if (this.epgPanel != null) {
            this.epgPanel.setVisibility(View.GONE);
        }
    }

    /** Full TV guide (channels × timeline) for live; a toast otherwise. */
    public static void showTvGuide(MainActivity a) {
        if (!"live".equals(a.contentType) || a.currentSource == null) {
            a.showToast(LocalizedStrings.translate(a, "TV guide is available for live channels."));
            return;
        }
        a.hideEpgPanel();
        List<ChannelEntry> scope = a.scopeChannels();
        if (scope.isEmpty()) {
            scope = a.allChannels();
        }
        ArrayList<EpgGridChannel> rows = new ArrayList<>();
        for (ChannelEntry e : scope) {
            rows.add(new EpgGridChannel(e));
        }
        int generation = ++a.epgRetryCount;
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Ref.ObjectRef dialogRef = new Ref.ObjectRef();
        SubtitleRowSubmitter rowLoader = new SubtitleRowSubmitter(new HashSet<>(), a, executor, a.currentSource, dialogRef, generation);
        // "OK: Watch channel" plays the row's channel (PIN / group handling of selectChannel); the guide's
        // top nav hands a chosen section to showSection once the guide is closed.
        PlaybackState watch = entry -> {
            a.selectChannel((ChannelEntry) entry);
            return Unit.INSTANCE;
        };
        NavItem nav = a::showSection;
        ChannelDialog dialog = new ChannelDialog(a, rows, a.currentChannel2, a.player, a.video, watch, nav, rowLoader, new ListRangeUpdater(executor, a, generation));
        dialogRef.element = dialog;
        dialog.show();
    }

    public String xmltvCacheKey(CacheKey src) {
        // Same vault key as the background refresh (PlaylistRefreshTask): type, url, credentials and "live" joined with NUL.
        return "xmltv_" + PlaylistUtilsKt.sha256Hex(src.type + "\0" + src.url + "\0" + src.username + "\0" + src.password + "\0live");
    }

    /** Saves the XMLTV URL of a source after loading it (blank = back to the source's own guide). */
    public void applyXmltvUrl(CacheKey src, String url) {
        if (src == null) {
            return;
        }
        if (url == null || url.trim().isEmpty()) {
            this.vault.removeSecureValue(xmltvCacheKey(src));
            this.gestureDetector.reset();
            showToast(LocalizedStrings.translate(this, "TV guide saved"));
            if (this.currentChannel2 != null) {
                refreshEpg(this.currentChannel2);
            }
            return;
        }
        int requestId = ++this.xmltvRequestId;
        this.backgroundExecutor.execute(new MainActivityTask(this, requestId, src, url.trim(), null, 10));
    }

    /** Settings ▸ CONTROLS ▸ "TV guide / XMLTV": enter or change the guide URL of the current source. */
    public void showXmltvDialog() {
        CacheKey src = this.currentSource;
        if (src == null) {
            showToast(LocalizedStrings.translate(this, "Add a playlist first."));
            return;
        }
        String saved = this.vault.getSecureString(xmltvCacheKey(src));
        if (saved == null || saved.isEmpty()) {
            saved = "xtream".equals(src.type) ? PlaylistUtilsKt.buildXmltvUrl(src) : "";
        }
        EditText field = new EditText(this);
        field.setSingleLine(true);
        field.setHint("https://…/xmltv.php");
        field.setText(saved);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(LocalizedStrings.translate(this, "TV guide / XMLTV"))
                .setView(field)
                .setPositiveButton(LocalizedStrings.translate(this, "Save"), (d, which) -> applyXmltvUrl(src, field.getText().toString().trim()))
                .setNegativeButton(LocalizedStrings.translate(this, "Cancel"), null)
                .create();
        showDialog(dialog);
    }

    // ===================== VOD =====================

    public Map cachedParams = Collections.emptyMap();
    /** The My List view whose catalogue request is current (PlayerLoadTask). */
    public MyListView channelFilter;
    public Object currentCategory;
    /** Inside a series: its group; null in the catalogue. */
    public String currentQuery;
    public EpisodeContext currentSeason;
    public Object currentVodDetails;
    public int dialogMode;
    public VodDetailsDialog episodeData;
    public List extraItems = EmptyList.INSTANCE;
    public AppHost focusHost;
    public List items = EmptyList.INSTANCE;
    public Dialog nextEpisodeDialog;
    public TrailerView optionsDialog;
    public List overrideItems;
    public int pageIndex;
    public int pageSize;
    public SeriesReturn pendingRequest;
    public SeriesReturn pendingSeriesReturn;

    public CatalogRepository getPageLoader() {
        return catalogRepository();
    }

    public void refreshList() {
        AppHost host = this.focusHost;
        if (host != null) {
            host.refreshVisibleEntries();
        } else {
            rebuildLayout();
        }
    }

    public void showEntry(ChannelEntry e) {
        AppHost host = this.focusHost;
        if (host != null && e != null) {
            host.revealEntry(e);
        }
    }

    /** Restores the series catalogue position saved when a series was opened; true if handled. */
    public boolean resolvePendingRequest() {
        SeriesReturn back = this.pendingSeriesReturn != null ? this.pendingSeriesReturn : this.pendingRequest;
        if (back == null) {
            return false;
        }
        this.pendingSeriesReturn = null;
        this.pendingRequest = null;
        this.currentQuery = null;
        this.channelList2 = back.entries;
        this.channels = new ArrayList<>(back.entries);
        this.contentType2 = back.mode;
        this.sourceType = back.mode;
        this.selectedCategory2 = back.group;
        this.cachedParams = back.kinds;
        rebuildLayout();
        if (this.focusHost != null && back.view != null) {
            this.focusHost.restoreState(back.view);
        }
        return true;
    }

    /** Plays an episode chosen in a series' details dialog, keeping the series context for autoplay-next. */
    public void openVodDetails(ChannelEntry series, ChannelEntry episode, String key, String key2, boolean flag, VodDetailsDialog dlg) {
        if (episode == null) {
            return;
        }
        List episodes = dlg != null && dlg.episodes != null ? dlg.episodes : Collections.singletonList(episode);
        this.currentSeason = new EpisodeContext(series, key, key2, dlg, episodes);
        this.currentCategory = this.currentSeason;
        this.items = episodes;
        if (dlg != null && dlg.isShowing()) {
            dlg.hide();
        }
        if (!flag) {
            this.lastLoadTime = null;
        }
        startPlayback(episode);
    }

    /** Opens the details dialog of a movie/series (plot, cast, trailer, episodes, My List, download). */
    public void showDetails(ChannelEntry e) {
        if (e == null || this.currentSource == null) {
            return;
        }
        if (this.cachedParams instanceof Map && "live".equals(((Map) this.cachedParams).get(e))) {
            // A live channel (a search result, listed as live by MainActionHandler 0) has no details: LIVE TV opens,
            // and the channel is chosen once the source's live list is at hand (LoadLiveChannelsAction: the list
            // cache's; PlaybackRunnable mode 0).
            showSection("live");
            submitTask(new LoadLiveChannelsAction(this, this.clock.now(), this.currentSource, this.currentSize, e));
            return;
        }
        VodDetailsDialog previous = this.episodeData;
        if (previous != null) {
            previous.dismiss();
        }
        String kind = e.series ? "series" : "movie";
        String key = buildSourceKey(this.currentSource, kind) + "/" + e.id;
        this.dialogMode++;
        Ref.ObjectRef dialogRef = new Ref.ObjectRef();
        List related = buildChannelItems(e, e.group, this.currentSource, this.channelList2);
        // Trailer (MainActivityCallback 6), related row (7), My List state (BackgroundTask 2) and toggle
        // (CallbackTask 1) in the favourites scope My List reads, offline download (GuideCallback 0).
        // The ActionCallback `catalog` (mode 0) is the Play button: it opens the entry (from its saved position).
        CacheKey src = this.currentSource;
        String scope = buildSourceKey(src, kind);
        VodDetailsDialog dialog = new VodDetailsDialog(this, e, key, related, new app.lordalix.ui.ActionCallback(this, src, key, e, dialogRef, 0),
                new MainActivityCallback(this, 6), new MainActivityCallback(this, 7),
                new app.lordalix.ui.EpisodeActionHandler(this, this.currentSource, e, kind, key, dialogRef),
                new BackgroundTask(this, scope, src, e, 2), new CallbackTask(this, src, scope, e),
                new GuideCallback(this, src, scope, kind, e, 0));
        dialogRef.element = dialog;
        this.episodeData = dialog;
        this.currentVodDetails = e;
        dialog.show();
        // Details (get_vod_info / get_series_info) and "More Like This" load in the background (PlaylistTask 1).
        this.backgroundExecutor.execute(new app.lordalix.ui.PlaylistTask(this, e, src, "", this.dialogMode, dialogRef));
    }

    // ===================== SEARCH =====================

    public SearchPage searchView;
    public int voiceRequestCode = 4711;

    public void cancelSearch(boolean clear) {
        SearchPage page = this.searchView;
        if (page == null) {
            return;
        }
        page.searchVersion++;
        if (clear) {
            page.setQuery("");
        }
    }

    /** A selected string (voice result, chip) goes into the search page. */
    public void handleSelection(String s) {
        if (s == null) {
            return;
        }
        if (this.searchView == null) {
            showSection("search");
        }
        SearchPage page = this.searchView;
        if (page != null) {
            page.setQuery(s);
            page.onQueryChanged(s);
        }
    }

    // ===================== MY =====================

    /** Live list shows favourites only. */
    public boolean favoritesOnly;
    /** Alias of favoritesOnly as read by ListEditorDialog. */
    public boolean showingFavourites;

    public boolean isFavorite(ChannelEntry e) {
        CacheKey src = this.currentSource;
        if (e == null || src == null) {
            return false;
        }
        return this.libraryPreferences.isFavorite(buildSourceKey(src, "live"), LibraryStore.cacheKey(src, e));
    }

    public void toggleFavorite(ChannelEntry e) {
        CacheKey src = this.currentSource;
        if (e == null || src == null) {
            return;
        }
        boolean favorite = !isFavorite(e);
        boolean saved = LibraryStore.setFavorite(this.libraryPreferences, buildSourceKey(src, "live"), src, e, favorite);
        if (!saved) {
            showToast(LocalizedStrings.translate(this, "Could not save changes."));
            return;
        }
        showToast(LocalizedStrings.translate(this, favorite ? "Added to favorites" : "Removed from favorites"));
        if (this.favoritesOnly) {
            refreshSelectedCategory();
        } else {
            refreshChannelViews();
        }
    }

    /** Drops favourites of a source that are no longer in its channel list; true if something changed. */
    public boolean clearUnsavedFavorites(CacheKey src, List channels) {
        if (src == null || channels == null || channels.isEmpty()) {
            return false;
        }
        String scope = buildSourceKey(src, "live");
        HashSet<String> present = new HashSet<>();
        for (Object o : channels) {
            present.add(LibraryStore.cacheKey(src, (ChannelEntry) o));
        }
        HashSet<String> favorites = this.libraryPreferences.getFavorites(scope);
        HashSet<String> kept = new HashSet<>();
        for (String key : favorites) {
            if (present.contains(key)) {
                kept.add(key);
            }
        }
        if (kept.size() == favorites.size()) {
            return false;
        }
        SharedPreferences.Editor editor = this.libraryPreferences.libraryPreferences.edit();
        for (String key : favorites) {
            if (!kept.contains(key)) {
                editor.remove("vod_favorite_" + scope + "_" + key);
            }
        }
        return editor.putStringSet("favorites_" + scope, kept).commit();
    }

    /** Key suffix of "last_played_" entries: "<sourceKey>/<id>". */
    public static String resumePath(SharedPreferences p, String sourceKey, String id) {
        return sourceKey + "/" + id;
    }

    // ===================== DL =====================

    /** Opens My List ▸ Downloads. */
    public void showDownloads(boolean focus) {
        showSection("my");
        // The Downloads shelf exists only when there are downloads; it is brought on screen once
        // My List has laid it out.
        this.mainHandler.post(() -> {
            MyListView view = this.channelFilter;
            View shelf = view != null ? view.findViewWithTag("mylist-downloads") : null;
            if (shelf == null) {
                return;
            }
            shelf.requestRectangleOnScreen(new android.graphics.Rect(0, 0, shelf.getWidth(), shelf.getHeight()), false);
            if (focus) {
                View first = shelf.focusSearch(View.FOCUS_DOWN);
                if (!shelf.requestFocus() && first != null) {
                    first.requestFocus();
                }
            }
        });
    }
}
