/*
 * Carries one request's url, destination, tag and result, and hands the result to the listener on
 * the Handler's thread. Whoever runs the request fills response, then calls post() on success or
 * postException(e) on failure. Each of these posts a Runnable that calls the listener only if it
 * is non-null.
 */
package com.evnevo.TWifiZone;

import android.app.ProgressDialog;
import android.os.Handler;

class HC_HttpRequest {

	public String url;
	public String dst;
	public String tag;
	public Handler handler;
	public HttpResponseListener listener;
	public HC_HttpResponse response;
	public ProgressDialog progress_dialog; // 현재 요청한 동작을 진행하고 있는 Progress Dialog
	
	public HC_HttpRequest(String url, String dst, Handler handler, HttpResponseListener listener, String tag) {
		
		response = new HC_HttpResponse();
		
		this.url = url;
		this.dst = dst;
		this.handler = handler;
		this.listener = listener;
		this.tag = tag;
	}
	
	public void post() {
		handler.post(onFinishHttpConnection);
	}

	public void postException(Exception e) {
		response.exception = e;
		handler.post(onExceptionHttpConnection);
	}
	
	public Runnable onFinishHttpConnection = new Runnable() {
		
		@Override
		public void run() {
			// Completed Http Connection. 
			if(listener != null) {
				listener.onHttpResponseReceived(HC_HttpRequest.this, response);
			}
		}
	};

	public Runnable onExceptionHttpConnection = new Runnable() {
		
		@Override
		public void run() {
			// Http Connection exception. 
			if(listener != null) {
				listener.onHttpException(HC_HttpRequest.this, response);
			}
		}
	};

	/**
	 * Dismisses the dialog only if it is still showing and clears the reference, so a second call
	 * does nothing.
	 */
	public void closeProgressDialog() {
		if(progress_dialog != null) {
			if(progress_dialog.isShowing())
				progress_dialog.dismiss();
			progress_dialog = null;
		}
	}
}
