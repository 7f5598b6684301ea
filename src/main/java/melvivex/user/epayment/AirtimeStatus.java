package melvivex.user.epayment;

/**
 * Status of the airtime sale that ConfirmAirtime posted: DataStatus' screen over the sale in AirtimeDetails.
 */
public class AirtimeStatus extends DataStatus {

    @Override
    void readSale() {
        product = AirtimeDetails.selectedProduct;
        customerName = AirtimeDetails.customerName;
        accountNumber = AirtimeDetails.accountNumber;
        amountValue = AirtimeDetails.amount;
        reference = ConfirmAirtime.responseBody;
    }
}
