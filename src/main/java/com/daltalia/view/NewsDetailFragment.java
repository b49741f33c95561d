/*
 * Shows one news article in a WebView with JavaScript enabled. create stores the news id in the
 * arguments, and init appends it as the nid query parameter to HanNongSite.NewsDetail.
 */
package com.daltalia.view;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.daltalia.R;
import com.daltalia.service.HanNongSite;

/**
 * 新闻详情
 */
public class NewsDetailFragment extends BaseFragment{
	private WebView webView;
	public NewsDetailFragment() {

	}
	/**
	 * The id must come through this factory, because init reads it from the arguments without a
	 * null check.
	 */
	public static NewsDetailFragment create(String newsid){
		NewsDetailFragment fragment = new NewsDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("newsid", newsid);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_hotspotweb;
	}

	@Override
	protected void init() {
		super.init();
		webView=(WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.loadUrl(HanNongSite.NewsDetail+"?nid="+getArguments().getString("newsid"));
	}
}
