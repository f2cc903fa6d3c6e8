package app.lordalix.ui;

import app.lordalix.MainActivity;

import java.util.Set;

public final class EpisodeActionHandler implements j1.p_2 {
	public final MainActivity target;
	public final Episode label;
	public final ChannelEntry key;
	public final String value;
	public final String secondKey;
	public final k1.l_2 dialog;

	public EpisodeActionHandler(MainActivity target, Episode label, ChannelEntry key, String value, String secondKey, k1.l_2 dialog) {
		this.target = target;
		this.label = label;
		this.key = key;
		this.value = value;
		this.secondKey = secondKey;
		this.dialog = dialog;
	}

	@Override
	public Object e(Object p1, Object p2) {
		ChannelEntry entry = (ChannelEntry) p1;
		boolean flag = ((Boolean) p2).booleanValue();
		app.lordalix.MainActivity activity = target;
		final Set set = MainActivity.contentTypes;
		k1.f_2.e(entry, "episode");
		// Details open only while the activity's current source still equals label; otherwise the
		// callback does nothing.
		if (k1.f_2.a(activity.currentSource, label)) {
			VodDetailsDialog dialog = (VodDetailsDialog) this.dialog.j;
			// An unset dialog ends in an exception instead of opening details.
			if (dialog == null) {
				k1.f_2.g("dialog");
				throw null;
			}
			activity.openVodDetails(key, entry, value, secondKey, flag, dialog);
		}
		return X0.g_2.a;
	}
}
