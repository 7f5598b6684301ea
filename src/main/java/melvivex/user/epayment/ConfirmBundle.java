/*
 * Presents a data bundle purchase built from the static fields of DataDetails and, once submitted,
 * posts it as JSON to the bundle endpoint. The screen is filled in onCreate, so DataDetails,
 * including its selected bundle, must be populated before the activity is opened. Submit disables
 * the button, shows a wait dialog and enqueues one OkHttp call. A readable reply is kept in
 * responseBody and opens DataStatus. Network failures and body read errors toast and go to
 * TransactionStatus2.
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

public class ConfirmBundle extends AppCompatActivity{
    /**
     * Raw text of the latest bundle reply. It is set before DataStatus is started, and each new
     * reply replaces it.
     */
    static String responseBody;

    TextView customerNameView, productView, accountView, amountView;
    Button submitButton, cancelButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_bundle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // get a reference to the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        customerNameView = (TextView) findViewById(R.id.cname);
        productView = (TextView) findViewById(R.id.product);
        accountView = (TextView) findViewById(R.id.account);
        amountView = (TextView) findViewById(R.id.amount);

        productView.setText("Product : "    + DataDetails.selectedProduct.name);
        customerNameView.setText("Customer Name: " + DataDetails.customerName);
        accountView.setText("Identification Number: " + DataDetails.accountNumber);
        // The figure shown is displayPrice. The request below sends selectedBundle.price as
        // "amount", so the two strings can differ. This one must parse as a double or onCreate
        // throws.
        double value = Double.parseDouble(DataDetails.selectedBundle.displayPrice);
        DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance();
        // The amount is printed with grouped thousands and two fixed decimals, so 1200 shows as
        // 1,200.00 and 0.25 as .25, with no leading zero. Separators follow the default locale.
        myFormatter.applyPattern("#,###.00");
        amountView.setText("Amount: N" + myFormatter.format(value));
        submitButton = (Button) findViewById(R.id.submit);
        cancelButton = (Button) findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                // Menu opens on top, and this summary stays below it on the back stack.
                Intent i = new Intent(ConfirmBundle.this, Menu.class);
                startActivity(i);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                final ConfirmBundle ConfirmBundleActivity = ConfirmBundle.this;
                // The button stays disabled after this tap, which keeps one bundle purchase to one
                // request. Navigation away ends the screen's use either way.
                submitButton.setEnabled(false);
                submitButton.setClickable(false);
                final SpotsDialog dialog = new SpotsDialog(ConfirmBundleActivity, "...Please Wait...");
                dialog.show();
                JSONObject jsonBody = new JSONObject();
                try {
                    // Both plan figures are sent: "amount" from price and "display_amount" from
                    // displayPrice, the value the user confirmed on screen.
                    jsonBody.put("amount", DataDetails.selectedBundle.price);
                    jsonBody.put("display_amount", DataDetails.selectedBundle.displayPrice);
                    // The remaining fields are the same raw strings shown above. A JSONException
                    // is only printed, and the request still goes out without the keys that were
                    // not yet added.
                    jsonBody.put("benname", DataDetails.customerName);
                    jsonBody.put("transaction_type", DataDetails.selectedProduct.name);
                    jsonBody.put("bank", "EPAYMENT WALLET");
                    jsonBody.put("account_number", DataDetails.accountNumber);
                    jsonBody.put("customer_phone", DataDetails.customerPhone);
                    jsonBody.put("device", DeviceInfo.getDeviceId(ConfirmBundleActivity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The client is built afresh per submit. Its connect limit of one minute matches
                // the 60-second read and write limits, so a stalled server takes a minute to fail.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
                RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), jsonBody.toString() );
                Request request = new Request.Builder()
                        .url("https://paygate.example/service/api/bundle")
                        .post(body)
                        .build();

                // enqueue does not block the tap handler. The callbacks run later on an OkHttp
                // worker thread, not the UI thread.
                client.newCall(request)
                        .enqueue(new Callback(){
                            @Override
                            public  void onFailure(Call call, IOException e) {
                                dialog.dismiss();
                                Log.d("OKHTTP RESPONSE", "failed in callback");
                                // Reached on I/O errors such as timeouts or no connection. The
                                // toast carries the exception text, and responseBody is left
                                // unchanged.
                                Login.showToast(ConfirmBundleActivity.getApplicationContext(), e.getLocalizedMessage());
                                Intent i = new Intent(ConfirmBundleActivity.getApplicationContext(), TransactionStatus2.class);
                                startActivity(i);
                            }
                            @Override
                            public  void onResponse(Call call, Response response) {
                                dialog.dismiss();
                                try{
                                    // onResponse is called for any HTTP status, so an error
                                    // reply's body also goes to DataStatus. Reading it with
                                    // string() consumes and closes the body.
                                    responseBody = response.body().string();
                                    Intent i = new Intent(ConfirmBundleActivity, DataStatus.class);
                                    startActivity(i);
                                } catch (IOException e) {
                                    // something went wrong with recieving response
                                    Login.showToast(ConfirmBundleActivity.getApplicationContext(), "An Error Occurred");
                                    Intent i = new Intent(ConfirmBundleActivity.getApplicationContext(), TransactionStatus2.class);
                                    startActivity(i);
                                }

                            }

                        });


            }
        });

    }
}
