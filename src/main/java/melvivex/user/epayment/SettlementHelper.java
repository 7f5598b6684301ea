package melvivex.user.epayment;

import android.content.Context;

/**
 * Settlement makes one for its screen; it holds that screen's context.
 */
public class SettlementHelper
{
	Context context;

	public SettlementHelper(Context context)
	{
		this.context = context;
	}
}
