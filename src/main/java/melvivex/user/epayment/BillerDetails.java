package melvivex.user.epayment;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Electricity bill form; ConfirmBill reads the sale from its statics.
 */
public class BillerDetails extends SaleDetails {

    static ProductItem selectedProduct;
    static String customerName, accountNumber, amount, customerPhone;

    ArrayList<ProductItem> categories() {
        return Login.electricityCategories;
    }

    String verifyUrl() {
        return "https://billing.example/service/api/verify_bill";
    }

    void confirm() {
        selectedProduct = product;
        customerName = verifiedName;
        accountNumber = verifiedAccount;
        amount = amount();
        customerPhone = phone();
        startActivity(new Intent(this, ConfirmBill.class));
    }
}
