/*
 * Shows the page at MainActivity.link in the layout's WebView with JavaScript on. The plain
 * WebViewClient keeps followed links inside this WebView instead of handing them to another app.
 */
package eu.tallelix.sumpy;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Demo: a full-screen WebView showing the server's page, MainActivity.link.
 */
public class Demo extends AppCompatActivity {

    WebView demoWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        demoWebView = findViewById(R.id.demoWebView);
        demoWebView.getSettings().setJavaScriptEnabled(true);
        demoWebView.setWebViewClient(new WebViewClient());
        demoWebView.loadUrl(MainActivity.link);
    }
}
