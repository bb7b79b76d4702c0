/*
 * Carries one HTTP request: its URL, either a dst path or form parameters with an optional upload
 * file, a tag, and the listener for the result. post and postException hand the matching Runnable
 * to the stored Handler, so the listener runs on that Handler's thread with this request's
 * response.
 */
package com.weldano.acpp;

import android.app.ProgressDialog;
import android.os.Handler;

import java.util.Hashtable;

class HC_HttpRequest {
	public String url;
	public Handler handler;
	public HttpResponseListener listener;
	public HC_HttpResponse response = new HC_HttpResponse();
	public String tag;
	public String dst;
	
	public ProgressDialog progress_dialog;

	// form 형식으로 보내는 경우
	public Hashtable<String, String> params = null;
	public String uploadFileField = null;
	public String uploadFile = null;

	/**
	 * Used for a request with a dst path; params and the upload fields stay null.
	 */
	public HC_HttpRequest(String url, String dst, Handler h, HttpResponseListener l, String tag) {
		this.url = url;
		this.dst = dst;
		this.handler = h;
		this.listener = l;
		this.tag = tag;
	}

	/**
	 * Used for a form request; dst stays null.
	 */
	public HC_HttpRequest(String url, Handler h, Hashtable<String, String> params, String uploadFileField, String filename, HttpResponseListener l, String tag) {
		this.url = url;
		this.handler = h;
		this.params = params;
		this.uploadFileField = uploadFileField;
		this.uploadFile = filename;
		this.listener = l;
		this.tag = tag;
	}

	public void post() {
		handler.post(onFinishHttpConnection);
	}
	
	public void postException(Exception e) {
		// The exception is stored before posting, so the listener finds it in the response.
		response.exception = e;
		handler.post(onExceptionHttpConnection);
	}
	
	/**
	 * Clears the field after dismissing, so a second call does nothing.
	 */
	public void dismissProgressDialog() {
		if( progress_dialog != null ) {
			progress_dialog.dismiss();
			progress_dialog = null;
		}
	}
	
	public Runnable onFinishHttpConnection = new Runnable() {
		public void run() {
			if (listener != null)
				listener.onHttpResponseReceived(HC_HttpRequest.this, response);
		}
	};
	
	public Runnable onExceptionHttpConnection = new Runnable() {
		public void run() {
			if( listener != null )
				listener.onHttpException(HC_HttpRequest.this, response);
		}
	};
}
