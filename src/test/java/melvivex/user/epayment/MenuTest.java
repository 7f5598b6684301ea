/*
 * Checks that each menu tile and settings entry starts the expected activity, and that the power
 * button asks before logging out.
 */
package melvivex.user.epayment;

import static melvivex.user.epayment.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import melvivex.user.epaymentrain.R;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	@Before
	public void setUp() throws Exception
	{
		start("device-menu");
	}

	@Test
	public void everyTileOpensItsScreen() throws Exception
	{
		Menu menu = signIn();
		// The order of the classes matches tile indexes 0 to 6. getNextStartedActivity removes the
		// intent it returns, so each check sees only the activity started by its own tap.
		Class<?>[] screens = {Managewallet.class, Transfer.class, BillerDetails.class, CableTv.class,
				AirtimeDetails.class, DataDetails.class, TransactionStatus2.class};
		for (int i = 0; i < screens.length; i++)
		{
			tile(menu, i);
			assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}
		// Settings entries 0 to 2 open the password, printer and support screens.
		Class<?>[] settings = {Password.class, Printer2.class, Support.class};
		for (int i = 0; i < settings.length; i++)
		{
			setting(menu, i);
			assertEquals(settings[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void powerAsksThenLogsOut() throws Exception
	{
		Menu menu = signIn();
		click(menu, R.id.power);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button starts nothing, so the agent stays signed in.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
		click(menu, R.id.power);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the positive button returns to Login.
		next(Login.class);
	}
}
