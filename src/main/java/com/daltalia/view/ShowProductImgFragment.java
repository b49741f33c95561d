/*
 * Shows one image: create stores the URL in the arguments, and init finds the ImageView and passes
 * it, with that URL, to the app's image loader.
 */
package com.daltalia.view;

import android.os.Bundle;
import android.widget.ImageView;

import com.daltalia.App;
import com.daltalia.R;

public class ShowProductImgFragment extends BaseFragment{
	private ImageView imgProductLogo;
	
	public static ShowProductImgFragment create(String imgUrl) {
		ShowProductImgFragment fragment = new ShowProductImgFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("imgUrl", imgUrl);
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.show_product_img;
	}
	
	@Override
	protected void init() {	
		super.init();
		
		imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
		
		// The URL is read from the arguments, so the fragment needs an imgUrl argument, as create
		// supplies.
		App.getInstance().getImageLoaderService().load(imgProductLogo, getArguments().getString("imgUrl"));
	}

}
