/*
 * Draws one dot per page, evenly spaced and centered, with the current page white and the others
 * gray. The page count is looked up on every draw from the adapter of the ViewPager with id
 * viewpager1 found among this view's ancestors. setCurrentIndex stores the index and asks for a
 * redraw, so the host must call it whenever the page changes.
 */
package com.sellalio.pagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.sellalio.view.R;

/**
 * 焦点图的页码圆点 当前页高亮 页数取自同一布局里的ViewPager(R.id.viewpager1)的adapter
 */
public class PagerIndicator extends View {

	private int currentIndex;
	private float radius;
	private Paint paint;

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3dp in pixels, e.g. 6 px at density 2.
		radius = 3 * getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		invalidate();
	}

	/**
	 * 向上逐层查找焦点图的ViewPager 取它的页数
	 */
	private int getPageCount() {
		ViewParent parent = getParent();
		// findViewById on each ancestor searches that ancestor's whole subtree, so the pager may
		// be a sibling or a cousin. The nearest ancestor that holds one wins, and none, or a pager
		// without an adapter, gives 0 dots.
		while (parent instanceof View) {
			View pager = ((View) parent).findViewById(R.id.viewpager1);
			if (pager instanceof ViewPager) {
				ViewPager viewPager = (ViewPager) pager;
				return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
			}
			parent = parent.getParent();
		}
		return 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height wraps to four radii (24 px at density 2) unless the parent fixes it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		float space = radius * 4;
		// 圆点整排居中
		float x = (getWidth() - space * (count - 1)) / 2;
		// Example: width 300, radius 6 and count 5 give space 24 and x = (300 - 96) / 2 = 102. The
		// centers run from 102 to 198, symmetric about 150.
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// An index outside 0 to count-1 leaves every dot gray.
			paint.setColor(i == currentIndex ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + space * i, y, radius, paint);
		}
	}
}
