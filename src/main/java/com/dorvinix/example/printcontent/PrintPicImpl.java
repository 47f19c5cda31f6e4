/*
 * Loads the code.png asset, decodes it to a Bitmap and converts it with RemotePrinter.ConvertImage
 * for the printer type read from the PrinterManager singleton, then prefixes ESC @. Open and read
 * failures are reported to the callback as 305 and 306, but the method carries on and still
 * returns a result.
 */
package com.dorvinix.example.printcontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dorvinix.example.action.PrinterManager;
import com.dorvinix.example.constant.Command;
import com.dorvinix.example.util.ByteArrayUtils;
import com.dorvinix.printerlib.RemotePrinter;
import com.dorvinix.printerlib.VAR;

import java.io.IOException;
import java.io.InputStream;

public class PrintPicImpl implements PrinterContentInterface {

	private Context mContext;
	private PrinterManager printerManager = null;
	private VAR.PrinterType printerType = null;

	public PrintPicImpl(Context context) {
		mContext = context;
		// get the printer type
		printerManager = PrinterManager.getInstance();
		// The type is read once here, so this instance keeps the type that was in effect at
		// construction.
		printerType = printerManager.getPrinterType();
	}

	@Override
	public byte[] getByteData(GetDataCallBackHandler getDataCallBackHandler) {
		Bitmap bmp = null;
		byte[] peByte = null;
		Environment.getExternalStorageDirectory().getPath();
		InputStream open = null;
		

		int size = 0;
		try {
			open = mContext.getResources().getAssets()
					.open("code.png");
			// The whole asset is read into one buffer whose length is the stream's available()
			// count.
			size = open.available();

		} catch (IOException e1) {
			e1.printStackTrace();
			getDataCallBackHandler.error(305);
			// On open failure the buffer is empty and open stays null, so the read below is
			// skipped.
			size = 0;
		}
		
		byte[] buffer = new byte[size];
		 
		try {
			if (open != null) {
				open.read(buffer);
				open.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			getDataCallBackHandler.error(306);
		}
		
		bmp = BitmapFactory.decodeByteArray(buffer, 0, size);
		// If decoding fails or no printer type is known, peByte stays null when it is joined after
		// ESC @.
		if (null != bmp && (null != printerType)) {
			// create binary data of picture
			peByte = RemotePrinter.ConvertImage(printerType, bmp);
		}
		//initialize printer before the picture data
		peByte = ByteArrayUtils.twoToOne(ByteArrayUtils.twoToOne(null, Command.a17), peByte);
		return peByte;
	}
}
