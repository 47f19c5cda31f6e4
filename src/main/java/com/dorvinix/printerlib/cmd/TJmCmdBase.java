/*
 * Base printer command object. The constructor picks a WiFi, Bluetooth or USB transport, and the
 * open, close, send, receive and status methods forward to it, returning false or 0 when it is
 * null. Subclasses override convertImage to turn images into print bytes; the base versions return
 * null. It also builds framed commands, with a CRC16 helper for checksummed packets.
 */
package com.dorvinix.printerlib.cmd;

import android.graphics.Bitmap;

import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.transtypes.TJmTransBT;
import com.dorvinix.printerlib.transtypes.TJmTransBase;
import com.dorvinix.printerlib.transtypes.TJmTransUSB;
import com.dorvinix.printerlib.transtypes.TJmTransWiFi;
import com.dorvinix.printerlib.util.SplitStringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TJmCmdBase {


	public int PACKAGE_SIZE = (3 * 1024);
	public byte[] BmpDataBuf = null;
	private TJmTransBase MyJmTransBase = null;
	private int ClinetCode = 0;
	private String PrintStyleStr = "";

	public TJmCmdBase(VAR.TransType type, String address) {
		switch (type) {
		case TRANS_WIFI:
			// For WiFi the address must be host:port; Integer.parseInt throws
			// NumberFormatException on a non-numeric port.
			String[] addressArr = SplitStringUtil.split(address, ":");
			MyJmTransBase = new TJmTransWiFi(addressArr[0], Integer.parseInt(addressArr[1]));
			break;
		case TRANS_BT:
			MyJmTransBase = new TJmTransBT(address);
			break;
		case TRANS_USB:
			MyJmTransBase = new TJmTransUSB(address);
			break;
		}
	}

	/**
	 * Frames datalen bytes as a 6-byte header, the data, and a 2-byte CRC16 of header plus data,
	 * low byte first. With a 10-byte JmData and datalen 10, the output is 18 bytes: bytes 4 and 5
	 * hold 16 as 0x00, 0x10, and the CRC of the first 16 bytes fills bytes 16 and 17.
	 */
	private byte[] GenerateData(byte[] JmData, int datalen) {
		byte[] JmDataGenerated = new byte[datalen + 8];
		JmDataGenerated[0] = 0x1B;
		JmDataGenerated[1] = 0x10;
		JmDataGenerated[2] = (byte) 0xB3;
		JmDataGenerated[3] = 0x00;
		JmDataGenerated[4] = (byte) ((JmData.length + 6) / 256);
		JmDataGenerated[5] = (byte) ((JmData.length + 6) % 256);
		System.arraycopy(JmData, 0, JmDataGenerated, 6, datalen);
		long sum_new = CRC16(JmDataGenerated, datalen + 6, 0x8005);
		sum_new = sum_new & 0xFFFF;
		JmDataGenerated[datalen + 6] = (byte) (sum_new & 0xFF);
		JmDataGenerated[datalen + 7] = (byte) ((sum_new >> 8) & 0xFF);
		return JmDataGenerated;
	}

	/**
	 * CRC16校验
	 * @param data
	 *            需要校验的信息
	 * @param len
	 *            校验的长度
	 * @param key
	 *            校验多项式
	 * @return 校验值
	 */
	int CRC16(byte[] data, int len, int key) {
		// Each byte is shifted in bit by bit, most significant bit first, into a register, and key
		// is XORed in whenever a 1 leaves bit 15. The second loop then shifts in 16 zero bits.
		// Higher bits stay in the int, so GenerateData masks the result with 0xFFFF.
		int crc = 0;
		int temp_crc;
		int out_bit;
		int in_bit;

		for (int i = 0; i < len; i++) {
			for (int j = 0; j < 8; j++) {
				out_bit = ((crc & 0x8000) == 0x8000 ? 1 : 0);
				crc <<= 1;
				in_bit = ((data[i] << j) & 0x80) == 0x80 ? 1 : 0;
				crc = crc | in_bit;
				if (out_bit == 1) {
					crc ^= key;
				}
			}
		}
		for (int k = 0; k < 16; k++) {
			out_bit = ((crc & 0x8000) == 0x8000 ? 1 : 0);
			crc <<= 1;
			if (out_bit == 1) {
				crc ^= key;
			}
		}
		temp_crc = crc;
		return temp_crc;
	}

	public boolean CloseTrans() {
		boolean result = false;
		if (MyJmTransBase != null) {
			result = MyJmTransBase.CloseTrans();
		}
		return result;
	}

	public byte[] convertImage(Bitmap bmp) {
		return null;
	}

	public byte[] convertImage(String filePath) {
		return null;
	}

	public void Destroy() {
		MyJmTransBase = null;
		BmpDataBuf = null;
	}

	public boolean GetVersion() {
		DateFormat dateFormtf = new SimpleDateFormat("yyyy");
		Date DateTemp = new Date();
		String timestr = dateFormtf.format(DateTemp);
		if (timestr.compareTo("2013") > 0 )
			return false;
		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		Destroy();
		super.finalize();
	}

	public int getPrinterStyle() {
		return 0;
	}

	public boolean IsConnected() {
		boolean result = false;
		if (MyJmTransBase != null) {
			result = MyJmTransBase.IsConnected();
		}
		return result;
	}

	public boolean OpenTrans() {
		boolean result = false;
		if (MyJmTransBase != null) {
			result = MyJmTransBase.OpenTrans();
		}
		return result;
	}

	public int RecvData(byte[] dataBuf) {
		int result = 0;
		if (MyJmTransBase != null) {
			result = MyJmTransBase.RecvData(dataBuf);
		}
		return result;
	}

	public int SendData(byte[] dataBuf) {
		int result = 0;
		if (MyJmTransBase != null) {
			result = MyJmTransBase.SendData(dataBuf);
		}
		return result;
	}
 

	/**
	 * Sends a frame of 7 header bytes, the address, and 3 trailer bytes; an address over 10 bytes
	 * returns 0 and nothing is sent. A 6-byte address gives a 16-byte frame, with 6 at index 6 and
	 * the trailer at indexes 13 to 15.
	 */
	public int setBtAddrToPrinter(byte[] btAddr) {
		int result = 0;
		if (btAddr.length > 10)
			return result;
		byte cmd[]= new byte[btAddr.length+10];
		cmd[0] = 0x1B;
		cmd[1] = 0x1D;
		cmd[2] = 0x1E;
		cmd[3] = 0x04;
		cmd[4] = 0x18;
		cmd[5] = 0x00;
		cmd[6] = (byte)(btAddr.length&0x0f);
		System.arraycopy(btAddr, 0, cmd, 7, btAddr.length);
		cmd[btAddr.length+7] =0x1B;
		cmd[btAddr.length+8]=0x1D;
		cmd[btAddr.length+9]=0x1F;
		if(MyJmTransBase !=null)
			result = MyJmTransBase.SendData(cmd);
		return result;
	}

	/**
	 * Sends a 13-byte probe, waits 200 ms, and reads into a 128-byte buffer only when more than
	 * one byte was reported sent; the reply is discarded and the method always returns 0.
	 */
	public int test() {
		byte[] recvData = new byte[128];
		int sendret = 0;
		byte[] senddata = new byte[13];
		senddata[0] = 0x65;
		senddata[1] = 0x65;
		senddata[2] = 0x65;
		senddata[3] = 0x65;

		sendret = SendData(senddata);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (sendret > 1) {
			RecvData(recvData);
		}
		return 0;
	}

}
