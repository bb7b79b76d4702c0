/*
 * Pairs a LocationHelper subscriber with the Handler whose thread runs its callbacks.
 */
package com.evnevo.TWifiZone;

import android.os.Handler;

class LocationListenerItem
{
	public Handler handler;
	public LocationHelperListener listener;
	
	public LocationListenerItem(LocationHelperListener l, Handler h)
	{
		listener = l;
		handler = h;
	}
}
