/*
 * Embedded browser screen whose content depends on the extras of the launching intent. An html
 * extra is rendered as an HTML string, an http extra is loaded as a URL with navigation kept
 * inside the view, and when there are no extras a fixed welcome page is shown. JavaScript is
 * turned on in each of these three cases. The back key steps back through the view's history and
 * closes the activity once there is no page left to go back to.
 */
package com.valmeno.salesdroid.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.valmeno.salesdroid.R;

/**
 * WebViewActivity
 *
 * An embedded web browser using WebView widget.
 */


public class WebViewActivity extends AppCompatActivity {

    private static final String TAG = "WebViewActivity";
    private String html;
    private WebView webView;

    /*---------------------------------------
     / Life cycle
     /---------------------------------------
     / onCreate
     /
    /---------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = (WebView) findViewById(R.id.webView1);

        Log.i(TAG, "onCreate");

        Bundle b = getIntent().getExtras();
        if(b!=null){
            // html is checked before http, so an intent that carries both shows the HTML string.
            if(b.getString("html") != null) {
                setTitle("Salesdroid Message");
                html = b.getString("html");

                webView = (WebView) findViewById(R.id.webView1);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                // With a null base URL and the text/html type in UTF-8, the string itself is
                // rendered and nothing is fetched.
                webView.loadDataWithBaseURL(null, html, "text/html","UTF-8", null);
            }else if(b.getString("http") != null){
                html = b.getString("http");
                Log.i(TAG, "html: " + html);
                setTitle(html);

                webView = (WebView) findViewById(R.id.webView1);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // A plain WebViewClient keeps link clicks inside this view instead of handing them
                // to another browser app.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(html);

                // Requests from page scripts to close the window are only logged, and the activity
                // stays open.
                WebChromeClient webChromeClient = new WebChromeClient() {

                    @Override
                    public void onCloseWindow(WebView window) {
                        Log.d("cx","Window trying to close");
                    }
                };

                webView.setWebChromeClient(webChromeClient);

            }
        }else{
            webView = (WebView) findViewById(R.id.webView1);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            String summary = "<html> " +
                    " <head> " +
                    "\t <h1>Salesdroid Web Browser</h1> " +
                    "   <meta http-equiv='content-type' content='text/html' charset='UTF-8'></meta> " +
                    " </head> " +
                    " <body> " +
                    "   <h2>Welcome!<h2> " +
                    "   <h2>안녕하세요!<h2> " +
                    " </body>" +
                    "</html>";

            webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Only the key-down of BACK is consumed; other keys and the release of BACK fall
                // through to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (webView.canGoBack())
                        webView.goBack();
                    else
                        finish();

                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

}
