package com.flutterwave.raveandroid;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Flutterwave's payment screen (billing, not had here). No card is charged: it always
 * answers RESULT_CANCELLED. Only a test delivers RESULT_SUCCESS to the caller itself.
 */
public class RavePayActivity extends Activity
{
	public static final int RESULT_SUCCESS = 111, RESULT_ERROR = 222, RESULT_CANCELLED = 333;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELLED);
		finish();
	}
}
