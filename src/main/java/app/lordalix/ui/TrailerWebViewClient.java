package app.lordalix.ui;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public final class TrailerWebViewClient extends WebViewClient {
    public final TrailerDialog owner;

    public TrailerWebViewClient(TrailerDialog trailerDialog) {
        this.owner = trailerDialog;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        k1.f_2.e(webView, "v");
        k1.f_2.e(webResourceRequest, "request");
        // Returning true stops the WebView from loading main-frame navigations itself. Subframe
        // requests still load normally.
        return webResourceRequest.isForMainFrame();
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        k1.f_2.e(webView, "v");
        k1.f_2.e(webResourceRequest, "request");
        k1.f_2.e(webResourceError, "error");
        // Failures of subresources are ignored, and only a main-frame error shows the message. A
        // visibility of 0 is View.VISIBLE.
        if (webResourceRequest.isForMainFrame()) {
            TextView textView = this.owner.messageView;
            textView.setText("The trailer could not be loaded. Check the connection or open it externally.");
            textView.setVisibility(0);
        }
    }
}
