/*
 * Shows the result of a data bundle purchase. readSale copies the sale from DataDetails' static
 * fields and the transaction reference from ConfirmBundle.responseBody. onCreate then shows the
 * product, name, account and amount, with a zero fee and a total equal to the amount. It posts the
 * reference to a status service, turns the returned code into a word and completes the Receipt
 * that the print button sends to Printer2. A network failure, a body read error or an unparseable
 * reply opens TransactionStatus2 instead.
 */
package melvivex.user.epayment;

import android.content.Intent;
import android.os.Bundle;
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
import java.text.SimpleDateFormat;
import java.util.Date;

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

public class DataStatus extends AppCompatActivity {


    TextView productText;
    TextView accountText;
    TextView amountText;
    TextView feeText;
    TextView totalText;
    TextView statusText;
    TextView customerNameText;

    /**
     * Filled in two stages: amount, fee and total right away, then status, token, date and
     * customer fields only after the status reply. Printing before that prints only the first
     * part.
     */
    Receipt receipt;

    Button printButton;

    Button cancelButton;

    String responseBody;

    JSONObject statusJson;

    // The sale this screen reports; the other status screens read their own sale.
    ProductItem product;
    String customerName, accountNumber, amountValue, reference;

    /**
     * Must run before the views are filled, because onCreate reads product and amountValue.
     * reference holds ConfirmBundle's whole response body as text.
     */
    void readSale() {
        product = DataDetails.selectedProduct;
        customerName = DataDetails.customerName;
        accountNumber = DataDetails.accountNumber;
        // The amount comes from the bundle's price field, not its display price.
        amountValue = DataDetails.selectedBundle.price;
        reference = ConfirmBundle.responseBody;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_status);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        receipt = new Receipt();
        readSale();

        customerNameText = findViewById(R.id.cname);
        statusText = findViewById(R.id.status);
        productText = findViewById(R.id.product);
        accountText = findViewById(R.id.account);
        amountText = findViewById(R.id.amount);
        feeText = findViewById(R.id.fee);
        totalText = findViewById(R.id.total);
        printButton = findViewById(R.id.submit);

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from printing, whatever its cause, gives the same
                    // connect-printer message.
                    Printer2.printReceipt(receipt,DataStatus.this);
                }
               catch(Exception e){
                    Login.showToast(DataStatus.this,"Please connect your printer");
               }
            }
        });

        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DataStatus.this, Menu.class);
                startActivity(intent);
            }
        });

        productText.setText("Product : " + product.name);
        customerNameText.setText("Name: "+ customerName);
        accountText.setText("Account Number: "+ accountNumber);
        // The default-locale NumberFormat is cast to DecimalFormat, so separators follow the
        // locale. For example, "1500" shows as 1,500.00, while 0.5 shows as .50 because "#" drops
        // the leading zero.
        Double amount = Double.parseDouble(amountValue);
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        decimalFormat.applyPattern("#,###.00");

        amountText.setText("Amount: N" + decimalFormat.format(amount));
        feeText.setText("Fee: N0.00");
        totalText.setText("Total: N"+ decimalFormat.format(amount));

        receipt.amount = decimalFormat.format(amount);
        receipt.fee = "0.00";
        receipt.total = receipt.amount;
        final DataStatus billActivity = DataStatus.this;
        final SpotsDialog dialog = new SpotsDialog(billActivity,"...Please Wait...");
        dialog.show();
        OkHttpClient client = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("transaction", reference)
                .build();

        Request request = new Request.Builder()
                .url("https://billing.example/service/api/bill_status")
                .addHeader("Accept", "application/json")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(getApplicationContext(), e.getLocalizedMessage());
                Intent intent = new Intent(getApplicationContext(),TransactionStatus2.class);
                startActivity(intent);
            }

            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                try {
                    responseBody = response.body().string();
                    DataStatus.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                statusJson = new JSONObject(responseBody);
                                // Maps "200" to Successful, "100" to Failed and "300" to Pending.
                                // Any other code is shown as it came. Once "200" has become
                                // "Successful", the later checks no longer match it.
                                String status = statusJson.getString("status");
                                if (status.equalsIgnoreCase("200")) {
                                    status = "Successful";
                                    JSONObject data = statusJson.getJSONObject("message");
                                    // The token is the "Token" field, or "receipt" if that is
                                    // missing, or null if both are missing.
                                    receipt.token = data.optString("Token", data.optString("receipt", null));
                                }
                                if (status.equalsIgnoreCase("100")) {
                                    status = "Failed";
                                }

                                if(status.equalsIgnoreCase("300")){
                                    status = "Pending";
                                }
                                statusText.setText("Transaction Status : " + status);
                                receipt.status = status;
                                receipt.bank = "SAMPLE WALLET";
                                receipt.id = reference;
                                receipt.transactionType = product.name;

                                // "h.mm aa" gives an hour without a leading zero and a dot before
                                // the minutes, for example 2.05 PM.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd h.mm aa");
                                String currentDate = simpleDateFormat.format(new Date());
                                receipt.date = currentDate;
                                receipt.customerName = customerName;
                                receipt.accountNumber = accountNumber;
                                receipt.fee = "0.00";
                                receipt.total = receipt.amount;

                            }
                            catch (JSONException e){
                                e.printStackTrace();
                                Login.showToast(getApplicationContext(),e.getMessage());
                                // A reply that is not the expected JSON also moves on to
                                // TransactionStatus2.
                                startActivity(new Intent(getApplicationContext(),TransactionStatus2.class));
                            }
                        }
                    });
                } catch (IOException e) {
                    Login.showToast(getApplicationContext(), "An Error Occurred");
                    Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                    startActivity(intent);
                }
            }
        });
    }
}
