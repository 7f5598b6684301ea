/*
 * Stores each setter's value as a string extra on the intent and starts RavePayActivity for a
 * result under RAVE_REQUEST_CODE when initialize is called.
 */
package com.flutterwave.raveandroid;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Flutterwave's Rave payment library (billing, not had here). It collects the payment
 * and opens RavePayActivity for a result, which always answers unpaid.
 */
public class RavePayManager
{
	private final Activity activity;
	private final Intent intent;

	public RavePayManager(Activity activity)
	{
		this.activity = activity;
		intent = new Intent(activity, RavePayActivity.class);
	}

	private RavePayManager put(String name, Object value)
	{
		intent.putExtra(name, String.valueOf(value));
		return this;
	}

	public RavePayManager setAmount(double amount) { return put("amount", amount); }
	public RavePayManager setCountry(String country) { return put("country", country); }
	public RavePayManager setCurrency(String currency) { return put("currency", currency); }
	public RavePayManager setEmail(String email) { return put("email", email); }
	public RavePayManager setfName(String fName) { return put("fName", fName); }
	public RavePayManager setlName(String lName) { return put("lName", lName); }
	public RavePayManager setNarration(String narration) { return put("narration", narration); }
	public RavePayManager setPublicKey(String publicKey) { return put("publicKey", publicKey); }
	public RavePayManager setEncryptionKey(String encryptionKey) { return put("encryptionKey", encryptionKey); }
	public RavePayManager setTxRef(String txRef) { return put("txRef", txRef); }
	public RavePayManager acceptCardPayments(boolean accept) { return put("card", accept); }
	public RavePayManager acceptMpesaPayments(boolean accept) { return put("mpesa", accept); }
	public RavePayManager acceptGHMobileMoneyPayments(boolean accept) { return put("ghMobileMoney", accept); }
	public RavePayManager acceptAccountPayments(boolean accept) { return put("account", accept); }
	public RavePayManager onStagingEnv(boolean staging) { return put("staging", staging); }

	public void initialize()
	{
		activity.startActivityForResult(intent, RaveConstants.RAVE_REQUEST_CODE);
	}
}
