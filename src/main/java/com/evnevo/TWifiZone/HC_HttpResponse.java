/*
 * Holds the result fields for one request; postException stores the failure in exception.
 */
package com.evnevo.TWifiZone;

class HC_HttpResponse {
	
	public int code;
	public String contents;
	public String filename;
	public Exception exception;
}
