/*
 * Byte helpers: splitting an array into fixed-size chunks, encoding a string as GB2312, and
 * concatenating arrays or appending a single byte.
 */
package com.dorvinix.example.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ByteArrayUtils {
	/**
	 * Copies the data into chunks of the given length, with a shorter final chunk for the
	 * remainder. For example, 10 bytes with length 4 gives chunks of 4, 4 and 2 bytes. Empty data
	 * gives an empty list, and a length of 0 throws ArithmeticException.
	 */
	public static List<byte[]> fen(byte[] data,int length){
		int total = data.length;
		List<byte[]> length_pic = new ArrayList<byte[]>();
		int fullCount = total/length;
		int remainder = total%length;
		
		for(int i=0;i<fullCount;i++){
			byte[] return_byte = new byte[length];
			for(int j=0;j<length;j++){
				return_byte[j]=data[i*length+j];
			}
			length_pic.add(return_byte);
		}
		if(remainder!=0){
		byte[] lastChunk = new byte[remainder];
		for(int i=0;i<remainder;i++){
			lastChunk[i]=data[fullCount*length+i];
		}
		length_pic.add(lastChunk);
		}
		return length_pic;
		
	}
	/**
	 * Returns null if the GB2312 charset is unsupported.
	 */
	public static byte[] stringToByte(String value){
		byte[] bytes=null;
		try {
			bytes = value.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * Returns a new concatenated array when both inputs are non-null. If only one is non-null,
	 * that same array is returned; if both are null, the result is null.
	 */
	public static byte[] twoToOne(byte[] byte1,byte[] byte2){
		if(byte1!=null&&byte2!=null){
		int length=byte1.length+byte2.length;
		byte[] byte_end=new byte[length];
		
		for(int x=0;x<length;x++){
			if(x<byte1.length){
				byte_end[x]=byte1[x];
			}else{
				byte_end[x]=byte2[x-byte1.length];
			}
		}
		return byte_end;
		}else if(byte1==null&&byte2!=null){
			return byte2;
		}else if(byte1!=null&&byte2==null){
			return byte1;
		}else
		return null;
		}
	
	/**
	 * A null array yields a one-element array that holds just the byte.
	 */
	public static byte[] twoToOne(byte[] byte1,byte byte2){
		if(byte1!=null){
			int length=byte1.length+1;
			byte[] byte_end=new byte[length];
			for(int i=0;i<length-1;i++){
				byte_end[i]=byte1[i];
			}
			byte_end[length-1]=byte2;
			return byte_end;
		}else{
			byte[] byte_end=new byte[1];
			byte_end[0]=byte2;
			return byte_end;
		}
		
	}
}
