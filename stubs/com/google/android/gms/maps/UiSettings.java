package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings: keeps whether zoom gestures are on. */
public class UiSettings {

	/**
	 * Starts false here, whereas Google Maps has zoom gestures on by default.
	 */
	private boolean zoomGesturesEnabled;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGesturesEnabled;
	}
}
