/*
 * Runs one of eight deferred actions chosen by kind, each reading its inputs from the untyped
 * slots first, second and third, so the constructor's argument types must match what the chosen
 * branch casts them to or run throws ClassCastException. Kinds 0, 1 and the default branch forward
 * media player events (period queue updates, audio and video input format changes) to a listener.
 * Kind 2 wraps a surface view's next draw in a sync group. Kinds 3 to 5 update MainActivity's
 * layout, subtitle hints and PIN outcome, and kind 6 builds a sign-in status message and posts it
 * to a Handler.
 */
package app.audio;

import app.lordalix.MainActivity;
import app.lordalix.ui.ChannelEntry;
import app.lordalix.ui.ChannelRepository;
import app.lordalix.ui.LocalizedStrings;
import app.lordalix.ui.PinResult;
import app.lordalix.ui.Session;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import app.subtitles.SubtitleSourceHelper;
import android.view.SurfaceControl;

import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import com.google.common.collect.ImmutableList;
import app.lordalix.ui.MyListClickListener;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.common.Format;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.Result.Failure;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import java.util.concurrent.atomic.AtomicReference;
import app.lordalix.ui.ProgressUpdateTask;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.AttachedSurfaceControl;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.window.SurfaceSyncGroup;

import androidx.media3.common.Player;

import java.util.List;
import java.util.Set;

/**
 * Selects the branch in run; any value outside 0 to 6 falls to the video format branch.
 */
public final class ActionRunnable implements Runnable {
  public final int kind;
  /**
   * The meaning of first, second and third depends on kind; none is checked before its cast in
   * run.
   */
  public final Object first;
  public final Object second;
  public final Object third;

