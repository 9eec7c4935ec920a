package org.briviro.core;

import android.app.Activity;

/**
 * Hooks for optional features. No feature is registered, so every hook does nothing.
 * 
 */
public class FeatureManager {

	public static void initFeatures(Activity activity) {
	}

	/**
	 * @param event
	 *            0 device loaded, 1 virtual device loaded, 2 root view set, 3 root view about to be
	 *            set, 4 activity result, 15 displayable changed
	 * @param data
	 *            what the event is about, may be null
	 */
	public static void onEvent(int event, Object data) {
	}

	public static void destoryFeatures() {
	}
}
