package com.daltalia.view;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.daltalia.R;

/**
 * Shows the page at the "url" argument. It is added over the container without hiding the page
 * beneath, so its layout root is opaque and clickable. Back pops it.
 */
public class WebViewFragment extends BaseFragment {
	private WebView webView;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_webview;
	}

	@Override
	protected void init() {
		super.init();
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl(getArguments().getString("url"));
	}
}
