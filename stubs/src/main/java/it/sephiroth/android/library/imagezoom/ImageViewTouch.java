/*
 * Stand-in for the image-zoom view library (it.sephiroth.android.library.imagezoom) in the locally
 * changed copy this app used (with ImageViewTouchBase.flag), written from this app's calls only.
 * It shows the picture fitted to the view, without zooming.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewTouch extends ImageViewTouchBase {
	public ImageViewTouch(Context context) {
		super(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
