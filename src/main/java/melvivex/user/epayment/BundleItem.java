package melvivex.user.epayment;

/**
 * A plan of a product, as getPrices answers it: price is what is charged, displayPrice what the
 * agent confirms. A spinner shows its name.
 */
public class BundleItem
{
	public String price, name, displayPrice, bundleList;

	@Override
	public String toString()
	{
		return name;
	}
}
