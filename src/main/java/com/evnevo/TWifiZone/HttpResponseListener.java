/*
 * Callbacks given with each request: one for a received response, one for a failed request.
 */
package com.evnevo.TWifiZone;

public interface HttpResponseListener {
	abstract void onHttpResponseReceived(HC_HttpRequest request, HC_HttpResponse response);
	abstract void onHttpException(HC_HttpRequest request, HC_HttpResponse response);
}
