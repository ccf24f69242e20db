/*
 * Extends ScrollView to tell a listener when scrolling reaches the bottom of its content and when
 * it leaves it, passing true on arrival and false on departure.
 */
package com.dordario.motiontennis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private OnCustomEventListener mListener = null;
    /**
     * Holds the last reported state, so each crossing of the bottom edge fires once rather than on
     * every scroll step.
     */
    private boolean isScrollViewToTheBottom = false;

    public CustomScrollView(Context context) {
        super(context);
    }
     
    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
     
    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnCustomEventListener {
        public void onEvent(boolean eventOccured);
    }

    public void setOnScrollViewReachedBottom(OnCustomEventListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View child = getChildAt(getChildCount() - 1);

        // Compares the last child's bottom with the visible bottom edge. E.g. child bottom 1500,
        // height 500 and scrollY 1000 give 0, which counts as the bottom. This needs at least one
        // child.
        int diff = (child.getBottom() - (getHeight() + getScrollY()));

        if (null != mListener) {
            if (diff == 0) {
                if (!isScrollViewToTheBottom) {
                    mListener.onEvent(true);
                    isScrollViewToTheBottom = true;
                }
            }
            else {
                if(isScrollViewToTheBottom) {
                    mListener.onEvent(false);
                    isScrollViewToTheBottom = false;
                }
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
