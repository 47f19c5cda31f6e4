package com.bixolon.commonlib.connectivity;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.bixolon.commonlib.connectivity.searcher.BXLNetwork;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.network.XTcpSocket;

/**
 * TCP connection to a device. A background thread copies received bytes into the shared buffer. An
 * optional ping thread disconnects after too many ping failures in a row.
 */
public class NetworkService extends ConnectivityManager {
	static final private String TAG = "NetworkService";
	private XTcpSocket xTcpSocket;
	
	private ConnectedThread connectedThread = null;			
	private PingThread pingThread = null;
	private boolean pingCheck = false;
	private long maxPingCount = 0;
	private long interval = 0;

	/**
	 * Network Manager 생성자
	 *
	 * @param context        : Context
	 */
	public NetworkService(Context context) {
		super(context);
		initializeResource();
	}

	/**
	 * Network Manager 생성자
	 *
	 * @param context        : Context
	 * @param pingCheck      : PingCheck flag
	 */
	public NetworkService(Context context, boolean pingCheck) {
		super(context);
		initializeResource();
		this.pingCheck = pingCheck;
		// Default ping settings: a ping every 1000 ms, with a disconnect after 3 failures in a
		// row.
		this.maxPingCount = 3;
		this.interval = 1000;
	}
	/**
	 * Network Manager 생성자
	 *
	 * @param context        : Context
	 * @param pingCheck      : PingCheck flag
	 * @param interval       : 핑 테스트 간격 (millisecond단위 입니다. 3000 = 3초)
	 * @param pingFailLimit  : 핑 테스트 실패 횟수
	 */
	public NetworkService(Context context, boolean pingCheck, long interval, long pingFailLimit) {
		super(context);
		initializeResource();
		this.pingCheck = pingCheck;
		this.maxPingCount = pingFailLimit;
		this.interval = interval;
	}

	@Override
	public int getConnectionType() {
		return 1;
	}

	/**
	 * 지정된 장치에 네트워크 연결
	 *
	 * @param address    : IP address
	 * @param port       : IP address port
	 * @param timeout    : TCP 소켓 열림 타임아웃
	 * @param rfcomm     : 사용되지 않음
	 * @return int
	 */
	@Override
	public int connect(String address, int port, int timeout, boolean rfcomm) {
		synchronized (this) {
			// State 2 means connected. A second connect while connected is refused with code 1 and
			// leaves the open socket untouched.
			if (getConnectionState() == 2) {
				LogService.LogE(2, TAG, "Device already opened");
				return 1;
			}

			if (address == null || address.isEmpty()) {
				LogService.LogE(2, TAG, "Invalid parameter");
				return 1004;
			}

			LogService.LogD(2, TAG, "Network Connect to : " + address + ", " + port + ", " + timeout);

			// Stops any old reader thread and closes any old socket before a new one is made, so
			// only one socket is ever held.
			initializeResource();

			xTcpSocket = new XTcpSocket();
			if (!xTcpSocket.connect(address, port, true, timeout)) {
				// Clears the socket that failed to open, so write() and the threads see no socket.
				initializeResource();
				return 1000;
			}

			mAddress = address;
			mPort = port;
			threadException = false;
			// The state must be 2 before the reader thread starts, because its loop exits as soon
			// as the state is not 2.
			setConnectionState(2);
			firePowerStateEvent(1000, threadException);
			connectedThread = new ConnectedThread();
			connectedThread.start();

			if(pingCheck) {
				pingThread = new PingThread();
				pingThread.start();
			}
		}

		return 0;
	}

	/**
	 * 네트워크 연결 해제
	 *
	 * @return int
	 */
	@Override
	public int disconnect() {
		// This check sits outside the lock, so a thread that calls disconnect() on a broken pipe
		// does not block on a caller that holds the lock.
		if (getConnectionState() != 2) {
			LogService.LogE(1, TAG, "Device not connected");
			return 1006;
		}

		synchronized (this) {
			LogService.LogD(2, TAG, "Disconnect to " + mAddress);
			setConnectionState(0);
			firePowerStateEvent(1001, threadException);

			initializeResource();
		}
		return 0;
	}

	/**
	 * 이 함수는 네트워크 연결에서는 사용하지 않습니다.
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
		synchronized (this) {
			// A null or empty string returns 1004 before encoding. The string is encoded with the
			// platform default charset.
			if(TextUtils.isEmpty(data)) return 1004;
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
			if (getConnectionState() != 2 || connectedThread == null)
				return 1006;
			if(data == null || data.length ==0) return 1004;
			return connectedThread.write(data);

		}
	}

	/**
	 * ConnectedThread 클래스
	 */

	private class ConnectedThread extends Thread {
		private boolean isRun = false;
		public boolean isThreadRun() { return isRun; }

