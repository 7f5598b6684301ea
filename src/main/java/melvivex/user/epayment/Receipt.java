package melvivex.user.epayment;

/**
 * A transaction as the history and the status screens hold it, and as Printer2 prints it. id is
 * the reference that a sale answers.
 */
public class Receipt
{
	public String id, transactionType, status, date, amount, fee, total, netAmount, commission;
	public String customerName, accountNumber, bank, senderPhone, token, units;
	public String balanceBefore, balanceAfter, settledOn, rawResponse;
}
