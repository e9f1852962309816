/*
 * Thin PullScrollView subclass: it forwards both constructors, re-declares the scroll listener
 * under this class's name, and getView hands back the first child, the content being scrolled.
 */
package com.sellalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚动到顶部/底部时回调的ScrollView setOnScrollListener和回调都来自PullScrollView
 */
public class LazyScrollView extends PullScrollView {

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 单类型import要求规范名 所以在这里声明一个同名的子接口 PullScrollView照常回调它
	 */
	public interface OnScrollListener extends PullScrollView.OnScrollListener {
	}

	/**
	 * 返回包在ScrollView里的内容视图
	 */
	public View getView() {
		return getChildAt(0);
	}
}
