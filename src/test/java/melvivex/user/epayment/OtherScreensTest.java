/*
 * Smoke-checks four activities built directly with Robolectric, without start or sign-in. It looks
 * for their toolbar or their single content child, and checks the Snackbar text behind
 * Eodsummary's floating button.
 */
package melvivex.user.epayment;

import static melvivex.user.epayment.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melvivex.user.epaymentrain.R;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest
{
	@Test
	public void supportPrinter01AndMainActivityOpenWithTheirLayoutsAndEodsummaryShowsASnackbar() throws Exception
	{
		assertNotNull(Robolectric.buildActivity(Support.class).setup().get().findViewById(R.id.toolbar));
		assertNotNull(Robolectric.buildActivity(Printer01.class).setup().get().findViewById(R.id.toolbar));
		// The content frame holds exactly one child, the layout set by the activity.
		assertEquals(1, ((ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content)).getChildCount());
		Eodsummary summary = Robolectric.buildActivity(Eodsummary.class).setup().get();
		click(summary, R.id.fab);
		// Runs the queued main-thread work so the Snackbar's view is in the hierarchy before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View text = summary.findViewById(android.support.design.R.id.snackbar_text);
		assertEquals("Replace with your own action", ((TextView) text).getText().toString());
	}
}
