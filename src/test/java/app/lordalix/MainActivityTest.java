package app.lordalix;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.lordalix.ui.ShellLayout;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnItsFirstScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof ShellLayout);
    }

    /** A display cutout at the bottom of the screen: the app's screen ends above it. */
    @Test
    public void theScreenEndsAboveABottomCutout() throws Exception {
        MainActivity a = AppRun.launch().get();
        View decor = a.getWindow().getDecorView();
        // The insets the window hands its content when it draws into a cutout at the bottom.
        a.findViewById(android.R.id.content).dispatchApplyWindowInsets(new android.view.WindowInsets.Builder()
                .setInsets(android.view.WindowInsets.Type.displayCutout(), android.graphics.Insets.of(0, 0, 0, 40)).build());
        AppRun.run(200);
        View screen = a.root.getChildAt(0);
        int[] at = new int[2];
        screen.getLocationInWindow(at);
        assertTrue(screen.isShown() && at[1] + screen.getHeight() <= decor.getHeight() - 40);
    }
}
