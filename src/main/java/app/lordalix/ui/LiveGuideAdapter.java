/*
 * Feeds three RecyclerView modes chosen by kind. Kind 0 is a column of category rows and kind 1 a
 * poster grid that interleaves group headings with cards. Any other kind is a list of sections,
 * each holding its own horizontal RecyclerView. Data and sizes come from the shared AppHost:
 * visible groups, grid items or per-group counts, section pairs, cached pages and saved scroll
 * positions. Section rows save their scroll state into host.rowPositions when recycled and restore
 * it when rebound, and a per-holder counter is bumped on every bind and recycle.
 */
package app.lordalix.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/* Adaptateur des trois listes du catalogue : groupes (0), grille (1), sections (autres). */
public final class LiveGuideAdapter extends RecyclerView.Adapter {
	public final int kind;
	public final AppHost host;
	public LiveGuideAdapter(AppHost host, int kind) { this.host = host; this.kind = kind; }

	@Override
	public int getItemCount() {
		switch (kind) {
			case 0: return ((List) host.visibleGroups).size();
			// In a paged grid each group counts as its heading row plus its counted rows, or one
			// row when it has no count. Groups with counts 3 and none give 4 + 2 = 6.
			case 1: return AppHost.access$getPagedGrid(host)
				? host.groups.stream().mapToInt(group -> {
					Integer count = (Integer) host.groupCounts.get(group);
					// Une ligne de titre plus les lignes du groupe (1 par défaut).
					return 1 + (count == null ? 1 : count);
				}).sum()
				: ((List) host.gridItems).size();
		}
		// Any kind other than 0 or 1 counts the section pairs.
		return ((List) host.sections).size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (kind) {
			case 0: {
				TextView button = new TextView(host.getContext());
				button.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams
					.MATCH_PARENT, host.dp(42)));
				button.setGravity(android.view.Gravity.CENTER_VERTICAL);
				button.setPadding(host.dp(8), 0, host.dp(8), 0);
				button.setTextSize(15f);
				button.setTextColor(Color.WHITE);
				button.setSingleLine(true);
				button.setEllipsize(android.text.TextUtils.TruncateAt.END);
				button.setFocusable(true);
				button.setClickable(true);
				return new TextViewHolder(button);
			}
			case 1: {
				// View type 0 comes from getItemViewType for GroupItem positions. TextRowHolder
				// receives the child tagged vod-group-heading; findViewWithTag returns null if the
				// view from createGroupHeading does not carry that tag.
				if (viewType == 0) {
					LinearLayout heading = new LinearLayout(host.getContext());
					heading.setOrientation(LinearLayout.VERTICAL);
					heading.setTag("vod-group-heading-block");
					heading.addView(host.createGroupHeading(), new LinearLayout.LayoutParams
						(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					heading.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams
						.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					return new TextRowHolder(heading, heading.findViewWithTag("vod-group-heading"));
				}
				PosterCardView card = new PosterCardView(host);
				card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams
					.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return new PrefetchTask(card);
			}
		}
		// A section stacks a heading over a horizontal list (orientation 0). The list prefetches
		// 10 items, does not scroll with its parent and has no item animations.
		LinearLayout section = new LinearLayout(host.getContext());
		section.setOrientation(LinearLayout.VERTICAL);
		section.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView title = host.createGroupHeading();
		RecyclerView list = new RecyclerView(host.getContext(), null);
		list.getContext();
		LinearLayoutManager layoutManager = new LinearLayoutManager(host.getContext(), 0, false);
		layoutManager.setInitialPrefetchItemCount(10);
		list.setLayoutManager(layoutManager);
		list.setNestedScrollingEnabled(false);
		list.setItemAnimator(null);
		list.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
		list.setClipToPadding(true);
		list.setPadding(0, 0, 0, 0);
		section.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		section.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT));
		return new SectionViewHolder(section, title, list);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (kind) {
			case 0: {
				TextViewHolder button = (TextViewHolder) holder;
				String group = (String) ((List) host.visibleGroups).get(position);
				// The background reflects both the current focus and whether this group is the
				// selected category. Both listeners carry the group name.
				button.textView.setText(group);
				button.textView.setContentDescription("Category: " + group);
				button.textView.setBackground(host.createButtonBackground(button.textView.hasFocus(),
					Intrinsics.areEqual(group, host.selectedCategory)));
				button.textView.setOnFocusChangeListener(new FocusHighlightListener(host,
					group, 8));
				button.textView.setOnClickListener(new ClickHandler(host, group, 0));
				break;
			}
			case 1: {
				AppHost host = this.host;
				// itemAt turns the flat position into a heading, a cached entry or an indexed
				// search result. A null item leaves the holder as it is, and any other type
				// throws.
				NamedItem2 item = host.itemAt(position);
				if (item instanceof GroupItem) {
					TextRowHolder group = (TextRowHolder) holder;
					String name = ((GroupItem) item).name;
					// The heading reads the name followed by the position suffix, and the three
					// spans restyle only the suffix. For name Drama and position 12 the text is
					// Drama  · 12, and the spans cover indices 5 to 11.
					String label = "  · " + ((GroupItem) item).position;
					SpannableString styled = new SpannableString(name + label);
					int nameLength = name.length();
					int end = styled.length();
					styled.setSpan(new android.text.style.ForegroundColorSpan
						(Color.rgb(140, 140, 148)), nameLength, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styled.setSpan(new android.text.style.StyleSpan
						(Typeface.NORMAL), nameLength, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styled.setSpan(new android.text.style.RelativeSizeSpan
						(0.90f), nameLength, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					group.textView.setText(styled);
					group.textView.setOnClickListener
						(new ClickListener(host, (GroupItem) item, 9));
				} else if (item instanceof CachedEntry) {
					host.bindEntry((PrefetchTask) holder,
						((CachedEntry) item).entry);
				} else if (item instanceof IndexedGroup) {
					PrefetchTask indexed = (PrefetchTask) holder;
					IndexedGroup search = (IndexedGroup) item;
					host.bindItem(indexed, search.name, search.index, true);
				} else if (item != null) {
					throw new NoWhenBranchMatchedException();
				}
				break;
			}
			default: {
				SectionViewHolder section = (SectionViewHolder) holder;
				Pair entry = (Pair) ((List) host.sections).get(position);
				String group = (String) entry.getFirst();
				List<ChannelEntry> items = (List<ChannelEntry>) entry.getSecond();
				// Cancels any load still pending from this holder's earlier bind before the new
				// group is bound.
				if (section.loadTask != null) section.loadTask.cancel(true);
				section.summary = group;
				// Bumping lastUpdated gives this bind its own number, which is passed to the sync
				// task. Recycling bumps it again.
				long currentUpdate = ++section.lastUpdated;
				section.title.setText(group);
				section.title.setOnClickListener(
					new ClickHandler
								(host, group, 1));
				AppHost host = this.host;
				SubtitleDao catalog = host.catalog;
				// With a catalog and a blank title query, the row shows that group's catalog grid
				// at the fixed poster height and returns to its saved scroll position.
				boolean catalogActive = catalog != null &&
					StringsKt.isBlank(host.getTitleQuery());
				if (catalogActive) {
					updateHeight(section.list);
					section.list.setAdapter(new GroupGridAdapter(host, group));
					RecyclerView.LayoutManager layout = section.list.getLayoutManager();
					if (layout != null) layout.onRestoreInstanceState((Parcelable) host.rowPositions.get(group));
					break;
				}
				// Otherwise the height goes back to wrap-content, undoing a fixed height from an
				// earlier catalog bind. A cached page for the group replaces the items from the
				// section pair.
				section.list.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				List<ChannelEntry> cached = (List<ChannelEntry>) host.pageCache.get(group);
				if (cached != null) items = cached;
				section.list.setMinimumHeight(0);
				bindItems(section, this.host, group, items);
				if (catalog != null && items.isEmpty() &&
					StringsKt.isBlank(this.host.getTitleQuery())) {
					long generation = this.host.loadGeneration;
					CatalogSyncTask task = new CatalogSyncTask(this, this.host, catalog,
						group, generation, section, currentUpdate);
					if (this.host.getSyncCatalogIo$app_release()) {
						task.run();
						break;
					}
					ExecutorService executor = this.host.catalogIo;
					section.loadTask = this.host.submitTracked(executor, task);
				}
				break;
			}
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
		// Only kind 2 handles payloads. Other kinds fall through to the default, which performs a
		// full bind.
		if (kind == 2) {
			SectionViewHolder holder2 = (SectionViewHolder) holder;
			if (!payloads.isEmpty()) {
				PlaylistUtil refresh = PlaylistUtil.altInstance;
				// Any payload other than the altInstance marker forces a full rebind, and so does
				// an empty list. Only a list made up entirely of that marker takes the light path:
				// grid rows are resized and the marker is forwarded to every item of the inner
				// adapter.
				for (Object payload : payloads) {
					if (payload != refresh) {
						onBindViewHolder(holder2, position);
						return;
					}
				}
				RecyclerView list = holder2.list;
				if (list.getAdapter() instanceof GroupGridAdapter)
					updateHeight(list);
				RecyclerView.Adapter adapter = list.getAdapter();
				if (adapter != null) adapter.notifyItemRangeChanged(0, adapter.getItemCount(), refresh);
				return;
			}
			onBindViewHolder(holder2, position);
			return;
		}
		super.onBindViewHolder(holder, position, payloads);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		switch (kind) {
			case 1: {
				// Only card holders reset their artwork; heading holders are skipped.
				if (!(holder instanceof PrefetchTask)) holder = null;
				PrefetchTask clear = (PrefetchTask) holder;
				if (clear != null) AppHost.resetArtwork(clear);
				break;
			}
			case 2: {
				SectionViewHolder holder2 = (SectionViewHolder) holder;
				RecyclerView list = holder2.list;
				// The scroll state is stored under the group name, so a later bind of the same
				// group restores it, even in a different holder.
				String summary = holder2.summary;
				if (summary != null) {
					Parcelable scrollState = null;
					RecyclerView.LayoutManager layout = list.getLayoutManager();
					if (layout != null)
						scrollState = layout.onSaveInstanceState();
					host.rowPositions.put(summary, scrollState);
				}
				// Bumping the counter, cancelling the task and detaching the inner adapter leave
				// nothing from the old group tied to the holder.
				++holder2.lastUpdated;
				if (holder2.loadTask != null) holder2.loadTask.cancel(true);
				holder2.loadTask = null;
				holder2.summary = null;
				holder2.list.setAdapter(null);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// In the grid, 0 marks a GroupItem heading and 1 marks everything else, matching the
		// branches in onCreateViewHolder. Other kinds use the default type.
		return kind == 1 ? (!(host.itemAt(position) instanceof GroupItem) ? 1 : 0) : super.getItemViewType(position);
	}

	public void updateHeight(RecyclerView recyclerView) {
		// The image is 5/4 as tall as the first item's width minus 4dp on each side, and the title
		// band and 2dp are added to that. With item width 300 and dp(4) = 8, the width is 284, the
		// image is 355, and the height is 355 plus the title height plus dp(2).
		int width = host.itemWidth(0) - host.dp(4) * 2;
		int imageHeight = Math.max(1, width) * 5 / 4;
		int height = imageHeight + AppHost.access$getPosterTitleHeight(host) + host.dp(2);
		// A layout is requested only when the height actually changes.
		if (recyclerView.getLayoutParams().height != height) {
			recyclerView.getLayoutParams().height = height;
			recyclerView.requestLayout();
		}
	}

	public static void bindItems(SectionViewHolder holder, AppHost host, String group,
			List<ChannelEntry> items) {
		RecyclerView recycler = holder.list;
		// The inner adapter reads its entries through KindedAction kind 5, which returns this same
		// list.
		recycler.setAdapter(new PlaylistAdapter(host,
			new KindedAction(5, items), true));
		RecyclerView.LayoutManager layout = recycler.getLayoutManager();
		if (layout != null)
			layout.onRestoreInstanceState((Parcelable) host.rowPositions.get(group));
	}
}
