/*
 * Adds a failure callback to the platform location callbacks for LocationHelper subscribers.
 */
package com.evnevo.TWifiZone;

import android.location.LocationListener;

public interface LocationHelperListener extends LocationListener
{
	void onLocationHelperException(LocationHelperException e);
}
