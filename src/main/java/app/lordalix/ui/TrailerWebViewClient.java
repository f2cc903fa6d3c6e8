/*
 * Keeps the trailer WebView from navigating its main frame, and shows a message in the owner's
 * view when the main page fails to load.
 */
package app.lordalix.ui;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class TrailerWebViewClient extends WebViewClient {
    public final TrailerView owner;

    public TrailerWebViewClient(TrailerView trailerDialog) {
        this.owner = trailerDialog;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "v");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        // Returning true for main-frame requests stops the WebView from loading them; subframe
        // navigations go ahead.
        return webResourceRequest.isForMainFrame();
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Intrinsics.checkNotNullParameter(webView, "v");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Intrinsics.checkNotNullParameter(webResourceError, "error");
        // Failures of subframes or subresources leave the view unchanged.
        if (webResourceRequest.isForMainFrame()) {
            TextView textView = this.owner.messageView;
            textView.setText("The trailer could not be loaded. Check the connection or open it externally.");
            // 0 is View.VISIBLE, so the message is shown.
            textView.setVisibility(0);
        }
    }
}
