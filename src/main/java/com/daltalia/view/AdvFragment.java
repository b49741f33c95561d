/*
 * Shows one banner image whose URL comes from the fragment arguments. When a link URL is present,
 * a tap opens a WebViewFragment over R.id.container. Instances must come from create, since
 * onCreateView reads getArguments() without a null check.
 */
package com.daltalia.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltalia.App;
import com.daltalia.R;

public class AdvFragment extends Fragment {
	public static AdvFragment create(String url, String actUrl){
		AdvFragment fragment = new AdvFragment();
		Bundle bundle = new Bundle();
		bundle.putString("imgurl", url);
		bundle.putString("url", actUrl);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final String url = getArguments().getString("imgurl", "");
		View v = inflater.inflate(R.layout.image, container, false);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		App.getInstance().getImageLoaderService().load(img, url);
		// An empty or missing link leaves the image without a click listener.
		if (!TextUtils.isEmpty(getArguments().getString("url"))) {
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WebViewFragment webFragment = new WebViewFragment();
					// The web fragment gets a copy of the same arguments, and the back stack entry
					// lets Back remove it again.
					webFragment.setArguments(new Bundle(getArguments()));
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.addToBackStack(null);
					ft.add(R.id.container, webFragment);
					ft.commit();
				}
			});
		}
		return v;
	}
}
