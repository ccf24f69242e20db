/*
 * Inflates a layout resource with no parent view, using either the application context or a
 * context the caller supplies.
 */
package com.dordario.motiontennis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewManager {
	
	public static View inflateView(int layoutResID){
		LayoutInflater layoutInflater = (LayoutInflater)ApplicationHooks.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because the root is null, the inflated top view is returned unattached.
		return layoutInflater.inflate(layoutResID, null);
	}
	
	public static View inflateView(int layoutResID, Context context){
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return layoutInflater.inflate(layoutResID, null);
	}
}
