package melvivex.user.epayment;

/**
 * A product, bank or filter choice as Login reads it from the server. A spinner shows its name.
 */
public class ProductItem
{
	public String code, name;

	@Override
	public String toString()
	{
		return name;
	}
}
