/*
 * Wraps another Renderer and forwards every call to it unchanged, with one exception. The sample
 * stream passed to enable or replaceStream reaches the wrapped renderer as a ChannelRepository
 * built from that stream and the timing object. The stream the player supplied is kept in
 * currentStream and returned by getStream, so callers see their own stream rather than the
 * wrapper. disable clears it again.
 */
package app.lordalix.ui;

import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.MediaClock;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;

import java.io.IOException;

/* Delegating renderer: the wrapped renderer reads its stream through a wrapper built with the timing source. */
public final class TimedRenderer implements Renderer {
	public final SubtitleFactory timing;
	public final Renderer renderer;
	/**
	 * Null before the first enable and after disable. Set by enable and replaceStream.
	 */
	public SampleStream currentStream;
	public TimedRenderer(Renderer renderer, SubtitleFactory timing) { this.renderer = renderer; this.timing = timing; }
	@Override public String getName() { return renderer.getName(); }
	@Override public int getState() { return renderer.getState(); }
	@Override public int getTrackType() { return renderer.getTrackType(); }
	@Override public RendererCapabilities getCapabilities() { return renderer.getCapabilities(); }
	@Override public MediaClock getMediaClock() { return renderer.getMediaClock(); }
	@Override public void maybeThrowStreamError() throws IOException { renderer.maybeThrowStreamError(); }
	@Override public void setCurrentStreamFinal() { renderer.setCurrentStreamFinal(); }
	@Override public void setTimeline(Timeline timeline) { renderer.setTimeline(timeline); }
	@Override public void start() throws ExoPlaybackException { renderer.start(); }
	@Override public void stop() { renderer.stop(); }
	@Override public boolean isReady() { return renderer.isReady(); }
	@Override public boolean isEnded() { return renderer.isEnded(); }
	@Override public boolean isCurrentStreamFinal() { return renderer.isCurrentStreamFinal(); }
	@Override public boolean hasReadStreamToEnd() { return renderer.hasReadStreamToEnd(); }
	@Override public long getReadingPositionUs() { return renderer.getReadingPositionUs(); }
	@Override public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException { renderer.render(positionUs, elapsedRealtimeUs); }
	@Override public void init(int index, PlayerId formatHolder, Clock caller) { renderer.init(index, formatHolder, caller); }
	@Override public void resetPosition(long positionUs) throws ExoPlaybackException { renderer.resetPosition(positionUs); }
	@Override public void reset() { renderer.reset(); }
	@Override public void handleMessage(int what, Object object) throws ExoPlaybackException { renderer.handleMessage(what, object); }
	/**
	 * Returns the unwrapped stream, not the wrapper that the inner renderer holds.
	 */
	@Override public SampleStream getStream() { return currentStream; }

	@Override
	public void replaceStream(Format[] formats, SampleStream stream, long elapsedRealtimeUs,
			long mediaTimeUs, MediaSource.MediaPeriodId periodId) throws ExoPlaybackException {
		// Each call builds a fresh wrapper around the new stream, using the same timing object.
		this.currentStream = stream;
		renderer.replaceStream(formats, new ChannelRepository(stream, timing), elapsedRealtimeUs, mediaTimeUs, periodId);
	}

	@Override
	public void enable(RendererConfiguration configuration, Format[] formats, SampleStream stream,
			long positionUs, boolean joining, boolean mayRender, long startPositionUs,
			long elapsedRealtimeUs, MediaSource.MediaPeriodId mediaPeriodId) throws ExoPlaybackException {
		// The stream is recorded before delegating, so getStream already reports it even if the
		// inner enable throws.
		currentStream = stream;
		renderer.enable(configuration, formats, new ChannelRepository(stream, timing), positionUs,
				joining, mayRender, startPositionUs, elapsedRealtimeUs, mediaPeriodId);
	}

	@Override
	public void disable() {
		// The finally block clears the stream even when the inner disable throws.
		try { renderer.disable(); } finally { currentStream = null; }
	}
}
