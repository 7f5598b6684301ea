package melvivex.user.epayment;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Cable TV form: the plan comes from getPrices. ConfirmCable reads the sale from its statics.
 */
public class CableTv extends SaleDetails {

    static ProductItem selectedProduct;
    static BundleItem selectedPlan;
    static String customerName, accountNumber, customerPhone;

    ArrayList<ProductItem> categories() {
        return Login.cableCategories;
    }

    String verifyUrl() {
        return "https://billing.example/service/api/verify_cable";
    }

    boolean sellsPlans() {
        return true;
    }

    void confirm() {
        selectedProduct = product;
        selectedPlan = plan;
        customerName = verifiedName;
        accountNumber = verifiedAccount;
        customerPhone = phone();
        startActivity(new Intent(this, ConfirmCable.class));
    }
}
