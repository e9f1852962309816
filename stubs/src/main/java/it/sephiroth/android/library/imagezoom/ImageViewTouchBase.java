/*
 * Stand-in for the image-zoom view library (it.sephiroth.android.library.imagezoom) in the locally
 * changed copy this app used (with ImageViewTouchBase.flag), written from this app's calls only.
 * It shows the picture fitted to the view, without zooming.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {
	/** Set by the app once a page's picture has arrived. */
	public static boolean flag;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	/** Shows the bitmap; with reset, back at its fitted size (there is no zoom to undo here). */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		setImageBitmap(bitmap);
	}
}
