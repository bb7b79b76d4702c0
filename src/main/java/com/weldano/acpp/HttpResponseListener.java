package com.weldano.acpp;

/**
 * Callbacks for a finished HC_HttpRequest, one for a normal reply and one for a failed one.
 */
interface HttpResponseListener {
	
	/**
	 * @param request 요청
	 * @param response 응답
	 */
	void onHttpResponseReceived(HC_HttpRequest request, HC_HttpResponse response);
	
	void onHttpException(HC_HttpRequest request, HC_HttpResponse response);
}
