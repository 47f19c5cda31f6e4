/*
 * Reads a whole print file from the given path and wraps its raw bytes between ESC @ plus Chinese
 * mode on, and Chinese mode off plus CR LF.
 */
package com.dorvinix.example.printcontent;

import com.dorvinix.example.constant.Command;
import com.dorvinix.example.util.ByteArrayUtils;

import java.io.FileInputStream;

public class PrintPrnImpl implements PrinterContentInterface {
	private String filePath;

	public PrintPrnImpl(String path) {
		filePath = path;
	}

	@Override
	public byte[] getByteData(GetDataCallBackHandler getDataCallBackHandler) {
		byte barcontent[] = null;
		byte printdata[] = null;
		byte[] buff = null;
		
		// initialize the printer
		printdata = ByteArrayUtils.twoToOne(null, Command.a17);
		// open Chinese mode
		barcontent = ByteArrayUtils.twoToOne(printdata,
				Command.a14);

		//read print file
		try {
			FileInputStream temp = new FileInputStream(filePath);
			// The buffer is sized by available() and filled with one read. On any exception the
			// error is only printed, and buff may still be null when it is appended.
			buff = new byte[temp.available()];
			temp.read(buff);
			temp.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Put all data together
		barcontent = ByteArrayUtils.twoToOne(barcontent,buff);

		// close Chinese mode
		barcontent = ByteArrayUtils.twoToOne(barcontent,	Command.a15);
		barcontent = ByteArrayUtils.twoToOne(barcontent, Command.a12);
		return barcontent;
	}
}
