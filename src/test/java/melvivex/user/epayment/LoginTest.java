/*
 * Covers sign-in. It checks the menu texts and static Login fields that a good sign-in fills, and
 * the field errors for empty input. It also checks the server's message for a wrong password and
 * the stop at UpdateDetails for an agent without a terminal id. Each test starts under its own
 * device id.
 */
package melvivex.user.epayment;

import static melvivex.user.epayment.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melvivex.user.epaymentrain.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	@Before
	public void setUp() throws Exception
	{
		start("device-login");
	}

	@Test
	public void signsInAndMenuShowsTheAgentsWallet() throws Exception
	{
		Menu menu = signIn();
		assertEquals("Name: Amina Bello", text(menu, R.id.name));
		awaitText(menu, R.id.balance, "Balance: N");
		awaitText(menu, R.id.commission, "Commission: N");
		// pin and electricityCategories are static fields on Login, so they can be read after the
		// screen has moved on.
		assertEquals("1234", Login.pin);
		assertEquals("AEDC PREPAID", Login.electricityCategories.get(1).name);
	}

	@Test
	public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() throws Exception
	{
		// The phone number is typed into the view with id email, so its error is read there.
		Login login = signIn("", "");
		assertEquals("Please Input Phone Number", ((EditText) login.findViewById(R.id.email)).getError().toString());
		login = signIn(AGENT, "");
		assertEquals("Please Input Password", ((EditText) login.findViewById(R.id.password)).getError().toString());
		signIn(AGENT, "wrong");
		awaitToast("Invalid phone number or password");
	}

	@Test
	public void anAgentWithoutTerminalIdSetsItThenReachesMenu() throws Exception
	{
		signIn("08030000002", "newagent");
		UpdateDetails update = next(UpdateDetails.class);
		click(update, R.id.submit);
		// An empty terminal id sets a field error and keeps the screen open. Only the second
		// submit saves the id and reaches the menu.
		assertEquals("Please Enter Terminal ID", ((EditText) update.findViewById(R.id.terminal)).getError().toString());
		type(update, R.id.terminal, "2EPY0002");
		click(update, R.id.submit);
		awaitToast("Terminal ID saved");
		next(Menu.class);
		assertEquals("2EPY0002", Login.terminalId);
	}
}
