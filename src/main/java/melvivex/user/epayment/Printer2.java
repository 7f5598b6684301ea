/*
 * Manages a Bluetooth printer connection and prints transaction receipts. A tap on the connect
 * button checks the Bluetooth adapter, then builds a BluetoothPrinterConnection that reports back
 * through messageHandler. Code 101 marks the link up and stores its printer in a static field, and
 * 102 or 103 marks it down. Because connected, connector and printer are static, the static
 * printReceipt can use the printer from anywhere once a connection exists. Each received message
 * updates the button text, opens Menu when connected, and closes the progress spinner.
 */
package melvivex.user.epayment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.printer.sdk.core.PrinterDevice;

import melvivex.user.epayment.utils.BluetoothPrinterConnection;
import melvivex.user.epaymentrain.R;

@SuppressWarnings("deprecation")
public class Printer2 extends AppCompatActivity implements View.OnClickListener {

/**
 * Shared across all instances; set only by messageHandler and read by onClick to choose between
 * connect and disconnect.
 */
public static boolean connected;
/**
 * Static, so that a tap on any Printer2 screen can close the link.
 */
private static PrinterLink connector;

private Button connectButton;
private ProgressDialog progressDialog;
private Context context;
private int retries = 0;
private int connectState = 0;
/**
 * Set on message 101 and cleared on disconnect; printReceipt calls it directly, so a connection
 * must already be up before printing.
 */
private static PrinterDevice printer;

final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

@Override
public void onActivityResult(int requestCode, int resultCode, final Intent data) {

    switch (requestCode) {
        // The result is passed to the connector on a worker thread while the spinner shows;
        // messageHandler later closes the spinner.
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                progressDialog.show();
                new Thread(new Runnable() {
                        public void run() {
                            connector.handleResult(data);
                        }
                    }).start();
            }
            break;
        // Request code 2 is the enable-Bluetooth request started in onClick; once it succeeds, the
        // existing connector tries to connect again.
        case 2:
            if (resultCode == Activity.RESULT_OK) {
                connector.connect();

            } else {
                // User did not enable Bluetooth or an error occurred
                Toast.makeText(this, R.string.bt_not_enabled, Toast.LENGTH_SHORT).show();
            }
            break;
    }

}

@SuppressWarnings("handlerleak")
private Handler messageHandler = new Handler() {
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                connected = true;
                printer = connector.getPrinter();
                break;
            case 103:
                connected = false;
                Toast.makeText(context, "connect close...", Toast.LENGTH_SHORT).show();
                break;
            case 102:
                connected = false;
                Toast.makeText(context, "connect failed...", Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs for every message, including unknown codes, so the button always reflects the
        // shared connected flag.
        if (!connected) {
			connectButton.setText("CLICK TO CONNECT TO PRINTER");
        } else {
            connectButton.setText(R.string.disconnect);
				startActivity(new Intent(Printer2.this, Menu.class));
			
        }
        // The spinner is dismissed after any message, whether the connection succeeded or failed.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }
};
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_printer2);
	android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);
    context = this;
    progressDialog = new ProgressDialog(context);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setTitle("Connecting...");
    progressDialog.setMessage("Please Wait...");
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(false);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    connectButton = (Button) findViewById(R.id.connect);
	
	connectButton.setOnClickListener(this);
}




