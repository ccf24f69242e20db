/*
 * Base for screen controllers. Each one wraps a root view and a GodController reference, and
 * subclasses supply the lifecycle callbacks. The root must be a ViewGroup, because enabling,
 * disabling and unloading all cast it.
 */
package com.dordario.motiontennis;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class ViewController {

	protected View view;
	protected GodController godController;

	ViewController(View view, GodController godController) {
		this.view = view;
		this.godController = godController;
	}

	public View getView() {
		return view;
	}

	public void disableView() {
		setEnabled((ViewGroup) view, false);
	}

	public void enableView() {
		setEnabled((ViewGroup) view, true);
	}

	/**
	 * Walks the hierarchy depth-first, descending into each child group.
	 */
	protected void setEnabled(ViewGroup v, boolean enable) {
		for (int i = 0, count = v.getChildCount(); i < count; i++) {
			View view = v.getChildAt(i);
			view.setEnabled(enable);
			if(view instanceof ViewGroup){
				setEnabled((ViewGroup) view, enable);
			}
		}
		// Outside the loop, view means the controller's root field rather than a child, so every
		// nested call also sets the root.
		view.setEnabled(enable);
	}

	/**
	 * Clears the bitmap of each ImageView and recurses only into children that are not ImageViews.
	 */
	protected void releaseImages(ViewGroup v) {
		for (int i = 0, count = v.getChildCount(); i < count; i++) {
			View view = v.getChildAt(i);
			if(view instanceof ImageView){
				((ImageView)view).setImageBitmap(null);
			} else if(view instanceof ViewGroup){
				releaseImages((ViewGroup)view);
			}
		}
		// Called once per recursion level, so a deep tree requests collection several times.
		System.gc();
	}

	public abstract void onBackButtonPressed();

	public abstract void viewDidLoad();

	public abstract void onPause();
	
	public abstract void onSecondDisplayConnected();

	public void viewDidUnload() {
		releaseImages((ViewGroup) view);
	}
}
