/*
 * A no-argument callback on a channel dialog, whose kind selects the action. Kind 0 dismisses the
 * dialog, kind 1 moves the window back 10800 seconds, kind 2 jumps to the current time, and any
 * other kind moves the window forward 10800 seconds.
 */
package app.lordalix.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PlaybackSeekAction implements Function0 {
    public final int kind;
    public final ChannelDialog player;

    public PlaybackSeekAction(ChannelDialog player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                this.player.dismiss();
                break;
            case 1:
                this.player.shiftWindow(-10800L);
                break;
            case 2:
                ChannelDialog player = this.player;
                long longValue = ((Number) player.clock.invoke()).longValue();
                player.selectedTime = longValue;
                // Aligns the window start down to a multiple of 1800, and floorDiv keeps negative
                // values rounding down. For example, 5000 gives 3600.
                player.windowStart = Math.floorDiv(longValue, 1800L) * 1800L;
                player.refreshDate();
                break;
            default:
                this.player.shiftWindow(10800L);
                break;
        }
        return unit;
    }
}
