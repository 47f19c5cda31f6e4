/*
 * Builds the byte stream for a sample table print. A prefix resets the printer and sends FS v on.
 * A body in Chinese mode then draws a title and a box-drawn grid of three rows by four cells. The
 * modes are then switched off and the printer is reset again, with every piece joined in order by
 * ByteArrayUtils.twoToOne.
 */
package com.dorvinix.example.printcontent;

import com.dorvinix.example.constant.Command;
import com.dorvinix.example.util.ByteArrayUtils;

public class PrintFormImpl implements PrinterContentInterface {

	@Override
	public byte[] getByteData(GetDataCallBackHandler getDataCallBackHandler) {
		byte lspace[] = { 0x20 };
		byte barcontent[] = null;
		byte printdata[] = null;

		//initialize printer
		barcontent = ByteArrayUtils.twoToOne(barcontent, Command.a17);
		//open rotation
		barcontent = ByteArrayUtils.twoToOne(barcontent, Command.a35);
		
		// The body starts with CR LF so the title begins on a new line, before Chinese mode is
		// switched on.
		printdata = Command.a12;
		// Open the Chinese mode
		printdata = ByteArrayUtils.twoToOne(printdata, Command.a14);

		printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("表格打印示例："));
		printdata = ByteArrayUtils.twoToOne(printdata, Command.a12);
		printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("┌───┬───┬───┬───┐"));
		printdata = ByteArrayUtils.twoToOne(printdata, Command.a12);

		// Each pass writes one data row. The break on the third pass (n == 2) skips the row
		// separator, so three rows get two ├┼┤ separators and the └┴┘ border closes the grid.
		for (int n = 0; n < 3; ++n) {
			// A row is five │ bars around four cells, each cell being a space, the text and a
			// space, ended by CR LF.
			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("│"));
			printdata = ByteArrayUtils.twoToOne(printdata, lspace);
			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("星辰"));
			printdata = ByteArrayUtils.twoToOne(printdata, lspace);
			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("│"));
			printdata = ByteArrayUtils.twoToOne(printdata, lspace);
			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("星辰"));
			printdata = ByteArrayUtils.twoToOne(printdata, lspace);
			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("│"));
			printdata = ByteArrayUtils.twoToOne(printdata, lspace);
			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("星辰"));
			printdata = ByteArrayUtils.twoToOne(printdata, lspace);
			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("│"));
			printdata = ByteArrayUtils.twoToOne(printdata, lspace);
			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("星辰"));
			printdata = ByteArrayUtils.twoToOne(printdata, lspace);
			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("│"));
			printdata = ByteArrayUtils.twoToOne(printdata, Command.a12);

			if (2 == n) {
				break;
			}

			printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("├───┼───┼───┼───┤"));
			printdata = ByteArrayUtils.twoToOne(printdata, Command.a12);
		}

		printdata = ByteArrayUtils.twoToOne(printdata, ByteArrayUtils.stringToByte("└───┴───┴───┴───┘"));
		printdata = ByteArrayUtils.twoToOne(printdata, Command.a12);
		// Chinese mode and FS v are turned off inside the body, in the reverse of the order they
		// were turned on.
		printdata = ByteArrayUtils.twoToOne(printdata, Command.a15);
		printdata = ByteArrayUtils.twoToOne(printdata, Command.a36);
		
		// The body goes after the ESC @ and FS v prefix, and a final ESC @ follows it.
		barcontent = ByteArrayUtils.twoToOne(barcontent, printdata);
		//restore printer defaults
		barcontent = ByteArrayUtils.twoToOne(barcontent, Command.a17);
		return (barcontent);
	}
}
