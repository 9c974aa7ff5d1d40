/*
 * Activity whose whole content is a WebView built in code, with JavaScript turned on, that loads
 * the address handed in as the "url" extra of the starting intent.
 */
package com.braverix.bussiness;

import android.os.Bundle;
import android.webkit.WebView;

import com.braverix.base.BaseAppCompatActivity;

public class Vaptcha_Activity extends BaseAppCompatActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        // 设置支持javascript脚本
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
