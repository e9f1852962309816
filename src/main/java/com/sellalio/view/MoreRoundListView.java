/*
 * A ListView subclass with no behaviour of its own; its constructors pass through, so it can be
 * built in code or inflated from XML.
 */
package com.sellalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MoreRoundListView extends ListView {

	public MoreRoundListView(Context context) {
		super(context);
	}

	public MoreRoundListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoreRoundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
