package melvivex.user.epayment;

/**
 * A tile of Menu's grid: its title and picture.
 */
public class MenuItem
{
	String title;
	int image;

	public MenuItem(String title, int image)
	{
		this.title = title;
		this.image = image;
	}
}
