/*
 * Runs HTTP GET requests one by one on a background worker fed by a FIFO queue. Senders queue a
 * request and start a worker when none is running; the worker drains the queue, then clears its
 * reference and exits. Each response body becomes either text on the request's response or a file
 * at its destination, the status code is recorded, and the request posts its result; protocol,
 * state and IO failures go to postException instead. The queue's monitor guards both the queue and
 * the hand-over of the worker reference.
 */
package com.evnevo.TWifiZone;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpCommunicator implements Runnable{
	/**
	 * Null while no worker runs; run sets it back to null when it finds the queue empty.
	 */
	Thread thread;
	LinkedList<HC_HttpRequest> requestQueue;
	
	
	public HttpCommunicator() {
		thread = null;
		requestQueue = new LinkedList<HC_HttpRequest>();
	}
	
	public HC_HttpRequest sendRequest(String addr, Handler handler, HttpResponseListener listener, ProgressDialog pg) {
		return sendRequest(addr, handler, listener, null, pg);
	}
	
	public HC_HttpRequest sendRequest(String addr, Handler handler, HttpResponseListener listener, String tag, ProgressDialog dialog) {
		// No destination file, so process keeps the body as text.
		HC_HttpRequest req = new HC_HttpRequest(addr, null, handler, listener, tag);
		req.progress_dialog = dialog;
		
		synchronized (requestQueue) {
			requestQueue.add(req);
		}
		
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		return req;
	}
	
	public void sendDownloadRequest(String addr, String filename, Handler handler, HttpResponseListener listener, String tag) {
		synchronized (requestQueue) {
			// filename becomes the destination, so process streams the body to that file.
			requestQueue.add(new HC_HttpRequest(addr, filename, handler, listener, tag));
		
			if (thread == null) {
				thread = new Thread(this);
				thread.start();
			}
		}
	}
	
	@Override
	public void run() {
		// The queue is checked and the worker cleared under the lock that senders queue under, so
		// a request added at any time is either taken here or starts a new worker.
		while (true) {
			HC_HttpRequest req;
			
			synchronized (requestQueue) {
				if (requestQueue.size() == 0) {
					thread = null;
					break;
				}
				req = requestQueue.remove();
			}
			
			// Requests run outside the lock, so senders can queue more while one is in flight.
			process(req);
		}
	}
	
	private void process(HC_HttpRequest req) {
		HttpClient httpclient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// A connect timeout of 9000 ms and a socket read timeout of 10000 ms are both set on
			// the parameter object passed to the client.
			int timeoutConnection = 9000;	// milliseconds
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			
			httpclient = new DefaultHttpClient(httpParameters);
			
			int timeoutSocket = 10000;		// milliseconds
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			HttpGet httpget = new HttpGet(req.url);
			HttpResponse response;
			
			response = httpclient.execute(httpget);
			
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Requests without a destination file keep the body as text
				if (req.dst == null)
					getContents(req, entity.getContent());
				else
					storeContents(req, entity.getContent());
					
				// The code is set only when the response has a body; otherwise the response keeps
				// whatever code it had before.
				req.response.code = response.getStatusLine().getStatusCode();
			}
			
			// Posted whatever the status code, 4xx and 5xx included.
			req.post();
		}
		catch (IllegalStateException e) {
			req.postException(e);
		} catch (ClientProtocolException e) {
			req.postException(e);
		} catch (IOException e) {
			req.postException(e);
		} finally {
			// The body has been read by now; the client's connections are released.
			if (httpclient != null)
				httpclient.getConnectionManager().shutdown();
		}
	}

	private void storeContents(HC_HttpRequest req, InputStream content) throws IOException {
		FileOutputStream fo = new FileOutputStream(req.dst);
		int read;
		byte data[] = new byte[1024];
		
		try {
			while ((read = content.read(data)) > 0) {
				fo.write(data, 0, read);
			}
		} finally {
			// Closed even when reading fails, though a partly written file stays on disk.
			fo.close();
		}
	}
	
	private void getContents(HC_HttpRequest req, InputStream content) throws IOException {
		// Decodes with the platform default charset, not one named by the response.
		InputStreamReader reader = new InputStreamReader(content);
		int read;
		char data[] = new char[1024];
		StringBuffer sb = new StringBuffer();
		
		while ((read = reader.read(data)) > 0) {
			sb.append(data, 0, read);
		}
		
		req.response.contents = sb.toString();
	}
	
	

}
