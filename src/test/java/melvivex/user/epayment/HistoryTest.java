/*
 * Drives the transaction history screen through its search form, paging buttons and detail view,
 * and checks both the shared Settlement.transac list and the texts on screen. setUp signs in,
 * opens menu tile 6 and waits for the first list. load, search and open build on that screen. Each
 * of them waits for the screen to settle before the test reads it.
 */
package melvivex.user.epayment;

import static melvivex.user.epayment.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melvivex.user.epaymentrain.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
	TransactionStatus2 history;

	@Before
	public void setUp() throws Exception
	{
		start("device-history");
		tile(signIn(), 6);
		history = next(TransactionStatus2.class);
		awaitList(history, null);
	}

	void load(int button) throws Exception
	{
		// The adapter is read before the click and handed to awaitList, so the wait is tied to the
		// list that was showing when the button was pressed.
		Object shown = ((RecyclerView) history.findViewById(R.id.recyclerview)).getAdapter();
		click(history, button);
		awaitList(history, shown);
	}

	void search(String type, String date) throws Exception
	{
		choose(history, R.id.trans, type);
		type(history, R.id.date, date);
		load(R.id.search);
	}

	/**
	 * row is an adapter position. findViewHolderForAdapterPosition gives null for a row that is
	 * not laid out, so opening such a row throws a NullPointerException here.
	 */
	TransactionDetails open(int row) throws Exception
	{
		((RecyclerView) history.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(row).itemView.performClick();
		return next(TransactionDetails.class);
	}

	@Test
	public void typeAndDateNarrowTheListAndPagesStopAtTheirEnds() throws Exception
	{
		// The first page holds five rows. On page one, prev only toasts, while next loads page
		// two.
		assertEquals(5, Settlement.transac.size());
		click(history, R.id.prev);
		awaitToast("Record Limit Reached");
		load(R.id.next);
		assertTrue(text(history, R.id.page).startsWith("Page 2 of "));
		// A type with an empty date narrows the list to a single page, so next then reaches the
		// end as well.
		search("AEDC POSTPAID", "");
		assertEquals("Page 1 of 1", text(history, R.id.page));
		for (Receipt row : Settlement.transac)
			assertEquals("AEDC POSTPAID", row.transactionType);
		click(history, R.id.next);
		awaitToast("Record Limit Reached");
		// "--Type--" is the unselected type, so only the date filters here. That leaves one GLO
		// DATA row.
		search("--Type--", "2026-12-04");
		assertEquals(1, Settlement.transac.size());
		assertEquals("GLO DATA", Settlement.transac.get(0).transactionType);
		// The search is clicked directly rather than through load, because an empty result brings
		// a toast, not a new list to wait for.
		type(history, R.id.date, "1999-01-01");
		click(history, R.id.search);
		awaitToast("No Transactions Found");
	}

	@Test
	public void anAedcPrepaidRowShowsItsTokenAndNoBank() throws Exception
	{
		search("AEDC PREPAID", "2026-12-02");
		TransactionDetails details = open(0);
		assertEquals("Pin/Receipt Number: 1234-5678-9012-3456-7890", text(details, R.id.pin));
		assertEquals(View.GONE, details.findViewById(R.id.bank).getVisibility());
		assertEquals("Amount: \u20A63,000.00", text(details, R.id.amount));
		assertEquals(View.GONE, details.findViewById(R.id.pending).getVisibility());
	}

	@Test
	public void aBankTransferShowsItsBankAndAPendingOneRequeries() throws Exception
	{
		search("BANK TRANSFER", "2026-12-06");
		TransactionDetails details = open(0);
		assertEquals("Bank : ACCESS BANK", text(details, R.id.bank));
		assertEquals(View.GONE, details.findViewById(R.id.pin).getVisibility());
		// Cancel leads back to the history screen, and the next search runs there.
		click(details, R.id.cancel);
		next(TransactionStatus2.class);
		search("DSTV", "2026-12-03");
		details = open(0);
		assertEquals(View.VISIBLE, details.findViewById(R.id.pending).getVisibility());
		// Tapping the pending button on a pending row requeries it, toasts, and returns to
		// history.
		click(details, R.id.pending);
		awaitToast("Transaction pending");
		next(TransactionStatus2.class);
	}
}
