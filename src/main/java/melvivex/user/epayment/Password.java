/*
 * Lets the agent change their password. Submit first checks that all three fields are filled and
 * that the new and confirmation entries match, then posts the terminal id with the current and new
 * passwords. While the request runs, a waiting dialog is shown. The JSON reply's "message" decides
 * the outcome: one exact success text sends the user back to Login in a fresh task, and anything
 * else is shown as a toast.
 */
package melvivex.user.epayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import melvivex.user.epaymentrain.R;

public class Password extends AppCompatActivity
{
	Button submitButton;
	EditText currentPassword,newPassword, confirmPassword;
	Button cancelButton;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		currentPassword = (EditText) findViewById(R.id.p1);
		newPassword = (EditText) findViewById(R.id.p2);
		confirmPassword = (EditText) findViewById(R.id.p3);

		submitButton = (Button) findViewById(R.id.submit);
		cancelButton = (Button) findViewById(R.id.cancel);

		submitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Checks run in order and stop at the first failure, so only one field gets an
					// error at a time; for example, with all fields empty, only the
					// current-password field is flagged.
					if (currentPassword.getText().toString().isEmpty()) {
						currentPassword.setError("Please Enter Current Password");
					} else if(newPassword.getText().toString().isEmpty()){
						newPassword.setError("Please Enter New Password");
					} else if(confirmPassword.getText().toString().isEmpty()){
						confirmPassword.setError("Please Confirm New Password");
					} else if(!newPassword.getText().toString().equals(confirmPassword.getText().toString())){
						Toast.makeText(getApplicationContext(), "The Password Does Not Match", Toast.LENGTH_LONG).show();
					} else{
						//Post Data
						final android.app.AlertDialog dialog = new SpotsDialog(Password.this, "...Please Wait...");
						dialog.show();
						OkHttpClient client = new OkHttpClient();

						// Only the current and new passwords are sent; the confirmation is used
						// just for the local match check.
						RequestBody formBody = new FormBody.Builder()
						.add("terminal_id", DeviceInfo.getDeviceId(Password.this)) 
						.add("password1",currentPassword.getText().toString())
						.add("password2",newPassword.getText().toString())
						.build();  

						Request request = new Request.Builder()
						.url("https://billing.example/epayment/api/change_password")
						.addHeader("Accept", "application/json")
						.post(formBody)
						.build();

						// The callbacks run on OkHttp's background thread, not the UI thread.
						client.newCall(request).enqueue(new Callback() {
								@Override
								public void onFailure(Call call, IOException e) {
									dialog.dismiss();
									Log.d("OKHTTP RESPONSE", "failed in callback");
									Login.showToast(getApplicationContext(), e.getLocalizedMessage());
								}

								@Override
								public void onResponse(Call call, Response response)  {
									dialog.dismiss();
									try {
										String responseText =  response.body().string();
										try {
											JSONObject obj = new JSONObject(responseText);
											String message = obj.getString("message");
											// Success is recognised only by this exact text,
											// ignoring case; any other message, including a
											// differently worded success, takes the else branch.
											if (message.equalsIgnoreCase("Password update was successful!"))
											{
												Login.showToast(getApplicationContext(), message);
												Intent intent = new Intent(Password.this, Login.class);
												intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												// setFlags drops CLEAR_TOP, leaving NEW_TASK and
												// CLEAR_TASK, so the user must log in again with the
												// new password.
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

												startActivity(intent);
											} else{
												Login.showToast(getApplicationContext(), message);
											}
										} catch (JSONException e) {
											e. printStackTrace();
											// A reply that is not JSON, or has no "message" key,
											// is shown to the user verbatim.
											Login.showToast(getApplicationContext(), responseText);
										}

									} catch (IOException e)
									{
										Login.showToast(getApplicationContext(), "An Error Occurred");
									}

								}
							});
					}
				}
			});

		cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Starts a new Menu screen rather than just finishing this one.
					Intent intent=new Intent(Password.this, Menu.class);
					startActivity(intent);
				}
			});

	}
}
