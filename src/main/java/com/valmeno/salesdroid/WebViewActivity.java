/*
 * Shows web content in a WebView and picks the source from the launching intent's extras. An
 * "html" string is rendered directly; otherwise an "http" string is loaded as a URL with
 * JavaScript and pop-up windows enabled. With no extras at all, a built-in welcome page is shown.
 * The Back key walks back through the WebView history before closing the activity.
 */
package com.valmeno.salesdroid;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {
    private WebView webView;
    private String html;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.webView1);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // "html" is checked before "http", so it wins when both are present. A bundle with
            // neither key leaves the WebView blank.
            if (bundle.getString("html") != null) {

                setTitle("salesdroid Message");

                html = bundle.getString("html");

                webView = (WebView) findViewById(R.id.webView1);
                WebSettings webSettings = webView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                // A null base URL means relative links and resources in the string have nothing to
                // resolve against.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } else if (bundle.getString("http") != null) {
                html = bundle.getString("http");

                setTitle(html);

                webView = (WebView) findViewById(R.id.webView1);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing URLs to another app.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(html);
                WebChromeClient webChromeClient = new WebChromeClient() {
                    // Only logs. The activity stays open when a page asks to close its window.
                    public void onCloseWindow(Window w) {
                        Log.d("cx", "Window trying to close");
                    }
                };
                webView.setWebChromeClient(webChromeClient);

            }
        } else {
            webView = (WebView) findViewById(R.id.webView1);
            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webView.loadData("<html>" +
                    "  <head> \t <h1>salesdroid Web Browser</h1>"
                    + "    <meta http-equiv='content-type' content='text/html' charset='UTF-8'></meta>" +
                    "  </head>" +
                    "  <body>" +
                    "    <h2>Welcome<h2>" +
                    "    <h2>안녕하세요<h2>" +
                    "  </body>" +
                    "</html>", "text/html", "UTF-8");
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Back first goes back through the pages visited in this WebView, and closes the
            // activity only when there is no history left.
            if (webView.canGoBack()) {

                webView.goBack();
            } else {

                finish();
            }
            // Returning true consumes the key, so the default Back handling does not also finish
            // the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
