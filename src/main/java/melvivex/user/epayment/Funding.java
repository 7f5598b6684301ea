/*
 * Lets the agent top up a wallet by card. The entered amount goes to the Rave payment screen. When
 * that screen returns a success, its transaction reference is posted with the device id and the
 * same amount to the wallet service, and then the wallet screen opens. The payer email and name
 * come from static fields that Login fills after a successful sign-in, so this screen relies on
 * that having run first. Failures and cancellations from the payment screen end in a short toast.
 */
package melvivex.user.epayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flutterwave.raveandroid.RaveConstants;
import com.flutterwave.raveandroid.RavePayActivity;
import com.flutterwave.raveandroid.RavePayManager;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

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

public class Funding extends AppCompatActivity
{
	Button submitButton,cancelButton;
	EditText amountField;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funding);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		android.support.v7.app.ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		cancelButton=(Button) findViewById(R.id.cancel);
		amountField=(EditText) findViewById(R.id.amount);
		// Goes to the wallet screen without starting a payment.
		cancelButton.setOnClickListener(new View.OnClickListener(){

//method to handle onclick methods of button
			@Override
			public void onClick(View p1)
			{
				Intent in=new Intent(Funding.this,Managewallet.class);
				startActivity(in);
			}
		});
		submitButton=(Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					// An empty amount stops here with an inline error, so the payment screen only
					// opens when the field holds some text.
					if(amountField.getText().toString().isEmpty())
					{
						amountField.setError("Please Enter An Amount");
						return;
					}
					// The builder opens the Rave payment activity for card payments in naira only.
					// Its outcome arrives in onActivityResult under
					// RaveConstants.RAVE_REQUEST_CODE. RaveConfig.generateTxRef(8) supplies a new
					// reference for each attempt.
					new RavePayManager(Funding.this)
					.setAmount(Integer.parseInt(amountField.getText().toString()))
					.setCountry("NG")
					.setCurrency("NGN")
					.setEmail(PrinterApp.agentId)
					.setfName(PrinterApp.agentName)
					.setlName("")
					.setNarration("Wallet Funding ePayment")
					.setPublicKey(RaveConfig.publicKey)
					.setEncryptionKey(RaveConfig.encryptionKey)
					.setTxRef(RaveConfig.generateTxRef(8))
					.acceptCardPayments(true) 
					.acceptMpesaPayments(false)
					.acceptGHMobileMoneyPayments(false) 
					.acceptAccountPayments(false)
					.onStagingEnv(false)
					.initialize();
				}
			});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a Rave result that carries data is read, because getStringExtra is called on data
		// next.
		if (requestCode == RaveConstants.RAVE_REQUEST_CODE && data != null) {
			String message = data.getStringExtra("response");

			if (resultCode == RavePayActivity.RESULT_SUCCESS) {
				String txRef = null;
				try {
					// The reference is taken from data.txRef in the JSON the payment screen
					// returned. A missing key throws JSONException, which skips the server call
					// entirely.
					txRef = new JSONObject(message).getJSONObject("data").getString("txRef");
					
					final SpotsDialog dialog = new SpotsDialog(Funding.this, "...Please Wait...");
					dialog.show();
					OkHttpClient client = new OkHttpClient();


					// The amount is reread from the field, not taken from the payment response, so
					// it is whatever the field holds when the result comes back.
					FormBody.Builder formBuilder = new FormBody.Builder()
					.add("device",DeviceInfo.getDeviceId(Funding.this))
					.add("amount", amountField.getText().toString())
					.add("ref",txRef);


					RequestBody requestBody = formBuilder.build();

					Request request = new Request.Builder()
					.url("https://wallet-host.example/service/api/webhook")
					.addHeader("Accept", "application/json")
					.post(requestBody)
					.build();


					// Callbacks run off the main thread, which is why messages go through
					// Login.showToast instead of Toast directly.
					client.newCall(request).enqueue(new Callback() {

							@Override
							public void onFailure(Call call, IOException e) {

								dialog.dismiss();

								Log.d("OKHTTP RESPONSE", "failed in callback");
								Login.showToast(getApplicationContext(),e.getLocalizedMessage());
							}

							@Override
							public void onResponse(Call call, Response response) {

								dialog.dismiss();

								try {
									String responseBody = response.body().string();

								// The raw server reply is shown as the message whatever its
								// content, and the wallet screen opens either way.
								Login.showToast(getApplicationContext(),responseBody);
								Intent in=new Intent(Funding.this,Managewallet.class);
								startActivity(in);

								} catch (IOException e) {
									Login.showToast(getApplicationContext(), "An Error Occurred");
								}
							}
						});		
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Returning here keeps a successful payment from also reaching the error toasts
				// below.
				return;
			}
		}
		// Reached when the request code differs, data is null or the payment did not succeed.
		if (resultCode == RavePayActivity.RESULT_ERROR) {
			Toast.makeText(this, "There was an error processing your payment. Please try again.", Toast.LENGTH_SHORT).show();
			return;

		} else if (resultCode == RavePayActivity.RESULT_CANCELLED) {
			Toast.makeText(this, "Payment cancelled ", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any other result code gets the generic error message before the superclass handles the
		// result.
		Toast.makeText(this, "There was an error processing your payment. Please try again.", Toast.LENGTH_SHORT).show();
		super.onActivityResult(requestCode, resultCode, data);

	}
	
}
