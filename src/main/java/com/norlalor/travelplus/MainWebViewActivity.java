/*
 * Shows a WebView filling the screen and loads a local HTML page from under the app's private data
 * folder.
 */
package com.norlalor.travelplus;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class MainWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // With getDataDirectory at /data, this gives /data/data/ plus the package name, so the
        // page must already be stored there.
        String appPath = Environment.getDataDirectory().getPath() + "/data/" + getPackageName();
        webView.loadUrl("file://" + appPath + "/appHTML/pages/Index/TravelPlus_QRcode.html");
    }
}
