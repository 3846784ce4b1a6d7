/*
 * Extends a Gallery to show splash pages with a row of indicator dots, and sorts each touch
 * gesture into a horizontal swipe or a vertical drag. onInterceptTouchEvent takes over a gesture
 * only once it has moved far enough sideways, and forwards the down, up and cancel events to the
 * gallery's own touch handling. onFling turns each fling into one arrow-key step, so a fling moves
 * one page whatever its speed. initDot builds the dots, and the caller keeps the returned array to
 * change them later.
 */
package com.bravavel.financialmanagement.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.bravavel.financialmanagement.R;

public class MSplashGallery extends Gallery {
	private static final int SCROLL_LOCK_NONE = 0;
	private static final int SCROLL_LOCK_VERTICAL = 1;
	private static final int SCROLL_LOCK_HORIZONTAL = 2;
	/**
	 * Dead zone in dp that a finger must pass before the gesture gets a direction.
	 */
	private static final int DRAG_BOUNDS_IN_DP = 20;

	private int mScrollLock = SCROLL_LOCK_NONE;
	private float mTouchStartX, mTouchStartY;
	private int mDragBoundsInPx = 0;
	private OnSlidingListener lsn;
	private Context ctx;

	public MSplashGallery(final Context context) {
		super(context);
		initCustomGallery(context);

	}

	public MSplashGallery(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initCustomGallery(context);
	}

	public MSplashGallery(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initCustomGallery(context);
	}

	private void initCustomGallery(final Context context) {
		ctx = context;
		final DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Rounds dp to the nearest pixel; at density 2.0 that gives 20*2+0.5=40.5, so 40 px.
		mDragBoundsInPx = (int) (DRAG_BOUNDS_IN_DP * displayMetrics.density + 0.5f);
	}

	/**
	 * 添加指示按钮
	 */
	public ImageView[] initDot(RadioGroup indicatorLayout, int total) {
		ImageView[] dot; // 创建指示按钮
		dot = new ImageView[total];

		// When total is 0 the loop does nothing and an empty array is returned.
		for (int i = 0; i < dot.length; i++) {
			dot[i] = new ImageView(ctx);
			dot[i].setPadding(20, 5, 20, 5);
			dot[i].setImageResource(R.drawable.guide_round);
			dot[i].setEnabled(true);
			// The tag stores the page index, so a click handler can tell which dot was tapped.
			dot[i].setTag(Integer.valueOf(i));

			indicatorLayout.addView(dot[i], new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		indicatorLayout.requestLayout();
		return dot;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		boolean hasScrolled = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = ev.getX();
			mTouchStartY = ev.getY();
			mScrollLock = SCROLL_LOCK_NONE;
			// The gallery receives the down event here because a child may handle the rest of the
			// gesture, and without it the gallery could not track a later fling.
			super.onTouchEvent(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			// Once a gesture is locked vertical it stays so until the next down event, and it is
			// never intercepted.
			if (mScrollLock != SCROLL_LOCK_VERTICAL) {
				final float touchDistanceX = ev.getX() - mTouchStartX;
				final float touchDistanceY = ev.getY() - mTouchStartY;

				// Vertical is tested first, so a diagonal move past both bounds locks vertical.
				// With a 40 px bound, dx=50 and dy=10 lock horizontal and the gesture is taken
				// from the child.
				if (Math.abs(touchDistanceY) > mDragBoundsInPx) {
					mScrollLock = SCROLL_LOCK_VERTICAL;
				} else if (Math.abs(touchDistanceX) > mDragBoundsInPx) {
					mScrollLock = SCROLL_LOCK_HORIZONTAL;
					hasScrolled = true;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(ev);
			break;
		}
		return hasScrolled;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		final int kEvent;
		if (isScrollingLeft(e1, e2)) { // check if scrolling left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else { // otherwise scrolling right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		// Gallery moves the selection by one item on a left or right arrow key.
		onKeyDown(kEvent, null);
		return true;
	}

	private boolean isScrollingLeft(final MotionEvent e1, final MotionEvent e2) {
		// True when the finger ended to the right of its start, which leads to a left key step.
		return e2.getX() > e1.getX();
	}

	public void setOnSlidingListener(OnSlidingListener lsn) {
		this.lsn = lsn;
	}

	public static interface OnSlidingListener {
		public void OnSliding(float a, float b);
	}
}
