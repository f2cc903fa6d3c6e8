package app.lordalix.ui;

import app.lordalix.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Change listener chosen by kind. Kind 9 (MyListView, registered on its event bus): when
 * downloads or the library change, the home sections are built again for the current source
 * and handed to the view the same way as the first load (SwitchFunction kind 9 posts them to the
 * view, which re-renders its shelves). Nothing happens once the view is released or while no
 * source is selected.
 */
public final class PageCallback implements Function0<Unit> {
    public final int kind;
    public final Object target;

    public PageCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Unit invoke() {
        switch (this.kind) {
            default: {
                MyListView view = (MyListView) this.target;
                if (!view.active) {
                    break;
                }
                MainActivity activity = view.activity;
                CacheKey source = activity.currentSource;
                if (source == null) {
                    break;
                }
                new CatalogueAction(activity, source, view.eventBus, 1).invoke(new SwitchFunction(9, view));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
