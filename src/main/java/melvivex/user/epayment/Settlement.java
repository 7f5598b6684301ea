/*
 * Fetches one page of this device's settlement transactions from a remote endpoint and lists them
 * in a RecyclerView, filtered by the type chosen in the spinner and by an optional date string.
 * onCreate wires the search, previous and next buttons and the spinner, then starts a first load.
 * loadTransactions builds the query from selectedType, dateInput and currentPage, sends it
 * asynchronously, turns each record into a Receipt with formatted money fields, stores the list in
 * the static transac and puts a new adapter in place on the UI thread. currentPage and lastPage
 * are shared by the button handlers and the response callback, which overwrites them with the
 * server's values.
 */
package melvivex.user.epayment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import melvivex.user.epaymentrain.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settlement extends AppCompatActivity {

    /**
     * Replaced by a new list on every load that returns rows, and left as it was when a load
     * returns none or fails; it is public and static, so other classes can read the last page
     * shown.
     */
    public static ArrayList<Receipt> transac;
    /**
     * Set to an empty ProductItem in onCreate and then replaced by the spinner's selection;
     * loadTransactions reads only its code to decide whether to add a type filter.
     */
    static ProductItem selectedType;
    static ProductItem allTypes;
    EditText dateInput;
    Button searchButton;
    Button prevButton;
    Button nextButton;
    TextView pageText;
    /**
     * Sent as the page parameter. It is 0 for a fresh search and is then overwritten by the
     * server's current_page, so the previous and next checks work with the server's numbering.
     */
    int currentPage = 0;
    int lastPage = 0;
    Spinner transactionSpinner;
    ArrayAdapter<ProductItem> typeAdapter;
    SettlementHelper settlementHelper;
    RecyclerView recyclerView;
    private TransactionAdapter adapter;
    public static Receipt selectedTransaction;

    /**
     * Runs the request on OkHttp's background thread and does view updates through runOnUiThread.
     * The page label is cleared first and set again only when the response has rows.
     */
    public final void loadTransactions() {
        pageText.setText("");
        // Dismissed in both onFailure and onResponse, so every finished request closes it.
        SpotsDialog progressDialog = new SpotsDialog(Settlement.this, "...Please Wait...");
        progressDialog.show();

        OkHttpClient client = new OkHttpClient();
        String deviceId = DeviceInfo.getDeviceId(Settlement.this);
        String params = "";
        params += "?device=" + deviceId;

        // A null code, or one containing "--", sends no type filter, so every type is returned for
        // that choice.
        if (selectedType.code != null && !selectedType.code.contains("--"))
            params += "&type=" + selectedType.code;
        String dt = dateInput.getText().toString();
        // The date text is sent as it was typed, with no check of its format; an empty field sends
        // no prd parameter.
        if (!dt.isEmpty()) {
            params += ("&prd=" + dt);
        }
        // The page number always goes last. For example, device "abc" with no type filter, an
        // empty date and page 0 gives "?device=abc&page=0".
        String page = ("&page=" + currentPage);
        params += page;

        String URL = "https://wallet-service.example/app/api/settlement" + params;
        Request request = new Request.Builder()
                .url(URL)
                .addHeader("Accept", "application/json")
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                progressDialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(getApplicationContext(), e.getLocalizedMessage());

            }

            @Override
            public void onResponse(Call call, Response response) {
                progressDialog.dismiss();
                try {
                    // Reads the whole body as text; a read failure goes to the outer IOException
                    // catch rather than the JSON catch.
                    final String myResponse = response.body().string();
                    JSONArray jArr = null;
                    try {
                        JSONObject obj = new JSONObject(myResponse);
                        obj = obj.getJSONObject("transactions");

                        // The server's pagination replaces the local counters, so the next
                        // button's limit comes from the latest response.
                        lastPage = obj.getInt("last_page");
                        currentPage = obj.getInt("current_page");
                        final String totalPages = String.valueOf(lastPage);
                        final String cn = String.valueOf(currentPage);
                        jArr = obj.getJSONArray("data");
                        // An empty data array shows a toast and returns early: transac and the
                        // adapter keep the previous page, while the page label stays cleared.
                        if (jArr.length() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pageText.setText("Page " + cn + " of " + totalPages);
                                }
                            });
                            transac = new ArrayList<>();

                            for (int i = 0, size = jArr.length(); i < size; i++) {
                                JSONObject objectInArray = jArr.getJSONObject(i);
                                Receipt transaction = new Receipt();
                                transaction.rawResponse = objectInArray.getString("resp");

                                // The decoded text is parsed only for types containing "AEDC"; for
                                // other types json and msgObj stay empty objects and are never
                                // read.
                                String receipt = ResponseDecoder.decode(transaction.rawResponse);
                                JSONObject json = new JSONObject();
                                JSONObject msgObj = new JSONObject();
                                transaction.transactionType = objectInArray.getString("transaction_type");

                                // AEDC transactions carry their token or receipt in the decoded response
                                if (transaction.transactionType.contains("AEDC")) {
                                    json = new JSONObject(receipt);
                                    msgObj = json.getJSONObject("message");
                                }

                                transaction.senderPhone = objectInArray.getString("sender_phone");
                                transaction.amount = objectInArray.getString("amount");
                                transaction.date = objectInArray.getString("transaction_date");
                                transaction.bank = objectInArray.getString("bank");
                                transaction.customerName = objectInArray.getString("bname");
                                transaction.accountNumber = objectInArray.getString("account_number");
                                transaction.id = objectInArray.getString("id");
                                transaction.fee = objectInArray.getString("fee");
                                transaction.settledOn = objectInArray.getString("settled_on");

                                // In the Android org.json library, getString returns a JSON null
                                // as the text "null", so the fee is mapped to "0" before it is
                                // parsed as a number.
                                if (transaction.fee.equalsIgnoreCase("null"))
                                    transaction.fee = "0";

                                // Exact, case-insensitive matches pick which key holds the token:
                                // "Token" for prepaid and "receipt" for postpaid. Other AEDC types
                                // leave token unset.
                                if (transaction.transactionType.equalsIgnoreCase("AEDC PREPAID")) {
                                    transaction.token = msgObj.getString("Token");
                                }

                                if (transaction.transactionType.equalsIgnoreCase("AEDC POSTPAID")) {
                                    transaction.token = msgObj.getString("receipt");
                                }

                                transaction.commission = objectInArray.getString("pa");
                                if (transaction.commission.equalsIgnoreCase("null"))
                                    transaction.commission = "0";

                                Double nCommission = Double.parseDouble(transaction.commission);
                                // Amount and fee are parsed as whole numbers, so both must arrive
                                // as integer strings; the commission is parsed as a double and may
                                // have decimals.
                                int receivedAmount = Integer.parseInt(transaction.amount);
                                int feeAmount = Integer.parseInt(transaction.fee);

                                transaction.balanceAfter = objectInArray.getString("balance_after");
                                transaction.balanceBefore = objectInArray.getString("balance_before");

                                Double balanceAfterInNumber = 0.0;

                                Double balanceBeforeInNumber = 0.0;

                                // Missing or "null" balances show as 0.00 rather than failing the
                                // row.
                                if (transaction.balanceAfter != null && !transaction.balanceAfter.equalsIgnoreCase("null"))
                                    balanceAfterInNumber = Double.parseDouble(transaction.balanceAfter);

                                if (transaction.balanceBefore != null && !transaction.balanceBefore.equalsIgnoreCase("null"))
                                    balanceBeforeInNumber = Double.parseDouble(transaction.balanceBefore);

                                // Uses the device's default number format with the pattern
                                // "#,###.00". For example, amount 15000 and fee 100 give netAmount
                                // "14,900.00" and total "15,000.00".
                                DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
                                df.applyPattern("#,###.00");
                                transaction.netAmount = df.format(receivedAmount - feeAmount);
                                transaction.fee = df.format(feeAmount);
                                transaction.total = df.format(receivedAmount);
                                transaction.commission = df.format(nCommission);

                                // The pattern has no required integer digit, so a zero fee formats
                                // as ".00" and is rewritten here; other zero values such as
                                // commission or balances keep ".00".
                                if (transaction.fee.equalsIgnoreCase(".00"))
                                    transaction.fee = "0.00";

                                transaction.balanceAfter = df.format(balanceAfterInNumber);
                                transaction.balanceBefore = df.format(balanceBeforeInNumber);


                                // Any key missing from a record throws JSONException, which drops
                                // the whole page, not just that record.
                                transaction.status = objectInArray.getString("transaction_status");
                                transac.add(transaction);

                            }
                        } else {
                            Login.showToast(Settlement.this.getApplicationContext(), "No Transactions Found");
                            return;
                        }

                    } catch (JSONException err) {
                        Login.showToast(Settlement.this.getApplicationContext(), err.getMessage());
                        Login.showToast(Settlement.this.getApplicationContext(), "An Error Occurred");
                        return;
                    }

                    // A new adapter is built for each loaded page instead of updating the old one
                    // in place.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new TransactionAdapter(transac);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (IOException e) {
                    Login.showToast(Settlement.this.getApplicationContext(), "An Error Occurred");
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Gives the first load, which can run before the spinner reports a selection, a non-null
        // selectedType to read.
        selectedType = new ProductItem();
        allTypes = new ProductItem();

        recyclerView = findViewById(R.id.recyclerview);

        pageText = findViewById(R.id.page);

        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search always restarts paging. Page 0 is sent, and the response then sets the
                // real page numbers.
                currentPage = 0;
                lastPage = 0;
                loadTransactions();
            }
        });
        prevButton = findViewById(R.id.prev);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back only while the page is above 1, so no page below 1 is requested.
                if (currentPage > 1) {
                    --currentPage;
                    loadTransactions();
                } else
                    Login.showToast(getApplicationContext(), "Record Limit Reached");
            }
        });
        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // lastPage comes from the latest response. Before any response arrives it is 0, so
                // next is refused until a load succeeds.
                if (currentPage < lastPage) {
                    ++currentPage;
                    loadTransactions();
                } else
                    Login.showToast(getApplicationContext(), "Record Limit Reached");

            }
        });

        dateInput = findViewById(R.id.date);

        transactionSpinner = findViewById(R.id.trans);
        // The spinner shows the static transactionTypes list held by Login; its order sets what
        // appears first in the spinner.
        ArrayList<ProductItem> products = Login.transactionTypes;
        typeAdapter = new ArrayAdapter<ProductItem>(this, android.R.layout.simple_spinner_item, products);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transactionSpinner.setAdapter(typeAdapter);
        transactionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only stores the choice; the list changes only after a new search or page change.
                selectedType = (ProductItem) transactionSpinner.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        settlementHelper = new SettlementHelper(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // First load, with page 0 and whatever type and date the fields hold at this point.
        loadTransactions();
    }
}
