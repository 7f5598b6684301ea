/*
 * Shows a read-only summary of an airtime purchase taken from the static fields of AirtimeDetails,
 * and on submit posts it as JSON to the airtime endpoint. onCreate reads those fields at once, so
 * they must be filled before this screen opens. Submit disables itself, shows a wait dialog and
 * enqueues an OkHttp call. A reply is stored in responseBody and opens AirtimeStatus; a network
 * failure or an unreadable body shows a toast and opens TransactionStatus2.
 */
package melvivex.user.epayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import melvivex.user.epaymentrain.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAirtime extends AppCompatActivity{
    /**
     * Raw text of the latest airtime reply. It is assigned before AirtimeStatus is started, so the
     * next screen can read it from this static field, and each later reply overwrites it.
     */
    public static String responseBody;
    TextView customerNameView, productView, accountView, amountView;
    Button submitButton, cancelButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_airtime);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // get a reference to the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        customerNameView = (TextView) findViewById(R.id.cname);
        productView = (TextView) findViewById(R.id.product);
        accountView = (TextView) findViewById(R.id.account);
        amountView = (TextView) findViewById(R.id.amount);

        productView.setText("Product : "    + AirtimeDetails.selectedProduct.name);
        customerNameView.setText("Customer Name: " + AirtimeDetails.customerName);
        accountView.setText("Identification Number: " + AirtimeDetails.accountNumber);
        // amount is kept as a string, so text that does not parse as a double throws
        // NumberFormatException here, and onCreate stops before either button gets a listener.
        double value = Double.parseDouble(AirtimeDetails.amount);
        DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance();
        // The pattern groups thousands and always prints two decimals, so 1500 shows as 1,500.00.
        // Because the integer part has no required digit, 0.5 shows as .50. The separators follow
        // the device's default locale.
        myFormatter.applyPattern("#,###.00");
        amountView.setText("Amount: N" + myFormatter.format(value));
        submitButton = (Button) findViewById(R.id.submit);
        cancelButton = (Button) findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                // Menu is started without finish, so pressing back from Menu returns to this
                // summary.
                Intent i = new Intent(ConfirmAirtime.this, Menu.class);
                startActivity(i);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                final ConfirmAirtime ConfirmAirtimeActivity = ConfirmAirtime.this;
                // Disabling the button stops a second tap from sending a second request. Nothing
                // in this class enables it again, because both outcomes move to another screen.
                submitButton.setEnabled(false);
                submitButton.setClickable(false);
                final SpotsDialog dialog = new SpotsDialog(ConfirmAirtimeActivity, "...Please Wait...");
                dialog.show();
                JSONObject jsonBody = new JSONObject();
                try {
                    // The raw amount string is sent, not the formatted text on screen. If any put
                    // throws, the later keys are skipped and the shorter object is still posted.
                    jsonBody.put("amount", AirtimeDetails.amount);
                    jsonBody.put("benname", AirtimeDetails.customerName);
                    jsonBody.put("transaction_type", AirtimeDetails.selectedProduct.name);
                    jsonBody.put("bank", "EPAYMENT WALLET");
                    jsonBody.put("account_number", AirtimeDetails.accountNumber);
                    jsonBody.put("customer_phone", AirtimeDetails.customerPhone);
                    jsonBody.put("device", DeviceInfo.getDeviceId(ConfirmAirtimeActivity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new client is built on each tap, with 60-second connect, write and read
                // limits, so a stalled stage reaches onFailure only after a full minute.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();
                RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), jsonBody.toString() );
                Request request = new Request.Builder()
                        .url("https://paygate.example/service/api/airtime")
                        .post(body)
                        .build();

                // enqueue returns at once. OkHttp runs the callbacks below later on its own worker
                // thread, not on the UI thread.
                client.newCall(request)
                        .enqueue(new Callback(){
                            @Override
                            public  void onFailure(Call call, IOException e) {
                                dialog.dismiss();
                                Log.d("OKHTTP RESPONSE", "failed in callback");
                                // This path is taken on connection errors and timeouts. The
                                // exception's message is shown and responseBody keeps its earlier
                                // value.
                                Login.showToast(ConfirmAirtimeActivity.getApplicationContext(), e.getLocalizedMessage());
                                Intent i = new Intent(ConfirmAirtimeActivity.getApplicationContext(), TransactionStatus2.class);
                                startActivity(i);
                            }
                            @Override
                            public  void onResponse(Call call, Response response) {
                                dialog.dismiss();
                                try{
                                    // Every HTTP status reaches onResponse, error codes included,
                                    // so the body is passed on whatever the code. string() reads
                                    // the whole body and closes it, so it can be read only once.
                                    responseBody = response.body().string();
                                    Intent i = new Intent(ConfirmAirtimeActivity, AirtimeStatus.class);
                                    startActivity(i);
                                } catch (IOException e) {
                                    // something went wrong with recieving response
                                    Login.showToast(ConfirmAirtimeActivity.getApplicationContext(), "An Error Occurred");
                                    Intent i = new Intent(ConfirmAirtimeActivity.getApplicationContext(), TransactionStatus2.class);
                                    startActivity(i);
                                }

                            }

                        });


            }
        });

    }
}
