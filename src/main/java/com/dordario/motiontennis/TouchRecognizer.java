/*
 * Turns raw touches on a view into per-pointer coordinate arrays and single-tap callbacks for a
 * TouchRecognizerListener. onTouch feeds each event first to a GestureDetector, which calls back
 * onSingleTapUp, and then to handleTouch, which maps down, up and move actions to the start, end
 * and move callbacks. A single tap therefore reaches the listener as a start, an end and a
 * handleSingleTap. The other gesture callbacks are ignored.
 */
package com.dordario.motiontennis;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TouchRecognizer implements View.OnTouchListener, GestureDetector.OnGestureListener {


    private TouchRecognizerListener listener = null;
    private GestureDetector gestureDetector = null;

    public TouchRecognizer(TouchRecognizerListener l) {
        listener = l;
        // The detector is given this object as its gesture listener, so the taps it detects come
        // back through onSingleTapUp.
        gestureDetector = new GestureDetector(this);
    }


    //////////////////////////
    //ON TOUCH
    ////////////////////////////


    public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        handleTouch(motionEvent);
        // Returning true consumes every event, which keeps the view receiving the move and up
        // events that follow a down.
        return true;
    }

    private void handleTouch(MotionEvent event) {
        // getActionMasked strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // from extra fingers share cases with the first finger. Actions not listed here, such as
        // ACTION_CANCEL, are ignored.
        int eventType = event.getActionMasked();
        switch (eventType) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                handleTouchStart(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                handleTouchEnd(event);
                break;

            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
        }
    }


    /**
     * Fills x and y with each current pointer's position by pointer index, and leaves arrays of
     * the wrong length untouched. Every caller sizes them from getPointerCount, so they match.
     */
    private void extractLocations(MotionEvent event, float[] x, float[] y) {
        int n_touches = event.getPointerCount();

        if (x.length == n_touches && y.length == n_touches) {
            for (int i = 0; i < n_touches; ++i) {
                x[i] = event.getX(i);
                y[i] = event.getY(i);
            }
        }
    }

    private void handleTouchMove(MotionEvent event) {
        int n_touches = event.getPointerCount();
        float[] x = new float[n_touches];
        float[] y = new float[n_touches];

        extractLocations(event, x, y);
        listener.handleTouchMoved(x, y);
    }

    /**
     * For ACTION_UP and ACTION_POINTER_UP the event still counts the lifting pointer, so it is
     * included. For example, lifting one of two fingers reports two positions.
     */
    private void handleTouchEnd(MotionEvent event) {
        int n_touches = event.getPointerCount();
        float[] x = new float[n_touches];
        float[] y = new float[n_touches];

        extractLocations(event, x, y);
        listener.handleTouchEnded(x, y);
    }

    private void handleTouchStart(MotionEvent event) {
        int n_touches = event.getPointerCount();
        float[] x = new float[n_touches];
        float[] y = new float[n_touches];

        extractLocations(event, x, y);
        listener.handleTouchStarted(x, y);
    }


    public interface TouchRecognizerListener {
        public void handleTouchStarted(float x[], float y[]);

        public void handleTouchMoved(float x[], float y[]);

        public void handleTouchEnded(float x[], float y[]);

        public void handleSingleTap(float x, float y);

    }


    /**
     * Returning false here does not stop tap detection, because onTouch feeds the detector every
     * event directly.
     */
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * Reports the tap at the first pointer's position; returning true marks the tap as handled.
     */
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        listener.handleSingleTap(x, y);
        return true;
    }

    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    public void onLongPress(MotionEvent motionEvent) {

    }

    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }
}
