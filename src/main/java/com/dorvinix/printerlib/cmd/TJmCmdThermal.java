/*
 * Converts an image file or Bitmap into print bytes through BmpToByteUtil.SavePrintDataToStream,
 * storing them in its own BmpDataBuf, which hides the base class field of the same name. When the
 * conversion returns a value other than 1, it sets ER_PIC_MAKE_FAIL and returns that field, which
 * is still null.
 */
package com.dorvinix.printerlib.cmd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.BmpToByteUtil;
import com.dorvinix.printerlib.util.FileUtil;

import java.io.ByteArrayOutputStream;

public class TJmCmdThermal extends TJmCmdBase {

	/**
	 * Hides TJmCmdBase.BmpDataBuf: code holding a TJmCmdBase reference reads the base field, which
	 * this class never sets.
	 */
	public byte[] BmpDataBuf = null;
 
	public TJmCmdThermal(VAR.TransType type, String address) {
		super(type, address);
	}
	/**
	 * This override is empty, so finalize keeps the transport reference.
	 */
	@Override
	public void Destroy() {

	}

	@Override
	public byte[] convertImage(String filePath) {
		BmpDataBuf = null;

		// Step1 检测文件是否存在
		if (FileUtil.FileIsExists(filePath) == false) {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_NOT_EXISTS);
			return null;
		}

		Bitmap bmp = null;

		// Step2 将图片文件转换为bitmap对象
		try {
			// decodeFile yields null rather than an exception for an undecodable file, so that
			// case reaches BmpToByteUtil instead of setting ER_PIC_FORMAT.
			bmp = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_FORMAT);
			return null;
		}

		// Step3 将bitmap对象转换为打印数据
		BmpToByteUtil ObjBmpToByte = new BmpToByteUtil(bmp);
		int result = 0;
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		try {
			result = ObjBmpToByte.SavePrintDataToStream(oStream);
		} catch (Exception e) {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
			return null;
		}
		if (result == 1) {
			BmpDataBuf = oStream.toByteArray();
		} else {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
		}
		return BmpDataBuf;
	}

	@Override
	protected void finalize() throws Throwable {
		Destroy();
		super.finalize();
	}

	@Override
	public byte[] convertImage(Bitmap bmp) {
		BmpDataBuf = null;
		
		BmpToByteUtil ObjBmpToByte = new BmpToByteUtil(bmp);
		int result = 0;
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		try {
			result = ObjBmpToByte.SavePrintDataToStream(oStream);
		} catch (Exception e) {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
			return null;
		}
		if (result == 1) {
			BmpDataBuf = oStream.toByteArray();
		} else {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
		}
		return BmpDataBuf;
	}
}
