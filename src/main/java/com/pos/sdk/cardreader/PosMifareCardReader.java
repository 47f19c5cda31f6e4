package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.PosLog;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosUtils;

/**
 * 用于读写Mifare卡的类。<br>
 * 所有操作都在读卡器打开后才可进行。
 */
public class PosMifareCardReader {
	/**
	 * Mifare card types are single-bit values, so they can be combined with OR into one mask.
	 */
	public static final int CARD_TYPE_NONE           = 0;
	public static final int CARD_TYPE_MIFARE_ULTRALIGHT = 1;
	public static final int CARD_TYPE_MIFARE_CLASSIC = 2;
	public static final int CARD_TYPE_MIFARE_PLUS    = 4;
	public static final int CARD_TYPE_MIFARE_DESFIRE = 8;

	/**
	 * Detect modes are character codes: 'M' is 77, 'N' is 78, 'X' is 88.
	 */
	public static final int CARDREADER_DETECT_MODE_M = 'M';
	public static final int CARDREADER_DETECT_MODE_N = 'N';
	public static final int CARDREADER_DETECT_MODE_X = 'X';

	/**
	 * Key types are character codes: 'A' is 65, 'B' is 66, 'S' is 83, 'T' is 84.
	 */
	public static final int AUTH_KEY_TYPE_CLASSIC_A = 65;
	public static final int AUTH_KEY_TYPE_CLASSIC_B = 66;
	public static final int AUTH_KEY_TYPE_AES = 83;
	public static final int AUTH_KEY_TYPE_TDES = 84;
	
	/**
	 * Value-block operations are character codes: '+' is 43, '-' is 45, '>' is 62.
	 */
	public static final int OPERATE_BLK_TYPE_ADD            = 43;
	public static final int OPERATE_BLK_TYPE_SUBSTRACT      = 45;
	public static final int OPERATE_BLK_TYPE_TRANSFER       = 62;
	
	private static final String TAG = "PosMifareCardReader";
	private IPosMifareCardReaderImpl mCardReader;
	private boolean mDeviceOpened;
	private IBinder mCb;
	
	protected PosMifareCardReader(IBinder iBinder) {
		mCardReader = IPosMifareCardReaderImpl.Stub.asInterface(iBinder);
		mDeviceOpened = false;
		// A fresh Binder per instance acts as this client's token, passed on open and close so the
		// service can tell callers apart.
		mCb = new Binder(); // use this binder object to identify it selfs when call interface function
	}

	/**
	 * 使用缺省的卡类型打开读卡器，相当于调用open(PosMifareCardReader.CARD_TYPE_MIFARE_CLASSIC)。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int open() {
		return open(CARD_TYPE_MIFARE_CLASSIC);
	}
	
	/**
	 * 打开读卡器设备，同时指定卡类型。<br>
	 * 设备已打开时返回-1。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int open(int cardType) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		// A second open is refused locally and never reaches the service, so the first open's card
		// type stays in effect.
		if (mDeviceOpened) {
			PosLog.e(TAG, "open:: device is already opened!");
			return -1;
		}
		
		int result = -1;
		try
		{
			result = mCardReader.open(cardType, mCb);
			// The reader counts as opened only on a zero result; if the remote call throws, the
			// flag stays false and -1 is returned.
			mDeviceOpened = (result == 0);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 关闭读卡器设备。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int close() {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		// Every operation below checks this local flag first and returns -1 (or null) without
		// calling the service when the reader is not open.
		if (!mDeviceOpened) {
			PosLog.e(TAG, "close:: device is not opened!");
			return -1;
		}
		
		int result = -1;
		try {			
			result = mCardReader.close(mCb);
			// The flag is cleared only when the service reports success; on a nonzero result the
			// reader still counts as open, so close can be retried.
			mDeviceOpened = (result != 0);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 检测卡片。
	 * @retval (-1) Failed
	 * @return 函数执行结果。
	 */
	public int detect() {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "detect:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.detect();
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	/**
	 * Changes the card type after open, so reopening is not needed to switch type.
	 */
	public int setCardType(int cardType) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "setCardType:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.setCardType(cardType);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public int transmitApdu(byte[] cmd, PosByteArray apduResp) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "transmitApdu:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.transmitApdu(cmd, apduResp);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	/**
	 * Sends the command through the service's transmitApdu call, with the same open check and -1
	 * result on failure.
	 */
	public int transmitRawCmd(byte[] cmd, PosByteArray respBuf) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "transmitRawCmd:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.transmitApdu(cmd, respBuf);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * 根据type检测卡片，type转换为十进制字符串后调用detectEx(String)。
	 * @param	type 		检测模式，如CARDREADER_DETECT_MODE_M、CARDREADER_DETECT_MODE_N、CARDREADER_DETECT_MODE_X。
	 * @return 函数执行结果。
	 */
	public int detectEx(int type) {
		// The int is turned into its decimal text, not a character, so CARDREADER_DETECT_MODE_M
		// ('M') is sent as "77".
		String typeStr = Integer.toString(type);
		return detectEx(typeStr);
	}

    /**
     * 根据type检测卡片。
     * @param type 检测模式。
     * @retval -1 Failed
     * @return 函数执行结果。
     */
	public int detectEx(String type) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "detectEx:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.detectEx(type);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	public PosCardReaderInfo getCardReaderInfo() {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "getCardReaderInfo:: device is not opened!");
			// Returns null rather than -1 when the reader is closed or the remote call fails, so
			// callers must check for null.
			return null;
		}
		
