package melvivex.user.epayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * Login opens this when the agent has no terminal id: it posts the id with the phone and device,
 * keeps it, and opens Menu.
 */
public class UpdateDetails extends AppCompatActivity
{
	EditText terminalField;
	Button submitButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_details);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		terminalField = (EditText) findViewById(R.id.terminal);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					final String terminal = terminalField.getText().toString();
					if(terminal.isEmpty())
					{
						terminalField.setError("Please Enter Terminal ID");
						return;
					}
					final SpotsDialog dialog = new SpotsDialog(UpdateDetails.this, "...Please Wait...");
					dialog.show();
					RequestBody requestBody = new FormBody.Builder()
					.add("phone", Login.phone)
					.add("device", DeviceInfo.getDeviceId(UpdateDetails.this))
					.add("terminal_id", terminal)
					.build();

					Request request = new Request.Builder()
					.url("https://wallet-host.example/service/api/update_details")
					.addHeader("Accept", "application/json")
					.post(requestBody)
					.build();

					new OkHttpClient().newCall(request).enqueue(new Callback() {

							@Override
							public void onFailure(Call call, IOException e) {
								dialog.dismiss();
								Log.d("OKHTTP RESPONSE", "failed in callback");
								Login.showToast(getApplicationContext(), e.getLocalizedMessage());
							}

							@Override
							public void onResponse(Call call, Response response) {
								dialog.dismiss();
								try {
									JSONObject obj = new JSONObject(response.body().string());
									Login.showToast(getApplicationContext(), obj.getString("message"));
									if(obj.getString("status").equals("200"))
									{
										Login.terminalId = terminal;
										startActivity(new Intent(getApplicationContext(), Menu.class));
									}
								} catch (IOException | JSONException e) {
									Login.showToast(getApplicationContext(), "An Error Occurred");
								}
							}
						});
				}
			});
	}
}
