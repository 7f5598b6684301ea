package melvivex.user.epayment;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The server stores each provider's reply Base64-encoded; this gives back the reply's text.
 */
public class ResponseDecoder
{
	public static String decode(String encoded)
	{
		return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
