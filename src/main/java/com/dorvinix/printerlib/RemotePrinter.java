/*
 * Wraps one printer connection. It keeps a transport type and address, builds a matching command
 * object from the cmd package, and forwards open, close, send, receive and status calls to that
 * object. Image conversion is static and builds a separate command object for each call, so it
 * needs no open connection. open() may change the stored printer type.
 */
package com.dorvinix.printerlib;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.cmd.TJmCmdBase;
import com.dorvinix.printerlib.cmd.TJmCmdDot24;
import com.dorvinix.printerlib.cmd.TJmCmdDot9;
import com.dorvinix.printerlib.cmd.TJmCmdThermal;
import com.dorvinix.printerlib.util.BmpToByteUtil;
import com.dorvinix.printerlib.util.WifiPrinterIPUtil;

public class RemotePrinter {

	/**
	 * This field is non-null once a constructor returns, since createCMD and createTmpCmd cover
	 * all three printer types; the instance methods use it without a null check.
	 */
	private TJmCmdBase myJmCMD = null;
	private VAR.PrinterType jmPrinterType = VAR.PrinterType.PT_THERMAL;
	private  VAR.TransType fTransType = VAR.TransType.TRANS_WIFI;
	private String fTransAddr;

	public RemotePrinter() {
		fTransType = VAR.TransType.TRANS_WIFI;
		fTransAddr="192.168.43.250:9100";
		createCMD(jmPrinterType);
	}
	
	/**
	 * For WiFi the address must be "host:port", because TJmCmdBase splits it on the colon and
	 * parses the port; Bluetooth and USB addresses are passed through unchanged.
	 */
	public RemotePrinter(VAR.TransType type, String addr) {
		fTransType = type;
		fTransAddr = addr;
		createCMD(jmPrinterType);
	}

	public static byte[] ConvertImage(VAR.PrinterType printerType, String filePath) {
		byte[] result = null;
		TJmCmdBase cmd = ConvertImageType(printerType);
		if(cmd != null) {
			result = cmd.convertImage(filePath);
		}
		return result;
	}

	public static byte[] ConvertImage(VAR.PrinterType printerType, Bitmap bmp) {
		byte[] result = null;
		TJmCmdBase cmd = ConvertImageType(printerType);
		if(cmd != null) {
			result = cmd.convertImage(bmp);
		}
		return result;
	}

	/**
	 * Builds a command object only to call its convertImage override; the fixed WiFi address
	 * inside it is never opened here.
	 */
	private static TJmCmdBase ConvertImageType(VAR.PrinterType printerType) {
		TJmCmdBase cmd = null;
		switch(printerType) {
		case PT_DOT24:
			cmd = new TJmCmdDot24(VAR.TransType.TRANS_WIFI, "192.168.43.250:9100");
			break;
		case PT_DOT9:
			cmd = new TJmCmdDot9(VAR.TransType.TRANS_WIFI, "192.168.43.250:9100");
			break;
		case PT_THERMAL:
			cmd = new TJmCmdThermal(VAR.TransType.TRANS_WIFI, "192.168.43.250:9100");
			break;
		}
		return cmd;
	}

	public static void cancelGetWifiPrinterIP(){
		WifiPrinterIPUtil.getInstance().cancel();
	}

	private byte[] convertImage(String filePath) {
		return ConvertImage(jmPrinterType, filePath);
	}

	private byte[] convertImage(Bitmap bmp) {
		return ConvertImage(jmPrinterType, bmp);
	}

	/**
	 * Keeps the current command object, and so its transport, when it already matches the
	 * requested type; otherwise it builds a new one from fTransType and fTransAddr.
	 */
	private boolean createCMD(VAR.PrinterType printerType) {
		boolean result = true;
		jmPrinterType = printerType;
		switch (printerType) {
		case PT_DOT24:
			if (!(myJmCMD instanceof TJmCmdDot24)) {
				myJmCMD = null;
				myJmCMD = new TJmCmdDot24(fTransType, fTransAddr);
			}
			break;
		case PT_DOT9:
			if (!(myJmCMD instanceof TJmCmdDot9)) {
				myJmCMD = null;
				myJmCMD = new TJmCmdDot9(fTransType, fTransAddr);
			} else {
				result = false;
			}
			break;
		case PT_THERMAL:
			if (!(myJmCMD instanceof TJmCmdThermal)) {
				myJmCMD = null;
				myJmCMD = new TJmCmdThermal(fTransType, fTransAddr);
			}
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	private TJmCmdBase createTmpCmd(VAR.PrinterType printerType) {
		TJmCmdBase CMD = null;
		switch (printerType) {
		case PT_DOT24:
			CMD = new TJmCmdDot24(fTransType, fTransAddr);
			break;
		case PT_DOT9:
			CMD = new TJmCmdDot9(fTransType, fTransAddr);
			break;
		case PT_THERMAL:
			CMD = new TJmCmdThermal(fTransType, fTransAddr);
			break;
		}
		return CMD;
	}

	private void destroy() {
		myJmCMD = null;
	}

	public static boolean getWifiPrinterIP(int port, WifiPrinterIPUtil.RefleshHandler mngr) {
		return WifiPrinterIPUtil.getInstance().getIPList(port, mngr);
	}

	public boolean close() {
		return myJmCMD.CloseTrans();
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	public int getLastErrorCode() {
		return TErrCode.JmGetLastErrorCode();
	}

	public VAR.PrinterType getPrinterType() {
		return jmPrinterType;
	}

	public boolean isConnected() {
		return myJmCMD.IsConnected();
	}

	/**
	 * The printer-type check runs only while the static BmpToByteUtil.JmPrinterEnabled flag is
	 * false. Once it is set, later opens on any instance skip the check.
	 */
	public boolean open() {
		boolean result = false;
		result = myJmCMD.OpenTrans();
		if (result == true && BmpToByteUtil.JmPrinterEnabled == false) {
			// A style of 0, 1 or 2 is read as a PrinterType ordinal, so 1 gives PT_DOT9. Any other
			// value sets ER_UNSUPPORT (0xfffe) and open returns false, while the transport is left
			// as opened.
			int t= myJmCMD.getPrinterStyle();
			if(t < 0 || t > 2) {
				TErrCode.SetLastErrorCode(0xfffe);
				result = false;
			}else {
				// Only the type field changes and myJmCMD keeps its class, so the new type affects
				// getPrinterType and the private convertImage helpers.
				jmPrinterType = VAR.PrinterType.values()[t];
				BmpToByteUtil.JmPrinterEnabled = true;
			}
		}
		return result;
	}

	public int recvData(byte[] dataBuf) {
		return myJmCMD.RecvData(dataBuf);
	}

	public int sendData(byte[] dataBuf) {
		return myJmCMD.SendData(dataBuf);
	}
	
	public int setBtAddrToPrinter(byte[] addr) {
		return myJmCMD.setBtAddrToPrinter(addr);
	}

	/** The command object is built again, since the current one already holds its transport. */
	public void setTransAddr(String addr) {
		fTransAddr = addr;
		myJmCMD = createTmpCmd(jmPrinterType);
	}
}
