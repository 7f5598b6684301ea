package melvivex.user.epayment;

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

/**
 * The sale form of AirtimeDetails, BillerDetails, CableTv and Transfer, as DataDetails is for
 * bundles: category, account, phone, amount (or a plan), PIN. Verify asks the server for the
 * customer's name; submit checks the PIN and the wallet balance, then hands the sale to confirm().
 */
public abstract class SaleDetails extends AppCompatActivity {

    Spinner productSpinner, planSpinner;
    EditText accountField, phoneField, amountField, pinField;
    TextView validText;
    Button verifyButton, submitButton, cancelButton;

    ProductItem product;
    BundleItem plan;
    String verifiedName, verifiedAccount, verifiedAmount;
    String statusCode = "0";
    final OkHttpClient client = new OkHttpClient();

    abstract ArrayList<ProductItem> categories();

    abstract String verifyUrl();

    /** Keeps the checked sale where its next screen reads it and goes on; runs off the main thread. */
    abstract void confirm() throws IOException, JSONException;

    /** CableTv sells plans, the others an amount that the agent types. */
    boolean sellsPlans() {
        return false;
    }

    String amount() {
        return sellsPlans() ? plan.price : amountField.getText().toString();
    }

    String phone() {
        return phoneField.getText().toString();
    }

    Request post(String url, String json) {
        return new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
    }

    Request form(String url, String name, String value) {
        return new Request.Builder().url(url).addHeader("Accept", "application/json")
                .post(new FormBody.Builder().add(name, value).build()).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        productSpinner = findViewById(R.id.products);
        planSpinner = findViewById(R.id.plans);
        accountField = findViewById(R.id.account);
        phoneField = findViewById(R.id.phone);
        amountField = findViewById(R.id.amount);
        pinField = findViewById(R.id.pin);
        validText = findViewById(R.id.valid);
        verifyButton = findViewById(R.id.verify);
        submitButton = findViewById(R.id.submit);
        cancelButton = findViewById(R.id.cancel);
        planSpinner.setVisibility(sellsPlans() ? View.VISIBLE : View.GONE);
        amountField.setVisibility(sellsPlans() ? View.GONE : View.VISIBLE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ArrayAdapter<ProductItem> productAdapter = new ArrayAdapter<ProductItem>(this,
                android.R.layout.simple_spinner_item, categories());
        productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productSpinner.setAdapter(productAdapter);
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                product = (ProductItem) productSpinner.getSelectedItem();
                statusCode = "0";
                if (sellsPlans() && !product.code.isEmpty())
                    loadPlans();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (product.code.isEmpty()) {
                    Toast.makeText(SaleDetails.this, "Please Select The Category", Toast.LENGTH_LONG).show();
                } else if (accountField.getText().toString().isEmpty()) {
                    accountField.setError("Please Fill In The Account Number");
                } else if (sellsPlans() ? plan == null : amountField.getText().toString().isEmpty()) {
                    Toast.makeText(SaleDetails.this, "Please Enter The Amount", Toast.LENGTH_LONG).show();
                } else {
                    verify();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!statusCode.equalsIgnoreCase("200") || !accountField.getText().toString().equals(verifiedAccount)
                        || !amount().equals(verifiedAmount)) {
                    Toast.makeText(SaleDetails.this, "Please verify the account details ", Toast.LENGTH_LONG).show();
                } else if (pinField.getText().toString().isEmpty()) {
                    pinField.setError("Please Enter Pin");
                } else if (!pinField.getText().toString().equalsIgnoreCase(Login.pin)) {
                    Toast.makeText(SaleDetails.this, "Invalid Pin", Toast.LENGTH_LONG).show();
                } else {
                    submit();
                }
            }
        });
    }

    void verify() {
        final SpotsDialog dialog = new SpotsDialog(this, "...Please Wait...");
        dialog.show();
        final String account = accountField.getText().toString();
        final String amount = amount();
        JSONObject jsonRequestBody = new JSONObject();
        try {
            jsonRequestBody.put("service", product.code);
            jsonRequestBody.put("accountnumber", account);
            jsonRequestBody.put("amount", amount);
            jsonRequestBody.put("device", DeviceInfo.getDeviceId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.newCall(post(verifyUrl(), jsonRequestBody.toString())).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dialog.dismiss();
                final String responseText = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseText);
                            statusCode = json.getString("status");
                            if (statusCode.equalsIgnoreCase("200")) {
                                verifiedName = json.getJSONObject("message").getString("name");
                                verifiedAccount = account;
                                verifiedAmount = amount;
                                validText.setText(verifiedName);
                            } else {
                                Login.showToast(getApplicationContext(), json.getString("message"));
                                validText.setText(json.getString("message"));
                            }
                        } catch (JSONException e) {
                            Login.showToast(getApplicationContext(), responseText);
                        }
                    }
                });
            }
        });
    }

    void submit() {
        final SpotsDialog dialog = new SpotsDialog(this, "...Please Wait...");
        dialog.show();
        client.newCall(form("https://billing.example/service/api/get_details", "device", DeviceInfo.getDeviceId(this))).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
                Login.showToast(getApplicationContext(), e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                try {
                    String responseText = response.body().string();
                    String balance = new JSONObject(responseText).getJSONObject("balance").getString("balance");
                    if (Double.parseDouble(balance) >= Double.parseDouble(amount()))
                        confirm();
                    else
                        Login.showToast(getApplicationContext(), "Sorry,your wallet balance can not cover this transaction amount");
                } catch (IOException | JSONException e) {
                    Login.showToast(getApplicationContext(), "An Error Occurred");
                }
            }
        });
    }

    void loadPlans() {
        final SpotsDialog dialog = new SpotsDialog(this, "...Please Wait...");
        dialog.show();
        client.newCall(form("https://billing.example/service/api/getPrices", "code", product.code)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.d("OKHTTP RESPONSE", "failed in callback");
            }

            @Override
            public void onResponse(Call call, Response response) {
                dialog.dismiss();
                try {
                    JSONArray prices = new JSONObject(response.body().string()).getJSONArray("prices");
                    final ArrayList<BundleItem> plans = new ArrayList<BundleItem>();
                    for (int i = 0; i < prices.length(); i++) {
                        JSONObject priceJson = prices.getJSONObject(i);
                        BundleItem item = new BundleItem();
                        item.price = priceJson.getString("price");
                        item.name = priceJson.getString("name");
                        item.displayPrice = priceJson.getString("display_price");
                        item.bundleList = priceJson.getString("bundle_list");
                        plans.add(item);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayAdapter<BundleItem> planAdapter = new ArrayAdapter<BundleItem>(SaleDetails.this,
                                    android.R.layout.simple_spinner_item, plans);
                            planAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            planSpinner.setAdapter(planAdapter);
                            planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    plan = (BundleItem) planSpinner.getSelectedItem();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                        }
                    });
                } catch (IOException | JSONException e) {
                    Login.showToast(getApplicationContext(), e.getMessage());
                }
            }
        });
    }
}
