/*
 * Holds one request's result: status code, body text, exception and file name.
 */
package com.weldano.acpp;

class HC_HttpResponse {
	public int code;
	public String contents;
	public Exception exception;
	public String filename;
}
