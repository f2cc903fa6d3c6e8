package app.lordalix.ui;

/* Delegating renderer: the wrapped renderer reads its stream through a wrapper built with the timing source. */
public final class TimedRenderer implements B.v0_2 {
	public final SubtitleFactory timing;
	public final B.v0_2 renderer;
	public Q.e0_2 currentStream;
	public TimedRenderer(B.v0_2 renderer, SubtitleFactory timing) { this.renderer = renderer; this.timing = timing; }
	@Override public int getState() { return renderer.getState(); }
	@Override public int getTrackType() { return renderer.getTrackType(); }
	@Override public B.x0_2 getCapabilities() { return renderer.getCapabilities(); }
	@Override public B.b0 getMediaClock() { return renderer.getMediaClock(); }
	@Override public void maybeThrowStreamError() { renderer.maybeThrowStreamError(); }
	@Override public void setCurrentStreamFinal() { renderer.setCurrentStreamFinal(); }
	@Override public void setTimeline(s.S_2 timeline) { renderer.setTimeline(timeline); }
	@Override public void start() { renderer.start(); }
	@Override public void stop() { renderer.stop(); }
	@Override public boolean isReady() { return renderer.isReady(); }
	@Override public boolean isEnded() { return renderer.isEnded(); }
	@Override public boolean isCurrentStreamFinal() { return renderer.isCurrentStreamFinal(); }
	@Override public boolean hasReadStreamToEnd() { return renderer.hasReadStreamToEnd(); }
	@Override public long getReadingPositionUs() { return renderer.getReadingPositionUs(); }
	@Override public void render(long positionUs, long elapsedRealtimeUs) { renderer.render(positionUs, elapsedRealtimeUs); }
	@Override public void init(int index, C.n_2 formatHolder, v.b_2 caller) { renderer.init(index, formatHolder, caller); }
	@Override public void resetPosition(long positionUs) { renderer.resetPosition(positionUs); }
	@Override public void reset() { renderer.reset(); }
	@Override public void handleMessage(int what, Object object) { renderer.handleMessage(what, object); }
	/**
	 * Returns the stream as the caller passed it, not the DataRepository wrapper the delegate
	 * reads from, so callers comparing streams see their own object.
	 */
	@Override public Q.e0_2 getStream() { return currentStream; }

	@Override
	public void replaceStream(s.n_2[] formats, Q.e0_2 stream, long elapsedRealtimeUs,
			long mediaTimeUs, Q.D_2 periodId) {
		// Recorded before delegating, so getStream reports the new stream even if the delegate
		// throws.
		this.currentStream = stream;
		// A fresh wrapper is built on every replacement; the delegate never sees the raw stream.
		renderer.replaceStream(formats, new DataRepository(stream, timing), elapsedRealtimeUs, mediaTimeUs, periodId);
	}

	@Override
	public void enable(B.y0_2 configuration, s.n_2[] formats, Q.e0_2 stream,
			long positionUs, boolean joining, boolean mayRender, long startPositionUs,
			long elapsedRealtimeUs, Q.D_2 mediaPeriodId) {
		currentStream = stream;
		renderer.enable(configuration, formats, new DataRepository(stream, timing), positionUs,
				joining, mayRender, startPositionUs, elapsedRealtimeUs, mediaPeriodId);
	}

	@Override
	public void disable() {
		// The finally block clears the stream even when the delegate's disable throws, so
		// getStream then returns null.
		try { renderer.disable(); } finally { currentStream = null; }
	}
}
