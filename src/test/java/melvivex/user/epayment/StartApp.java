package melvivex.user.epayment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as the launcher does, with the stub server running and the device
 * id set, then saves what the screen shows to target/screen.png and prints its texts.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Flow.start("robolectric-device");
		Activity screen = Flow.launch();
		shadowOf(Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(root);
	}

	static void print(View view)
	{
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