  public ActionRunnable(Object first, Object second, Object third, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public final void run() {
      Object third = this.third;
      Object second = this.second;
      Object first = this.first;
    switch (kind) {
      case 0 ->{
        AnalyticsCollector eventSource = (AnalyticsCollector) first;
        // getClass() throws NullPointerException when the collector is null, before the builder is
        // consumed.
        eventSource.getClass();
        // The list is built when the action runs, so it includes every entry added to the builder
        // up to then.
        ImmutableList mediaPeriods = ((ImmutableList.Builder) second).build();
        eventSource.updateMediaPeriodQueueInfo(mediaPeriods, (MediaPeriodId) third);
        // An empty list leaves firstPeriodId and selectedPeriodId as they were; a non-empty one
        // requires third to be a non-null period id.
        // An existing current period is kept; it is only looked up when none is set yet.
        // Runs after the queue and ids are replaced, so it sees the new queue.
        return;
      }
      case 1 ->{
        AudioRendererEventListener formatDispatcher = (AudioRendererEventListener) first;
        // Same null check as kind 0: a null listener fails here before the format is forwarded.
        formatDispatcher.getClass();
        int sdkInt = Util.SDK_INT;
        formatDispatcher.onAudioInputFormatChanged(
                (Format) second,
                (DecoderReuseEvaluation) third);
        return;
      }
      case 2 ->{
        // first receives the new sync group so other code can reach it; it is set only when a root
        // surface control exists.
        AtomicReference<SurfaceSyncGroup> syncHelper = (AtomicReference<SurfaceSyncGroup>) first;
        syncHelper.getClass();
        SurfaceView surfaceView = (SurfaceView) this.second;
        AttachedSurfaceControl rootSurfaceControl = surfaceView.getRootSurfaceControl();
        // A view not attached to a window has no root surface control; then nothing in this branch
        // runs, including the task in third.
        if (rootSurfaceControl != null) {
          SurfaceSyncGroup group = new SurfaceSyncGroup("exo-sync-b-334901521");
          syncHelper.set(group);
          // checkState throws IllegalStateException if the root surface could not be added to the
          // group.
          Assertions.checkState(group.add(rootSurfaceControl, () -> {}));
          ProgressUpdateTask progressUpdateTask = (ProgressUpdateTask) this.third;
          progressUpdateTask.run();
          // Queues an empty transaction to be applied with the root surface's next draw.
          rootSurfaceControl.applyTransactionOnDraw(new SurfaceControl.Transaction());
        }
        return;
      }
      case 3 ->{
        MainActivity mainActivity = (MainActivity) first;
        // The size check runs only when second is the activity's bottom panel; the end margin
        // below is updated either way.
        if (mainActivity.bottomPanelLayout == ((LinearLayout) second)) {
          int width = ((LinearLayout) second).getWidth();
          float density = mainActivity.getResources().getDisplayMetrics().density;
          // Text size is 11, or 10 when the panel is narrower than 480 dp: 900 px at density 2.0
          // is 450 dp, giving 10, while a width of 0 keeps 11.
          float f = 11.0f;
          if (width > 0) {
            float f2 = width / density;
            if (f2 < 480.0f) f = 10.0f;
          }
          // updateKeyBar runs only when the chosen size differs from the activity's density field.
          if (f != mainActivity.density) mainActivity.updateKeyBar();
        }
        MainActivity.updateEndMargin((LinearLayout) second, (LinearLayout) third);
        return;
      }
      case 4 ->{
        MainActivity mainActivity = (MainActivity) first;
        // Results are ignored while loading or when second, a channel path, does not match the
        // current channel's path.
        if (!mainActivity.isLoading2) {
          ChannelEntry currentChannel2 = mainActivity.currentChannel2;
          if (Intrinsics.areEqual(currentChannel2 != null ? mainActivity.buildChannelPath(currentChannel2) : null, (String) second)) {
            List<?> list = (List<?>) third;
            // A null list changes nothing; an empty one still sets the description with a count of
            // 0 but shows no toast.
            if (list != null) {
              View videoView = mainActivity.videoView;
              if (videoView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("video");
                throw null;
              }
              View subtitlesArrow = videoView.findViewWithTag("lordalix-subtitles");
              if (subtitlesArrow != null) {
                subtitlesArrow.setContentDescription(LocalizedStrings.localize(mainActivity, "Subtitles") + " · " + list.size());
              }
              if (!list.isEmpty())
                mainActivity.showToast(LocalizedStrings.localize(mainActivity, "Subtitles") + ": " + list.size());
            }
          }
        }
        return;
      }
      case 5 ->{
        Set manySet = MainActivity.contentTypes;
        PinResult pinResult = (PinResult) second;
        MainActivity mainActivity = (MainActivity) first;
        // handlePinResult runs for every result; the reset steps below run only on SUCCESS.
        mainActivity.handlePinResult(pinResult);
        if (pinResult == PinResult.SUCCESS) {
          mainActivity.resetCount++;
          mainActivity.expandedGroups.clear();
          mainActivity.stopPlayback();
          String currentKey = mainActivity.currentKey();
          // The layout is rebuilt and the loading dialog dismissed only when third equals the
          // activity's current key.
          if (((String) third).equals(currentKey)) {
            mainActivity.rebuildLayout();
            Dialog loadingDialog = mainActivity.loadingDialog;
            if (loadingDialog != null) {
              loadingDialog.dismiss();
            }
          }
        }
        return;
      }
      case 6 ->{
        Object obj;
        ChannelRepository dataRepository = (ChannelRepository) second;
        try {
          // A blank key stops here without calling signIn.
          if (StringsKt.isBlank(dataRepository.getOsApiKey())) {
            obj = "Enter an API key first.";
          } else {
            Session session = dataRepository.signIn(new SubtitleSourceHelper(13, dataRepository.getOsApiKey()));
            if (session == null) obj = "API key saved. No account: downloads use the anonymous quota.";
            else {
              int i = session.allowedDownloads;
              // A negative allowance drops the count: 5 gives "Signed in · 5 downloads per day",
              // -1 just "Signed in".
              obj = "Signed in" + (i >= 0 ? " · " + i + " downloads per day" : "");
            }
          }
        } catch (Throwable x) {
          // Any Throwable is wrapped in a Kotlin Result failure so the error's message becomes the
          // text shown.
          obj = new Failure(x);
        }
        Throwable i = obj instanceof Failure ? ((Failure) obj).exception : null;
        if (i != null) {
          obj = i.getMessage();
          // Falls back to a fixed text when the exception carries no message.
          if (obj == null) obj = "Sign-in failed.";
        }
        String message = (String) obj;
        // The message is shown by posting a listener, built with the Context in third, to the
        // Handler in first.
        MyListClickListener action = new MyListClickListener((Context) this.third, message, 14);
        ((Handler) first).post(action);
        return;
      }
      default ->{
        // Forwards the video input format change after the same null check as the audio branch.
        VideoRendererEventListener listenerDispatcher = (VideoRendererEventListener) first;
        listenerDispatcher.getClass();
        int sdkInt = Util.SDK_INT;
        listenerDispatcher.onVideoInputFormatChanged((Format) second, (DecoderReuseEvaluation) third);
        return;
      }
    }
  }
}