public void onClick(View view) {
    if(view == connectButton){
        // A null default adapter means the device has no Bluetooth, so nothing else is attempted.
        if (bluetoothAdapter == null) {
            Toast.makeText(getApplicationContext(), "Bluetooth Not Supported", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            // Only requests that Bluetooth be enabled; the outcome arrives in onActivityResult
            // under code 2.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
            Toast.makeText(getApplicationContext(), "Bluetooth Turned ON", Toast.LENGTH_SHORT).show();
        }

        if (!connected) {
            // connectState stays 0 in the code shown, so each tap while disconnected builds a new
            // connection object before connecting.
            if (connectState == 0) {
                connector = new BluetoothPrinterConnection(this, messageHandler);	
            }		connector.connect();
            return;
        }
        // A tap while connected closes the link and releases the connector and the shared printer.
        connector.disconnect();
        connector = null;
        printer = null;
    }
}


/**
 * Sends one receipt in four text blocks: a bold title, a label-and-value body, the token in large
 * bold type, then the units and agent name.
 */
public static void printReceipt(Receipt receipt, Context context) {
	context.getResources();
	// ESC @: reset the printer
	printer.sendBytes(new byte[]{(byte)0x1b, (byte)0x40});

	
	StringBuffer buffer = new StringBuffer();
	StringBuffer content1 = new StringBuffer();
	StringBuffer content2 = new StringBuffer();
	// The arguments 13 and 1 and the later 13 and 0 bracket the header block; their meaning
	// depends on the printer SDK.
	printer.sendCommand(13, 1);
    try {
		
		printer.setTextStyle(true, true);
		printer.printText(content2.append("ePayment").toString());
		printer.setTextStyle(false, false);
		printer.printText(buffer.append("\n").append("TRANSACTION RECEIPT").append("\n").append("REFERENCE No:").append(receipt.id).append("\n").toString());
        printer.sendCommand(13, 0);
        printer.setTextStyle(false, false);
        // Text is buffered here and sent in a single printText call below, so the style changes
        // between appends take effect only on the style in force when it is sent.
        content1.append("---------------------------").append("\n")
		.append("PRODUCT:");
		printer.setTextStyle(true, false);
		content1.append(String.valueOf(receipt.transactionType)).append("\n");
		printer.setTextStyle(false, false);
        content1.append("DATE/TIME: ");
		printer.setTextStyle(true, false);

        content1.append(String.valueOf(receipt.date)).append("\n");
		printer.setTextStyle(false, false);
        content1.append("TRANSACTION STATUS:");
		printer.setTextStyle(true, false);
        content1.append(String.valueOf(receipt.status)).append("\n");
        printer.setTextStyle(false, false);
		printer.setTextStyle(false, false);
		content1.append("BENEFICIARY NAME:");
		printer.setTextStyle(true, false);
        content1.append(String.valueOf(receipt.customerName)).append("\n");
		printer.setTextStyle(false, false);
        content1.append("BANK/FUNDING SOURCE:");
		printer.setTextStyle(true, false);
        content1.append(String.valueOf(receipt.bank)).append("\n");
		printer.setTextStyle(false, false);
        content1.append("ACCOUNT NUMBER:");
		printer.setTextStyle(true, false);
        content1.append(receipt.accountNumber).append("\n");
		printer.setTextStyle(false, false);
        content1.append("AMOUNT:N");
		printer.setTextStyle(true, false);
        content1.append(String.valueOf(receipt.amount)).append("\n");
		printer.setTextStyle(false, false);
        content1.append("CONVENIENCE FEE:N");
		printer.setTextStyle(true, false);
        content1.append(String.valueOf(receipt.fee)).append("\n");
		printer.setTextStyle(false, false);
        content1.append("TOTAL:N");
		printer.setTextStyle(true, false);
        content1.append(String.valueOf(receipt.total)).append("\n");
        content1.append("PIN/RECEIPT:");
		printer.setTextStyle(false, false);
        printer.printText(content1.toString());
        StringBuffer content6 = new StringBuffer();
        StringBuffer content7 = new StringBuffer();
		// GS ! 0: normal character size
		printer.sendBytes(new byte[]{(byte)0x1d, (byte)0x21, (byte)0x00});
        printer.setTextStyle(true, true);
        // A missing token is written back into the caller's receipt as "N/A", and the same applies
        // to units below.
        if (receipt.token == null)
            receipt.token = "N/A";
        printer.printText(content6.append(receipt.token).toString());
		
        content7.append("\n");
		printer.setTextStyle(false, false);
        content7.append("NUMBER OF UNITS BOUGHT:");
		printer.setTextStyle(true, false);
        if (receipt.units == null)
            receipt.units = "N/A";
        content7.append(String.valueOf(receipt.units)).append("\n");
		printer.setTextStyle(false, false);
        content7.append("AGENT NAME:");
		printer.setTextStyle(true, false);
        // Uses the agent name shared in PrinterApp, so it prints "null" if no name was ever set.
        content7.append(PrinterApp.agentName).append("\n").append("\n");
		printer.setTextStyle(false, false);
        printer.printText(content7.toString());
        printer.sendCommand(1, 2);
    }catch (Exception e){
		e.printStackTrace();
	}
}
}
