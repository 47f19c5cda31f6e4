/*
 * Builds the byte stream for a text-printing sample page, picking one of two sample layouts by the
 * printer type read from the shared PrinterManager. getByteData opens and closes the stream with
 * Command.a17. Between them it appends either the 24-pin layout from debugData or the
 * 9-pin/thermal layout from debugData2. Every step passes the array built so far and the next
 * piece to ByteArrayUtils.twoToOne and keeps the returned array, so bytes appear in the result in
 * exactly the order they are written here. Text lines are turned into bytes by
 * ByteArrayUtils.stringToByte before being appended.
 */
package com.dorvinix.example.printcontent;

import com.dorvinix.example.action.PrinterManager;
import com.dorvinix.example.constant.Command;
import com.dorvinix.example.util.ByteArrayUtils;
import com.dorvinix.printerlib.VAR;

// 文字打印示例
public class PrintTextImpl implements PrinterContentInterface {

	private PrinterManager printerManager = null;
	/**
	 * Printer type is read once, when the object is built, and getByteData branches on it, so only
	 * a new instance sees a later change of printer.
	 */
	private VAR.PrinterType printerType = null;

	/**
	 * The type is read here rather than on each call; the main screen creates a new PrintTextImpl
	 * on every text-print click, so each print uses the type current at that click.
	 */
	public PrintTextImpl() {
		printerManager = PrinterManager.getInstance();
		printerType = printerManager.getPrinterType();
	}

	@Override
	public byte[] getByteData(GetDataCallBackHandler getDataCallBack) {
		// The buffer starts as null, and the first twoToOne call joins it with a17. Result for a
		// 24-pin printer: a17, the debugData bytes, a17. For thermal or 9-pin: a17, the debugData2
		// bytes, a17.
		byte send_bytes[] = null;
		byte send_byte[] = Command.a17;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		System.out.println("-------------类型：" + printerType);
		
		// Any other type, including a null type, matches neither branch, so the result is only the
		// opening and closing a17.
		if (printerType == VAR.PrinterType.PT_DOT24) {
			send_bytes = debugData(send_bytes);
		}else if (printerType == VAR.PrinterType.PT_THERMAL || printerType == VAR.PrinterType.PT_DOT9) {
			send_bytes = debugData2(send_bytes);
		}
		
		// The closing a17 is appended after the body, so the same command both starts and ends the
		// stream.
		byte[] initBytes = Command.a17;
		return ByteArrayUtils.twoToOne(send_bytes, initBytes);
	}
	
