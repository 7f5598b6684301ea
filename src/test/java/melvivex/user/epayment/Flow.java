package melvivex.user.epayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Supplier;

import backend.StubServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import melvivex.user.epaymentrain.R;

/**
 * What the tests share: the stub server and the device, waiting for the app's replies, and
 * following the app from screen to screen with the intents it starts.
 */
class Flow
{
	static final String AGENT = "08030000001", PASSWORD = "agent123", PIN = "1234";
	/** What a thread of the app threw: on a device that ends the app. */
	static volatile Throwable crash;

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static void start(String device) throws Exception
	{
		StubServer.start();
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		crash = null;
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, device);
	}

	/** Runs the main looper until the value is there and not false: the server answers on OkHttp's threads. */
	static <T> T await(String what, Supplier<T> value) throws InterruptedException
	{
		T last = null;
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10))
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (crash != null)
				throw new AssertionError("the app crashed", crash);
			last = value.get();
			if (last != null && !Boolean.FALSE.equals(last))
				return last;
		}
		throw new AssertionError("waited for " + what + ", last " + last);
	}

	static void awaitToast(final String text) throws InterruptedException
	{
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void awaitText(final Activity screen, final int id, final String text) throws InterruptedException
	{
		await(text, () -> text(screen, id).contains(text));
	}

	/** The next screen the app starts, opened with the app's own intent. */
	static <T extends Activity> T next(Class<T> screen) throws InterruptedException
	{
		Intent intent = await("a started screen", () -> shadowOf(app()).getNextStartedActivity());
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Login launch()
	{
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return (Login) Robolectric.buildActivity(Login.class, intent).setup().get();
	}

	static Login signIn(String phone, String password)
	{
		Login login = launch();
		type(login, R.id.email, phone);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return login;
	}

	static Menu signIn() throws InterruptedException
	{
		signIn(AGENT, PASSWORD);
		return next(Menu.class);
	}

	static void tile(Menu menu, int position)
	{
		((RecyclerView) menu.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** One of the screens that the "Settings/Help" tile offers. */
	static void setting(Menu menu, int choice)
	{
		tile(menu, 7);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
	}

	static void type(Activity screen, int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void click(Activity screen, int id)
	{
		screen.findViewById(id).performClick();
	}

	static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the history shows a list other than the one it showed; the app fills a list before it shows it. */
	static RecyclerView awaitList(Activity history, final Object shown) throws InterruptedException
	{
		final RecyclerView list = (RecyclerView) history.findViewById(R.id.recyclerview);
		await("a new list", () -> list.getAdapter() != shown && list.findViewHolderForAdapterPosition(0) != null);
		return list;
	}

	/** Picks the spinner row that shows the name, once the rows are there. */
	static void choose(final Activity screen, int id, final String name) throws InterruptedException
	{
		final Spinner spinner = (Spinner) screen.findViewById(id);
		int row = await("row " + name, () -> {
			for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
				if (spinner.getAdapter().getItem(i).toString().equals(name))
					return i;
			return null;
		});
		spinner.setSelection(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The wallet that the server holds for this device. */
	static JSONObject wallet() throws Exception
	{
		Request request = new Request.Builder().url("https://billing.example/epayment/api/get_details")
				.post(new FormBody.Builder().add("device", DeviceInfo.getDeviceId(app())).build()).build();
		return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("balance");
	}
}
