/*
 * Sells each product type through its form and checks the wallet balance against the one read in
 * setUp. fill drives any sale form in a fixed order: product, plan, account, phone, amount,
 * verify, PIN, then submit. confirm then passes the confirm screen and waits for a successful
 * status. The refusal tests assert that nothing was spent. PrinterTest reuses fill.
 */
package melvivex.user.epayment;

import static melvivex.user.epayment.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melvivex.user.epaymentrain.R;

@RunWith(RobolectricTestRunner.class)
public class SalesTest
{
	Menu menu;
	/**
	 * The balance is read from the server's wallet after sign-in. assertSpent compares against it.
	 */
	double before;

	@Before
	public void setUp() throws Exception
	{
		start("device-sales");
		menu = signIn();
		before = wallet().getDouble("balance");
	}

	/** Fills a sale form, verifies the account and submits it with the PIN. */
	static void fill(Activity form, String product, String plan, String account, String amount, String pin) throws Exception
	{
		choose(form, R.id.products, product);
		if (plan != null)
			choose(form, form instanceof DataDetails ? R.id.amount : R.id.plans, plan);
		type(form, R.id.account, account);
		type(form, R.id.phone, "08055556666");
		if (amount != null)
			type(form, R.id.amount, amount);
		((TextView) form.findViewById(R.id.valid)).setText("");
		click(form, R.id.verify);
		awaitText(form, R.id.valid, " ");
		// The PIN field's id comes from the Flutterwave library's R class, not the app's.
		type(form, com.flutterwave.raveandroid.R.id.pin, pin);
		click(form, R.id.submit);
	}

	<T extends DataStatus> T confirm(Class<? extends Activity> confirmScreen, Class<T> statusScreen) throws Exception
	{
		click(next(confirmScreen), R.id.submit);
		T status = next(statusScreen);
		awaitText(status, R.id.status, "Successful");
		return status;
	}

	void assertSpent(double amount) throws Exception
	{
		// The tolerance of 0.001 absorbs rounding in the double balances.
		assertEquals(before - amount, wallet().getDouble("balance"), 0.001);
	}

	@Test
	public void dataBundle() throws Exception
	{
		tile(menu, 5);
		fill(next(DataDetails.class), "MTN DATA", "1GB - 30 Days", "08031112222", null, PIN);
		DataStatus status = confirm(ConfirmBundle.class, DataStatus.class);
		assertEquals("Product : MTN DATA", text(status, R.id.product));
		assertEquals("Name: Ngozi Eze", text(status, R.id.cname));
		assertEquals("08055556666", DataDetails.customerPhone);
		// Buying the 1GB bundle costs 1000 from the balance.
		assertSpent(1000);
	}

	@Test
	public void aBundleIsRefusedUnchosenOrWithAWrongPin() throws Exception
	{
		tile(menu, 5);
		DataDetails form = next(DataDetails.class);
		choose(form, R.id.products, "GLO DATA");
		type(form, R.id.account, "08031112222");
		// Verifying with no bundle chosen is refused with a toast.
		click(form, R.id.verify);
		awaitToast("Please Select A Bundle");
		fill(form, "GLO DATA", "1.35GB - 14 Days", "08031112222", null, "0000");
		awaitToast("Invalid Pin");
		assertSpent(0);
	}

	/** A check holds for the number, bundle and category that it was made for. */
	@Test
	public void aVerifiedBundleIsCheckedAgainOnceItsNumberBundleOrCategoryChanges() throws Exception
	{
		tile(menu, 5);
		DataDetails form = next(DataDetails.class);
		// Each round verifies the bundle with a wrong PIN, so a check exists. It then changes one
		// input: round 0 the number, round 1 the bundle reset to its placeholder, round 2 the
		// category reset. Submitting with the right PIN must then ask for verification again.
		for (int change = 0; change < 3; change++)
		{
			fill(form, "GLO DATA", "1.35GB - 14 Days", "08031112222", null, "0000");
			awaitToast("Invalid Pin");
			if (change == 0)
				type(form, R.id.account, "08039998888");
			if (change == 1)
				choose(form, R.id.amount, "--Choose Bundle Here--");
			if (change == 2)
				choose(form, R.id.products, "--Select Bundle Here--");
			type(form, com.flutterwave.raveandroid.R.id.pin, PIN);
			click(form, R.id.submit);
			awaitToast("Please verify the account details ");
		}
		assertSpent(0);
	}

	@Test
	public void airtime() throws Exception
	{
		tile(menu, 4);
		fill(next(AirtimeDetails.class), "MTN AIRTIME", null, "08031112222", "500", PIN);
		confirm(ConfirmAirtime.class, AirtimeStatus.class);
		assertSpent(500);
	}

	@Test
	public void electricityPutsTheTokenOnTheReceipt() throws Exception
	{
		tile(menu, 2);
		fill(next(BillerDetails.class), "AEDC PREPAID", null, "45012345678", "3000", PIN);
		Transactionstatus status = confirm(ConfirmBill.class, Transactionstatus.class);
		// The token itself is the failure message, so a bad token shows in the report. It must be
		// 20 digits.
		assertTrue(status.receipt.token, status.receipt.token.matches("\\d{20}"));
		assertSpent(3000);
	}

	@Test
	public void cableTv() throws Exception
	{
		tile(menu, 3);
		fill(next(CableTv.class), "DSTV", "DStv Padi", "7012345678", null, PIN);
		CableStatus status = confirm(ConfirmCable.class, CableStatus.class);
		// The DStv Padi plan fixes the amount at 4000, with no amount typed.
		assertEquals("Amount: N4,000.00", text(status, R.id.amount));
		assertSpent(4000);
	}

	@Test
	public void transferMoney() throws Exception
	{
		tile(menu, 1);
		Transfer form = next(Transfer.class);
		fill(form, "ACCESS BANK", null, "0123456789", "1500", PIN);
		// A transfer has no confirm screen. Its result appears in the valid field of the same
		// form.
		awaitText(form, R.id.valid, "Transaction Status : Successful");
		assertSpent(1500);
	}

	@Test
	public void aSaleIsRefusedForAWrongPinAnUnverifiedOrUnknownAccountOrTooLargeAnAmount() throws Exception
	{
		tile(menu, 4);
		AirtimeDetails form = next(AirtimeDetails.class);
		choose(form, R.id.products, "GLO AIRTIME");
		type(form, R.id.amount, "500");
		type(form, com.flutterwave.raveandroid.R.id.pin, PIN);
		// Submitting before any verification is refused.
		click(form, R.id.submit);
		awaitToast("Please verify the account details ");
		type(form, R.id.account, "999");
		click(form, R.id.verify);
		// An unknown account cannot be verified.
		awaitToast("Account 999 could not be verified");
		fill(form, "GLO AIRTIME", null, "08031112222", "500", "0000");
		awaitToast("Invalid Pin");
		// Changing the amount after verification drops the check, so the right PIN alone is
		// refused.
		type(form, R.id.amount, "400");
		type(form, com.flutterwave.raveandroid.R.id.pin, PIN);
		click(form, R.id.submit);
		awaitToast("Please verify the account details ");
		// An amount beyond the balance is refused, and the balance stays unchanged through every
		// refusal.
		fill(form, "GLO AIRTIME", null, "08031112222", "99999999", PIN);
		awaitToast("Sorry,your wallet balance can not cover this transaction amount");
		assertSpent(0);
	}
}
