/*
 * onCreate copies the title into the header and loads the address once, and nothing reloads it
 * later. Changing the Constant fields while this screen is open therefore has no effect on it. The
 * back label's click only finishes the activity.
 */
package com.brinoren.Activity.Setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brinoren.R;
import com.brinoren.Utils.Constant;

/**
 * Shows one web page. The caller sets Constant.seeting_title and Constant.customurldata before
 * starting this screen.
 */
public class TermsPrivacy extends AppCompatActivity implements View.OnClickListener {

    TextView iv_back, tv_title;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_privacy);
        getSupportActionBar().hide();

        // iv_back is cast to TextView, so the layout must declare a TextView with that id or the
        // cast throws ClassCastException.
        iv_back = (TextView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webview = (WebView) findViewById(R.id.webview);

        iv_back.setOnClickListener(this);

        tv_title.setText(Constant.seeting_title);
        // Links open inside this WebView rather than in a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(Constant.customurldata);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
