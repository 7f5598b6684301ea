/*
 * Confirms a cable TV subscription from the static fields of CableTv and sends it as JSON to the
 * cable endpoint. onCreate reads the selected product and plan immediately, so they must be set
 * before this screen is launched. Tapping submit disables the button, shows a wait dialog and
 * queues an OkHttp call. A reply body is kept in responseBody and CableStatus opens. A transport
 * failure or an unreadable body shows a toast and leads to TransactionStatus2.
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

public class ConfirmCable extends AppCompatActivity{
    /**
     * Raw text of the latest cable reply. It is assigned before CableStatus starts, and later
     * replies overwrite it.
     */
    static String responseBody;
    TextView customerNameView, productView, accountView, amountView;
    Button submitButton, cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_cable);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // get a reference to the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        customerNameView = (TextView) findViewById(R.id.cname);
        productView = (TextView) findViewById(R.id.product);
        accountView = (TextView) findViewById(R.id.account);
        amountView = (TextView) findViewById(R.id.amount);

        productView.setText("Product : "    + CableTv.selectedProduct.name);
        customerNameView.setText("Customer Name: " + CableTv.customerName);
        accountView.setText("Identification Number: " + CableTv.accountNumber);
        // The amount shown and the amount sent are the same string, selectedPlan.price. It must
        // parse as a double, or onCreate throws.
        double value = Double.parseDouble(CableTv.selectedPlan.price);
        DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance();
        // Two decimals are always printed and thousands are grouped, so 4500 becomes 4,500.00 and
        // 0.75 becomes .75. The marks come from the device's default locale.
        myFormatter.applyPattern("#,###.00");
        amountView.setText("Amount: N" + myFormatter.format(value));
        submitButton = (Button) findViewById(R.id.submit);
        cancelButton = (Button) findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                // finish is not called, so back from Menu returns here.
                Intent i = new Intent(ConfirmCable.this, Menu.class);
                startActivity(i);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                final ConfirmCable ConfirmCableActivity = ConfirmCable.this;
                // The disabled button blocks duplicate subscription requests from repeated taps.
                // Nothing here enables it again.
                submitButton.setEnabled(false);
                submitButton.setClickable(false);
                final SpotsDialog dialog = new SpotsDialog(ConfirmCableActivity, "...Please Wait...");
                dialog.show();
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("amount", CableTv.selectedPlan.price);
                    jsonBody.put("benname", CableTv.customerName);
                    jsonBody.put("transaction_type", CableTv.selectedProduct.name);
                    // The bank value is a constant, not a user choice. Every confirm screen sends
                    // the same wallet label.
                    jsonBody.put("bank", "EPAYMENT WALLET");
                    jsonBody.put("account_number", CableTv.accountNumber);
                    jsonBody.put("customer_phone", CableTv.customerPhone);
                    // If any put before this throws, the exception is only printed, and the
                    // request is sent without the keys that follow it.
                    jsonBody.put("device", DeviceInfo.getDeviceId(ConfirmCableActivity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new client is made for each submit. Connect, read and write each wait up to a
                // minute before onFailure is called.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(1, TimeUnit.MINUTES)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
                RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), jsonBody.toString() );
                Request request = new Request.Builder()
                        .url("https://paygate.example/service/api/cable")
                        .post(body)
                        .build();

                // The request runs off the UI thread, and OkHttp invokes the callbacks below on
                // its worker thread.
                client.newCall(request)
                        .enqueue(new Callback(){
                            @Override
                            public  void onFailure(Call call, IOException e) {
                                dialog.dismiss();
                                Log.d("OKHTTP RESPONSE", "failed in callback");
                                // Covers timeouts and connection errors. The exception's message
                                // is shown and responseBody keeps its previous value.
                                Login.showToast(ConfirmCableActivity.getApplicationContext(), e.getLocalizedMessage());
                                Intent i = new Intent(ConfirmCableActivity.getApplicationContext(), TransactionStatus2.class);
                                startActivity(i);
                            }
                            @Override
                            public  void onResponse(Call call, Response response) {
                                dialog.dismiss();
                                try{
                                    // HTTP error statuses also come through onResponse, so their
                                    // bodies reach CableStatus too. string() reads the body in
                                    // full and closes it, so a second read is not possible.
                                    responseBody = response.body().string();
                                    Intent i = new Intent(ConfirmCableActivity, CableStatus.class);
                                    startActivity(i);
                                } catch (IOException e) {
                                    // something went wrong with recieving response
                                    Login.showToast(ConfirmCableActivity.getApplicationContext(), "An Error Occurred");
                                    Intent i = new Intent(ConfirmCableActivity.getApplicationContext(), TransactionStatus2.class);
                                    startActivity(i);
                                }

                            }

                        });


            }
        });

    }
}
