/*
 * Runs the screen for buying a data bundle from the wallet. Choosing a category from
 * Login.bundleCategories posts its code to a price service and fills the bundle spinner, with a
 * "--Choose Bundle Here--" entry placed first. Verify posts the category code, the account, the
 * bundle price and its bundle list as JSON. A reply with status "200" stores the customer name and
 * the verified account in static fields. Submit needs that verified state, the same account text
 * and a PIN equal to Login.pin; it then checks the wallet balance and opens ConfirmBundle only if
 * the balance covers the bundle's display price. Any spinner change resets statusCode to "0", so a
 * new verify must come before submit.
 */
package melvivex.user.epayment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import melvivex.user.epaymentrain.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDetails extends AppCompatActivity {

    Spinner productSpinner;
    Spinner amountSpinner;

    /**
     * Static so later screens such as DataStatus can read the chosen category; it is set by the
     * category spinner's selection callback.
     */
    static ProductItem selectedProduct;

    /**
     * Static and read by DataStatus for the amount; it is replaced on each bundle spinner
     * selection.
     */
    static BundleItem selectedBundle;

    Button verifyButton;

    /**
     * Shared by all three network callbacks; each writes it on OkHttp's background thread before
     * parsing it.
     */
    String responseText;

    EditText accountField;
    EditText phoneField;
    EditText pinField;
    TextView validText;
    Button submitButton;
    Button cancelButton;

    /**
     * Set by a "200" verify reply and read by DataStatus for the customer's name.
     */
    static String customerName;
    static String accountNumber;
    /**
     * Compared with the account field on submit, so editing the number after verifying makes
     * submit ask for verification again.
     */
    static String confirmedAccount;
    /**
     * Filled only when the balance covers the price, just before ConfirmBundle opens.
     */
    static String customerPhone;

    /**
     * Status of the last verify reply; "0" means not verified, and only "200" lets submit go on.
     */
    String statusCode;

    ArrayAdapter<ProductItem> productAdapter;
    ArrayAdapter<BundleItem> bundleAdapter;

    /**
     * Rebuilt on each price reply; index 0 is always the choose-bundle entry.
     */
    ArrayList<BundleItem> bundles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before any listener can fire. The "Blank" bundle makes verify refuse until a real
        // bundle has been picked.
        statusCode = "0";
        selectedBundle = new BundleItem();
        selectedBundle.name = "Blank";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productSpinner = findViewById(R.id.products);
        validText = findViewById(R.id.valid);
        amountSpinner = findViewById(R.id.amount);
        accountField = findViewById(R.id.account);
        phoneField = findViewById(R.id.phone);
        // This id comes from another library's R class, not the app's R, so the PIN view must
        // carry that id in this layout.
        pinField = findViewById(com.flutterwave.raveandroid.R.id.pin);
        verifyButton = findViewById(R.id.verify);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Both conditions are needed. For example, verify one number, then change a digit:
               // statusCode is still "200", but the text no longer equals confirmedAccount, so the
               // "verify" toast appears.
               if(statusCode.equalsIgnoreCase("200") && accountField.getText().toString().equals(confirmedAccount)){
                   if(pinField.getText().toString().isEmpty()){
                       pinField.setError("Please Enter Pin");
                   }
                   else if(!pinField.getText().toString().equalsIgnoreCase(Login.pin)){
                       Toast.makeText(DataDetails.this,
                               "Invalid Pin",Toast.LENGTH_LONG).show();
                   }
                   else {

                       final DataDetails dataActivity = DataDetails.this;
                       // The dialog is dismissed in both callbacks, so it closes on success and on
                       // network failure alike.
                       final SpotsDialog dialog = new SpotsDialog(dataActivity,"...Please Wait...");
                       dialog.show();

                       OkHttpClient client = new OkHttpClient();

                       // The balance request sends only the device id as a form field.
                       RequestBody formBody = new FormBody.Builder()
                               .add("device",DeviceInfo.getDeviceId(DataDetails.this))
                               .build();

                        Request request = new Request.Builder()
                               .url("https://billing.example/service/api/get_details")
                               .addHeader("Accept","application/json")
                                .post(formBody)
                               .build();

                        // enqueue returns at once; both callbacks run later on an OkHttp worker
                        // thread, not the UI thread.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                dialog.dismiss();
                                Log.d("OKHTTP RESPONSE","failed in callback");
                                Login.showToast(getApplicationContext(),e.getLocalizedMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                dialog.dismiss();
                                try {
                                    // string() reads the whole body and can be called only once
                                    // per response, so the text is kept in responseText.
                                    responseText = response.body().string();
                                    try {
                                        JSONObject json = new JSONObject(responseText);
                                        JSONObject balanceObject = json.getJSONObject("balance");

                                        String balance = balanceObject.getString("balance");
                                        // Both values are parsed as decimals. For example, balance
                                        // "1500.00" and display price "1000" give 1500 >= 1000, so
                                        // ConfirmBundle opens; a balance of "500" shows the wallet
                                        // toast instead.
                                        Double balanceValue = Double.parseDouble(balance);
                                        // This compares against displayPrice, while verify sends
                                        // price; the two are separate fields from the price list.
                                        Double priceValue = Double.parseDouble(selectedBundle.displayPrice);
                                        if(balanceValue >= priceValue){
                                            // The phone is read here, after the balance check, for
                                            // the next screen.
                                            customerPhone = phoneField.getText().toString();
                                            Intent intent = new Intent(DataDetails.this,ConfirmBundle.class);
                                            startActivity(intent);
                                        }
                                        else {
                                            Login.showToast(getApplicationContext(),"Sorry,your wallet balance" +
                                                    " can not cover this transaction amount");
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // When the reply is not the expected JSON, the raw
                                        // response text is shown as the message.
                                        Login.showToast(getApplicationContext(), responseText);
                                    }
                                } catch (IOException e) {
                                    Login.showToast(getApplicationContext(), "An Error Occurred");
                                }
                            }
                        });

                   }
               }
               else {
                   Toast.makeText(DataDetails.this,
                           "Please verify the account details ",Toast.LENGTH_LONG).show();
               }
           }
        });
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Menu without finishing this activity, so it stays on the back stack.
                Intent intent = new Intent(getApplicationContext(),Menu.class);
                startActivity(intent);
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: category code, account text, then the bundle. The
                // first one that fails stops the verify.
                if(selectedProduct.code.isEmpty()){
                    Toast.makeText(DataDetails.this,"Please Select The Bundle Category",Toast.LENGTH_LONG).show();
                }
                else if(accountField.getText().toString().isEmpty()){
                    accountField.setError("Please Fill In Phone Number");
                }
                else if(selectedBundle.name.contains("--Choose") || selectedBundle.name.contains("Blank")){
                    Toast.makeText(DataDetails.this,"Please Select A Bundle",Toast.LENGTH_LONG).show();
                }

                else{
                    /**
                     * handle verifying
                     */
                    final DataDetails dataActivity = DataDetails.this;
                    final SpotsDialog dialog = new SpotsDialog(dataActivity,"...Please Wait...");
                    dialog.show();
                    // The same account text goes in as both "mobile" and "accountnumber". "amount"
                    // is the bundle's price, not its display price. A JSONException here is only
                    // printed, and the request still goes out with whatever fields were added.
                    JSONObject jsonRequestBody = new JSONObject();
                    try {
                        jsonRequestBody.put("service",selectedProduct.code);
                        jsonRequestBody.put("mobile",accountField.getText().toString());
                        jsonRequestBody.put("amount",selectedBundle.price);
                        jsonRequestBody.put("accountnumber",accountField.getText().toString());
                        jsonRequestBody.put("device",DeviceInfo.getDeviceId(DataDetails.this));
                        jsonRequestBody.put("bundle", selectedBundle.bundleList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This client waits longer than the default ones elsewhere in this file: 1
                    // minute to connect and 60 seconds each to read and write.
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                            .readTimeout(60,TimeUnit.SECONDS)
                            .writeTimeout(60,TimeUnit.SECONDS)
                            .build();
                    MediaType jsons = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(jsons, jsonRequestBody.toString());

                    Request request = new Request.Builder()
                            .url("https://billing.example/service/api/verify_bundle")
                            .post(body)
                            .build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            dialog.dismiss();
                            Log.d("OKHTTP RESPONSE","failed in callback");
                            Login.showToast(getApplicationContext(),e.getLocalizedMessage());

                        }

                        @Override
                        public void onResponse(Call call, final Response response) {
                            dialog.dismiss();
                            try {
                                // The body is read on the worker thread, then parsing moves to the
                                // UI thread because it updates validText and reads accountField.
                                responseText = response.body().string();
                            } catch (IOException e) {
                                Login.showToast(getApplicationContext(), "An Error Occurred");
                                return;
                            }
                            DataDetails.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        try {
                                            JSONObject json = new JSONObject(responseText);
                                            statusCode = json.getString("status");
                                            // Statuses "100" and "300" carry a plain string
                                            // message, shown as a toast and in the label. Status
                                            // "200" carries an object with the name. Any other
                                            // status still overwrites statusCode, so submit stays
                                            // blocked.
                                            if(statusCode.equalsIgnoreCase("100") || statusCode.equalsIgnoreCase("300")){
                                                String messageText = json.getString("message");
                                                Login.showToast(getApplicationContext(),messageText);
                                                validText.setText(messageText);
                                            }
                                            if(statusCode.equalsIgnoreCase("200")){
                                                JSONObject messageObject = json.getJSONObject("message");
                                                customerName = messageObject.getString("name");
                                                // Both values are taken from the field when the
                                                // reply arrives, not when the request was sent.
                                                accountNumber = accountField.getText().toString();
                                                confirmedAccount = accountField.getText().toString();
                                                validText.setText(customerName);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                }
                            });

                        }
                    });

                }
            }
        });

        // The category list is shared with Login. The adapter wraps that list, so it shows
        // whatever Login.bundleCategories holds.
        productAdapter = new ArrayAdapter<ProductItem>(this,
                android.R.layout.simple_spinner_item, Login.bundleCategories);

        productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productSpinner.setAdapter(productAdapter);

        // Fires for the first item when the spinner is laid out, and again on each change.
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProduct = (ProductItem) productSpinner.getSelectedItem();
                // Changing the category drops any earlier verification.
                statusCode = "0";
                final DataDetails dataActivity = DataDetails.this;
                // An entry with an empty code triggers no price request and leaves the bundle
                // spinner as it was.
                if (selectedProduct != null && !selectedProduct.code.isEmpty()) {
                    /**
                     * handle making http request
                     */
                    OkHttpClient client = new OkHttpClient();
                    final SpotsDialog dialog = new SpotsDialog(dataActivity,"...Please Wait...");

                    // onItemSelected already runs on the UI thread, so this runnable runs at once.
                    dataActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });

                    RequestBody formBody = new FormBody.Builder()
                            .add("code",selectedProduct.code)
                            .build();
                    Request request = new Request.Builder()
                            .url("https://billing.example/service/api/getPrices")
                            .addHeader("Accept","application/json")
                            .post(formBody)
                            .build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // On failure only the dialog closes; the bundle spinner keeps its
                            // previous list.
                            dialog.dismiss();
                            Log.d("OKHTTP RESPONSE","failed in callback");
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            dialog.dismiss();
                            try {
                                responseText = response.body().string();
                                try {
                                    JSONObject json = new JSONObject(responseText);
                                    // Every element must have "price", "name", "display_price" and
                                    // "bundle_list" strings. A missing key throws JSONException,
                                    // shows its message, and leaves the spinner unchanged.
                                    JSONArray prices = json.getJSONArray("prices");
                                    bundles = new ArrayList<BundleItem>();
                                    for (int i = 0;i<prices.length();i++){
                                       JSONObject priceJson = prices.getJSONObject(i);
                                       String price = priceJson.getString("price");
                                       String name = priceJson.getString("name");
                                       String displayPrice = priceJson.getString("display_price");
                                        String bundleList = priceJson.getString("bundle_list");

                                       BundleItem bundleItem = new BundleItem();
                                       bundleItem.price = price;
                                       bundleItem.name = name;
                                       bundleItem.displayPrice = displayPrice;
                                       bundleItem.bundleList = bundleList;
                                       bundles.add(bundleItem);
                                    }
                                    // The choose entry has only a name; its price fields stay
                                    // null. Putting it at index 0 makes it the spinner's first
                                    // item, and verify rejects it by name.
                                    BundleItem doSelect = new BundleItem();
                                    doSelect.name = "--Choose Bundle Here--";
                                    bundles.add(0,doSelect);
                                    // The adapter is replaced on the UI thread, and a new
                                    // selection listener is attached with each price reply.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            bundleAdapter = new ArrayAdapter<BundleItem>(
                                                    dataActivity,android.R.layout.simple_spinner_item,
                                                    bundles);
                                            bundleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            amountSpinner.setAdapter(bundleAdapter);

                                            amountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                    // Any bundle change also resets statusCode, forcing
                                                    // a new verify before submit.
                                                    selectedBundle = (BundleItem) amountSpinner.getSelectedItem();
                                                    statusCode = "0";
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> adapterView) {

                                                }
                                            });
                                        }
                                    });
                                } catch (JSONException e) {
                                   Login.showToast(getApplicationContext(),e.getMessage());
                                }
                            } catch (IOException e) {
                                Login.showToast(getApplicationContext(),e.getMessage());
                            }
                        }
                    });

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
}
