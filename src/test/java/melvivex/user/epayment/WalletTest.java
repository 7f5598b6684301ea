/*
 * Tests the wallet screen. Cash-out needs the PIN and a confirmation, then moves the commission
 * into the balance. Funding goes through the Flutterwave payment screen, and its results are
 * delivered back to Funding by hand. The wallet read from the server before and after each step
 * shows what changed.
 */
package melvivex.user.epayment;

import static melvivex.user.epayment.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.flutterwave.raveandroid.RaveConstants;
import com.flutterwave.raveandroid.RavePayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import melvivex.user.epaymentrain.R;

@RunWith(RobolectricTestRunner.class)
public class WalletTest
{
	@Before
	public void setUp() throws Exception
	{
		start("device-wallet");
	}

	Managewallet openWallet() throws Exception
	{
		tile(signIn(), 0);
		return next(Managewallet.class);
	}

	@Test
	public void cashOutNeedsThePinAndMovesTheCommissionIntoTheBalance() throws Exception
	{
		Managewallet screen = openWallet();
		JSONObject before = wallet();
		// Waits for the net figure to load before the PIN is typed.
		awaitText(screen, R.id.commission2, "Net: N");
		type(screen, com.flutterwave.raveandroid.R.id.pin, "9999");
		click(screen, R.id.submit);
		awaitToast("Invalid Pin");
		type(screen, com.flutterwave.raveandroid.R.id.pin, PIN);
		click(screen, R.id.submit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirmed cash-out reopens the wallet screen. Commission is then 0 and the balance
		// equals the net read before.
		next(Managewallet.class);
		JSONObject after = wallet();
		assertEquals("0", after.getString("commission"));
		assertEquals(before.getDouble("net"), after.getDouble("balance"), 0.001);
		click(screen, R.id.view);
		next(Settlement.class);
	}

	@Test
	public void fundingIsUnpaidUntilAPaymentSucceedsThenTheWebhookCreditsTheWallet() throws Exception
	{
		// The cancel button on the wallet screen opens Funding.
		click(openWallet(), R.id.cancel);
		double before = wallet().getDouble("balance");
		Funding funding = next(Funding.class);
		type(funding, R.id.amount, "2000");
		click(funding, R.id.submit);
		// Submitting the amount starts the payment screen under RAVE_REQUEST_CODE.
		assertEquals(RaveConstants.RAVE_REQUEST_CODE, shadowOf(funding).getNextStartedActivityForResult().requestCode);
		Activity rave = next(RavePayActivity.class);
		Intent pay = rave.getIntent();
		// The stub payment screen finishes at once with RESULT_CANCELLED. Its result code and
		// intent are passed to Funding here, and the balance stays as it was.
		shadowOf(funding).receiveResult(pay, shadowOf(rave).getResultCode(), shadowOf(rave).getResultIntent());
		awaitToast("Payment cancelled ");
		assertEquals(before, wallet().getDouble("balance"), 0.001);

		// A success result carrying a txRef leaves Funding for the wallet screen, and the balance
		// rises by the 2000 requested.
		shadowOf(funding).receiveResult(pay, RavePayActivity.RESULT_SUCCESS,
				new Intent().putExtra("response", "{\"data\":{\"txRef\":\"TX42\"}}"));
		next(Managewallet.class);
		assertEquals(before + 2000, wallet().getDouble("balance"), 0.001);
	}
}
