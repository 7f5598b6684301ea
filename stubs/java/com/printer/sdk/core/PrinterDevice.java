package com.printer.sdk.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the receipt printer's SDK (a device, not had here). It writes what it is given to
 * the printer's Bluetooth stream: text as bytes, styles and commands as ESC/POS bytes.
 */
public class PrinterDevice
{
	private final OutputStream out;

	public PrinterDevice(OutputStream out)
	{
		this.out = out;
	}

	public void sendBytes(byte[] bytes)
	{
		try
		{
			out.write(bytes);
			out.flush();
		}
		catch (IOException e)
		{
			throw new IllegalStateException("printer link lost", e);
		}
	}

	public void printText(String text)
	{
		sendBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	/** ESC E n: bold on or off; GS ! n: double width and height, or normal size. */
	public void setTextStyle(boolean bold, boolean large)
	{
		sendBytes(new byte[]{0x1b, 'E', (byte) (bold ? 1 : 0), 0x1d, '!', (byte) (large ? 0x11 : 0)});
	}

	/** Command 13, ESC a n: align (0 left, 1 centre); command 1, ESC d n: feed n lines. */
	public void sendCommand(int command, int value)
	{
		sendBytes(new byte[]{0x1b, (byte) (command == 13 ? 'a' : 'd'), (byte) value});
	}
}
