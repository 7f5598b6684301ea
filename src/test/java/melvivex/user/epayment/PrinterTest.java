/*
 * Prints receipts to a Bluetooth printer faked by Robolectric and reads back the bytes the app
 * writes. pairPrinter pairs the device and starts a reader thread that copies the socket's output
 * into printed. awaitPrinted polls that buffer until every expected string is present, then clears
 * it. The tests also cover disconnecting, Bluetooth being off, and no printer being paired.
 */
package melvivex.user.epayment;

import static melvivex.user.epayment.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import melvivex.user.epaymentrain.R;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest
{
	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * printed is shared by the reader thread and awaitPrinted. Every access is synchronized on it.
	 */
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception
	{
		start("device-printer");
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
	}

	/** Pairs a printer; Robolectric hands out one socket, and what the app writes to it is read here. */
	void pairPrinter() throws Exception
	{
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		final InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		Thread reader = new Thread(() -> {
			try
			{
				// read blocks until a byte arrives and returns -1 at the end of the stream. Any
				// exception just ends the thread.
				for (int b; (b = sink.read()) != -1; )
					synchronized (printed)
					{
						printed.write(b);
					}
			}
			catch (Exception e)
			{
			}
		});
		// The reader is a daemon thread, so a read still blocked after the tests does not keep the
		// JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	void awaitPrinted(String... values) throws Exception
	{
		await("a receipt with " + String.join(", ", values), () -> {
			synchronized (printed)
			{
				String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
				for (String value : values)
					if (!text.contains(value))
						return false;
				// The buffer is cleared only once all values are found. A partly written receipt
				// keeps building until a later poll sees the rest, and the next receipt is then
				// checked on its own.
				printed.reset();
				return true;
			}
		});
	}

	@Test
	public void connectsThenPrintsReceiptsFromAStatusScreenAndFromDetailsThenDisconnects() throws Exception
	{
		pairPrinter();
		shadowOf(adapter).setEnabled(true);
		Menu menu = signIn();
		tile(menu, 4);
		// Tile 4 is airtime. The sale goes through SalesTest.fill, just as in SalesTest.
		SalesTest.fill(next(AirtimeDetails.class), "GLO AIRTIME", null, "08031112222", "200", PIN);
		click(next(ConfirmAirtime.class), R.id.submit);
		AirtimeStatus status = next(AirtimeStatus.class);
		awaitText(status, R.id.status, "Successful");
		// Before a connection is made, the print button only toasts.
		click(status, R.id.submit);
		awaitToast("Please connect your printer");

		setting(menu, 1);
		// Connecting in Printer2 returns to the menu, and the status screen opened earlier can
		// then print.
		click(next(Printer2.class), R.id.connect);
		next(Menu.class);
		click(status, R.id.submit);
		awaitPrinted("REFERENCE No:" + ConfirmAirtime.responseBody, "PRODUCT:GLO AIRTIME", "TRANSACTION STATUS:Successful",
				"BENEFICIARY NAME:Ngozi Eze", "AMOUNT:N200.00", "AGENT NAME:Amina Bello");

		tile(menu, 6);
		TransactionStatus2 history = next(TransactionStatus2.class);
		awaitList(history, null).findViewHolderForAdapterPosition(0).itemView.performClick();
		click(next(TransactionDetails.class), R.id.submit);
		// This is a substring check, so "AMOUNT:N200" would also match "N200.00". Only the status
		// receipt pins the decimals.
		awaitPrinted("REFERENCE No:" + ConfirmAirtime.responseBody, "PRODUCT:GLO AIRTIME",
				"BENEFICIARY NAME:Ngozi Eze", "AMOUNT:N200", "AGENT NAME:Amina Bello");

		setting(menu, 1);
		Printer2 printer2 = next(Printer2.class);
		// Tapping connect while connected closes the link and resets the button label. After that,
		// printing toasts again.
		click(printer2, R.id.connect);
		awaitToast("connect close...");
		assertEquals("CLICK TO CONNECT TO PRINTER", text(printer2, R.id.connect));
		click(status, R.id.submit);
		awaitToast("Please connect your printer");
	}

	@Test
	public void withBluetoothOffItAsksToTurnItOnAndWithoutAPrinterTheLinkFails() throws Exception
	{
		// The connected flag is static, so it is cleared here. In this test Bluetooth is left off
		// and no printer is paired.
		Printer2.connected = false;
		Printer2 printer2 = Robolectric.buildActivity(Printer2.class).setup().get();
		click(printer2, R.id.connect);
		Intent enable = shadowOf(printer2).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		awaitToast("connect failed...");
		assertEquals("CLICK TO CONNECT TO PRINTER", text(printer2, R.id.connect));
		// The enable request is answered with RESULT_CANCELED, which gives its own toast.
		shadowOf(printer2).receiveResult(enable, Activity.RESULT_CANCELED, null);
		awaitToast("Bluetooth was not enabled");
	}
}
