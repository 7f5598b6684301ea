/*
 * Signs an agent in against the wallet service with phone, password and device id, then turns the
 * reply into shared static state that the other screens read. PrinterApp gets the agent name and
 * email, and this class gets the phone, pin, terminal id and seven lists of ProductItem choices.
 * Each list is built from one JSON array and then given a placeholder at index 0. After a full
 * parse the agent is sent to Menu, or to UpdateDetails when no terminal id is set. showToast is
 * how the network callbacks in these screens show messages from a background thread.
 */
package melvivex.user.epayment;

import android.content.Context;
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
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import melvivex.user.epaymentrain.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity
{
	Button loginButton;
	EditText phoneField,passwordField;
	OkHttpClient client;
	RequestBody requestBody;
	Request request;
	String responseBody;
	/**
	 * Filled only after an Authorized login and null until then. Each holds a placeholder first,
	 * then the server items in reply order.
	 */
	public static ArrayList<ProductItem> electricityCategories, cableCategories, vtuCategories, bundleCategories, bankCategories, transactionTypes, transactionStatuses;
	/**
	 * Managewallet compares pin before a cashout, and terminalId decides which screen follows
	 * login.
	 */
	public static String phone,terminalId,pin;
	/**
	 * Posts the toast to the main looper so it can be called from OkHttp callback threads. A null
	 * context or message shows nothing.
	 */
	public static void showToast(final Context context, final String message) 
	{
        if (context != null && message != null)
		{
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
			{
                public void run()
				{
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		phoneField=(EditText) findViewById(R.id.email);
		passwordField=(EditText) findViewById(R.id.password);
		loginButton=(Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1)
				{
					// Both fields must be non-empty before any request is made. The first empty
					// one gets the inline error and the rest of the handler is skipped.
					if(phoneField.getText().toString().isEmpty())
					{
						phoneField.setError("Please Input Phone Number");
						return;
					}
					if(passwordField.getText().toString().isEmpty())
					{
						passwordField.setError("Please Input Password");
						return;
					}
					final SpotsDialog dialog = new SpotsDialog(Login.this, "...Please Wait...");
					dialog.show();
					client = new OkHttpClient();


					
					// The device id goes with the credentials, as it does in the funding and
					// wallet requests.
					requestBody = new FormBody.Builder()
					.add("phone", phoneField.getText().toString())
					.add("password", passwordField.getText().toString())
					.add("device", DeviceInfo.getDeviceId(Login.this))
					.build();

					 request = new Request.Builder()
					.url("https://wallet-host.example/service/api/login")
					.addHeader("Accept", "application/json")
					.post(requestBody)
					.build();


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
									// The body is read once into a field, and the parsing below
									// works from that string.
									responseBody = response.body().string();
									
									try{
										JSONObject obj=new JSONObject(responseBody);
										JSONObject user;
										String message=obj.getString("message");
										// Success is recognised by the word Authorized anywhere in
										// message. Any other message is shown as it is and nothing
										// is stored.
										if(message.contains("Authorized"))
										{
											user=obj.getJSONObject("user");
											// The email is stored as agentId and is later used as
											// the payer email on the funding screen.
											PrinterApp.agentName=user.getString("fname")+" "+user.getString("lname");
											PrinterApp.agentId=user.getString("email");
											phone=user.getString("phone");
											pin=user.getString("pin");
											terminalId=user.getString("terminal_id");
											// Any missing key below throws JSONException. The
											// lists assigned so far keep their new values, the
											// rest keep their old ones, and no screen is opened.
											JSONArray arr	=obj.getJSONArray("electricity");
										JSONObject jobj;
										String name;
										String code;
										int i;
										ProductItem item;
										// The server items are added first and the placeholder is
										// inserted in front afterwards. For example, two products
										// give a list of three in which position 1 is the first
										// product, so a chosen position p maps to reply index p-1.
										electricityCategories=new ArrayList();
										for(i = 0; i < arr.length(); i++)
										{
											jobj=arr.getJSONObject(i); 
											name=jobj.getString("product_name");
											code=jobj.getString("product_code") ;
											item=new ProductItem();
											item.code=code;
											item.name=name;
											electricityCategories.add(item);	
										}
										item=new ProductItem();
										// The placeholder gets an empty code and a prompt as its
										// name. The next four lists follow the same
										// build-then-insert steps.
										item.code="";
										item.name= "--Select Electricity Bill Category Here--";
										electricityCategories.add(0,item);
										arr	=obj.getJSONArray("banks");
										bankCategories=new ArrayList();
										for(i = 0; i < arr.length(); i++)
										{
											jobj=arr.getJSONObject(i); 
											name=jobj.getString("bank_name");
											// Banks use bank_name and nip_bank_code instead of the
											// product keys.
											code=jobj.getString("nip_bank_code") ;
											item=new ProductItem();
											item.code=code;
											item.name=name;
											bankCategories.add(item);	
										}
										item=new ProductItem();
										item.code="";
										item.name= "--Select Bank Here--";
										bankCategories.add(0,item);
										arr	=obj.getJSONArray("cable");
										cableCategories=new ArrayList();
										for(i = 0; i < arr.length(); i++)
										{
											jobj=arr.getJSONObject(i); 
											name=jobj.getString("product_name");
											code=jobj.getString("product_code") ;
											item=new ProductItem();
											item.code=code;
											item.name=name;
											cableCategories.add(item);	
										}
										item=new ProductItem();
										item.code="";
										item.name= "--Select Cable Bill Category Here--";
										cableCategories.add(0,item);
										arr	=obj.getJSONArray("vtu");
										vtuCategories=new ArrayList();
										for(i = 0; i < arr.length(); i++)
										{
											jobj=arr.getJSONObject(i); 
											name=jobj.getString("product_name");
											code=jobj.getString("product_code") ;
											item=new ProductItem();
											item.code=code;
											item.name=name;
											vtuCategories.add(item);	
										}
										item=new ProductItem();
										item.code="";
										item.name= "--Select VTU Category Here--";
										vtuCategories.add(0,item);
										arr	=obj.getJSONArray("bundle");
										bundleCategories=new ArrayList();
										for(i = 0; i < arr.length(); i++)
										{
											jobj=arr.getJSONObject(i); 
											name=jobj.getString("product_name");
											code=jobj.getString("product_code") ;
											item=new ProductItem();
											item.code=code;
											item.name=name;
											bundleCategories.add(item);	
										}
										item=new ProductItem();
										item.code="";
										item.name= "--Select Bundle Here--";
										bundleCategories.add(0,item);
										
										arr=obj.getJSONArray("transaction_types");
										
										transactionTypes=new ArrayList();
										for(i = 0; i < arr.length(); i++)
										{
											jobj=arr.getJSONObject(i); 
											// Types and statuses read the same JSON field for both
											// name and code.
											name=jobj.getString("transaction_type");
											code=jobj.getString("transaction_type") ;
											item=new ProductItem();
											item.code=code;
											item.name=name;
											transactionTypes.add(item);	
										}
										
										item=new ProductItem();
										// Unlike the product lists, these placeholders carry the
										// prompt as their code too.
										item.code="--Type--";
										item.name= "--Type--";
										transactionTypes.add(0,item);
										
										
										
										
										arr	=obj.getJSONArray("transaction_status");
										transactionStatuses=new ArrayList();
										for(i = 0; i < arr.length(); i++)
										{
											jobj=arr.getJSONObject(i); 
											name=jobj.getString("transaction_status");
											code=jobj.getString("transaction_status") ;
											item=new ProductItem();
											item.code=code;
											item.name=name;
											transactionStatuses.add(item);	
										}
										
										item=new ProductItem();
										item.code="--Status--";
										item.name= "--Status--";
										transactionStatuses.add(0,item);
										
										// A JSON null read through getString arrives as the text
										// null, so it is treated like an empty terminal id.
										if(terminalId.isEmpty() || terminalId.equalsIgnoreCase("null"))
										{
											// Returning here skips the Menu launch. All statics
											// above are already set before either screen starts.
											Intent in=new Intent(getApplicationContext(),UpdateDetails.class);
											startActivity(in);
											return;
										}
											
										Intent in=new Intent(getApplicationContext(),Menu.class);
										startActivity(in);
											
										}
										else
											Login.showToast(getApplicationContext(), message);
									}catch (JSONException e)
									{
										// The parser message is shown first, then a generic one.
										Login.showToast(getApplicationContext(),e.getMessage());
										Login.showToast(getApplicationContext(), "An Error Occurred");
									}
								} catch (IOException e)
								{
									// Reading the body failed, so nothing is stored and no screen
									// opens.
									Login.showToast(getApplicationContext(), "An Error Occurred");
								}
							}
						});
					
				}
				
		});
	}

	
}
