/*
 * Confirms an electricity bill payment whose details sit in the static fields of BillerDetails,
 * then posts them as JSON to the electricity endpoint. onCreate formats those fields into four
 * labels, so they must be set before this activity starts. A submit tap locks the button, shows a
 * wait dialog and enqueues the request. A readable reply is saved in responseBody before
 * Transactionstatus opens. A failed call or a failed body read shows a toast and opens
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

public class ConfirmBill extends AppCompatActivity{
    /**
     * Holds the raw reply text. It is written just before Transactionstatus starts, and the next
     * bill reply replaces it.
     */
    static String responseBody;
    TextView customerNameView, productView, accountView, amountView;
    Button submitButton, cancelButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_bill);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // get a reference to the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        customerNameView = (TextView) findViewById(R.id.cname);
        productView = (TextView) findViewById(R.id.product);
        accountView = (TextView) findViewById(R.id.account);
        amountView = (TextView) findViewById(R.id.amount);

        productView.setText("Product : "    + BillerDetails.selectedProduct.name);
        customerNameView.setText("Customer Name: " + BillerDetails.customerName);
        accountView.setText("Identification Number: " + BillerDetails.accountNumber);
        // A non-numeric amount makes parseDouble throw here, so the screen never finishes
        // creating.
        double value = Double.parseDouble(BillerDetails.amount);
        DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance();
        // The pattern gives a thousands separator and exactly two decimals, for example 25000
        // becomes 25,000.00 and 7.5 becomes 7.50. The grouping and decimal marks depend on the
        // device locale.
        myFormatter.applyPattern("#,###.00");
        amountView.setText("Amount: N" + myFormatter.format(value));
        submitButton = (Button) findViewById(R.id.submit);
        cancelButton = (Button) findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                // This activity is not finished, so it stays under Menu on the back stack.
                Intent i = new Intent(ConfirmBill.this, Menu.class);
                startActivity(i);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                final ConfirmBill ConfirmBillActivity = ConfirmBill.this;
                // With the button off, repeated taps cannot queue extra payment requests. It is
                // not turned back on in this class.
                submitButton.setEnabled(false);
                submitButton.setClickable(false);
                final SpotsDialog dialog = new SpotsDialog(ConfirmBillActivity, "...Please Wait...");
                dialog.show();
                JSONObject jsonBody = new JSONObject();
                try {
                    // Values go out as the stored strings, not the formatted amount. A
                    // JSONException only logs its trace, and the request is sent with whatever
                    // keys were added before it.
                    jsonBody.put("amount", BillerDetails.amount);
                    jsonBody.put("benname", BillerDetails.customerName);
                    jsonBody.put("transaction_type", BillerDetails.selectedProduct.name);
                    jsonBody.put("bank", "EPAYMENT WALLET");
                    jsonBody.put("account_number", BillerDetails.accountNumber);
                    jsonBody.put("customer_phone", BillerDetails.customerPhone);
                    jsonBody.put("device", DeviceInfo.getDeviceId(ConfirmBillActivity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // One minute to connect equals the 60 seconds allowed for reads and writes. The
                // client is rebuilt on every submit.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
                RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), jsonBody.toString() );
                Request request = new Request.Builder()
                        .url("https://paygate.example/service/api/electricity")
                        .post(body)
                        .build();

                // The call runs asynchronously, and OkHttp delivers the callbacks on a background
                // thread rather than the UI thread.
                client.newCall(request)
                        .enqueue(new Callback(){
                            @Override
                            public  void onFailure(Call call, IOException e) {
                                dialog.dismiss();
                                Log.d("OKHTTP RESPONSE", "failed in callback");
                                // Timeouts, unreachable hosts and cancelled calls arrive here. The
                                // toast shows the exception's localized message, and no reply text
                                // is stored.
                                Login.showToast(ConfirmBillActivity.getApplicationContext(), e.getLocalizedMessage());
                                Intent i = new Intent(ConfirmBillActivity.getApplicationContext(), TransactionStatus2.class);
                                startActivity(i);
                            }

                            @Override
                            public  void onResponse(Call call, Response response) {
                                dialog.dismiss();
                                try{
                                    // An HTTP error status still lands in onResponse, so its body
                                    // is stored and shown like a success. string() drains and
                                    // closes the body, so it cannot be read twice.
                                    responseBody = response.body().string();
                                    Intent i = new Intent(ConfirmBillActivity, Transactionstatus.class);
                                    startActivity(i);
                                } catch (IOException e) {
                                    // something went wrong with recieving response
                                    Login.showToast(ConfirmBillActivity.getApplicationContext(), "An Error Occurred");
                                    Intent i = new Intent(ConfirmBillActivity.getApplicationContext(), TransactionStatus2.class);
                                    startActivity(i);
                                }

                            }

                        });


            }
        });

    }
}
