package com.evnevo.TWifiZone;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The platform still takes GpsStatus listeners from apps that target an old SDK, as this one does;
 * Robolectric's shadow refuses them on every new SDK.
 */
@Implements(LocationManager.class)
public class ShadowLegacyLocationManager extends ShadowLocationManager {
	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		// The listener is reported as added but is never kept, so it gets no GPS status callbacks.
		return true;
	}
}
