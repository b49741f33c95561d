/*
 * Reuses WebViewFragment for the help page, supplying only the URL and the title.
 */
package com.daltalia.view.person;

import android.os.Bundle;

import com.daltalia.R;
import com.daltalia.service.HanNongSite;
import com.daltalia.view.WebViewFragment;

/**
 * 帮助中心: the server's help page.
 */
public class HelpFragment extends WebViewFragment {

	public HelpFragment() {
		// Set in the no-argument constructor, so "url" is there even when the system recreates the
		// fragment.
		Bundle bundle = new Bundle();
		bundle.putString("url", HanNongSite.HelpCenter);
		setArguments(bundle);
	}

	@Override
	protected int getTitleResID() {
		return R.string.help_center;
	}
}
