/*
 * Shows the agent's home screen: a two-column grid of eight service tiles, the agent name, and the
 * wallet balance and commission fetched from a server. onCreate builds the views, wires a logout
 * confirmation to the power icon, then posts this device's id in an asynchronous OkHttp request.
 * The response is parsed on OkHttp's background thread into the balance and commission fields.
 * Text is then appended to the two labels through a Handler bound to the main looper, because
 * views may only be touched on the UI thread.
 */
package melvivex.user.epayment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import melvivex.user.epaymentrain.R;

public class Menu extends AppCompatActivity
{
	/**
	 * Holds the raw server reply so the JSON error path can show it in a toast.
	 */
	String responseBody;
	TextView balanceText, commissionText, nameText;
	String balance;
	String commission;
	ImageView powerButton;
	/**
	 * Reused for each tile built in onCreate; it ends up pointing at the last one added.
	 */
	MenuItem menuItem;
	Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_menu);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Bound to the main looper so the network callback can post label updates onto the UI
		// thread.
		handler = new Handler(Looper.getMainLooper());

powerButton = (ImageView) findViewById(R.id.power);
// Tapping the power icon asks for confirmation before returning to Login; CANCEL only closes the
// dialog.
powerButton.setOnClickListener(new View.OnClickListener()
{
	@Override
	public void onClick(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(Menu.this);
		builder.setTitle("Confirm Logout");
		builder.setMessage("Will You Like To Logout?")
		.setIcon(R.mipmap.ic_launcher)
		.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{

				// setFlags discards the earlier CLEAR_TOP, so the final flags are NEW_TASK and
				// CLEAR_TASK, which starts Login in a fresh task.
				Intent intent = new Intent(Menu.this, Login.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

});

		balanceText = (TextView) findViewById(R.id.balance);
		commissionText = (TextView) findViewById(R.id.commission);
		nameText = (TextView) findViewById(R.id.name);
		// Appends to whatever label the layout already holds; if the shared agentName was never
		// set, Java string concatenation shows "null".
		nameText.append(": "+PrinterApp.agentName);
		RecyclerView list = (RecyclerView) findViewById(R.id.recyclerview);
		// Two columns, so the eight tiles below form four rows in the order they are added.
		GridLayoutManager mRecyclerViewLayoutManager = new GridLayoutManager(this, 2);
		list.setLayoutManager(mRecyclerViewLayoutManager);

		List<MenuItem> items = new ArrayList<>();
		menuItem = new MenuItem("Manage Wallet", R.drawable.wallet);
		items.add(menuItem);
		menuItem = new MenuItem("Transfer Money", R.drawable.btransfer);
		items.add(menuItem);
		menuItem = new MenuItem("Electricity Bills", R.drawable.electricity);
		items.add(menuItem);
		menuItem = new MenuItem("Cable TV", R.drawable.tv);
		items.add(menuItem);
		menuItem = new MenuItem("Airtime", R.drawable.call);
		items.add(menuItem);
		menuItem = new MenuItem("Data Bundles", R.drawable.data);
		items.add(menuItem);
		menuItem = new MenuItem("Account History", R.drawable.history);
		items.add(menuItem);
		menuItem = new MenuItem("Settings/Help", R.drawable.settings);
		items.add(menuItem);
		MenuAdapter adapter = new MenuAdapter(this, items);
		list.setAdapter(adapter);


		//Send Device Id To Server
		OkHttpClient client = new OkHttpClient();

		// The server identifies the agent by this device id; no user credentials are sent here.
		RequestBody formBody = new FormBody.Builder()
		.add("device", DeviceInfo.getDeviceId(this))
		.build();  

		Request request = new Request.Builder()
		.url("https://billing.example/epayment/api/get_details")
		.addHeader("Accept", "application/json")
		.post(formBody)
		.build();

		// enqueue runs the call off the UI thread; on failure only a log line is written and both
		// labels keep their layout text.
		client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));
				}

				@Override
				public void onResponse(Call call, Response response)  {
					try {
						// body().string() can throw IOException, handled by the outer catch; bad
						// JSON is caught inside and the raw reply is shown instead.
						responseBody = response.body().string();
						try {
							JSONObject obj = new JSONObject(responseBody);
							JSONObject balanceObject = obj.getJSONObject("balance");
							balance = balanceObject.getString("balance");
							final Double balanceValue = Double.parseDouble(balance);
							// With "#,###.00", 1234.5 formats as "1,234.50", while zero would
							// render as ".00", which is why the "0" case is handled separately
							// below.
							final DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
							format.applyPattern("#,###.00");
							commission = balanceObject.getString("commission");
							final Double commissionValue = Double.parseDouble(commission);
							// Runs on the main thread via handler; each label is appended to, not
							// replaced.
							handler.post(new Runnable() {
									public void run() {
										 // The check is on the exact string "0" from the server,
										 // so a zero balance prints as N0.00 rather than N.00.
										 if (balance.equalsIgnoreCase("0")) {
											balanceText.append(" N0.00");
										} else {
											balanceText.append(" N" + format.format(balanceValue));
										}
										if(commission.equalsIgnoreCase("0")) {
											commissionText.append(" N0.00");
										} else{
											commissionText.append(" N" + format.format(commissionValue));
										}
									}

								});
						} catch (JSONException e) {
							e. printStackTrace();
							Login.showToast(getApplicationContext(), responseBody);
						}

					} catch (IOException e)
					{
						Login.showToast(getApplicationContext(), "An Error Occurred");
					}

				}
			});

    }
	//end onCreate
}
