package melvivex.user.epayment;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Transfer Money" screen: the bank, the verified account, amount, phone and PIN. Submit posts
 * the transfer as the Confirm screens post a sale, then shows its status.
 */
public class Transfer extends SaleDetails {

    ArrayList<ProductItem> categories() {
        return Login.bankCategories;
    }

    String verifyUrl() {
        return "https://billing.example/service/api/verify_account";
    }

    void confirm() throws IOException, JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("amount", amount());
        jsonBody.put("benname", verifiedName);
        jsonBody.put("transaction_type", "BANK TRANSFER");
        jsonBody.put("bank", product.name);
        jsonBody.put("account_number", verifiedAccount);
        jsonBody.put("customer_phone", phone());
        jsonBody.put("device", DeviceInfo.getDeviceId(this));
        String reference = client.newCall(post("https://paygate.example/service/api/transfer", jsonBody.toString()))
                .execute().body().string();
        String status = new JSONObject(client.newCall(form("https://billing.example/service/api/bill_status", "transaction", reference))
                .execute().body().string()).getString("status");
        final String text = "Transaction Status : " + (status.equals("200") ? "Successful" : status.equals("300") ? "Pending" : "Failed");
        Login.showToast(getApplicationContext(), text);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                validText.setText(text);
            }
        });
    }
}
