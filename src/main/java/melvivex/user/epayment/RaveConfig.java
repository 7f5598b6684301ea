package melvivex.user.epayment;

import java.security.SecureRandom;

/**
 * Funding's payment settings. The keys are the merchant's own and are not kept in the source.
 */
public class RaveConfig
{
	static final String publicKey = "", encryptionKey = "";

	/** A random reference of the given length for one payment. */
	static String generateTxRef(int length)
	{
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder ref = new StringBuilder();
		for (int i = 0; i < length; i++)
			ref.append(chars.charAt(random.nextInt(chars.length())));
		return ref.toString();
	}
}
