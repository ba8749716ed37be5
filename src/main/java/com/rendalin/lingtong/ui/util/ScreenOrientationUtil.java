package com.rendalin.lingtong.ui.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Turns the live-view screen with the phone while started: held upright it shows portrait, on
 * either side landscape. toggleScreen switches by hand; the sensor then takes over again once the
 * phone is held the way the screen was switched to.
 */
public class ScreenOrientationUtil {

	private static ScreenOrientationUtil instance;
	private Activity activity;
	private OrientationEventListener listener;
	private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private boolean waitForSensor;

	public static synchronized ScreenOrientationUtil getInstance() {
		if (instance == null) {
			instance = new ScreenOrientationUtil();
		}
		return instance;
	}

	public void start(Activity activity) {
		if (this.activity != activity) {
			stop();
			this.activity = activity;
			waitForSensor = false;
			listener = new OrientationEventListener(activity) {
				@Override
				public void onOrientationChanged(int degrees) {
					onSensorChanged(degrees);
				}
			};
		}
		listener.enable();
	}

	public void stop() {
		if (listener != null) {
			listener.disable();
		}
	}

	/**
	 * Lets go of the activity and its listener when that activity is destroyed, so this singleton
	 * does not keep it. stop() only pauses sensing, so start() with the same activity keeps the
	 * state of a pending toggle.
	 */
	public void release(Activity activity) {
		if (this.activity == activity) {
			stop();
			listener = null;
			this.activity = null;
		}
	}

	public void toggleScreen() {
		if (activity == null) {
			return;
		}
		boolean isLand = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		waitForSensor = true;
		request(isLand ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/**
	 * degrees is the phone's clockwise turn from upright; upside down (135-225) is ignored.
	 */
	private void onSensorChanged(int degrees) {
		int orientation;
		if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN || (degrees >= 135 && degrees < 225)) {
			return;
		} else if (degrees >= 315 || degrees < 45) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (degrees < 135) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		if (waitForSensor) {
			boolean wantPortrait = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			waitForSensor = wantPortrait != (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
		}
		if (orientation != requestedOrientation) {
			request(orientation);
		}
	}

	private void request(int orientation) {
		requestedOrientation = orientation;
		activity.setRequestedOrientation(orientation);
	}
}
