/*
 * Keeps one process-wide last-error code plus the code constants, grouped by high digit: 0x1xxx
 * WiFi, 0x2xxx Bluetooth, 0x3xxx USB, 0x4xxx picture, and 0xfffx general.
 */
package com.dorvinix.printerlib;

public final class TErrCode {
	
	/**
	 * Starts at ER_UNKOWN, so reading it before any failure gives 0xffff. Successful calls never
	 * reset it, and all instances and threads share it without synchronization.
	 */
	private static int FLastErrCode = 0xffff;
	
	public static int JmGetLastErrorCode() { return FLastErrCode; }
	/**
	 * Stores any int without a check; RemotePrinter.open passes the literal 0xfffe, which equals
	 * ER_UNSUPPORT.
	 */
	public static void SetLastErrorCode(int errCode) { FLastErrCode = errCode; };
	//无法识别的错误
	public final static int ER_UNKOWN=0xffff;
	//不支持打印机类型
	public final static int ER_UNSUPPORT=0xfffe;
	//图片错误
		//图片文件不存在
		public final static int ER_PIC_NOT_EXISTS=0x4002;
		//图片文件格式不支持
		public final static int ER_PIC_FORMAT=0x4001;
		//图片生成失败
		public final static int ER_PIC_MAKE_FAIL=0x4003;
	//wifi错误
		//连接错误
		public final static int ER_WIFI_CONNECT=0x1001;
		//断开错误
		public final static int ER_WIFI_DISCONNECT=0x1002;
		//空错误
		public final static int ER_WIFI_NULL=0x1003;
		//发送错误
		public final static int ER_WIFI_SEND=0x1004;
		//接收错误
		public final static int ER_WIFI_RECV=0x1005;
	//蓝牙错误
		//连接错误
		public final static int ER_BT_CONNECT=0x2001;
		//断开错误
		public final static int ER_BT_DISCONNECT=0x2002;
		//空错误
		public final static int ER_BT_NULL=0x2003;
		//发送错误
		public final static int ER_BT_SEND=0x2004;
		//接收错误
		public final static int ER_BT_RECV=0x2005;
	//USB错误
		//连接错误
		public final static int ER_USB_CONNECT=0x3001;
		//断开错误
		public final static int ER_USB_DISCONNECT=0x3002;
		//空错误
		public final static int ER_USB_NULL=0x3003;
		//发送错误
		public final static int ER_USB_SEND=0x3004;
		//接收错误
		public final static int ER_USB_RECV=0x3005;
}
