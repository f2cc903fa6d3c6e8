/*
 * Fetches a group's live channels from the content repository, drops those whose key is in the
 * current source's hidden set, reorders the rest by the saved order, and posts the result to the
 * UI thread. All work happens inside invoke, which the caller runs as a Kotlin Function0. A failed
 * load is turned into an empty list, so the UI task is still posted. sortMode and the three Ref
 * holders are not used here and are handed on to UiUpdateTask.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Loads the live channels of a group, drops hidden ones, applies the saved order and hands the
 * result to the UI thread.
 */
public final class ChannelLoader implements kotlin.jvm.functions.Function0 {
   public final MainActivity activity;
   public final String libraryKey;
   public final String groupName;
   public final CacheKey source;
   public final int sortMode;
   /**
    * The Ref holders are passed to the UI task as the holder objects themselves, not as the values
    * they hold now.
    */
   public final kotlin.jvm.internal.Ref.ObjectRef onLoaded;
   public final kotlin.jvm.internal.Ref.ObjectRef onFailed;
   public final kotlin.jvm.internal.Ref.BooleanRef listTarget;

   public ChannelLoader(MainActivity activity, String libraryKey, String groupName, CacheKey source, int sortMode,
      kotlin.jvm.internal.Ref.ObjectRef onLoaded, kotlin.jvm.internal.Ref.ObjectRef onFailed, kotlin.jvm.internal.Ref.BooleanRef listTarget) {
      this.activity = activity;
      this.libraryKey = libraryKey;
      this.groupName = groupName;
      this.source = source;
      this.sortMode = sortMode;
      this.onLoaded = onLoaded;
      this.onFailed = onFailed;
      this.listTarget = listTarget;
   }

   @Override
   public final Object invoke() {
      MainActivity activity = this.activity;
      String groupName = this.groupName;
      CacheKey source = this.source;
      Set types = MainActivity.contentTypes;
      Object result;
      // Any throwable, including one thrown while building the playback request, is caught and
      // wrapped in a Result.Failure so that it becomes an empty list below.
      try {
         result = activity.getContentRepo().loadChannels(
                 source, "live", groupName, "", 400, 0,
                 activity.buildPlaybackRequest(source, "live")
         );
      } catch (Throwable e) {
         result = new kotlin.Result.Failure(e);
      }

      List empty = kotlin.collections.EmptyList.INSTANCE;
      // On failure the UI task still runs and receives no channels. Otherwise the repository
      // result is used as the channel list.
      List channels = (List) (result instanceof kotlin.Result.Failure ? empty : result);
      LibraryStore preferences = activity.libraryPreferences;
      // libraryPreferences must be initialised before this task runs; if it is null this throws
      // instead of continuing.
      if (preferences == null) {
         kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
         throw null;
      }

      Set hidden = preferences.getHiddenChannels(activity.currentSourceKey());
      // This gets the full loaded list, before hidden channels are filtered out.
      activity.clearUnsavedFavorites(activity.currentSource, channels);
      ArrayList visible = new ArrayList<>();
      Iterator iterator = channels.iterator();
      while (iterator.hasNext()) {
         Object channel = iterator.next();
         // Channels are matched by channelKey. For example, with hidden = {k2} and loaded keys k1,
         // k2, k3, the visible list keeps k1 and k3 in their loaded order.
         if (!hidden.contains(activity.channelKey((ChannelEntry) channel))) {
            visible.add(channel);
         }
      }

      LibraryStore orderPreferences = activity.libraryPreferences;
      if (orderPreferences == null) {
         kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("libraryPreferences");
         throw null;
      }

      String cacheKey = PlaylistUtilsKt.channelsCacheKey(groupName);
      ServerProbeAdapter keyFunction = new ServerProbeAdapter(1, activity, MainActivity.class, "channelKey", "channelKey(Lapp/lordalix/Entry;)Ljava/lang/String;", 3);
      // The saved order is looked up by library key plus a key derived from the group name.
      // keyFunction supplies each channel's key for the match.
      List ordered = orderPreferences.applyOrder(this.libraryKey, cacheKey, visible, keyFunction);
      // The UI task receives both the unfiltered list and the ordered visible list.
      activity.runOnUiThread(new UiUpdateTask(this.sortMode, activity, channels, this.onLoaded, ordered, this.onFailed, this.listTarget));
      return kotlin.Unit.INSTANCE;
   }
}
