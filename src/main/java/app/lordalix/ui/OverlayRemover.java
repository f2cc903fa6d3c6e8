/*
 * Takes a loading overlay off its container and then asks the activity to refresh its playback
 * state; the constructor's argument order picks the mode. Mode 0 removes the view only while it
 * still has a parent. Mode 1 only schedules a mode-2 remover on the activity's main handler 450 ms
 * later. Mode 2 removes the view unconditionally.
 */
package app.lordalix.ui;

import android.widget.FrameLayout;

import app.lordalix.MainActivity;

import java.util.Set;

public final class OverlayRemover implements Runnable {
    public final PlaybackLoadingView view;
        public final FrameLayout container;
        public final MainActivity activity;
        public final int mode;

    public OverlayRemover(PlaybackLoadingView playbackLoadingView, FrameLayout frameLayout, MainActivity mainActivity) {
        this.mode = 0;
        this.view = playbackLoadingView;
        this.container = frameLayout;
        this.activity = mainActivity;
    }

    public OverlayRemover(MainActivity mainActivity, FrameLayout frameLayout, PlaybackLoadingView playbackLoadingView) {
        this.mode = 1;
        this.activity = mainActivity;
        this.container = frameLayout;
        this.view = playbackLoadingView;
    }

    public OverlayRemover(FrameLayout frameLayout, PlaybackLoadingView playbackLoadingView, MainActivity mainActivity) {
        this.mode = 2;
        this.container = frameLayout;
        this.view = playbackLoadingView;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                Set localUrls = MainActivity.contentTypes;
                // The parent check keeps updatePlaybackState from running again when the overlay
                // was already removed.
                if (view.getParent() != null) {
                    container.removeView(view);
                    activity.updatePlaybackState();
                }
                return;
            }
            case 1: {
                this.activity.mainHandler.postDelayed(new OverlayRemover(container, view, activity), 450L);
                return;
            }
            default: {
                Set localUrls = MainActivity.contentTypes;
                // There is no parent check here, so removal and the state refresh run every time
                // this fires.
                this.container.removeView(this.view);
                this.activity.updatePlaybackState();
                return;
            }
        }
    }
}
