/*
 * A ScrollView that lets the user drag a header view down from above its content while scrolled to
 * the top, and animates the header back up on release. setPullHeaderView must be called before
 * pulling works: it hides the header above the content in a padded container inside the child
 * LinearLayout linearLayout_pull. Touch events at the top go through isPullDownEvent, which turns
 * finger travel into a visible header length and reports threshold crossings to an OnPullListener.
 * On release a StretchBackThread steps that length down, and PullScrollViewHandler applies each
 * step as padding. onScrollChanged keeps scrollPosition current, which gates pulling.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullScrollView extends ScrollView {

		
	private LinearLayout mLinearLayout;
	private LinearLayout mHeaderLayout;
	private LinearLayout.LayoutParams mHeaderParams;
	private View mHeaderView;

	private LinearLayout mFooterLayout;
	private LinearLayout.LayoutParams mFooterParams;
	private View mFooterView;

	private int mHeaderHeight;
	private int mFooterHeight;

	/**
	 * Volatile because the stretch-back thread writes it while the handler and touch code read it;
	 * it holds the visible header length in pixels, applied as top padding minus mHeaderHeight.
	 */
	private volatile int mHeaderPulledLength;
	private int mFooterPulledLength;

	private OnPullListener mHeaderListener;
	private OnPullListener mFooterListener;

	public int scrollPosition;
	private static final int SCROLL_POSITION_NORMAL = 0;
	private static final int SCROLL_POSITION_TOP = 1;
	private static final int SCROLL_POSITION_BOTTOM = 2;

	private boolean hasFooter;
	private boolean hasHeader;
	
	private static final int WHICH_HEADER = 0;
	private static final int WHICH_FOOTER = 1;

	/**
	 * Goes from NONE to HOLDING on the first touch at the top, where startY is taken, then to
	 * PULLING once the finger moves down; returning to or above startY resets it to NONE.
	 */
	private int actionState;
	private static final int ACTION_STATE_NONE = 0;
	private static final int ACTION_STATE_PULLING = 1;
	private static final int ACTION_STATE_HOLDING = 2;

	/**
	 * True while a StretchBackThread runs; onTouchEvent then hands every event to the normal
	 * scroll handling.
	 */
	private volatile boolean isStretching;
	private boolean isPulling;

	private float startY;

	private static final int HANDLE_STRETCH_BACK_HEADER = 0;
	private static final int HANDLE_STRETCH_BACK_FOOTER = 1;
	private static final int HANDLE_RESET_HEADER = 2;
	private static final int HANDLE_RESET_FOOTER = 3;

	private Handler mHandler;
	/**
	 * Whether the pull currently reaches enoughHeaderHeight; it only flips when a listener is set,
	 * so each crossing is reported once.
	 */
	private boolean isPullEnough;
	private int enoughFooterHeight;
	private int enoughHeaderHeight;
	/**
	 * Set once a downward pull has moved the header, so the release must either animate it back or
	 * confirm it.
	 */
	private boolean needStretch;

	private OnScrollListener onScrollListener;
	private boolean canPullAfterScroll;

	/**
	 * 一些初始化
	 */
	private void init() {
		hasFooter = false;
		hasHeader = false;
		scrollPosition = SCROLL_POSITION_TOP;
		actionState = ACTION_STATE_NONE;
		isPullEnough = false;
		needStretch = false;
		canPullAfterScroll = true;
		mHeaderPulledLength = 0;
		mFooterPulledLength = 0;
		isStretching = false;

		isPulling = false;
		mHandler = new PullScrollViewHandler();

		mHeaderParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mHeaderParams.gravity = Gravity.CENTER;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (hasHeader && isStretching != true) {

				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:

					if (hasHeader) {
						isPulling = isPullDownEvent(ev);
					}
					
					// Non-pull events still scroll normally; pull moves are consumed so the
					// content stays still while the header grows.
					if (isPulling != true) {
						super.onTouchEvent(ev);
					}

					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// A pull short of the threshold animates back to zero; a pull past it calls
					// onPulledOk and leaves the header shown at its pulled height.
					if (needStretch != false) {
						if (isPullEnough != true) {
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
					isPullEnough = false;
					actionState = ACTION_STATE_NONE;
					break;
				}

			} else {
				super.onTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every event is reported as consumed, including one whose handling threw.
		return true;
	}

	private boolean isPullDownEvent(MotionEvent ev) {

		boolean isPullEvent = false;

		float nowY = ev.getRawY();
		// the first move after holding is not yet reported as a pull
		boolean isHolding = false;
		// A pull can only start at the top of the content; elsewhere actionState is left unchanged
		// and false is returned.
		switch (scrollPosition) {
		case SCROLL_POSITION_TOP:
			switch (actionState) {
			case ACTION_STATE_NONE:
				startY = nowY;
				actionState = ACTION_STATE_HOLDING;
				break;
			case ACTION_STATE_HOLDING:
				isHolding = true;
				// fall through
			case ACTION_STATE_PULLING:
				float offsetLength = nowY - startY;

				if (offsetLength > 0) {
					actionState = ACTION_STATE_PULLING;

					// Finger travel is divided by three: a 150 px drag gives 50 px, so with a 120
					// px header the top padding becomes -70 and 50 px of header show.
					mHeaderPulledLength = Math.round(offsetLength / 3);
					mHeaderLayout.setPadding(0, mHeaderPulledLength
							- mHeaderHeight, 0, 0);

					if (isPullEnough != true
							&& mHeaderPulledLength >= enoughHeaderHeight
							&& mHeaderListener != null) {
						mHeaderListener.onPulledEnough(mHeaderView);
						isPullEnough = true;
					} else if (isPullEnough == true
							&& mHeaderPulledLength < enoughHeaderHeight
							&& mHeaderListener != null) {
						mHeaderListener.onPulledBack(mHeaderView);
						isPullEnough = false;
					}

					needStretch = true;
				} else {
					// Dragging back to or above the start hides the header and sends the next
					// event to the NONE case, which retakes startY.
					actionState = ACTION_STATE_NONE;
					needStretch = false;
					mHeaderPulledLength = 0;
					mHeaderLayout.setPadding(0, -mHeaderHeight, 0, 0);
				}

				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

		// The first move after holding is still passed to the scroll view even if it already moved
		// the header.
		if (!isHolding && actionState == ACTION_STATE_PULLING) {
			isPullEvent = true;
		}
		
		return isPullEvent;
	}

	/**
	 * 返回
	 */
	public void stretchBackHeader(int height) {
		if (hasHeader) {
			isStretching = true;
			// The height argument is the pulled length to settle at; 0 hides the header
			// completely.
			new StretchBackThread(mHeaderView, height).start();
		}
	}

	/**
	 * 测量视图尺寸
	 * 
	 * @param view
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int height;
		// A positive fixed height is measured exactly; otherwise height is unconstrained, so
		// getMeasuredHeight gives the header's natural height.
		if (lpHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0 , MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	/**
	 * 设置当松手时就需要显示header的视图
	 * 
	 * @param headerView
	 */
	public void setPullHeaderView(View headerView, int enoughHeaderHeight, OnPullListener listener) {
		if (hasHeader != false) {
			throw new RuntimeException("已经存在header view");
		}

		// The content must include a LinearLayout with id linearLayout_pull; the header container
		// goes in at its index 0.
		mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_pull);
		mHeaderView = headerView;
		this.enoughHeaderHeight = enoughHeaderHeight;
		mHeaderListener = listener;

		mHeaderView.setLayoutParams(mHeaderParams);
		measureView(mHeaderView);
		mHeaderLayout = new LinearLayout(getContext());
		mHeaderLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mHeaderLayout.addView(mHeaderView);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		// Top padding equal to minus the header height keeps it hidden above the content until
		// pulled.
		mHeaderLayout.setPadding(0, -mHeaderHeight, 0, 0);

		hasHeader = true;
		mLinearLayout.addView(mHeaderLayout, 0);
	}

	/**
	 * 重写滚动事件
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Offset 0 marks the top, the only position where a pull is accepted; the bottom is
		// reached when the visible bottom edge meets the scroll range.
		if (t == 0) {
			scrollPosition = SCROLL_POSITION_TOP;

			if (onScrollListener != null) {
				onScrollListener.onTop();
			}
			
		} else if (this.getScrollY() + this.getHeight() >= computeVerticalScrollRange()) {
			scrollPosition = SCROLL_POSITION_BOTTOM;
			
			if (onScrollListener != null) {
				onScrollListener.onBottom();
			}
		} else {
			scrollPosition = SCROLL_POSITION_NORMAL;
			
			if (onScrollListener != null) {
				onScrollListener.onScroll();
			}
		}
	}
	
	/**
	 * 重写删除所有子视图
	 */
	@Override
	public void removeAllViews() {
		if (mLinearLayout == null) {
			mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_pull);
		}
		mLinearLayout.removeAllViews();
		// The header container is added back after clearing, so the pull header survives removal
		// of the content.
		if (hasHeader) {
			mLinearLayout.addView(mHeaderLayout, 0);
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * onPulledEnough and onPulledBack fire as a drag crosses the threshold either way, onPulledOk
	 * on release past it, and onResetView after a stretch back to zero.
	 */
	public interface OnPullListener {
		void onPulledEnough(View view);

		void onPulledBack(View view);

		void onPulledOk(View view);
		
		void onResetView(View view);
	}
	
	public interface OnScrollListener {
		void onTop();
		
		void onBottom();
		
		void onScroll();
	}

	public PullScrollView(Context context) {
		super(context);
		init();
	}

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@SuppressLint("HandlerLeak")
	class PullScrollViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case HANDLE_STRETCH_BACK_HEADER:
				mHeaderLayout.setPadding(0, mHeaderPulledLength - mHeaderHeight, 0, 0);
				break;
			case HANDLE_RESET_HEADER:
				if (mHeaderListener != null) {
					mHeaderListener.onResetView(mHeaderView);
				} 
				break;
			default:
				break;
			}
		}
	}

	class StretchBackThread extends Thread {
		private View view;
		private int height;

		public StretchBackThread(View view, int height) {
			this.view = view;
			this.height = height;
		}

		@Override
		public void run() {
			super.run();
			if (view == mHeaderView) {

				// Nine steps each remove a tenth of the distance using integer division, then the
				// length snaps to the target: going from 95 to 0 the step is 9, leaving 14 before
				// the snap.
				int amount = (mHeaderPulledLength - height) / 10;

				for (int i = 0; i < 9; i++) {
					mHeaderPulledLength = mHeaderPulledLength - amount;
					mHandler.sendEmptyMessage(HANDLE_STRETCH_BACK_HEADER);
					try {
						// At 20 ms per step the animation lasts about 180 ms.
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				mHeaderPulledLength = height;
				mHandler.sendEmptyMessage(HANDLE_STRETCH_BACK_HEADER);
				
				// Only a stretch to zero or below sends the reset callback and clears
				// isStretching.
				if (height <= 0) {
					mHandler.sendEmptyMessage(HANDLE_RESET_HEADER);
					isStretching = false;
				}
			}
		}
	}
}
