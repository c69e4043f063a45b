package com.pritarel.eguard.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pritarel.eguard.R;
import com.pritarel.eguard.base.BaseActivity;

/**
 * Shows the page of the "url" extra in a WebView under the shared header titled by the "title"
 * extra. Links open inside the WebView.
 */
public class ShopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this).inflate(R.layout.layout_head, root, true);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        setHeadView(R.drawable.common_return_button, "", getIntent().getStringExtra("title"), 0, "", null, null);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
