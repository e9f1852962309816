/*
 * A ListView with a pull-down-to-refresh header. setPullHeaderView wraps the caller's view in a
 * LinearLayout whose negative top padding hides it. While the list sits at its top, onTouchEvent
 * and isPullDownEvent turn a downward drag into revealed header and fire OnPullListener callbacks
 * as the pull crosses the threshold. Releasing short of it, or cancelling, starts
 * StretchBackThread, which shrinks the padding step by step by posting messages to
 * PullListViewHandler. Scroll callbacks keep scrollPosition current and are passed on to any
 * listener set through setOnScrollListener.
 */
package com.sellalio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 这个类是一个可以进行下拉刷新操作的ListView 开发者不需要自己监听相关事件 只要收到相关回调即可
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	// 列表滚动位置的三种状态
	public int scrollPosition;
	private static final int SCROLL_POSITION_NORMAL = 0;// 普通
	private static final int SCROLL_POSITION_TOP = 1;// 顶部
	private static final int SCROLL_POSITION_BOTTOM = 2;// 底部

	private static final int HANDLE_STRETCH_BACK_HEADER = 0;// 收缩头部
	private static final int HANDLE_STRETCH_BACK_FOOTER = 1;// 收缩尾部
	private static final int HANDLE_RESET_HEADER = 2;// 重置头部
	private static final int HANDLE_RESET_FOOTER = 3;// 重置尾部

	private static final int WHICH_HEADER = 0;
	private static final int WHICH_FOOTER = 1;

	private static final int ACTION_STATE_NONE = 0;
	private static final int ACTION_STATE_PULLING = 1;
	private static final int ACTION_STATE_HOLDING = 2;

	/**
	 * needStretch marks that a pull has revealed the header and release must handle it;
	 * isStretching switches pull handling off while a stretch animation runs.
	 */
	private boolean hasFooter, hasHeader, needStretch, isPullEnough,
			isStretching, isPulling, isChanged, canPullAfterScroll;
	/**
	 * mHeaderPulledLength is written by StretchBackThread and read by the handler when it sets the
	 * padding, so both threads share it.
	 */
	private int mHeaderPulledLength, mFooterPulledLength, actionState,
			enoughHeaderHeight, enoughFooterHeight, mHeaderHeight,
			mFooterHeight;
	private float startY;
	private View mHeaderView, mFooterView;
	private LinearLayout mHeaderLayout, mFooterLayout;
	private LinearLayout.LayoutParams mHeaderParams, mFooterParams;
	private Handler mHandler;
	private OnPullListener mHeaderListener, mFooterListener;
	private AbsListView.OnScrollListener scrollListener;

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		hasFooter = false;// 是否有尾部
		hasHeader = false;// 是否有头部

		isChanged = false;// 对象是否改变

		scrollPosition = SCROLL_POSITION_TOP;// 列表位置
		actionState = ACTION_STATE_NONE;
		isPullEnough = false;// 是否下拉到了足够距离
		canPullAfterScroll = true;// 滑动后能否下拉

		mHeaderPulledLength = 0;
		mFooterPulledLength = 0;
		isStretching = false;
		isPulling = false;
		needStretch = false;
		// The handler takes the looper of the thread that builds the view, so messages posted by
		// StretchBackThread change the padding on that thread.
		mHandler = new PullListViewHandler();
		// The overridden setOnScrollListener only stores an outside listener, so super is called
		// here to keep this view as the real listener.
		super.setOnScrollListener(this);
		mHeaderParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mHeaderParams.gravity = Gravity.CENTER;
	}

	/**
	 * 设置当前列表位置
	 */
	private void setScrollPosition() {
		// Once a header is added, position 0 is the wrapped header layout and getCount includes
		// it.
		if (getFirstVisiblePosition() == 0) {
			scrollPosition = SCROLL_POSITION_TOP;
		} else if (getLastVisiblePosition() == getCount() - 1) {
			scrollPosition = SCROLL_POSITION_BOTTOM;
		} else {
			scrollPosition = SCROLL_POSITION_NORMAL;
		}
	}

	/**
	 * 设置头部拉动的View 这个View包在一个LinearLayout里作为ListView的header view添加
	 * 只能设置一次 回调请实现OnPullListener
	 * 
	 * @param headerView
	 *            头部View
	 * @param enoughHeight
	 *            要拉动的距离
	 * @param listener
	 *            回调
	 */
	public void setPullHeaderView(View headerView, int enoughHeight,
			OnPullListener listener) {
		// A second call throws, since only one header layout is supported.
		if (this.hasHeader)
			throw new RuntimeException("已经存在header view");
		else {
			mHeaderView = headerView;
			enoughHeaderHeight = enoughHeight;
			mHeaderListener = listener;
			mHeaderView.setLayoutParams(mHeaderParams);
			// The view is measured before it is attached so its natural height is known; a header
			// measuring 120 px gives the layout a top padding of -120, fully hidden.
			measureView(mHeaderView);
			mHeaderLayout = new LinearLayout(getContext());
			mHeaderLayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			mHeaderLayout.addView(mHeaderView);
			mHeaderHeight = mHeaderView.getMeasuredHeight();
			mHeaderLayout.setPadding(0, -mHeaderHeight, 0, 0);
			hasHeader = true;
			addHeaderView(mHeaderLayout);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// While a stretch animation runs, or with no header, every event goes straight to the
			// list.
			if (hasHeader && !isStretching) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: // 0
					isChanged = false;
					super.onTouchEvent(ev);
					break;
				case MotionEvent.ACTION_UP: // 1
					// Short of the threshold the header animates back to 0; past it onPulledOk
					// fires and the header keeps its pulled padding until stretchBackHeader is
					// called.
					if (needStretch) {
						if (!isPullEnough) {
							stretchBackHeader(0);
						} else {
							if (mHeaderListener != null) {
								mHeaderListener.onPulledOk(mHeaderView);
							}
						}
						needStretch = false;
					} else {
						super.onTouchEvent(ev);
					}
					isPulling = false;
					this.isPullEnough = false;
					actionState = ACTION_STATE_NONE;
					break;
				case MotionEvent.ACTION_MOVE: // 2
					// While the gesture counts as a pull the event is withheld from the list so it
					// does not scroll; the first such move undoes the one-pixel scrollBy made when
					// holding turned into pulling.
					if (hasHeader)
						isPulling = isPullDownEvent(ev);
					if (isPulling) {
						if (isChanged) {
							isChanged = false;
							scrollBy(0, 1);
						}
					} else
						super.onTouchEvent(ev);
					break;
				case MotionEvent.ACTION_CANCEL: // 3
					// A cancelled gesture never refreshes; a pulled header animates back to 0.
					if (needStretch) {
						stretchBackHeader(0);
						needStretch = false;
					}
					super.onTouchEvent(ev);
					isPulling = false;
					this.isPullEnough = false;
					actionState = ACTION_STATE_NONE;
					break;
				}
			} else {
				super.onTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every event is reported as consumed, including ones whose handling threw and was only
		// printed.
		return true;
	}

	/**
	 * Tracks the gesture only while scrollPosition is TOP: the first move records startY and
	 * enters HOLDING, the next move measures the drag, and later moves keep measuring in PULLING.
	 */
	private boolean isPullDownEvent(MotionEvent ev) {
		// 返回true则是往下拉的操作 否则返回false
		// 判断是否往下拉 而不是往上划
		float now = ev.getRawY();
		boolean scrolling = false;
		switch (scrollPosition) {
		case SCROLL_POSITION_TOP:
			switch (actionState) {
			case ACTION_STATE_NONE:
				startY = now;
				actionState = ACTION_STATE_HOLDING;
				break;
			case ACTION_STATE_HOLDING:
				// Falls through so the move right after HOLDING is measured too, but it is flagged
				// as scrolling so onTouchEvent still hands it to the list.
				scrolling = true;
			case ACTION_STATE_PULLING:
				float delta = now - startY;

				// 判断手势
				if (delta > 1) {
					actionState = ACTION_STATE_PULLING;
					// The header follows a third of the finger travel; with a 120 px header and
					// enoughHeaderHeight of 60, a 90 px drag gives 30 and padding -90, and 180 px
					// is needed to reach the threshold.
					mHeaderPulledLength = Math.round(delta / 3);
					mHeaderLayout.setPadding(0, -mHeaderHeight
							+ mHeaderPulledLength, 0, 0);

					// 这里做了下拉刷新过程中的一些特殊状态的转换
					if (!isPullEnough
							&& mHeaderPulledLength >= enoughHeaderHeight
							&& mHeaderListener != null) {
						// Each callback fires once per crossing because isPullEnough flips with
						// it; with no listener isPullEnough stays false.
						mHeaderListener.onPulledEnough(mHeaderView);
						isPullEnough = true;
					} else if (isPullEnough
							&& mHeaderPulledLength < enoughHeaderHeight
							&& mHeaderListener != null) {
						mHeaderListener.onPulledBack(mHeaderView);
						isPullEnough = false;
					}
					needStretch = true;
					if (scrolling) {
						isChanged = true;
						scrollBy(0, -1);
					}
				} else {
					// A drag of 1 px or less, including one back above startY, returns the state
					// to NONE and clears needStretch.
					actionState = ACTION_STATE_NONE;
					needStretch = false;
				}
				break;
			}
			break;
		case SCROLL_POSITION_BOTTOM:
			break;
		}
		// 只有已经处于下拉状态时的移动才算下拉事件
		return !scrolling && actionState == ACTION_STATE_PULLING;
	}

	/**
	 * 实现手拉起或者放下那个HeaderView动作 这里用了线程的sleep
	 * 这个View会自动退到指定的位置
	 * 
	 * @param height
	 *            到那个高度
	 */
	public void stretchBackHeader(int height) {
		// isStretching is set before the thread starts, so touches go straight to the list while
		// the header moves.
		if (hasHeader) {
			isStretching = true;
			new StretchBackThread(mHeaderView, height).start();
		}
	}

	// 线程控制拉起的View
	class StretchBackThread extends Thread {
		private View view;
		private int height;

		public StretchBackThread(View view, int height) {
			super();
			this.view = view;
			this.height = height;
		}

		@Override
		public void run() {
			super.run();
			if (view == mHeaderView) {
				int i = 0;
				// Each step is one tenth of the distance, rounded toward zero, applied nine times
				// 20 ms apart before snapping to the target; from 45 to 0 the steps are 4,
				// reaching 9 before the final jump to 0.
				int length = (mHeaderPulledLength - height) / 10;
				for (; i < 9; i++) {
					mHeaderPulledLength -= length;
					mHandler.sendEmptyMessage(HANDLE_STRETCH_BACK_HEADER);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mHeaderPulledLength = height;
				mHandler.sendEmptyMessage(HANDLE_STRETCH_BACK_HEADER);
				// Only a target of 0 or less fires the reset and clears isStretching; for a
				// positive target isStretching stays true and pull handling stays off.
				if (height <= 0) {
					mHandler.sendEmptyMessage(HANDLE_RESET_HEADER);
					isStretching = false;
				}
			}
		}
	}

	/**
	 * 测量高度手段
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// Width is measured against an unspecified parent spec of size 0; a fixed positive height
		// is measured exactly, anything else unspecified so the view reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	// 滚动控制Handler
	@SuppressLint("HandlerLeak")
	class PullListViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_STRETCH_BACK_HEADER:
				// Applies the padding for the value of mHeaderPulledLength that the stretch thread
				// last wrote.
				mHeaderLayout.setPadding(0, -mHeaderHeight
						+ mHeaderPulledLength, 0, 0);
				break;
			case HANDLE_RESET_HEADER:
				if (mHeaderListener != null)
					mHeaderListener.onResetView(mHeaderView);
				// After onResetView the list's scroll offset goes back to 0, 0.
				scrollTo(0, 0);
				break;
			}
		}
	}

	// 滑动事件回调
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Position is recomputed when scrolling stops, and in onScroll on every scroll while
		// canPullAfterScroll, set true in init, holds.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			setScrollPosition();
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (canPullAfterScroll)
			setScrollPosition();
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// The outside listener gets the callbacks forwarded from onScroll and onScrollStateChanged
		// instead of replacing this view as the list's listener.
		scrollListener = l;
	}

	/**
	 * 刷新监听回调 实现这个回调将处理各种关于刷新拉动的事 其中对于Header的几种状态之间的改变提供了回调 你需要在这里
	 * 对View进行点UI处理 比如更改文字 在刚刚开始拉动，中途拉动到了一定距离，松手后刷新。
	 * 
	 */
	public interface OnPullListener {
		/**
		 * 拉动到足够距离时将会触发的事件
		 * 
		 * @param pullView
		 */
		abstract void onPulledEnough(View pullView);

		/**
		 * 拉动距离又退回到不足距离时触发的事件
		 * 
		 * @param pullView
		 *            拉的View
		 */
		abstract void onPulledBack(View pullView);

		/**
		 * 松开手时 如果已拉动到足够距离 就会触发这个事件
		 * 
		 * @param pullView
		 */
		abstract void onPulledOk(View pullView);

		/**
		 * 在所有事恢复完之后 View回到原点 触发的事件
		 */
		abstract void onResetView(View pullView);
	}
}
