/*
 * Builds printer control bytes for styled text and offers small stream and string helpers.
 * outputText turns a bit set of CHAR_ATTR flags into three command pairs that it writes ahead of
 * the text. GetPrintTestData calls it several times and then writes a block of rolling alphabet
 * rows as a print sample. readStream and readStreamII collect bytes from an InputStream, the
 * second from an offset and up to a length, and split cuts a string on a literal delimiter; none
 * of them share state.
 */
package com.dorvinix.printerlib.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 字符串分隔类
 */
public class SplitStringUtil {
	/**
	 * Flags for outputText's attr: bits 0-2 set the print-mode byte, bits 8-9 the alignment byte,
	 * and bits 16-23 are copied unchanged into the size byte.
	 */
	public final static long CHAR_ATTR_FONTB = 0x00000001;
	public final static long CHAR_ATTR_BOLD = 0x00000002;
	public final static long CHAR_ATTR_UNDERLINE = 0x00000004;
	public final static long CHAR_ATTR_ALIGN_MIDDLE = 0x00000100;
	public final static long CHAR_ATTR_ALIGN_RIGHT = 0x00000200;
	public final static long CHAR_ATTR_DHEIGHT = 0x00010000;
	public final static long CHAR_ATTR_DWIDTH = 0x00100000;
	
	//转义
	public static void GetPrintTestData(DataOutputStream os){
		try {
			byte[] buffer = new byte[]{}; // 创建缓冲区
			os.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		outputText(0, "Left justification\n", os);
		outputText(CHAR_ATTR_ALIGN_MIDDLE, 
				"Centered\n", os);
		outputText(CHAR_ATTR_ALIGN_RIGHT, 
				"Right justification\n", os);
		outputText(CHAR_ATTR_BOLD, 
				"Bold ", os);
		outputText(CHAR_ATTR_UNDERLINE, 
				"Underline\n", os);
		outputText(CHAR_ATTR_DHEIGHT, 
				"Double Height\n", os);
		outputText(CHAR_ATTR_DWIDTH, 
				"Double Width\n", os);
		outputText(CHAR_ATTR_DWIDTH | CHAR_ATTR_DHEIGHT, 
				"2xHeight&2xWidth\n", os);

		try {
			byte[] temp = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".getBytes();
			byte[] ch = new byte[31];
			// Each of the 20 rows takes 30 letters starting k places into the 52-letter alphabet
			// and wrapping around, so row 0 begins "ABC" and row 1 begins "BCD"; byte 30 (0x0a)
			// ends the line.
			for(int k=0;k<20;k++){
				for(int i=0;i<30;i++){
					ch[i]=temp[(k+i)%temp.length];
				}
				ch[30]=0x0a;
				os.write(new byte[]{});
				os.write(ch);
				os.write(new byte[]{});
			}
			os.write(new byte[]{});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//输出文本
	public static void outputText(long attr, String str, DataOutputStream os){
		if(os == null)
			return;
		// Every call sends all three modes, so nothing carries over from an earlier call; with
		// attr 0 the bytes select the default font, left alignment and normal size.
		byte[] buffer = new byte[]{0x1B,0x21,0x00,0x1B,0x61,0x00,0x1D,0x21,0x00}; // ESC ! n, ESC a n, GS ! n
		if((attr&CHAR_ATTR_FONTB)!=0)
			buffer[2] = 0x01;
		if((attr&CHAR_ATTR_BOLD)!=0)
			buffer[2] |= 0x08;
		if((attr&CHAR_ATTR_UNDERLINE)!=0)
			buffer[2] |= 0x80;
		// When both alignment flags are set, middle wins.
		if((attr&CHAR_ATTR_ALIGN_MIDDLE)!=0)
			buffer[5] = 0x01;
		else if((attr&CHAR_ATTR_ALIGN_RIGHT)!=0)
			buffer[5] = 0x02;
		// The size byte is bits 16-23 of attr taken as they are: DHEIGHT gives 0x01, DWIDTH gives
		// 0x10, and both together give 0x11.
		buffer[8] = (byte) ((attr >> 16) & 0xff);
		try {
			os.write(buffer);
			// The text is encoded with the platform default charset.
			os.write(str.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads to the end of the stream in 1024-byte chunks and closes the stream after the last
	 * read; read errors reach the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while( (len = inStream.read(buffer)) != -1	){
            outStream.write(buffer, 0, len);
        }
        inStream.close();
        return outStream.toByteArray();
    }
	public static byte[] readStreamII(InputStream inStream,int offset,int datalen){
		byte[] buffer;
		byte[] data;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        buffer = new byte[1024];
        int len = -1;
        try {
			inStream.skip(offset);
			while( (len = inStream.read(buffer)) != -1	){
			    // Caps the total at datalen: with datalen 1500 and full reads, the first 1024
			    // bytes are kept, then 476 of the next chunk, and the loop stops. A datalen of 0
			    // keeps nothing.
			    if(datalen>len){
				    outStream.write(buffer, 0, len);
			        datalen = datalen - len;
			    }else{
			    	outStream.write(buffer, 0, datalen);
			        datalen = 0;
			    }
			    if(datalen==0)
			    	break;
			}
	        inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        data = outStream.toByteArray();
        return data;
    }
	/**
	 * Splits on each occurrence of the literal delimiter and keeps empty pieces: "a,,b" with ","
	 * gives ["a","","b"], and "a," gives ["a",""]. Text without the delimiter comes back as a
	 * one-element array, and a null argument yields null.
	 */
	public static String[] split(String text,String delim) {
        if (text == null 
        		|| delim == null)
            return null;
        List<String> list = new ArrayList<String>();
        int pos = text.indexOf(delim);
        while (pos != -1) {
        	list.add(text.substring(0, pos));
        	text = text.substring(pos+delim.length());
            pos = text.indexOf(delim);
        }
        list.add(text);
        return list.toArray(new String[]{});
    }
}
