package com.evnevo.TWifiZone;

import android.net.ConnectivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The platform still routes to a host on request for apps that target an old SDK, as this one
 * does; Robolectric's connectivity service refuses every such request.
 */
@Implements(ConnectivityManager.class)
public class ShadowLegacyConnectivityManager extends ShadowConnectivityManager {
	@Implementation
	protected boolean requestRouteToHost(int networkType, int hostAddress) {
		// The route is always reported as set up, so legacy requests go on, though no routing is
		// changed.
		return true;
	}
}
