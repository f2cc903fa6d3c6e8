package app.lordalix;

import android.app.Activity;
import android.os.Bundle;

import app.lordalix.ui.ShellLayout;

/**
 * The launcher activity: builds the app's screen out of the ui package's views.
 */
public class MainActivity extends Activity {
    public ShellLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.root = new ShellLayout(this);
        this.setContentView(this.root);
    }
}
