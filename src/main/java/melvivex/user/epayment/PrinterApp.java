/*
 * Application subclass that keeps a static app context and the agent's name and id, which other
 * screens share.
 */
package melvivex.user.epayment;

import android.app.Application;
import android.content.Context;

public class PrinterApp extends Application
{
	private static Context appContext;
	public static String agentName, agentId;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
	}

}
