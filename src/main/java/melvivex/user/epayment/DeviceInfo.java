package melvivex.user.epayment;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo
{
	/**
	 * The device's ANDROID_ID. The server binds it to the agent at sign in and knows the agent by it.
	 */
	public static String getDeviceId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
