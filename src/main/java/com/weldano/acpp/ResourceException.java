/*
 * Checked exception, with no message, for resource jar copy failures.
 */
package com.weldano.acpp;

public class ResourceException extends Exception {
	private static final long serialVersionUID = 1L;
}
