package com.daltalia.view.person;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.daltalia.R;
import com.daltalia.service.HanNongSite;
import com.daltalia.view.BaseFragment;

/**
 * 帮助中心
 */
public class HelpFragment extends BaseFragment {
	private WebView webView;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_webview;
	}

	@Override
	protected void init() {
		super.init();
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("帮助中心");
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl(HanNongSite.HelpCenter);
	}
}
