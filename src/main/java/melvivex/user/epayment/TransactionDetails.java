/*
 * Shows the details of the receipt held in the static TransactionStatus2.selectedTransaction,
 * which must be set before this activity starts. It also lets the user print it, go back to
 * TransactionStatus2, or ask the server to verify a pending one. onCreate binds the views and
 * wires the three buttons, then fills the text fields and hides the rows that do not apply to the
 * transaction's type. The verify request posts the transaction id, turns the server's numeric
 * reply into a toast and then opens TransactionStatus2.
 */
package melvivex.user.epayment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import melvivex.user.epaymentrain.R;

public class TransactionDetails extends AppCompatActivity {

    TextView pinText;
    TextView bankText;
    TextView balanceBeforeText;
    TextView balanceAfterText;
    TextView commissionText;
    TextView nameText;
    /**
     * Kept so the print click listener can pass this activity to Printer2.
     */
    Context context;
    TextView statusText, dateText, productText, amountText, feeText, totalText, accountText;
    Button submitButton, cancelButton, pendingButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        pinText = findViewById(R.id.pin);
        bankText = findViewById(R.id.bank);
        dateText = findViewById(R.id.date);
        commissionText = findViewById(R.id.commission);
        nameText = findViewById(R.id.cname);
        balanceBeforeText = findViewById(R.id.bf);
        balanceAfterText = findViewById(R.id.ba);

        context = this;
        statusText = findViewById(R.id.status);
        productText = findViewById(R.id.product);
        accountText = findViewById(R.id.account);
        amountText = findViewById(R.id.amount);
        feeText = findViewById(R.id.fee);
        totalText = findViewById(R.id.total);


        submitButton = findViewById(R.id.submit);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts TransactionStatus2 as a new activity instead of finishing this one.
                Intent intent = new Intent(TransactionDetails.this, TransactionStatus2.class);
                startActivity(intent);
            }
        });

        pendingButton = findViewById(R.id.pending);
        pendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpotsDialog progressDialog = new SpotsDialog(TransactionDetails.this, "...Please Wait...");
                progressDialog.show();

                OkHttpClient client = new OkHttpClient();
                // The transaction id is the only form field sent to the verify endpoint.
                FormBody formBody = new FormBody.Builder()
                        .add("id", TransactionStatus2.selectedTransaction.id)
                        .build();

                Request request = new Request.Builder()
                        .url("https://wallet-service.example/app/api/verify")
                        .addHeader("Accept", "application/json")
                        .post(formBody)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        progressDialog.dismiss();
                        Log.d("OKHTTP RESPONSE", "failed in callback");
                        Login.showToast(TransactionDetails.this.getApplicationContext(), e.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        progressDialog.dismiss();

                        // The reply is compared as plain text with three codes; any other text
                        // shows no toast but still leads to TransactionStatus2.
                        final String myResponse = response.body().string();

                        // Reply codes as handled here: "200" shows success, "100" shows failure
                        // and "300" shows pending.
                        if (myResponse.equalsIgnoreCase("200"))
                            Login.showToast(getApplicationContext(), "Transaction was successful");
                        if (myResponse.equalsIgnoreCase("100"))
                            Login.showToast(getApplicationContext(), "Transaction failed");
                        if (myResponse.equalsIgnoreCase("300"))
                            Login.showToast(getApplicationContext(), "Transaction pending");

                        // Runs after every reply that reaches onResponse, whatever its code. A
                        // network failure stays on this screen.
                        Intent intent = new Intent(getApplicationContext(), TransactionStatus2.class);
                        startActivity(intent);
                    }
                });
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from printing is caught and shown as a long toast;
                    // String.valueOf turns a null message into the text "null" instead of failing.
                    Printer2.printReceipt(TransactionStatus2.selectedTransaction, context);
                } catch (Exception e) {
                    Toast.makeText(TransactionDetails.this.getApplicationContext(), String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // Every field comes straight from the static selectedTransaction; the values are shown
        // exactly as stored, with no further formatting here.
        statusText.setText("Transaction Status : " + TransactionStatus2.selectedTransaction.status);
        bankText.setText("Bank : " + TransactionStatus2.selectedTransaction.bank);
        dateText.setText("Transaction Date : " + TransactionStatus2.selectedTransaction.date);
        productText.setText("Product : " + TransactionStatus2.selectedTransaction.transactionType);
        nameText.setText(TransactionStatus2.selectedTransaction.customerName);
        accountText.setText("Identification Number: " + TransactionStatus2.selectedTransaction.accountNumber);
        // Amount shows netAmount while Total shows total; Total, Commission and both balances put
        // a space before the currency sign, but Amount and Fee do not.
        amountText.setText("Amount: " + "\u20A6" + TransactionStatus2.selectedTransaction.netAmount);
        feeText.setText("Fee: " + "\u20A6" + TransactionStatus2.selectedTransaction.fee);
        totalText.setText("Total: " + " \u20A6" + TransactionStatus2.selectedTransaction.total);


        commissionText.setText("Commission: " + " \u20A6" + TransactionStatus2.selectedTransaction.commission);
        pinText.setText("Pin/Receipt Number: " + TransactionStatus2.selectedTransaction.token);
        balanceBeforeText.setText("Balance Before: " + " \u20A6" + TransactionStatus2.selectedTransaction.balanceBefore);
        balanceAfterText.setText("Balance After: " + " \u20A6" + TransactionStatus2.selectedTransaction.balanceAfter);

        // The pin or receipt number row stays visible only for types containing "PREPAID" or
        // "POSTPAID".
        if (!TransactionStatus2.selectedTransaction.transactionType.contains("PREPAID") &&
                !TransactionStatus2.selectedTransaction.transactionType.contains("POSTPAID")) {
            pinText.setVisibility(View.GONE);
        }

        // The bank row stays visible only for types containing "BANK TRANSFER".
        if(!TransactionStatus2.selectedTransaction.transactionType.contains("BANK TRANSFER")) {
            bankText.setVisibility(View.GONE);
        }

        // Any status containing "PEND" shows the verify button; this code never hides it.
        if (TransactionStatus2.selectedTransaction.status.contains("PEND"))
            pendingButton.setVisibility(View.VISIBLE);
    }
}
