package melvivex.user.epayment;

/**
 * Status of the electricity bill sale that ConfirmBill posted: DataStatus' screen over the sale in BillerDetails.
 */
public class Transactionstatus extends DataStatus {

    @Override
    void readSale() {
        product = BillerDetails.selectedProduct;
        customerName = BillerDetails.customerName;
        accountNumber = BillerDetails.accountNumber;
        amountValue = BillerDetails.amount;
        reference = ConfirmBill.responseBody;
    }
}
