/*
 * Lets the user reorder rows by dragging a row's handle view. A press inside a row's handle,
 * caught in onInterceptTouchEvent, starts a drag: the row is snapshotted into a bitmap and hidden,
 * and the list takes over the gesture. onTouchEvent then moves the snapshot, scrolls near the
 * edges, and on release restores the row and picks the target row by the finger's y. dispatchDraw
 * paints the snapshot over the children, and a non-null dragBitmap is what marks a drag as
 * running.
 */
package com.sellalio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可以拖动排序的ListView 按住行里的图标(R.id.imageView)拖动 松手时回调DropListener.drop(from, to)
 * 没有设置DropListener时和普通ListView一样
 */
public class ListViewInterceptor extends ListView {

	private DropListener dropListener;
	private View dragItem;
	private Bitmap dragBitmap;
	private int dragFrom;
	private int dragY;
	// 按下点到行顶部的距离
	private int dragOffset;
	private Paint paint;

	public ListViewInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAlpha(180);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position, and subtracting the first visible
				// position turns it into a child index: position 12 with first visible 10 is child
				// 2.
				View item = getChildAt(position - getFirstVisiblePosition());
				View handle = item.findViewById(R.id.imageView);
				if (handle != null) {
					Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
					// Moves the handle's own bounds into list coordinates so they can be tested
					// against the event's x and y.
					offsetDescendantRectToMyCoords(handle, rect);
					if (rect.contains(x, y)) {
						startDrag(item, position, y);
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startDrag(View item, int position, int y) {
		dragItem = item;
		dragFrom = position;
		dragY = y;
		// Keeps the finger on the same spot of the snapshot: with the row top at 100 and a touch
		// at 130, dragOffset is 30 and the bitmap is drawn at dragY - 30.
		dragOffset = y - item.getTop();
		// 被拖动的行画成图片跟着手指移动 原来的行先隐藏
		dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(dragBitmap));
		item.setVisibility(View.INVISIBLE);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragBitmap == null)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Near the edges the list scrolls a sixteenth of its height per move; for an 800px
			// list it scrolls 50px while y is below 200 or above 600.
			dragY = (int) ev.getY();
			// 拖到上下边缘时滚动列表
			if (dragY < getHeight() / 4)
				smoothScrollBy(-getHeight() / 16, 50);
			else if (dragY > getHeight() * 3 / 4)
				smoothScrollBy(getHeight() / 16, 50);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 手指所在的行就是目标位置 拖出列表底部算作最后一行
			int to = getLastVisiblePosition();
			// The first visible child whose bottom lies below the finger is the drop row; if none
			// does, the last visible position set above stands.
			for (int i = 0; i < getChildCount(); i++) {
				if (dragY < getChildAt(i).getBottom()) {
					to = getFirstVisiblePosition() + i;
					break;
				}
			}
			dragItem.setVisibility(View.VISIBLE);
			dragItem = null;
			dragBitmap = null;
			invalidate();
			if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null && to != dragFrom)
				dropListener.drop(dragFrom, to);
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null)
			canvas.drawBitmap(dragBitmap, 0, dragY - dragOffset, paint);
	}

	public interface DropListener {
		void drop(int from, int to);
	}
}
