package melvivex.user.epayment;

import android.content.Intent;

import com.printer.sdk.core.PrinterDevice;

/**
 * Printer2's link to a receipt printer. It reports to Printer2's handler: 101 connected, 102 failed,
 * 103 closed.
 */
public interface PrinterLink
{
	void connect();

	void handleResult(Intent data);

	PrinterDevice getPrinter();

	void disconnect();
}
