/*
 * Converts an image file or Bitmap into print bytes through BmpToByteUtil.SavePrintDataToStream9,
 * which is the only difference from TJmCmdDot24, and keeps the result in the inherited BmpDataBuf.
 * Each failing step records its own TErrCode and returns null.
 */
package com.dorvinix.printerlib.cmd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.util.BmpToByteUtil;
import com.dorvinix.printerlib.util.FileUtil;

import java.io.ByteArrayOutputStream;

public class TJmCmdDot9 extends TJmCmdBase {

	public TJmCmdDot9(VAR.TransType type, String address) {
		super(type, address);
	}

	/**
	 * This override is empty, so finalize leaves the base class's transport and buffer in place.
	 */
	@Override
	public void Destroy() {

	}

	@Override
	public byte[] convertImage(String filePath) {
		// Reset before any check, so a failure returns with the field null rather than holding the
		// last image.
		BmpDataBuf = null;
		// Step1 图片文件是否存在
		if (FileUtil.FileIsExists(filePath) == false) {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_NOT_EXISTS);
			return null;
		}

		// Step2 图片格式是否支持 转换为bitmap类型
		Bitmap bmp = null;
		// decodeFile returns null instead of throwing for an undecodable file, so only thrown
		// exceptions set ER_PIC_FORMAT here.
		try {
			bmp = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_FORMAT);
			return null;
		}

		// Step3 图片转换为打印机识别的格式
		BmpToByteUtil ObjBmpToByte = new BmpToByteUtil(bmp);
		int result = 0;
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		try {
			result = ObjBmpToByte.SavePrintDataToStream9(oStream);
		} catch (Exception e) {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
			return null;
		}

		// A return of 1 is the only success value.
		if (result == 1) {
			BmpDataBuf = oStream.toByteArray();
		} else {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
			return null;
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

		// Step3 图片转换为打印机识别的格式
		BmpToByteUtil ObjBmpToByte = new BmpToByteUtil(bmp);
		int result = 0;
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		try {
			result = ObjBmpToByte.SavePrintDataToStream9(oStream);
		} catch (Exception e) {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
			return null;
		}

		if (result == 1) {
			BmpDataBuf = oStream.toByteArray();
		} else {
			TErrCode.SetLastErrorCode(TErrCode.ER_PIC_MAKE_FAIL);
			return null;
		}
		return BmpDataBuf;
	}
}
