/*
 * Finds printers on the local network over UDP. getIPList binds a socket to a fixed local port,
 * arms a Timer that ends the search after a timeout, and starts two threads. One thread broadcasts
 * a 4-byte query carrying a random 2-byte label every 6 seconds. The other waits for replies that
 * echo that label and turns each one into a DeviceInfo for the caller's handler. The threads share
 * the socket, the label and the continueSearch flag; the timer task and cancel both clear the flag
 * and close the socket, which ends both loops.
 */
package com.dorvinix.printerlib.util;

import android.util.Log;

import com.dorvinix.printerlib.DeviceInfo;
import com.dorvinix.printerlib.TErrCode;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class WifiPrinterIPUtil {
	private static WifiPrinterIPUtil wifiPrinterIPUtil;
	private static final int LOCAL_PORT = 5040;
	private static final int BROADCAST_PORT = 3040;
	private static final String BROADCAST_IP = "";
	private static final String LOG_TAG = "UDPBroadcast";
	private boolean continueSearch = true;
	/**
	 * Search length in milliseconds; it stays at two minutes until getIPList is given a positive
	 * number of seconds.
	 */
	private int timeout = 1000*2*60;
	private boolean isSearching = false;
	private byte[] lable = null;
	private DatagramSocket udpSocket = null;
	private Timer timer = null;
	public static interface RefleshHandler {  
        void deviceFound(DeviceInfo device);  
    }  

	private WifiPrinterIPUtil(){
	}
	public static WifiPrinterIPUtil getInstance(){
		if(wifiPrinterIPUtil==null){
			wifiPrinterIPUtil = new WifiPrinterIPUtil() ;
		}
		return wifiPrinterIPUtil;
	}
	private void closeSocket(){
		isSearching = false;
		// Clearing isSearching here lets a later getIPList start a new search after a timeout or
		// cancel.
		if(udpSocket==null||udpSocket.isClosed()){
			return;
		}
		try {
			udpSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "");
		}
		udpSocket = null;
	}
	private void receiveBroadcast(RefleshHandler handle) {
		new Thread() {
			@Override
			public void run() {
				byte[] data = new byte[256];
				DatagramPacket datagramPacket = new DatagramPacket(data,
						data.length);
				while (continueSearch) {
					// Bytes 2-3 are zeroed before each receive so that a reply shorter than four
					// bytes can't match on bytes left over from an earlier packet.
					data[2] = 0 ;
					data[3] = 0 ;
					try {
						udpSocket.receive(datagramPacket);
						// A reply counts only when its bytes 2-3 equal this search's label; the
						// MAC sits in bytes 14-19, the IPv4 address in bytes 20-23, and a
						// NUL-terminated type string starts at byte 32.
						if(data[2] == lable[0] && data[3] == lable[1]){
							// Forcing the last byte to 0 makes sure the type scan below stops
							// inside the buffer.
							data[255] = (byte) 0;
							StringBuffer macBuffer = new StringBuffer();
							for(int i = 14 ; i < 20; i++) {
								// Hex is written without zero padding, so a byte 0x0A shows as "a"
								// rather than "0a".
								macBuffer.append(Integer.toHexString(data[i] & 0xFF));
								if (i != 19) {
									macBuffer.append(":");
								}
							}
							StringBuffer IPBuffer = new StringBuffer();
							for(int i = 20 ; i < 4 + 20; i++) {
								// Masking with 0xFF prints bytes above 127 as 128-255 rather than
								// as negative numbers.
								IPBuffer.append(data[i] & 0xFF);
								if (23 != i) {
									IPBuffer.append(".");
								}
							}
							int typeLen = 0 ;
							while(data[32+typeLen]!=0)typeLen++;
							String typeStr = new String(data,32,typeLen) ;
							DeviceInfo deviceInfo = new DeviceInfo();
							deviceInfo.ip = IPBuffer.toString();
							deviceInfo.type = typeStr;
							deviceInfo.mac = macBuffer.toString();
							Log.i(LOG_TAG, "" + deviceInfo.mac);
							Log.i(LOG_TAG, "" + deviceInfo.ip);
							Log.i(LOG_TAG, "" + deviceInfo.type);
							handle.deviceFound(deviceInfo);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Log.i(LOG_TAG, "接收要关闭了");
			}
		}.start();
	}
	private void sendBroadcast()  {
		new Thread() {
			@Override
			public void run() {
				lable = new byte[2] ;
				// Each label byte is the current time multiplied by a random number below 255,
				// reduced modulo 256.
				lable[0] = (byte) (System.currentTimeMillis()*Math.abs(new Random().nextInt(255))%(0xFF+1));
				lable[1] = (byte) (System.currentTimeMillis()*Math.abs(new Random().nextInt(255))%(0xFF+1));
				// The query packet is two zero bytes followed by the label.
				byte[] data = new byte[4];
				data[0] = 0x00 ;
				data[1] = 0x00 ;
				data[2] = lable[0] ;
				data[3] = lable[1] ;
				DatagramPacket datagramPacket = null;
				try {
					datagramPacket = new DatagramPacket(data, data.length,InetAddress.getByName(BROADCAST_IP), BROADCAST_PORT);
				} catch (Exception e) {
					Log.e(LOG_TAG, e.toString());
				}
				while (continueSearch) {
					try {
						udpSocket.send(datagramPacket);
						// Resends every 6 seconds until the flag is cleared; failures are logged
						// and the loop continues.
						Thread.sleep(6000);
					} catch (Exception e) {
						Log.e(LOG_TAG, e.toString());
					}
				}
				Log.i(LOG_TAG, "广播要关闭了:");
			}
		}.start();
	}
	/** False, with the reason in TErrCode, when the local port can't be bound; true once a search runs. */
	public boolean getIPList(int timeout,RefleshHandler handler){
		// A call made while a search is running returns true at once and ignores the new timeout
		// and handler.
		if(isSearching){return true;}
		continueSearch = true;
		// The timeout is given in seconds; zero or a negative value keeps the previous setting.
		if(timeout!=0&&timeout>0){this.timeout = timeout*1000;}
		try {
			udpSocket = new DatagramSocket(LOCAL_PORT);
		} catch (SocketException e) {
			TErrCode.SetLastErrorCode(TErrCode.ER_WIFI_CONNECT);
			e.printStackTrace();
			return false;
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				continueSearch = false;
				// Closing the socket makes a blocked receive fail, and the receive loop then sees
				// the cleared flag and ends.
				closeSocket();
				Log.i(LOG_TAG, "");
			}
		};
		timer.schedule(task, this.timeout);
		isSearching = true;
		receiveBroadcast(handler);
		Log.i(LOG_TAG, "");
		sendBroadcast();
		Log.i(LOG_TAG, "");
		return true;
	}
	public void cancel(){
		// Cancelling the timer stops its pending task, so that task can't close a socket that a
		// later search opens.
		if(timer!=null){timer.cancel();}
		continueSearch = false;
		closeSocket();
	}
}