		// rx작업수행
		@Override
		public void run() {
			int nDataLength = 0;

			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			isRun = true;
			Thread mThread = Thread.currentThread();
			// Interrupting this thread ends the loop. It also ends when the socket is cleared or
			// the state leaves 2.
			while (mThread.isInterrupted() == false) {
				try {
					if (xTcpSocket == null || getConnectionState() != 2)
						return;

					if(xTcpSocket.isBroken()){
						LogService.LogE(2, TAG, "SessionTerminated : BrokenPipe");
						threadException = true;
						disconnect();
						return;
					}

					nDataLength = xTcpSocket.getAvailable();
					if (nDataLength > 0) {
						// Reads only the bytes already reported as available, with a 3000 ms
						// receive timeout. After data arrives it loops again without sleeping, to
						// drain the rest quickly.
						byte[] readData = xTcpSocket.recv(nDataLength, 3000);

						if (readData != null && readData.length > 0) {
							addBuffer(readData);
							LogService.DumpRx("[" + mAddress + "->HOST]", readData, readData.length);
							bufferClear(readData);
							continue;
						}
					}
					// Polls every 100 ms when no data is waiting.
					sleep(100);
				} catch (Exception e) {
					LogService.LogE(2, TAG, "ReadThread Exception : " + e.toString());
					if (!(e instanceof InterruptedException)) {
						threadException = true;
						disconnect();
					}
					break;
				}
			}
			isRun = false;
		}

		/**
		 * 버퍼를 장치로 전송한다.
		 *
		 * @param buffer      장치로 전송할 버퍼
		 * @return 0 전송 성공, 그 외 전송 실패
		 */
		int write(byte[] buffer) {
			if (xTcpSocket != null && getConnectionState() == 2 ) {
				if (xTcpSocket.isBroken()) {
					LogService.LogE(2, TAG, "Device connection loss");
					threadException = true;
					disconnect();
					return 4;
				}
				// Success needs the whole buffer to be sent. A partial send returns 50, and
				// nothing is retried.
				if (xTcpSocket.send(buffer) == buffer.length) {
					LogService.DumpTx("[HOST->"+ mAddress + "]", buffer, buffer.length);
					return 0;
				} else
					return 50;
			} else
				return 1006;
		}
	}

	private class PingThread extends Thread {
		private boolean isRun = false;

		private int sendPing() {
			String ip = mAddress;
			int exception = BXLNetwork.testPing(ip, 1);

			return exception;
		}
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			isRun = true;
			int count = 0;

			while (!Thread.currentThread().isInterrupted()) {
				// Starts at 1 (failure), so an exception before the ping finishes counts as a
				// failed attempt in the finally block.
				int result = 1;
				try {
					if (xTcpSocket != null && getConnectionState() == 2) {
						if(xTcpSocket.isBroken()){
							LogService.LogE(2, TAG, "SessionTerminated : BrokenPipe");
							threadException = true;
							disconnect();
							return;
						}

						result = sendPing();
						Thread.sleep(interval);
					} else
						return;

				} catch (Exception e) {
					LogService.LogE(2, TAG, "PingThread Exception : " + e);
					threadException = true;
					break;
				} finally {
					// 연속 실패 횟수를 세고, 성공하면 초기화
					if(result != 0) {
						count++;
						LogService.LogE(2, TAG, "ping failed result : " + result + " count : " + count);

						// Disconnects once the count reaches maxPingCount. With the default of 3,
						// the third failure in a row disconnects. With a limit of 0 or 1, the
						// first failure disconnects.
						if (count > (maxPingCount-1)) {
							disconnect();
						}
					} else {
						count = 0;
					}
				}
			}
			isRun = false;
		}
	}

	public PingThread getPingThread(){
		return pingThread;
	}

	/**
	 * 리소스 초기화
	 */
	@Override
	public void initializeResource(){
		try {
			// Waits up to 5000 ms for the reader thread to stop before the socket is closed under
			// it.
			shutdownThread(connectedThread, 5000);

			if (xTcpSocket != null) {
				xTcpSocket.disconnect(false);
				xTcpSocket.deleteTcpSocket();
				xTcpSocket = null;
			}
		} catch(Exception exception){
			exception.printStackTrace();
		} finally {
			// The ping thread is interrupted and dropped here. It also ends on its own once it
			// sees no socket or a state other than 2.
			if (pingThread != null) pingThread.interrupt();
			pingThread = null;
			connectedThread = null;
			super.initializeResource();
		}
	}

	/**
	 * 핑테스트 시작
	 */
	public void startPing(){
		// Makes a new ping thread object when none is running, since Thread.start() may be called
		// only once per object.
		if(pingThread == null || !pingThread.isAlive()) {
			pingThread = new PingThread();
			pingThread.start();
		}
	}

	/**
	 * 핑테스트 중지
	 */
	public void stopPing(){
		if(pingThread != null && pingThread.isRun) {
			pingThread.interrupt();
		}
	}
}
