package com.bixolon.commonlib.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The Class BXLHelper.
 */
public class BXLHelper {

    /**
     * Save bitmap to file cache.
     *
     * @param buf
     *            the buf
     * @param width
     *            the width
     * @param height
     *            the height
     * @param dirPath
     *            the dir path
     * @param fileName
     *            the file name
     */
    public static void SaveBitmapToFileCache(byte[] buf, int width, int height, String dirPath, String fileName) {
        // buf must hold at least width * height * 4 bytes in ARGB_8888 order, e.g. 400 bytes for
        // 10 x 10, or copyPixelsFromBuffer throws.
        Bitmap bitdata = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitdata.copyPixelsFromBuffer(ByteBuffer.wrap(buf));

        SaveBitmapToFileCache(bitdata, dirPath, fileName);
    }

    /**
     * Save bitmap to file cache.
     *
     * @param bitmap
     *            the bitmap
     * @param dirPath
     *            the dir path
     * @param fileName
     *            the file name
     */
    public static void SaveBitmapToFileCache(Bitmap bitmap, String dirPath, String fileName) {
        // Failures are printed, not thrown, so callers cannot tell whether the file was written.
        OutputStream out = null;
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {
            // The result of mkdirs is ignored; a failure shows up later as an exception when the
            // file is opened.
            fileDir.mkdirs();
        }

        // Plain concatenation with no separator: dirPath must end with "/" or the file lands
        // beside the directory, e.g. "/a/b" + "x.png" gives "/a/bx.png".
        File file = new File(dirPath + fileName);
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released even if compress throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Get Random Number (min-max)
     * 
     * @param min
     *            : min
     * @param max
     *            : max
     *
     * @return integer.
     */
    public static native int GetRandomNumber(int min, int max);

    /**
     * convert "String to Int" or "float to int"
     * 
     * @param param
     *            : string
     *
     * @return integer.
     */
    public static native int ToInt(String param);

    /**
     * convert "String to double"
     * 
     * @param param
     *            : string
     *
     * @return double.
     */
    public static native double ToDouble(String param);

    /**
     * convert "String to float"
     * 
     * @param param
     *            : string
     *
     * @return float.
     */
    public static native float ToFloat(String param);

    /**
     * convert "String to boolean int"
     * 
     * @param param
     *            : string
     *
     * @return boolean.
     */
    public static native boolean ToBool(String param);

    /**
     * Compare (ansi C Style)
     * 
     * @param p1
     * @param p2
     * @param n
     *
     * @return boolean.
     */
    public static native boolean Compare(byte[] p1, byte[] p2, int n);

    /**
     * Compare operator for C/C++ ("A==B" operator 제공)
     * 
     * @param p1
     *            data1: byte
     * @param order
     *            compare start point
     * @param size
     *            compare size
     * @param p2
     *            data2: byte
     * @param order2
     *            compare start point
     *
     * @return boolean.
     */
    public static native boolean Compare(byte[] p1, int order, int size, byte[] p2, int order2);

    /**
     * 부분배열을 리턴
     *
     * @param data
     *            : 배열
     * @param offset
     *            : 떼어낼 시작 offset
     * @param length
     *            : 떼어낼 길이(몇byte)
     * @param bytes
     *            : byte단위
     *
     * @return byte [].
     */
    public static native byte[] Copy(byte[] data, int offset, int length, int bytes);

    /**
     * 부분배열을 리턴
     * 
     * @param data
     * @param offset
     *
     * @return byte [].
     */
    public static native byte[] Copy(byte[] data, int offset);

    /**
     * Find
     *
     * @param data
     *            : byte 배열
     * @param length
     *            : 배열길이
     * @param offset
     *            : 찾을위치의 시작 offset
     * @param ch
     *            : 찾을 값(1byte=1Char)
     *
     * @return long.
     */
    public static native long Find(byte[] data, int length, int offset, byte ch);

    /**
     * Find
     *
     * @param src
     *            : 대상 문자열
     * @param offset
     *            : 찾을위치의 시작 offset
     * @param ch
     *            : 찾을 값(1byte=1Char)
     *
     * @return long.
     */
    public static native long Find(String src, int offset, String ch);

    /**
     * transform Hex to Hex string(prefix 0x format)
     *
     * @param src
     *            : Hex값
     * @param offset
     *            : 시작 offset
     * @param uppercase
     *            : 대문자 사용
     * @param prefix
     *            : prefix 0x생략
     *
     * @return the string
     */
    public static native String Hex2HexStr(byte[] src, int offset, boolean uppercase, boolean prefix);

    /**
     * transform Hex to Integer
     * 
     * @param src
     *            : 배열
     * @param offset
     *            : 시작 offset
     *
     * @return int.
     */
    public static native int Hex2Int(byte[] src, int offset);

    /**
     * Ascii To Integer
     * 
     * @param src
     *            : 배열
     * @param offset
     *            : 시작 offset
     *
     * @return int.
     */
    public static native int Ascii2Int(byte[] src, int offset);

    /**
     * Integer to Hex
     * 
     * @param data
     *            : 값
     * @param length
     *            : bytes
     *
     * @return byte [].
     */
    public static native byte[] Int2Hex(int data, int length);

    /**
     * Integer to Ascii
     * 
     * @param data
     *            : 값
     * @param length
     *            : bytes
     *
     * @return byte [].
     */
    public static native byte[] Int2Ascii(int data, int length);

    /**
     * check 0x1234AFfFFF,ABCDDF(without prefix)
     * 
     * @param str
     *            : 16진수
     *
     * @return boolean.
     */
    public static native boolean IsHexString(String str);

    /**
     * Hex(without prefix "0x") string to Byte Array
     * 
     * @param src
     *            : string
     *
     * @return byte [].
     */
    public static native byte[] HexStr2Hex(String src);

    /**
     * Hex to Hex string
     * 
     * @return byte [].
     */
    public static native byte[] Bytes2Hex(byte[] buffer, int length /* buffer size */, boolean uppercase
            /* upper case character? */);

    /**
     * check Hex string
     * 
     * @param src
     *            : 값
     * @param prefix
     *            : 0x 생략?
     *
     * @return boolean.
     */
    public static native boolean IsHex(String src, boolean prefix);

    /**
     * 0~9 , A~F, a~f 가 모두 혼합된 문자열 체크 (ex: "AB365D01234ABBDC")
     * 
     * @param str
     *            : 대상문자열
     *
     * @return boolean.
     */
    public static native boolean IsAllAlphaNum(String str);

    /**
     * 0~9 , 가 모두 포함된 문자열 체크 (ex: "1234567890")
     * 
     * @param str
     *            : 대상문자열
     *
     * @return boolean.
     */
    public static native boolean IsAllDigit(String str);

    /**
     * 알파벳 A~Z와 a~z가 모두 포함된 문자열 체크 (ex: "abcdefXYZ")
     * 
     * @param str
     *            : 대상문자열
     *
     * @return boolean.
     */
    public static native boolean IsAllAlpha(String str);

    /**
     * get Time String
     * 
     * @param strFormat
     *            : Format 문자열
     *            time 자동입력
     *
     * @return the string
     */
    public static native String GetCurrentTime(String strFormat);

    /**
     * get Time String(자동 시간입력)
     * 
     * @param strFormat
     *            : Format 문자열
     * @param mySec
     *            : 설정할 당시 초
     * @param myYear
     *            : 설정할 당시 년
     * @param myMon
     *            : 설정할 당시 월
     * @param myDay
     *            : 설정할 당시 일
     * @param myHour
     *            : 설정할 당시 시
     *
     * @return the string
     */
    public static native String GetMakeTime(String strFormat, String mySec, int myYear, int myMon, int myDay,
            int myHour);

    /**
     * Get Week number (0~53)
     * 
     * @param StrDate
     *            : 날짜(ex : "YYYY-MM-DD")
     * @param Delimiter
     *            : 구분자 (ex : "-", "/")
     *
     * @return int.
     */
    public static native int GetWeekNumber(String StrDate, String Delimiter);

    /**
     * Get Value Without VAT
     * 
     * @param nTotalPrice
     * @param nTaxRate
     * @param nTaxDiv
     *
     * @return double.
     */
    public static native double GetVatValue(double nTotalPrice, double nTaxRate, double nTaxDiv);

    /**
     * Get Value only VAT
     * 
     * @param nTotalPrice
     *
     * @return double.
     */
    public static native double GetVatValue(double nTotalPrice);

    /**
     * Byte to UnSigned Integer
     * 
     * @param bValue
     *
     * @return int.
     */
    public static int byteToUint(byte bValue) {
        int iValue;

        // Widens a signed byte to 0..255, e.g. (byte)0xF0 is -16 and becomes 240.
        iValue = bValue;
        if (iValue < 0)
            iValue += 256;

        return iValue;
    }

    /**
     * 스트링 중 특정 스트링의 개수를 리턴
     * 
     * @param str1
     * @param str2
     * @param bin_mode
     *            not used
     *
     * @return int.
     */
    public static int getStringCount(String str1, String str2, int bin_mode) {
        // Starting at -1 makes the first search begin at index 0.
        int index = -1;
        int count = 0;

        do {
            // Searches again from one past the last match, so overlapping matches count: "aaa"
            // contains "aa" twice. An empty str2 matches at every position, giving str1.length() +
            // 1.
            index = str1.indexOf(str2, index + 1);
            if (index < 0)
                break;

            count++;
        } while (index < str1.length());

        // bin_mode is never read and does not change the result.
        return count;
    }

}
