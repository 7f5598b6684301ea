package com.flutterwave.raveandroid;

/**
 * Stand-in for Flutterwave's Rave payment library (billing, not had here): the request code that
 * its payment screen answers to.
 */
public class RaveConstants
{
	public static final int RAVE_REQUEST_CODE = 4199;
}
