package com.weldano.acpp;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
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

/**
 * Runs queued HTTP requests one at a time on a single background thread; results go back through
 * each request's post or postException.
 */
class HttpCommunicator implements Runnable {
	
	/**
	 * Queue of HTTP Requests 
	 */
	LinkedList<HC_HttpRequest> requestQueue = new LinkedList<HC_HttpRequest>();
	
	/**
	 * 현재 실행중인 Request
	 */
	HC_HttpRequest currentReq;
	
	/**
	 * run() 를 실행하기 위한 쓰레드
	 */
	Thread thread = null;  
	
	/**
	 * 생성자
	 */
	public HttpCommunicator() {
	}
	
	/**
	 * HTTP 통신 요청을 보내는 함수 
	 * 해당 병렬처리를 위해 쓰레드를 생성한다.
	 * @param url URL 주소
	 * @param handler acpp main activity에서 정의된 핸들러 사용을 위해
	 * @param listener http 통신의 응답에 대한 리스너
	 * @param dialog 진행 표시 다이얼로그
	 * @return 생성된 요청
	 */
	public HC_HttpRequest sendRequest(String url, Handler handler, HttpResponseListener listener, ProgressDialog dialog) {
		return sendRequest(url, handler, listener, null, dialog);
	}
	
	/**
	 * The dialog is stored on the request only here; download and multipart requests carry none.
	 */
	public HC_HttpRequest sendRequest(String url, Handler handler, HttpResponseListener listener, String tag, ProgressDialog dialog) {
		HC_HttpRequest req = new HC_HttpRequest(url, null, handler, listener, tag);
		req.progress_dialog = dialog;
		return addRequest(req);
	}
	
	public HC_HttpRequest sendDownloadRequest(String url, String dst, Handler handler, HttpResponseListener listener, String tag) {
		return addRequest(new HC_HttpRequest(url, dst, handler, listener, tag));
	}
	
	public HC_HttpRequest sendMultipartRequest(String url, Handler handler, Hashtable<String,String> params, String fileField, String fileName, HttpResponseListener listener, String tag) {
		return addRequest(new HC_HttpRequest(url, handler, params, fileField, fileName, listener, tag));
	}
	
	/**
	 * The queue and the thread field are guarded by the queue's lock, so a request added while
	 * run() ends is either taken by it or starts a new worker.
	 */
	private HC_HttpRequest addRequest(HC_HttpRequest req) {
		synchronized(requestQueue) {
			requestQueue.add(req);
			if (thread == null) {
				thread = new Thread(this);
				thread.start();
			}
		}
		return req;
	}
	
	/**
	 * The size check and removal happen under the lock. Form posts (with params or an uploadFile)
	 * go through the multipart POST, all others through GET.
	 */
	public void run() {
		while(true) {
			synchronized(requestQueue) {
				if (requestQueue.size() == 0) {
					// Clearing the field lets the next addRequest start a fresh worker thread.
					thread = null;	// 큐가 비면 쓰레드 반환
					break;
				}
				currentReq = requestQueue.remove();
			}
			if (currentReq.uploadFile != null || currentReq.params != null) {
				doPost(currentReq);
			} else {
				doGet(currentReq);
			}
		}
	}
	
	/**
	 * Both connect and socket timeouts are 10 seconds (10 * 1000 ms). The socket timeout is set
	 * after the client is built, which works because the client keeps the same params object.
	 */
	private  void doGet(HC_HttpRequest req) {
		try {
			
			// Connection Timeout
			HttpParams hp = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(hp, 10 * 1000);	// 10초
			HttpClient hc = new DefaultHttpClient(hp);
			HttpConnectionParams.setSoTimeout(hp, 10 * 1000); 			// 10초
			
			HttpGet hg = new HttpGet(req.url);
			HttpResponse hr = hc.execute(hg);
			
			HttpEntity he = hr.getEntity();
			
			// With no entity the response code is left unset, yet post() is still called.
			if (he != null) {
				// A null dst means the body is kept as text in the response; otherwise it is
				// written to the dst file.
				if (req.dst == null) {
					getContents(req, he.getContent());
				} else {
					storeContents(req, he.getContent());
				}
				req.response.code = hr.getStatusLine().getStatusCode();
			}
			
			req.post();
			
		}  catch (IllegalStateException e) {
			req.postException(e);
		} catch (IllegalArgumentException e) {
			// A URL the request does not accept reaches the listener like any other failure.
			req.postException(e);
		} catch (ClientProtocolException e) {
			req.postException(e);
		} catch (IOException e) {
			req.postException(e);
		}  
	}
	
	/**
	 * Any exception other than the three listed is only printed, so the listener gets no callback
	 * at all for it.
	 */
	private void doPost(HC_HttpRequest req) {
		try {
			
			byte[] fileBytes = req.uploadFile == null ? null : getBytesFromFile(new File(req.uploadFile));
			HttpMultipartRequest mreq = new HttpMultipartRequest(req.url,req.params, req.uploadFileField,req.uploadFile, "text/plain", fileBytes);
			byte[] response = mreq.send(); 
			// The bytes are decoded with the platform default charset.
			req.response.contents = new String(response); 
			req.response.code = mreq.responseCode;
			req.post(); 
		}  catch (IllegalStateException e) {
			req.postException(e);
		} catch (ClientProtocolException e) {
			req.postException(e);
		} catch (IOException e) {
			req.postException(e); 
		} catch(Exception e) {
			e.printStackTrace();
		}		
	}
	
    /**
     * Reads the whole file into memory. The cast to int means a file of 2 GiB or more gives a
     * wrong array size.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
     
        // Get the size of the file
        long length = file.length();
     
        // You cannot create an array using a long type.
        // It needs to be an int type.
        byte[] bytes = new byte[(int)length];
     
        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read() may return fewer bytes than asked, so the loop continues until the array is full
        // or the stream ends (-1).
        try {
            while (offset < bytes.length
                   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }
        } catch (IOException e) {
            is.close();
            throw e;
        }
     
        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            is.close();
            throw new IOException("Could not completely read file "+file.getName());					
        }
     
        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
	
	
	
	/**
	 * The output stream is closed whether or not the copy succeeds. A read of 0 bytes ends the
	 * copy just like end of stream.
	 */
	private void storeContents(HC_HttpRequest req, InputStream content) throws IOException {
		FileOutputStream os = new FileOutputStream(req.dst);
		byte[] buf = new byte[1024];
		int ret;
		try {
			while ((ret = content.read(buf)) > 0) {
				os.write(buf, 0,  ret);
			}
		} finally {
			os.close();
		}
	}
	
	/**
	 * Decodes with the platform default charset and replaces any earlier contents.
	 */
	private void getContents(HC_HttpRequest req, InputStream content) throws IOException {
		InputStreamReader isr = new InputStreamReader(content);
		char[] buf = new char[1024];
		StringBuffer sb = new StringBuffer();
		int ret;
		while ((ret = isr.read(buf)) > 0) {	
			sb.append(buf, 0, ret);
		}
		req.response.contents = sb.toString();
	}
		
	
	public HC_HttpRequest getCurrentRequest() { return currentReq; }
}
