package com.dordario.motiontennis;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Keeps the navigation bar hidden over the main layout: activateLowProfile() hides it (sticky
 * immersive, dimmed status icons), and after setup() it is hidden again whenever something
 * brings it back.
 */
public class SystemUiHider {

	private static final int LOW_PROFILE_FLAGS = View.SYSTEM_UI_FLAG_LOW_PROFILE
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private final RelativeLayout layout;

	public SystemUiHider(RelativeLayout layout) {
		this.layout = layout;
	}

	public void setup() {
		layout.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
					activateLowProfile();
				}
			}
		});
		activateLowProfile();
	}

	public void activateLowProfile() {
		layout.setSystemUiVisibility(LOW_PROFILE_FLAGS);
	}
}