		try {
			return mCardReader.getCardReaderInfo();
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	

	/**
	 * 对扇区进行认证，不指定UID。<br>
	 * @param block 要操作的块标识。<br>
	 * @param type 用来认证的密钥类型。
	 * @param key 密钥。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int auth(int block, int type, byte[] key) {
		// A null uid is passed through to the service unchanged.
		return auth(block, type, key, null);
	}
	
	/**
	 * 在读写卡数据前，对扇区进行认证。<br>
	 * @param block 要操作的块标识。<br>
	 * @param type 用来认证的密钥类型。
	 * @param key 密钥。
	 * @param uid 卡的UID。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int auth(int block, int type, byte[] key, byte[] uid) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "auth:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.auth(block, type, key, uid);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	/**
	 * 移除卡，timeout与cardTypes均使用-1。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int removeCard() {
		// -1 is passed for both timeout and card types.
		return removeCard(-1, -1);
	}

	/**
	 * 移除卡，cardTypes使用-1。
	 * @param timeout 寻卡时间限值。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int removeCard(int timeout) {
		return removeCard(timeout, -1);
	}
	
	/**
	 * 移除卡。
	 * @param timeout 寻卡时间限值。
	 * @param cardTypes 期望寻找的卡类型。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int removeCard(int timeout, int cardTypes) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "removeCard:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.removeCard(timeout, cardTypes);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	/**
	 * 对block参数指定的块读取16字节。<br>
	 * @param block 要操作的块序号。<br>
	 * @param bufData 读出的数据。<br>
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int read(int block, PosByteArray bufData) {
		// Reads from sector 0 with a fixed length of 16 bytes.
		return read(0, block, 16, bufData);
	}

	/**
	 * 对block参数指定的块进行读取。<br>
	 * @param block 要操作的块序号。<br>
	 * @param length 要读取的字节数。<br>
	 * @param bufData 读出的数据。<br>
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int read(int block, int length, PosByteArray bufData) {
		// Sector 0 is used; callers that address blocks by sector must use the four-argument form.
		return read(0, block, length, bufData);
	}
	
	/**
	 * 对sector、block参数指定的块，进行读取。<br>
	 * @param sector 扇区标识。<br>
	 * @param block 块标识。<br>
	 * @param length 要读取的字节数。<br>
	 * @param bufData 读出的数据。<br>
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int read(int sector, int block, int length, PosByteArray bufData) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "read:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.read(sector, block, length, bufData);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	
	/**
	 * 对block参数指定的块，进行写入。<br>
	 * @param block 要操作的块标识。<br>
	 * @param bufData 写入的数据。<br>
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int write(int block, byte[] bufData) {
		// Writes to sector 0.
		return write(0, block, bufData);
	}
	
	/**
	 * 对sector、block参数指定的块，进行写入。<br>
	 * @param sector 扇区标识。<br>
	 * @param block 块标识。<br>
	 * @param bufData 写入的数据。<br>
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int write(int sector, int block, byte[] bufData) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "write:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.write(sector, block, bufData);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	// the int value is sent as little-endian bytes
	public int operate(int type, int block, int value, int valueBlock) {
		return operate(type, 0, block, valueBlock, PosUtils.intToBytesLe(value));
	}

	public int operate(int type, int block, int length, byte[] newValue) {
		// Sector 0 is used.
		return operate(type, 0, block, length, newValue);
	}
	
	public int operate(int type, int sector, int block, int length, byte[] newValue) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "operate:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.operate(type, sector, block, length, newValue);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
};
