/*
 * Changes an agent's password, then signs in with the old password and with the new one. A
 * mismatched confirmation and a wrong current password are each refused with a toast before the
 * change succeeds.
 */
package melvivex.user.epayment;

import static melvivex.user.epayment.Flow.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melvivex.user.epaymentrain.R;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest
{
	@Before
	public void setUp() throws Exception
	{
		start("device-password");
	}

	@Test
	public void aChangedPasswordSignsInAndTheOldOneNoLongerDoes() throws Exception
	{
		signIn("08030000003", "oldpass1");
		setting(next(Menu.class), 0);
		Password screen = next(Password.class);
		type(screen, R.id.p1, "oldpass1");
		type(screen, R.id.p2, "newpass2");
		type(screen, R.id.p3, "other");
		click(screen, R.id.submit);
		awaitToast("The Password Does Not Match");
		// p2 keeps newpass2 from before. Only p1 and p3 change, so this time the wrong current
		// password is the only fault.
		type(screen, R.id.p1, "guess");
		type(screen, R.id.p3, "newpass2");
		click(screen, R.id.submit);
		awaitToast("The current password is not correct");
		type(screen, R.id.p1, "oldpass1");
		click(screen, R.id.submit);
		awaitToast("Password update was successful!");
		// A successful change sends the agent back to Login, where only the new password works.
		next(Login.class);
		signIn("08030000003", "oldpass1");
		awaitToast("Invalid phone number or password");
		signIn("08030000003", "newpass2");
		next(Menu.class);
	}
}
