/*
 * A two-argument callback that receives an episode and a flag. It opens that episode's details
 * only if the activity's current source still equals the label captured at creation, and it
 * returns Unit in every case.
 */
package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

public final class EpisodeActionHandler implements kotlin.jvm.functions.Function2 {
	public final MainActivity target;
	public final CacheKey label;
	public final ChannelEntry key;
	public final String value;
	public final String secondKey;
	/**
	 * This shared holder is filled after the handler is built. It must hold the details dialog by
	 * the time invoke passes the source check.
	 */
	public final kotlin.jvm.internal.Ref.ObjectRef dialog;

	public EpisodeActionHandler(MainActivity target, CacheKey label, ChannelEntry key, String value, String secondKey, kotlin.jvm.internal.Ref.ObjectRef dialog) {
		this.target = target;
		this.label = label;
		this.key = key;
		this.value = value;
		this.secondKey = secondKey;
		this.dialog = dialog;
	}

	@Override
	public Object invoke(Object p1, Object p2) {
		ChannelEntry entry = (ChannelEntry) p1;
		boolean flag = ((Boolean) p2).booleanValue();
		app.lordalix.MainActivity activity = target;
		final Set set = MainActivity.contentTypes;
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "episode");
		if (kotlin.jvm.internal.Intrinsics.areEqual(activity.currentSource, label)) {
			VodDetailsDialog dialog = (VodDetailsDialog) this.dialog.element;
			// An empty holder raises Kotlin's uninitialized-property error for dialog. The throw
			// after it is never reached, because that call throws itself.
			if (dialog == null) {
				kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dialog");
				throw null;
			}
			activity.openVodDetails(key, entry, value, secondKey, flag, dialog);
		}
		return kotlin.Unit.INSTANCE;
	}
}