	/**
	 * 用于24针的数据测试
	 */
	private byte[] debugData(byte send_bytes[])
	{
		byte send_byte[];
		
		// Layout for 24-pin printers: a14 and a heading, then a default section with no style
		// command, then eight styled sections, and finally a15. Each styled section appends its
		// label line, then an opening command, then the Chinese and English sample lines, then a
		// closing command. The label bytes therefore come before that section's opening command.
		send_byte = Command.a14;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str0 = "文本打印示例：\r\n\r\n";
		byte[]  byte_content0= ByteArrayUtils.stringToByte(str0);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_content0);
		// Default-font section: no command comes right before these lines; only the a14 appended
		// at the top precedes them.
		String str1 = "默认字体：\r\n";
		byte[]  byte_content1= ByteArrayUtils.stringToByte(str1);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_content1);
		String str2 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont2 = ByteArrayUtils.stringToByte(str2);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont2);
		String str3="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont3 = ByteArrayUtils.stringToByte(str3);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont3);

		// Italic section: a18 opens it and a19 closes it. The same shape of label, command, two
		// samples and command repeats below, with bold using a20/a21 and overlapped printing using
		// a22/a23.
		String str4 = "斜体：\r\n";
		byte[]  byte_cont4 = ByteArrayUtils.stringToByte(str4);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont4);
		send_byte = Command.a18;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str5 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont5 = ByteArrayUtils.stringToByte(str5);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont5);
		String str6="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont6 = ByteArrayUtils.stringToByte(str6);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont6);
		send_byte = Command.a19;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);

		String str7 = "粗体：\r\n";
		byte[]  byte_cont7 = ByteArrayUtils.stringToByte(str7);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont7);
		send_byte = Command.a20;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str8 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont8 = ByteArrayUtils.stringToByte(str8);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont8);
		String str9="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont9 = ByteArrayUtils.stringToByte(str9);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont9);
		send_byte = Command.a21;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);

		String str10 = "重叠打印：\r\n";
		byte[]  byte_cont10 = ByteArrayUtils.stringToByte(str10);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont10);
		send_byte = Command.a22;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str11 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont11= ByteArrayUtils.stringToByte(str11);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont11);
		String str12="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont12 = ByteArrayUtils.stringToByte(str12);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont12);
		send_byte = Command.a23;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		
		// The two underline sections open with different commands, a24 for the solid line and a25
		// for the dashed one, but both close with a26.
		String str_u0 = "下划线一条实线：\r\n";
		byte[]  byte_cont_u0 = ByteArrayUtils.stringToByte(str_u0);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont_u0);
		send_byte = Command.a24;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str_u1 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont_u1 = ByteArrayUtils.stringToByte(str_u1);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont_u1);
		String str_u2="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont_u2 = ByteArrayUtils.stringToByte(str_u2);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont_u2);
		send_byte = Command.a26;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		
		String str_u3 = "下划线一条虚线：\r\n";
		byte[]  byte_cont_u3= ByteArrayUtils.stringToByte(str_u3);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont_u3);
		send_byte = Command.a25;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str_u4 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont_u4= ByteArrayUtils.stringToByte(str_u4);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont_u4);
		String str_u5="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont_u5 = ByteArrayUtils.stringToByte(str_u5);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont_u5);
		send_byte = Command.a26;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		
		// Size sections come in this order: double width (a27/a28), double height and width
		// (a29/a30), then double height (a31/a32).
		String str_01 = "倍宽打印：\r\n";
		byte[]  byte_cont_01 = ByteArrayUtils.stringToByte(str_01);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont_01);
		send_byte = Command.a27;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str_02 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont_02 = ByteArrayUtils.stringToByte(str_02);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont_02);
		String str_03="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont_03 = ByteArrayUtils.stringToByte(str_03);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont_03);
		send_byte = Command.a28;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);

		String str13 = "倍高倍宽打印：\r\n";
		byte[]  byte_cont13 = ByteArrayUtils.stringToByte(str13);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont13);
		send_byte = Command.a29;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str14 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont14 = ByteArrayUtils.stringToByte(str14);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont14);
		String str15="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont15 = ByteArrayUtils.stringToByte(str15);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont15);
		send_byte = Command.a30;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);	
		
		String str16 = "倍高打印：\r\n";
		byte[]  byte_cont16 = ByteArrayUtils.stringToByte(str16);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont16);
		send_byte = Command.a31;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str17 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont17 = ByteArrayUtils.stringToByte(str17);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont17);
		String str18="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont18= ByteArrayUtils.stringToByte(str18);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont18);
		send_byte = Command.a32;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);	
		// a15 is appended after the last closing command and mirrors the a14 appended at the top
		// of this method.
		send_byte = Command.a15;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);	
		
		return send_bytes;
	}
	
	/**
	 * 用于9针或热敏的数据测试
	 */
	private byte[] debugData2(byte send_bytes[])
	{
		byte send_byte[];
		
		// Layout for 9-pin and thermal printers: a14 and a default-font section, then three size
		// sections. Each size section appends its command (b1, b2, b3), then its label and the
		// Chinese sample, then a15 and a second command (b4, b5, b6) before the English sample.
		// After that, a14 is appended before the next section's command.
		send_byte = Command.a14;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str4 = "默认字体：\r\n";
		byte[]  byte_cont4= ByteArrayUtils.stringToByte(str4);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont4);
		String str5 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont5 = ByteArrayUtils.stringToByte(str5);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont5);
		String str6="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont6 = ByteArrayUtils.stringToByte(str6);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont6);

		// Unlike debugData, the size command here is appended before the label, so the label bytes
		// follow it.
		send_byte = Command.b1;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str7 = "倍宽字体：\r\n";
		byte[]  byte_cont7 = ByteArrayUtils.stringToByte(str7);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont7);
		String str8 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont8 = ByteArrayUtils.stringToByte(str8);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont8);
		// The Chinese and English samples are separated by a15 followed by b4, so the English line
		// follows a different command than the Chinese one.
		send_byte = Command.a15;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		send_byte = Command.b4;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		String str10="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont10 = ByteArrayUtils.stringToByte(str10);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont10);
		// a14 is appended again after each English sample, ahead of the next section's b command.
		send_byte = Command.a14;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		send_byte = Command.b2;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		
		String str13 = "倍高字体：\r\n";
		byte[]  byte_cont13 = ByteArrayUtils.stringToByte(str13);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont13);
		String str14 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont14 = ByteArrayUtils.stringToByte(str14);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont14);
		send_byte = Command.a15;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		send_byte = Command.b5;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);

		String str16="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont16 = ByteArrayUtils.stringToByte(str16);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont16);
		send_byte = Command.a14;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		send_byte = Command.b3;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		
		String str17 = "倍高倍宽字体：\r\n";
		byte[]  byte_cont17 = ByteArrayUtils.stringToByte(str17);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont17);
		String str18 = "中文：欢迎使用瑞沃无线打印机！\r\n";
		byte[]  byte_cont18= ByteArrayUtils.stringToByte(str18);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont18);
		send_byte = Command.a15;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		send_byte = Command.b6;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);

		String str19="ENGLISH:Welcome to use the rivora wireless printer!\r\n\r\n";
		byte[]  byte_cont19 = ByteArrayUtils.stringToByte(str19);
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, byte_cont19);
		
		// No a14 follows the last English sample. Instead b11 and b12 end the block, and
		// getByteData then appends its closing a17.
		send_byte = Command.b11;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);
		send_byte = Command.b12;
		send_bytes = ByteArrayUtils.twoToOne(send_bytes, send_byte);			
		return send_bytes;
	}
}
