/*
 * A zero-argument callback whose kind, fixed at construction, decides how source is cast and what
 * invoke does. Depending on kind it calls a method on source, builds a new object from it, or
 * hands it back.
 */
package app.lordalix.ui;

import android.content.Context;

import app.lordalix.MainActivity;
import app.lordalix.OfflineDownloadJob;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/* Callback sans argument dont l'action dépend de kind. */
public final class KindedAction implements Function0 {
	public final int kind; public final Object source;
	public KindedAction(int kind, Object source) { this.kind = kind; this.source = source; }
	@Override
	public Object invoke() {
		Unit unit = Unit.INSTANCE;
		switch (kind) {
			case 0: ((PlaylistManager) source).refresh(); return unit;
			// Returns null instead of a CatalogStore2 when the store has no context.
			case 1: { CatalogStore store = (CatalogStore) source; Context context = store.context;
				return context == null ? null : new CatalogStore2(context, store.dir); }
			// A null owner is skipped, and Unit is still returned.
			case 2: { final Set set = MainActivity.contentTypes; GroupListSource owner = (GroupListSource) source;
				if (owner != null) owner.runOnUiThread(); return unit; }
			case 3: { final int jobId = OfflineDownloadJob.jobId; ((OfflineDownloadJob) source).finishWork(); return unit; }
			case 4: ((TrailerView) source).dismiss(); return unit;
			// Kinds 5 and 6 return the source itself or a new iterator over it. Any unknown kind
			// returns source unchanged.
			case 5: return (List<ChannelEntry>) source;
			case 6: return ((Collection<?>) source).iterator();
			default: return source;
		}
	}
}
