/*
 * A HorizontalScrollView with helpers that smoothly scroll to its left or right end.
 */
package com.sellalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 可以平滑滚动到最左或最右的HorizontalScrollView
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void smoothScrollToStart() {
		smoothScrollTo(0, 0);
	}

	/**
	 * Needs a child at index 0. Example: a 1000 px wide child in a 400 px view scrolls to x 600.
	 */
	public void smoothScrollToEnd() {
		// 超出范围的部分由smoothScrollTo截掉
		smoothScrollTo(getChildAt(0).getWidth() - getWidth(), 0);
	}
}
