package melvivex.user.epayment;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Airtime sale form; ConfirmAirtime reads the sale from its statics.
 */
public class AirtimeDetails extends SaleDetails {

    static ProductItem selectedProduct;
    static String customerName, accountNumber, amount, customerPhone;

    ArrayList<ProductItem> categories() {
        return Login.vtuCategories;
    }

    String verifyUrl() {
        return "https://billing.example/service/api/verify_airtime";
    }

    void confirm() {
        selectedProduct = product;
        customerName = verifiedName;
        accountNumber = verifiedAccount;
        amount = amount();
        customerPhone = phone();
        startActivity(new Intent(this, ConfirmAirtime.class));
    }
}
