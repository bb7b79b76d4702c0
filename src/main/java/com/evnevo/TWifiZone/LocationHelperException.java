/*
 * Exception without message or cause that tells listeners a location lookup failed.
 */
package com.evnevo.TWifiZone;

public class LocationHelperException extends Exception
{
	private static final long serialVersionUID = 1L;
}
