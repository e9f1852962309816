/*
 * A ViewPager whose touch interception can be switched off through a static flag shared by all
 * instances.
 */
package com.sellalio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭翻页拦截的ViewPager 图片放大拖动时不抢走页面的触摸事件
 */
public class CustomViewPager extends ViewPager {

	/** 为false时不拦截页面的触摸事件 为true时照常翻页 */
	public static boolean willIntercept = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets children receive move events instead of the pager taking them for
		// paging. The flag stays as set until someone resets it.
		if (!willIntercept)
			return false;
		return super.onInterceptTouchEvent(ev);
	}
}
