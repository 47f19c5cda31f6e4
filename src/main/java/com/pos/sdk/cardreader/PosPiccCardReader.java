/*
 * Wraps a contactless card reader service reached through a Binder proxy and guards every
 * forwarded call with a local opened flag. The constructor turns the given IBinder into the proxy,
 * and open must return 0 before detect, getCurrentOperation, the transmit calls, removeCard or
 * getCardReaderInfo reach the service. Before that they log and return -1, or null for the info
 * call. A RemoteException is printed and becomes -1 or null. The flag is set by open and cleared
 * by close, only when the service reports 0.
 */
package com.pos.sdk.cardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.PosLog;
import com.pos.sdk.utils.PosByteArray;

/**
 * 用于读写非接触式IC(PICC)卡的类。<br>
 * 所有操作都在读卡器打开后才可进行。
 */
public class PosPiccCardReader {
	/**
	 * 0 and 1 are plain numbers, while 'A' and 'B' are character constants whose int values are 65
	 * and 66.
	 */
	public static final int CARDREADER_DETECT_MODE_ISO14443 = 0;
	public static final int CARDREADER_DETECT_MODE_EMV      = 1;
	public static final int CARDREADER_DETECT_MODE_A        = 'A';
	public static final int CARDREADER_DETECT_MODE_B        = 'B';
	
	private static final String TAG = "PosPiccCardReader";
	private IPosPiccCardReaderImpl mCardReader;
	private boolean mDeviceOpened;
	/**
	 * The same token is passed to open and to close, so it must stay the same object for the life
	 * of this wrapper.
	 */
	private IBinder mCb;
	
	protected PosPiccCardReader(IBinder iBinder) {
		mCardReader = IPosPiccCardReaderImpl.Stub.asInterface(iBinder);
		mDeviceOpened = false;
		mCb = new Binder(); //use this object to identify it selfs when call interface function
	}
	
	/**
	 * 打开读卡器设备。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 * @see removeCard
	 */
	public int open() {
		// A missing proxy throws instead of returning -1, unlike the closed-device case below.
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		// A second open is refused here without contacting the service.
		if (mDeviceOpened) {
			PosLog.e(TAG, "open:: device is already opened!");
			return -1;
		}
		
		int result = -1;
		try
		{
			result = mCardReader.open(mCb);
			// Only a result of 0 marks the device open; a non-zero result or a RemoteException
			// leaves it closed, so open can be retried.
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
	 * @see removeCard
	 */
	public int close() {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "close:: device is not opened!");
			return -1;
		}
		
		int result = -1;
		try {			
			result = mCardReader.close(mCb);
			// The flag stays set when the service reports failure, and also when a RemoteException
			// skips this assignment, so close can be retried.
			mDeviceOpened = (result != 0);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 检测非接触式IC卡，相当于调用detect(null)。
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 * @see removeCard
	 */
	public int detect() {
		// The null mode is forwarded unchanged to the service.
		return detect(null);
	}
	
	/**
	 * 检测非接触式IC卡。
	 * @param type 检测模式。
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 * @see removeCard
	 */
	public int detect(String type) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "detect:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.detect(type);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// Reached only after a RemoteException, so callers cannot tell a transport failure from a
		// -1 reported by the service.
		return -1;
	}

	/**
	 * 获取读卡器当前的操作。
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 */
	public int getCurrentOperation() {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "getCurrentOperation:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.getCurrentOperation();
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	public int transmitRawCmd(byte[] cmd, PosByteArray respBuf) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "transmitRawCmd:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.transmitRawCmd(cmd, respBuf);
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return -1;
	}
	
	/**
	 * Both PosByteArray holders are handed to the service unchanged, and the result code comes
	 * back as is.
	 */
	public int transmitApdu(byte[] cmd, PosByteArray apduResp, PosByteArray rfu) {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "transmitApdu:: device is not opened!");
			return -1;
		}
		
		try {
			return mCardReader.transmitApdu(cmd, apduResp, rfu);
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
	 * @see detect
	 */
	public int removeCard() {
		// Both -1 values are forwarded as they stand; this wrapper does not interpret them.
		return removeCard(-1, -1);
	}

	/**
	 * 移除卡，cardTypes使用-1。
	 * @param timeout 寻卡时间限值。
	 * @retval 0 Success
	 * @retval -1 Failed
	 * @return 函数执行结果。
	 * @see detect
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
	 * @see detect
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

	public PosCardReaderInfo getCardReaderInfo() {
		if (null == mCardReader) {
			throw new NullPointerException("mCardReader is null!!");
		}
		
		if (!mDeviceOpened) {
			PosLog.e(TAG, "getCardReaderInfo:: device is not opened!");
			// Callers must check for null here, because a closed device yields null rather than an
			// exception.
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
};
