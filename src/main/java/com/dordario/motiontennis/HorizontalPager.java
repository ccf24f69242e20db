package com.dordario.motiontennis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children as pages side by side, each as wide as the pager. A horizontal drag moves
 * the pages with the finger; on release they snap to the nearest page, or to the next one in the
 * direction of a fling. setCurrentScreen jumps to a page. The listener hears of every switch,
 * swipe or jump, as soon as the target page is known; the scroll to it is then animated.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	/** Pixels per second; a faster release moves one page in the fling's direction. */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private boolean dragging = false;
	private int currentScreen = 0;
	private OnScreenSwitchListener onScreenSwitchListener;

	/** Moves the scroll one animation frame on, until the scroller is done. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			}
		}
	};

	public HorizontalPager(Context context) {
		this(context, null);
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void setCurrentScreen(int screen, boolean animate) {
		snapToScreen(screen, animate);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		this.onScreenSwitchListener = onScreenSwitchListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int pageWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(pageWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// A jump made before the first layout, or a new width, lands here.
		if (scroller.isFinished() && !dragging) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch during a snap catches the pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		int width = getWidth();

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastMotionX = ev.getX();
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			int maxScrollX = Math.max(0, (getChildCount() - 1) * width);
			int newScrollX = getScrollX() + (int) (lastMotionX - ev.getX());
			scrollTo(Math.max(0, Math.min(maxScrollX, newScrollX)), 0);
			lastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			int target;
			if (width == 0) {
				target = currentScreen;
			} else if (velocityX > SNAP_VELOCITY) {
				// Flung right: the page whose left part shows.
				target = getScrollX() / width;
			} else if (velocityX < -SNAP_VELOCITY) {
				target = getScrollX() / width + 1;
			} else {
				target = (getScrollX() + width / 2) / width;
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			snapToScreen(target, true);
			break;
		}
		return true;
	}

	/**
	 * Makes screen (clamped to the pages there are) the current one, tells the listener, and
	 * scrolls to it.
	 */
	private void snapToScreen(int screen, boolean animate) {
		currentScreen = Math.max(0, Math.min(getChildCount() - 1, screen));
		int delta = currentScreen * getWidth() - getScrollX();
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		if (animate && delta != 0) {
			scroller.startScroll(getScrollX(), 0, delta, 0);
			postOnAnimation(scrollStep);
		} else {
			scrollTo(currentScreen * getWidth(), 0);
		}
		if (onScreenSwitchListener != null) {
			onScreenSwitchListener.onScreenSwitched(currentScreen);
		}
	}
}
