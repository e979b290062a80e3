/*
 * Gives ViewPager page changes a zoom-out effect: pages at or left of centre stay at full size,
 * while the page coming in from the right fades and shrinks toward minScale, and is shifted
 * against its scroll offset so it stays in place.
 */
package com.renmebex.sonic_classical.tab;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	// for zoom effect of view pager
	private static float minScale = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) { // [-Infinity,-1)
			view.setAlpha(0);

		} else if (position <= 0) { // [-1,0]
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);

		} else if (position <= 1) { // (0,1]
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			// Scale runs linearly from 1 at position 0 down to minScale at 1; e.g. at 0.5 it is
			// 0.75 + 0.25 × 0.5 = 0.875, with alpha 0.5.
			float scaleFactor = minScale + (1 - minScale)
					* (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);

		} else { // (1,+Infinity]
			view.setAlpha(0);
		}

	}

}
