/*
 * Shows the signed-in agent's wallet figures and handles cash-out. On creation it posts the device
 * id to the wallet service and parses balance, commission and net on the OkHttp thread. The
 * formatted text then goes through mainHandler to be appended to the labels on the main thread. A
 * cash-out needs the pin Login stored, a confirmation and a settle request. The reply is toasted
 * and this screen is started again, so the figures are fetched afresh. The other buttons open the
 * funding and settlement screens.
 */
package melvivex.user.epayment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import melvivex.user.epaymentrain.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Managewallet extends AppCompatActivity
{
	Button viewButton,submitButton,cancelButton;
	TextView balanceView,commissionView,nameView,netView;
	/**
	 * Written on the network thread and read inside the posted Runnable. The raw strings are kept
	 * so that an exact 0 can be special-cased.
	 */
	String responseBody, balanceAmount, commissionAmount, netAmount;
	/**
	 * Bound to the main looper so that label updates from OkHttp callbacks run on the UI thread.
	 */
	Handler mainHandler;
	EditText pinField;
	int counter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managewallet);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		 mainHandler = new Handler(Looper.getMainLooper());
		 counter=0;
		
		balanceView=(TextView) findViewById(R.id.balance);
		commissionView=(TextView) findViewById(R.id.commission);
		netView=(TextView) findViewById(R.id.commission2);
		submitButton=(Button) findViewById(R.id.submit);
		viewButton=(Button) findViewById(R.id.view);
		cancelButton=(Button) findViewById(R.id.cancel);
		pinField=(EditText) findViewById(com.flutterwave.raveandroid.R.id.pin);
		
		// The cancel button opens the funding screen instead of closing this one.
		cancelButton.setOnClickListener(new View.OnClickListener(){

				//method to handle onclick methods of button
				@Override
				public void onClick(View p1)
				{
					Intent in=new Intent(getApplicationContext(),Funding.class);
					startActivity(in);
				}
			});
		viewButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					Intent in=new Intent(getApplicationContext(),Settlement.class);
					startActivity(in);
				}
			});
		submitButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					// The entered pin must be non-empty and must equal Login.pin, ignoring case.
					// If no login has set that pin, the comparison is false and Invalid Pin is
					// shown.
					if(pinField.getText().toString().isEmpty())
					{
						pinField.setError("Please Enter Pin");
						return;
					}
					if(!pinField.getText().toString().equalsIgnoreCase(Login.pin))
					{
						Toast.makeText(Managewallet.this,"Invalid Pin",Toast.LENGTH_LONG).show();
						return;
					}
					
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Managewallet.this);
					builder.setTitle("Confirm Cashout");
					builder.setMessage("Are you sure you want to cash out?").setIcon(R.drawable.question).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{

								final SpotsDialog dialog2 = new SpotsDialog(Managewallet.this, "...Please Wait...");
								dialog2.show();
								OkHttpClient client = new OkHttpClient();


								// Only the device id is sent; the settle request carries no
								// amount.
								FormBody.Builder formBuilder = new FormBody.Builder()
									.add("device",DeviceInfo.getDeviceId(Managewallet.this));



								RequestBody requestBody = formBuilder.build();

								Request request = new Request.Builder()
									.url("https://wallet-host.example/service/api/settle")
									.addHeader("Accept", "application/json")
									.post(requestBody)
									.build();


								client.newCall(request).enqueue(new Callback() {

										@Override
										public void onFailure(Call call, IOException e) {

											dialog2.dismiss();
											Log.d("OKHTTP RESPONSE", "failed in callback");
											Login.showToast(getApplicationContext(), "An Error Occurred");

										}

										@Override
										public void onResponse(Call call, Response response) throws IOException {

											dialog2.dismiss();
											// Whatever the server returns is shown. A new instance
											// of this screen is then started, so its onCreate
											// fetches the updated figures.
											Login.showToast(getApplicationContext(),response.body().string());
											Intent in=new Intent(Managewallet.this,Managewallet.class);
											startActivity(in);
										}
									});
							}

						});

					// Cancelling closes the dialog without sending anything.
					builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.cancel();
							}

						});
					builder.create().show();

					
				}
			});
		
		nameView=(TextView) findViewById(R.id.name);
		// append keeps the label's layout text and adds the name after it. The amount labels below
		// are extended the same way.
		nameView.append(": " + PrinterApp.agentName);
		
		// The balance request starts as soon as the screen is created, and a wait dialog stays up
		// until the reply arrives.
		final SpotsDialog dialog=new SpotsDialog(Managewallet.this, "...Please Wait...");
		dialog.show();
		OkHttpClient client = new OkHttpClient();


		FormBody.Builder formBuilder = new FormBody.Builder()
			.add("device",DeviceInfo.getDeviceId(this));

		

		RequestBody requestBody = formBuilder.build();

		Request request = new Request.Builder()
			.url("https://wallet-host.example/service/api/get_wallet")
			.addHeader("Accept", "application/json")
			.post(requestBody)
			.build();


		client.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {

					dialog.dismiss();
					// A network failure is only logged, so the labels keep their layout text.
					Log.d("OKHTTP RESPONSE", String.valueOf(e.getMessage()));

				}

				@Override
				public void onResponse(Call call, Response response) {
					dialog.dismiss();

					try {
						responseBody = response.body().string();

						try{
							JSONObject resp=new JSONObject( responseBody);
							// The three figures sit inside the balance object as strings, and each
							// is parsed to a Double for formatting.
							JSONObject obj=resp.getJSONObject("balance");
							balanceAmount = obj.getString("balance");
						final Double balance=Double.parseDouble(balanceAmount);

						// The pattern is applied to the device-locale formatter, so grouping and
						// decimal marks follow that locale. With # before the point, 1234.5
						// becomes 1,234.50 and 0.5 becomes .50.
						final DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
						formatter.applyPattern("#,###.00");

						commissionAmount = obj.getString("commission");
						final Double commission=Double.parseDouble(commissionAmount);

						netAmount = obj.getString("net");
						final Double net=Double.parseDouble(netAmount);
						
						mainHandler.post(new Runnable(){

								@Override
								public void run()
								{
									// Zero would format as .00 under this pattern, so the exact
									// text 0 is shown as N0.00. Other values get the N prefix plus
									// the formatted number.
									if(balanceAmount.equalsIgnoreCase("0"))
									   balanceView.append(" "+"N0.00");
									else
									   balanceView.append(" "+"N"+formatter.format(balance));
									
									if(commissionAmount.equalsIgnoreCase("0"))
									   commissionView.append(" "+"N0.00");
									else
									   commissionView.append(" "+"N"+formatter.format(commission));
									
									if(netAmount.equalsIgnoreCase("0"))
									   netView.append(" "+"N0.00");
									else
									   netView.append(" "+"N"+formatter.format(net));
									

								}
						});
						}catch (JSONException e)
						{
							e.printStackTrace();
						// On a parse failure the raw reply is shown, so any error text the service
						// sent appears in place of wallet data.
						Login.showToast(getApplicationContext(),responseBody);
					}
					} catch (IOException e) {
						Login.showToast(getApplicationContext(), "An Error Occurred");
					}
				}
			});
			
			
			
	}
}
