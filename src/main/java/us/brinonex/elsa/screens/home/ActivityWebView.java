/*
 * Full-screen web view that loads the address passed in the intent extra, with JavaScript enabled.
 */
package us.brinonex.elsa.screens.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import us.brinonex.elsa.screens.base.ScreenBase;

/**
 * Shows the web page whose address the starter puts under "url.address.key".
 */
public class ActivityWebView extends ScreenBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        String url = getIntent().getStringExtra("url.address.key");
        // Without the extra the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected String getScreenName() {
        return "Web View Screen";
    }
}
