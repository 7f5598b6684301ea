package melvivex.user.epayment;

/**
 * The "Account History" screen, and the one the sale screens fall back to: Settlement's list, so
 * that both share one selectedTransaction.
 */
public class TransactionStatus2 extends Settlement
{
}
