package melvivex.user.epayment;

/**
 * Status of the cable TV sale that ConfirmCable posted: DataStatus' screen over the sale in CableTv.
 */
public class CableStatus extends DataStatus {

    @Override
    void readSale() {
        product = CableTv.selectedProduct;
        customerName = CableTv.customerName;
        accountNumber = CableTv.accountNumber;
        amountValue = CableTv.selectedPlan.price;
        reference = ConfirmCable.responseBody;
    }
}
