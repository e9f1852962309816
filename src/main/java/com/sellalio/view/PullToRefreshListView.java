/*
 * A ListView with a pull-down header. The header is a text view measured up front and hidden by a
 * top padding of minus its height. While the caller-kept firstItemIndex is 0, onTouchEvent turns
 * downward finger travel into header padding and moves through four states (done, pull, release,
 * refreshing), and setState swaps the header text. Letting go past the header height calls
 * onRefresh and leaves the header shown until the caller calls onRefreshComplete. The static
 * onInterceptTouchEvent switch is shared by every instance.
 */
package com.sellalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新ListView 列表顶部有一个(唯一的)header 用负的上边距隐藏 拉过header高度后松手触发onRefresh
 */
public class PullToRefreshListView extends ListView {

	/** 为false时不拦截子视图的触摸事件(例如header里的ViewPager) */
	public static boolean onInterceptTouchEvent = true;

	/** 第一个可见条目 由调用者在onScroll里写入 为0时才能下拉 */
	public int firstItemIndex;

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	// 手指移动距离与header拉出距离之比
	private static final int RATIO = 3;

	private LinearLayout headerLayout;
	private TextView tipsTextView;
	private int headerHeight;
	private int state;
	private boolean isRecording;
	private float startY;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tipsTextView = new TextView(context);
		tipsTextView.setGravity(Gravity.CENTER);
		tipsTextView.setPadding(0, 20, 0, 20);
		tipsTextView.setText("下拉刷新");
		tipsTextView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		headerLayout = new LinearLayout(context);
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		headerLayout.addView(tipsTextView);
		// header还没有布局 先测量出它的高度 用负的上边距把它藏在第一行之上
		tipsTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// UNSPECIFIED specs let the text report its natural height, text plus the 20px top and
		// bottom padding; that height is both the hidden offset and the pull threshold.
		headerHeight = tipsTextView.getMeasuredHeight();
		headerLayout.setPadding(0, -headerHeight, 0, 0);
		// Added as a non-selectable header at position 0, ahead of the adapter's rows, so a tap on
		// it is not a row selection.
		addHeaderView(headerLayout, null, false);
		state = STATE_DONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!onInterceptTouchEvent)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press made while the list is at its top starts recording, and startY becomes
			// the baseline for the pull distance.
			if (firstItemIndex == 0) {
				isRecording = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// 离开顶部时停止记录 从中间滑回顶部时从这里重新开始记录
			if (firstItemIndex != 0) {
				isRecording = false;
			} else if (!isRecording) {
				isRecording = true;
				startY = y;
			}
			if (isRecording && state != STATE_REFRESHING) {
				// Finger travel is divided by RATIO: a 180px drag pulls 60px, which with a 60px
				// header reaches the release state and a padding of 0.
				int pulled = (int) (y - startY) / RATIO;
				if (pulled > 0) {
					setState(pulled >= headerHeight ? STATE_RELEASE_TO_REFRESH
							: STATE_PULL_TO_REFRESH);
					headerLayout.setPadding(0, pulled - headerHeight, 0, 0);
					// 下拉时列表本身不滚动
					return true;
				} else if (state != STATE_DONE) {
					// Dragging back to or above the start collapses the header; the state check
					// skips this when it is already done.
					setState(STATE_DONE);
					headerLayout.setPadding(0, -headerHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecording = false;
			if (state == STATE_PULL_TO_REFRESH || state == STATE_RELEASE_TO_REFRESH) {
				// 只有拉够距离后松手才刷新 事件被取消时header收回
				if (state == STATE_RELEASE_TO_REFRESH && ev.getAction() == MotionEvent.ACTION_UP) {
					// Padding 0 keeps the whole header visible during the refresh, until
					// onRefreshComplete hides it again.
					setState(STATE_REFRESHING);
					headerLayout.setPadding(0, 0, 0, 0);
					if (refreshListener != null)
						refreshListener.onRefresh();
				} else {
					setState(STATE_DONE);
					headerLayout.setPadding(0, -headerHeight, 0, 0);
				}
				// 下拉的移动没有交给列表 松手不能当成点击条目
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		// An unchanged state returns early, so move events do not reset the same text again and
		// again.
		if (state == newState)
			return;
		state = newState;
		switch (state) {
		case STATE_DONE:
		case STATE_PULL_TO_REFRESH:
			tipsTextView.setText("下拉刷新");
			break;
		case STATE_RELEASE_TO_REFRESH:
			tipsTextView.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			tipsTextView.setText("正在刷新...");
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成 header回到隐藏状态
	 */
	public void onRefreshComplete() {
		setState(STATE_DONE);
		headerLayout.setPadding(0, -headerHeight, 0, 0);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
