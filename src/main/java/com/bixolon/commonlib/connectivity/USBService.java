/*
 * Opens a USB printer-class device through Android's UsbManager, sends bytes over its bulk OUT
 * endpoint and feeds bytes read from its bulk IN endpoint into the inherited buffer. connect()
 * submits a ConnectionCallable to the inherited executor, which finds, opens and claims the device
 * and stores the connection, interface and endpoints in fields shared with ConnectedThread. On
 * success the state becomes 2, a reader thread starts and a single zero byte is written.
 * disconnect() and every read or write failure end in initializeResource(), which stops the reader
 * and releases the interface and connection before the superclass resets.
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Process;
import android.text.TextUtils;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.log.LogService;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class USBService extends ConnectivityManager {
	static final private String TAG = "USBService";
	/**
	 * Only devices with one of these two vendor IDs are searched for a matching interface in
	 * isBixolonDevice.
	 */
	private final int VENDOR_ID = 0x1504;
	private final int PB_VENDOR_ID = 0xD8F;
	/**
	 * An interface matches only when its class, subclass and protocol all equal these three
	 * values.
	 */
	private final int INTERFACE_CLASS = UsbConstants.USB_CLASS_PRINTER;
	private final int INTERFACE_SUBCLASS = 1;
	private final int INTERFACE_PROTOCOL = 2;
	private UsbManager usbManager = null;
	private UsbDeviceConnection usbDeviceConnection = null;
	private UsbInterface usbInterface = null;
	private UsbEndpoint endpointOut = null;
	private UsbEndpoint endpointIn = null;
	private ConnectedThread connectedThread;
	/**
	 * One callable object is reused for every connect; setAddress replaces its target before each
	 * submit.
	 */
	private ConnectionCallable connectionCallable = new ConnectionCallable();

	/**
	 * USB 매니저 생성자
	 *
	 * @param context        : Context
	 */
	public USBService(Context context) {
		super(context);
		// initializeResource also looks up the UsbManager, so connect() returns 202 only when that
		// lookup gave null.
		initializeResource();
	}


	@Override
	public int getConnectionType() {
		return 2;
	}

	/**
	 * 지정된 장치에 USB 연결
	 *
	 * @param address    : USB 장치 이름 또는 PID
	 * @param port       : 사용되지 않음 (N/A)
	 * @param timeout    : 연결 타임 아웃
	 * @param rfcomm     : 사용되지 않음 (N/A)
	 * @return int
	 */
	@Override
	public int connect(String address, int port, int timeout, boolean rfcomm){
		synchronized(this) {
			int hr = 0;

			boolean ret = false;
			LogService.LogI(2, TAG, "++ connect(address : " + address + ", port : " + port + ", timeout : " + timeout + ", secure : " + rfcomm + ") ++");
			if(usbManager == null) {
				LogService.LogE(2, TAG, "USB is not available");
				hr = 202;
			}
			else if (getConnectionState() == 2 ) {
				LogService.LogE(2, TAG, "Device already opened");
				hr = 1;
			}
			else {
				// Any earlier connection is released first, so endpoints left from a previous
				// device cannot pass the endpoint check after the search.
				initializeResource();

				connectionCallable.setAddress(address);
				try {
					// State 1 stands for the time the search runs on the executor.
					setConnectionState(1);

					// With a positive timeout, get waits at most that many milliseconds; a
					// TimeoutException is caught below, ret stays false and connect returns 1000.
					// A zero or negative timeout waits without limit.
					if (timeout > 0) {
						ret = executorService.submit(connectionCallable).get(timeout, TimeUnit.MILLISECONDS);
					} else {
						ret = executorService.submit(connectionCallable).get();
					}
				} catch (Exception exception) {
					LogService.LogE(2, TAG, "Connection fail : " + exception);
				} catch (Throwable throwable) {
					shutdownExecutor();
					initializeResource();
					return 1000;
				}
				shutdownExecutor();

				// The callable returns true even when no device matched, leaving the endpoints
				// null, so both are checked here as well.
				if (!ret || endpointOut == null || endpointIn == null) {
					initializeResource();
					return 1000;
				}
				else {
					threadException = false;
					// The state must be 2 before the thread starts, because the reader loop stops
					// as soon as it sees any other state.
					setConnectionState(2);
					firePowerStateEvent(1000, threadException);
					connectedThread = new ConnectedThread();
					connectedThread.start();
					// A single zero byte is written right after the reader thread starts. If it
					// fails, the write path has already disconnected and connect() returns 1000.
					if (write(new byte[]{0}) != 0)
						hr = 1000;
				}
			}


			// 202 means no UsbManager, 1 already connected, 0 success, and 1000 a failed zero-byte
			// write.
			return hr;
		}
 	}

	/**
	 * USB 연결해제
	 *
	 * @return int
	 */
	@Override
	public int disconnect() {
		if (getConnectionState() != 2) {
			LogService.LogE(1, TAG, "Device not connected");
			return 1006;
		}

		synchronized (this) {
			LogService.LogD(2, TAG, "Disconnect to " + mAddress);
			// The state is set to 0 before cleanup, so the reader loop and the chunked write loop
			// both stop on their next state check.
			setConnectionState(0);
			firePowerStateEvent(1001, threadException);

			initializeResource();
		}
		return 0;
	}


	/**
	 * 이 함수는 USB연결에서는 사용하지 않습니다.
	 * @return null
	 */
	@Override
	public String getBluetoothDeviceName(){
		return null;
	}

	/**
	 * 장치에 데이터 전송
	 *
	 * @param data   : 데이터
	 * @return int
	 */
	@Override
	public int write(String data) {
		synchronized(this) {
			if (TextUtils.isEmpty(data)) return 1004;
			// getBytes() encodes with the platform default charset.
			return write(data.getBytes());
		}
	}

	/**
	 * 장치에 바이트 데이터 전송
	 *
	 * @param data   : 바이트 데이터
	 * @return int
	 */
	@Override
	public int write(byte[] data) {
		synchronized (this) {
			// Returns 1006 when not connected, 1004 for null or empty data, else the code from
			// ConnectedThread.write.
			if (getConnectionState() != 2 || connectedThread == null)
				return 1006;
			if(data == null || data.length ==0) return 1004;
			return connectedThread.write(data);

		}
	}

	private class ConnectedThread extends Thread {
		@Override
		public void run() {
			// Each read takes at most 2048 bytes.
			byte[] readData = new byte[2048];
			int readCount = -1;
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (endpointIn == null || getConnectionState() != 2)
						break;

					// A timeout of 0 makes bulkTransfer block until data arrives or the transfer
					// fails.
					readCount = usbDeviceConnection.bulkTransfer(endpointIn, readData, readData.length, 0);
					// On a failed read, a null serial is treated as a lost device. Addresses
					// containing one of the listed IDs retry after 100 ms. Any other device
					// disconnects. mAddress has the form "PID_%04X", so product ID 0x008E gives
					// "PID_008E" and retries.
					if (readCount < 0) {
						LogService.LogE(2, TAG, "Fail to read from USB end point");
						if(usbDeviceConnection.getSerial() == null)
						{
							LogService.LogE(2, TAG, "USB connection loss getSerial() failed");
							threadException = true;
							disconnect();
							break;
						}
						else if (mAddress.contains("0005") || mAddress.contains("008E") || mAddress.contains("008F") || mAddress.contains("0096")) {
							sleep(100);
							continue;
						}
						else{
							threadException = true;
							disconnect();
							break;
						}
					} else if (readCount > 0) {

						// Only the bytes actually read are copied; for example, a 5-byte read
						// gives a 5-byte array.
						byte[] data = BXLHelper.Copy(readData, readData.length, 0, readCount);
						if(data != null && data.length >0) {
							addBuffer(data);

							LogService.DumpRx("[" + mAddress + "->HOST]", data, data.length);
							bufferClear(readData);
						}
					}
					sleep(100);
				} catch (Exception exception) {
					LogService.LogE(2, TAG, "ReadThread Exception : " + exception);
					// An interrupt, as from shutdownThread, ends the loop without calling
					// disconnect.
					if(exception instanceof InterruptedException){
						break;
					}
					else{
						// Disconnects while the state is still 2, so the connection does not stay
						// open without a reader.
						if(getConnectionState() == 2) {
							threadException = true;
							disconnect();
						}
						break;
					}

				}
			}
		}

		/**
		 * Sends the buffer in chunks of at most maxPacketSize, sleeping delayTime between them.
		 * For example, 1000 bytes with a packet size of 512 go out as 512 bytes at offset 0, then
		 * 488 at offset 512, and the method returns 0. A result of 0 leaves the offset unchanged,
		 * so the same chunk is sent again while the state is 2.
		 */
		int write(byte[] buffer) {

			int bulkTransferResult = -1;
			int offset = 0;
			int length = 0;
			try {
				do {
					if ((buffer.length - offset) > maxPacketSize)
						length = maxPacketSize;
					else
						length = (buffer.length - offset);
					bulkTransferResult = usbDeviceConnection.bulkTransfer(endpointOut, buffer, offset, length, 3000);
					if (bulkTransferResult > 0) {
						// The offset advances by the requested chunk length.
						offset += length;
						if (offset >= buffer.length) {
							LogService.DumpTx("[HOST->" + mAddress + "]", buffer, buffer.length);
							return 0;
						}
						sleep(delayTime);
					}

					// A negative transfer result disconnects and returns 50.
					if (bulkTransferResult < 0) {
						LogService.LogE(2, TAG, "Write fail : -1");
						threadException = true;
						disconnect();
						return 50;
					}

				} while (getConnectionState() == 2);

				// The loop ends when the state leaves 2 before all chunks are sent; this returns
				// 4.
				LogService.LogE(2, TAG, "Device connection loss");
				return 4;

			} catch (Exception exception) {
				LogService.LogE(2, TAG, "Write fail : " + exception);
				threadException = true;
				disconnect();
				return 50;
			}
		}

	}


	private class ConnectionCallable implements Callable<Boolean> {
		private String address;
		/**
		 * Returns the first interface that matches class, subclass and protocol, or null for other
		 * vendors or when none matches.
		 */
		private UsbInterface isBixolonDevice(UsbDevice usbDevice) {
			if (usbDevice.getVendorId() == VENDOR_ID || usbDevice.getVendorId() == PB_VENDOR_ID) {
				for(int index =0 ; index< usbDevice.getInterfaceCount() ; index++) {
					UsbInterface usbInterface = usbDevice.getInterface(index);
					if (usbInterface.getInterfaceClass() == INTERFACE_CLASS
							&& usbInterface.getInterfaceSubclass() == INTERFACE_SUBCLASS
							&& usbInterface.getInterfaceProtocol() == INTERFACE_PROTOCOL) {
						return usbInterface;
					}
				}
			}
			return null;
		}

		public void setAddress(String address) {
			LogService.LogI(3, TAG, "++ setAddress( " + address + " )++");
			this.address =address;
		}

		@Override
		public Boolean call() {
			try {
				int pid = -1;
				// A 4-character address is taken as a product ID. The first byte from HexStr2Hex
				// is the high byte, so bytes 0x12 and 0x34 give pid 0x1234.
				if(address!=null && address.length() ==4) {
					byte[] bPID = BXLHelper.HexStr2Hex(address);
					pid = (BXLHelper.byteToUint(bPID[0])<<8)|BXLHelper.byteToUint(bPID[1]);
				}
				if(address != null) {
					for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
						LogService.LogI(3, TAG, "-> device.getDeviceName() : " + usbDevice.getDeviceName());
						// The full device name must match, or the product ID when a 4-character
						// address was given.
						if (pid != -1 || usbDevice.getDeviceName().equals(address)) {
							usbInterface = isBixolonDevice(usbDevice);
							if (usbInterface != null) {
								if(pid == -1 || pid == usbDevice.getProductId()) {
									if (!usbManager.hasPermission(usbDevice)) {
										LogService.LogE(3, TAG, "Has not given permission to UsbDevice : " + usbDevice.getProductId());
										return false;
									}

									usbDeviceConnection = usbManager.openDevice(usbDevice);
									if (usbDeviceConnection == null) {
										LogService.LogE(1, TAG, "USB open failed");
										return false;
									}

									if (!usbDeviceConnection.claimInterface(usbInterface, true)) {
										LogService.LogE(1, TAG, "USB claim interface failed");
										return false;
									}

									// mAddress is replaced by the product ID form, so product
									// 0x1234 gives "PID_1234" whatever address was passed.
									mAddress = String.format("PID_%04X", usbDevice.getProductId());
									// If an interface has several bulk endpoints in one direction,
									// the last one found is kept.
									for (int index = 0; index < usbInterface.getEndpointCount(); index++) {
										UsbEndpoint endPoint = usbInterface.getEndpoint(index);

										if (endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
											if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT)
												endpointOut = endPoint;
											else if (endPoint.getDirection() == UsbConstants.USB_DIR_IN)
												endpointIn = endPoint;
										}
									}
									if (endpointOut == null || endpointIn == null) {
										return false;
									}

									// The search stops at the first device that was opened.
									break;
								}
							} else if (pid == -1) {
								break;
							}
						}
					}
				}
				else{
					// With a null address, the first device that matches is opened.
					for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
						usbInterface = isBixolonDevice(usbDevice);
						if (usbInterface != null) {
							// pid is always -1 on this branch because the address is null, so
							// every matching device passes this check.
							if(pid == -1 || pid == usbDevice.getProductId()) {

								if (!usbManager.hasPermission(usbDevice)) {
									LogService.LogE(3, TAG, "Has not given permission to UsbDevice : " + usbDevice.getProductId());
									return false;
								}

								usbDeviceConnection = usbManager.openDevice(usbDevice);
								if (usbDeviceConnection == null) {
									LogService.LogE(1, TAG, "USB open failed");
									return false;
								}

								if (!usbDeviceConnection.claimInterface(usbInterface, true)) {
									LogService.LogE(1, TAG, "USB claim interface failed");
									return false;
								}

								mAddress = String.format("PID_%04X", usbDevice.getProductId());
								for (int index = 0; index < usbInterface.getEndpointCount(); index++) {
									UsbEndpoint endPoint = usbInterface.getEndpoint(index);

									if (endPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
										if (endPoint.getDirection() == UsbConstants.USB_DIR_OUT)
											endpointOut = endPoint;
										else if (endPoint.getDirection() == UsbConstants.USB_DIR_IN)
											endpointIn = endPoint;
									}
								}

								if (endpointOut == null || endpointIn == null) {
									return false;
								}
								break;
							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}


	/**
	 * 리소스 초기화
	 */
	@Override
	public void initializeResource() {
		LogService.LogI(2, TAG, "++ initializeResource() ++");
		try {
			if (usbManager == null) {
				// The manager is looked up once and kept across resets.
				usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
			}

			// The reader thread is stopped before the interface is released and the connection
			// closed.
			shutdownThread(connectedThread, 5000);

			if (usbDeviceConnection != null) {
				if (usbInterface != null)
					usbDeviceConnection.releaseInterface(usbInterface);
				usbDeviceConnection.close();
			}
		} catch(Exception exception){
			exception.printStackTrace();
		} finally {
			// The fields are cleared even if release or close threw, so the next connect starts
			// with null endpoints.
			usbDeviceConnection = null;
			usbInterface = null;
			endpointOut = null;
			endpointIn = null;
			connectedThread = null;

			super.initializeResource();
		}
	}
}
