// Stand-in for the afinal library's image loader: puts a bitmap on a view.
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class SimpleDisplayer {

	/** An ImageView shows the bitmap as its image, any other view as its background. */
	public void loadCompletedisplay(View view, Bitmap bitmap, BitmapDisplayConfig config) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
