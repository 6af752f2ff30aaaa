/*
 * Stand-in for the collector framework's LocalizedException, which the host program provides and
 * which cannot be had here. Written from this project's callers.
 */
package com.ibm.jac;

public class LocalizedException extends Exception
{
	public LocalizedException(String message)
	{
		super(message);
	}
}
