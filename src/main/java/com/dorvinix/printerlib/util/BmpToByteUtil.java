/*
 * Renders lines, text and pictures onto a white ARGB bitmap, then turns that bitmap into
 * monochrome dot data for a printer. A pixel counts as a dot when its RGB value, read as one
 * packed number, is at most 0xE0E0E0. The SavePrintData methods cut the image into horizontal
 * bands of 24 or 8 rows and emit, for each band, a header, dot bytes for each pixel column and a
 * line feed, to a file or a caller's stream. GetPrintData78M and GetPrintData78MII return the dots
 * as byte matrices instead. Drawing must come before export, since every exporter reads the one
 * shared bitmap.
 */
package com.dorvinix.printerlib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BmpToByteUtil {
    /**
     * Shared drawing surface: every Draw method paints into it through MyCanvas and every export
     * method reads it back pixel by pixel.
     */
    private Bitmap MyBitmap;
    private Canvas MyCanvas;
    /**
     * Canvas size in pixels, and also the area each exporter scans; GetPrintData78MII can lower
     * Width to 420 for all later calls.
     */
    private int Width = 900;
    private int Height = 720;
    /**
     * Byte count written by the most recent SavePrintData call; it stays 0 until one runs, and
     * SaveToFile and SaveToStream never change it.
     */
    private int DataLength = 0;

    public static boolean JmPrinterEnabled = false;

    /**
     * Starts with a blank 900 by 720 canvas filled white, so undrawn pixels read as no dot.
     */
    public BmpToByteUtil() {
        MyBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
        MyCanvas = new Canvas(MyBitmap);
        MyCanvas.drawColor(Color.WHITE);

    }

    /**
     * Drops both references; any draw or export call after this reaches a null bitmap or canvas.
     */
    public void Destroy() {
        MyBitmap = null;
        MyCanvas = null;
    }

    @Override
	protected void finalize() throws Throwable {
        Destroy();
        super.finalize();
    }

    //纵向单列数据转换
    byte[][] DotToByte(byte[][] Dots) {
        int m = Dots.length;

        int n = Dots[0].length%421;
        int j = 0;
        // One output row per 8 input rows, rounded up, plus the partner row of a partly filled
        // pair: 20 dot rows give 4 output rows.
        if (m % 8 > 0)
            j = m / 8 + 1;
        else
            j = m / 8;
        if (j % 2 > 0 && m % 16 > 1)
            j++;
        byte[][] ByteNum = new byte[j][420];

        int q = 0;
        for (j = 0; j < ByteNum.length; j++)
            for (q = 0; q < 420; q++)
                ByteNum[j][q] = 0; // 起始化二维数组

        int k = 0;
        int p = 0;
        int count = 0;
        for (int t = 0; t < n; t++) {
            count = 0;
            k = 0;

            // count walks down the column two rows per inner step, and both breaks stop right
            // after the last row, so a partial group leaves its low bits zero.
            while (count < m) {
                for (p = 0; p < 8; p++) {
                    if (Dots[count][t] == 1) {
                        ByteNum[k][t] = (byte) (ByteNum[k][t] | (1 << (7 - p)));
                    }
                    if (++count >= m)
                        break;
                    if (Dots[count][t] == 1) {
                        ByteNum[k + 1][t] = (byte) (ByteNum[k + 1][t] | (1 << (7 - p)));
                    }
                    if (++count >= m)
                        break;
                }
                if (count >= m)
                    break;
                // After 16 rows the next pair of output rows begins.
                k += 2;
            }
        }
        return ByteNum;
    }

    /**
     * Keeps only the even input rows of each column and packs eight of them per byte, most
     * significant bit first, so each output row covers 16 input rows: 20 rows give 2 output rows,
     * with rows 16 and 18 filling bits 7 and 6 of the second. The extra increment skips each odd
     * row without reading it.
     */
    byte[][] DotToByte3(byte[][] Dots) {
        int m = Dots.length;
        int n = Dots[0].length%421;
        int j = 0;
        if (m % 16 > 0)
            j = m / 16 + 1;
        else
            j = m / 16;
        byte[][] ByteNum = new byte[j][420];

        int q = 0;
        for (j = 0; j < ByteNum.length; j++)
            for (q = 0; q < 420; q++)
                ByteNum[j][q] = 0; // 起始化二维数组

        int k = 0;
        int p = 0;
        int count = 0;
        for (int t = 0; t < n; t++) {
            count = 0;
            k = 0;
            while (count < m) {
                for (p = 0; p < 8; p++) {
                    if (Dots[count][t] == 1) {
                        ByteNum[k][t] = (byte) (ByteNum[k][t] | (1 << (7 - p)));
                    }
                    if (++count >= m)
                        break;
                    ++count;
                    if (count >= m)
                        break;
                }
                if (count >= m)
                    break;
                k += 1;
            }
        }
        return ByteNum;
    }

    //使用图片指定的宽和高
    public int SavePrintDataToFile(String filename) {
        DataOutputStream MyStream=null;
        FileOutputStream MyFileStream=null;
        // Room for the header, three bytes per column and the feed bytes: at Width 900 this is 923
        // * 3 + 1024 = 3793 bytes, while a full band uses 5 + 2700 + 4 = 2709.
        byte[] MyBuffer = new byte[(Width + 23) * 24 / 8 + 1024];
        int DotvaluePixel;
        int Head, LineHead, DotValue, DotIdx, LineStart, BlankCount;
        boolean IsBlankLine, IsBlankImage;

        try {
            // If opening fails the error is printed and 0 is returned.
            MyFileStream = new FileOutputStream(filename, false);
            MyStream = new DataOutputStream(MyFileStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }

        //逐行打印
        for (LineHead = 0; LineHead <= (Height + 23) / 24 - 1; LineHead++) {
            {
                // Five-byte band header: two command bytes, a mode byte, then the column count low
                // byte first, so Width 900 gives 0x84 and 0x03.
                MyBuffer[0] = (byte) 0x1B;
                MyBuffer[1] = (byte) 0x2A;
                MyBuffer[2] = (byte) (0x27);
                MyBuffer[3] = (byte) (Width & 0xFF);
                MyBuffer[4] = (byte) (Width >> 8);
                LineStart = 5;
                //创建水平打印线
                IsBlankLine = true;
                IsBlankImage = true;
                BlankCount = 0;
                for (Head = 0; Head <= Width - 1; Head++) {
                    // Each column gets three bytes for rows 0-7, 8-15 and 16-23 of the band, with
                    // the top row of each group in the most significant bit because DotValue
                    // shifts left before each new bit.
                    for (DotIdx = 0; DotIdx <= 2; DotIdx++) {
                        DotValue = 0;
                        for (int i = 0; i <= 7; i++) {
                            // Rows below the image bottom count as white, so the last band is
                            // padded with empty dots.
                            if (LineHead * 24 + DotIdx * 8 + i < Height)
                            	DotvaluePixel = 0xffffff & MyBitmap.getPixel(Head, LineHead * 24 + DotIdx * 8 + i);
                            else
                            	DotvaluePixel = 0xffffff;
                            DotValue = DotValue << 1;
                            // The packed RGB is compared as one number, so red dominates: 0xDFFFFF
                            // counts as a dot while 0xE0FFFF does not.
                            if ((DotvaluePixel) <= 0xE0E0E0) {
                                DotValue = DotValue + 1;
                                IsBlankLine = false;
                                BlankCount = 0;
                                IsBlankImage = false;
                            }
                        }
                        MyBuffer[LineStart++] = (byte) DotValue;
                    }
                    if (IsBlankLine) {
                        //空列
                        BlankCount++;
                    }
                    else {
                        BlankCount = 0;
                    }
                    IsBlankLine = true;
                }
                //转换宽度
                if (!IsBlankImage) {
                    // Trailing blank columns are cut from both the data and the header count: 10
                    // blank columns at Width 900 drop 30 bytes and set the count to 890.
                    if (BlankCount > 0) {
                        LineStart = LineStart - BlankCount * 3; //跳过后的空列数*3
                        MyBuffer[3] = (byte) ((Width - BlankCount) & 0xFF);
                        MyBuffer[4] = (byte) ((Width - BlankCount) >> 8);
                    }
                }
                //回车并走纸
                MyBuffer[LineStart++] = (byte) 13;
                MyBuffer[LineStart++] = (byte) 27;
                MyBuffer[LineStart++] = (byte) 74;
                MyBuffer[LineStart++] = (byte) 24;
                //写入字节流
                if (MyStream != null)
                {
                    try {
	                    // A band with no dot sends only the three feed bytes, skipping the header
	                    // and column data.
	                    if (IsBlankImage)
	                    {
						MyStream.writeByte(0x1b);
						MyStream.writeByte(0x4a);
	                    MyStream.writeByte(24);
	                    }	                    
	                    else
	                    {
	                    	MyStream.write(MyBuffer,0, LineStart);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                 
                }
            }
        }
        if (MyStream != null) {
            try {
				// size() counts every byte written through this DataOutputStream, and that total
				// becomes DataLength.
				DataLength = MyStream.size();
				MyStream.flush();
	            MyStream.close();
            } catch (Exception e) {
				e.printStackTrace();
			}
        }
        // Closing the DataOutputStream has already closed the file stream; closing a
        // FileOutputStream again has no further effect.
        if (MyFileStream != null) {
            try {
            	MyFileStream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }

        return 1;
    }

    /**
     * Same band loop as SavePrintDataToFile, but each band is 8 rows high with one byte per
     * column, mode byte 1 and a feed of 8, so Height 720 gives 90 bands. Returns 0 only when the
     * file can't be opened.
     */
    public int SavePrintDataToFile9(String filename) {
        DataOutputStream MyStream=null;
        FileOutputStream MyFileStream=null;
        // Sized like the 24-row buffer, which is more than one byte per column needs.
        byte[] MyBuffer = new byte[(Width + 23) * 24 / 8 + 1024];
        int Head, LineHead, DotValue, DotIdx, LineStart, BlankCount;
        boolean IsBlankLine, IsBlankImage;

        try {
            MyFileStream = new FileOutputStream(filename, false);
            MyStream = new DataOutputStream(MyFileStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }

        //逐行打印
        for (LineHead = 0; LineHead <= (Height + 7) / 8 - 1; LineHead++) {
            {
                MyBuffer[0] = (byte) 0x1B;
                MyBuffer[1] = (byte) 0x2A;
                MyBuffer[2] = 0x1;
                MyBuffer[3] = (byte) (Width & 0xFF);
                MyBuffer[4] = (byte) (Width >> 8);
                LineStart = 5;
                //创建水平打印线
                IsBlankLine = true;
                IsBlankImage = true;
                BlankCount = 0;
                for (Head = 0; Head <= Width - 1; Head++) {
                    for (DotIdx = 0; DotIdx <= 0; DotIdx++) {
                        DotValue = 0;
                        for (int i = 0; i <= 7; i++) {
                            // Rows past the bottom leave their bits zero, meaning no dot; bit 7 -
                            // i puts the top row in the most significant bit.
                            if (LineHead * 8 + DotIdx * 8 + i < Height)
                                if ((MyBitmap.getPixel(Head, LineHead * 8 + DotIdx * 8 + i) & 0xffffff) <= 0xE0E0E0) {
                                    DotValue = DotValue + (1 << (7 - i));
                                    IsBlankLine = false;
                                    BlankCount = 0;
                                    IsBlankImage = false;
                                }
                        }
                        MyBuffer[LineStart++] = (byte) DotValue;
                    }
                    if (IsBlankLine) {
                        //空列
                        BlankCount++;
                    }
                    else {
                        BlankCount = 0;
                    }
                    IsBlankLine = true;
                }
                //转换宽度
                if (!IsBlankImage) {
                    if (BlankCount > 0) {
                        // Each trailing blank column takes one byte here, so the cut is BlankCount
                        // bytes.
                        LineStart = LineStart - BlankCount * 1; //跳过后的空列数*1
                        MyBuffer[3] = (byte) ((Width - BlankCount) & 0xFF);
                        MyBuffer[4] = (byte) ((Width - BlankCount) >> 8);
                    }
                }
                //回车并走纸
                MyBuffer[LineStart++] = (byte) 13;
                MyBuffer[LineStart++] = (byte) 27;
                MyBuffer[LineStart++] = (byte) 74;
                MyBuffer[LineStart++] = (byte) 8;
                //写入字节流
                if (MyStream != null)
                {
                    try {
                        if (IsBlankImage)
                        {
                            MyStream.writeByte(0x1b);
                            MyStream.writeByte(0x4a);
                            MyStream.writeByte(8);
                        }
                        else
                        {
                            MyStream.write(MyBuffer,0, LineStart);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        if (MyStream != null) {
            try {
                DataLength = MyStream.size();
                MyStream.flush();
                MyStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (MyFileStream != null) {
            try {
                MyFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 1;
    }

    /**
     * Builds a 0/1 matrix from every row but at most the leftmost 210 columns of the bitmap, then
     * packs it with DotToByte; result rows are 420 bytes wide, so columns 210 to 419 stay zero. A
     * 900 by 720 canvas gives 90 rows.
     */
    public byte[][] GetPrintData78M() {
        byte[][] Dots = null;
        int w = MyBitmap.getWidth();
        int h = MyBitmap.getHeight();
        if (w > 210) w = 210;
        Dots = new byte[h][w];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                if (((MyBitmap.getPixel(j, i)) & 0xffffff) <= 0xE0E0E0)
                    Dots[i][j] = 1;
                else
                    Dots[i][j] = 0;
            }
        }
        Dots = DotToByte(Dots);
        return Dots;
    }

    /**
     * Returns one byte per column for every 16-row stripe, built from even rows only with the top
     * sampled row in the most significant bit; unlike DotToByte it doesn't interleave, and its
     * rows are exactly Width bytes wide.
     */
    public byte[][] GetPrintData78MII() {
        // This lowers the Width field itself, so later SavePrintData calls also scan only 420
        // columns.
        if (Width > 420) Width = 420;
        // Samples every second row, 8 sampled rows per byte, rounded up: Height 720 gives 45 rows
        // of bytes.
        int i = (Height + 15) / 16;
        int j = Width;
        byte[][] MyData =new byte[i][j];
        int v = 0;
        for (int h = 0; h <= i - 1; h++) {
            for (int w = 0; w <= j - 1; w++) {
                v = 0;
                for (int bn = 0; bn <= 7; bn++) {
                    int pixelvalue = 0xFFFFFF;
                    // (h * 8 + bn) * 2 is the sampled row; rows past Height stay white.
                    if ((h * 8 + bn) * 2 < Height){
                    	pixelvalue = MyBitmap.getPixel(w, h * 8 * 2 + bn * 2);
                    	pixelvalue = pixelvalue & 0xffffff;
                    }
                    v = v << 1;
                    if ((pixelvalue) <= 0xE0E0E0)
                        v = v + 1;
                }
                MyData[h][w] = (byte) v;
            }
        }
        return MyData;
    }

    /**
     * Writes the bitmap as a PNG, replacing any existing file. PNG is lossless, so the quality 90
     * has no effect; errors, including a failed open, are only printed and the result is always 1.
     */
    public int SaveToFile(String filename) {
        OutputStream MyStream=null;
        try {
            MyStream = new BufferedOutputStream(new FileOutputStream(filename, false));
            MyBitmap.compress(Bitmap.CompressFormat.PNG, 90, MyStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                MyStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Writes the bitmap as a PNG to the caller's stream and closes that stream too, since closing
     * the BufferedOutputStream closes the stream it wraps; the result is always 1.
     */
    public int SaveToStream(OutputStream outstream) {
        OutputStream MyStream = new BufferedOutputStream(outstream);
        try {
            MyBitmap.compress(Bitmap.CompressFormat.PNG, 90, MyStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                MyStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Emits the same 24-row band data as SavePrintDataToFile to the caller's stream, then flushes
     * and closes it and records the byte count in DataLength. Always returns 1; per-band write
     * errors are only printed.
     */
    public int SavePrintDataToStream(OutputStream outstream) {
        byte[] MyBuffer = new byte[(Width + 23) * 24 / 8 + 1024];
        DataOutputStream MyStream=null;;

        try {
        	MyStream = new DataOutputStream(outstream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        int DotvaluePixel;
        int Head, LineHead, DotValue, DotIdx, LineStart, BlankCount;
        boolean IsBlankLine, IsBlankImage;

        //逐行打印
        for (LineHead = 0; LineHead <= (Height + 23) / 24 - 1; LineHead++) {
            {
                MyBuffer[0] = (byte) 0x1B;
                MyBuffer[1] = (byte) 0x2A;
                MyBuffer[2] = (byte) (0x27);
                MyBuffer[3] = (byte) (Width & 0xFF);
                MyBuffer[4] = (byte) (Width >> 8);
                LineStart = 5;
                //创建水平打印线
                IsBlankLine = true;
                IsBlankImage = true;
                BlankCount = 0;
                for (Head = 0; Head <= Width - 1; Head++) {
                    for (DotIdx = 0; DotIdx <= 2; DotIdx++) {
                        DotValue = 0;
                        for (int i = 0; i <= 7; i++) {
                            if (LineHead * 24 + DotIdx * 8 + i < Height)
                            	DotvaluePixel = 0xffffff & MyBitmap.getPixel(Head, LineHead * 24 + DotIdx * 8 + i);
                            else
                            	DotvaluePixel = 0xffffff;
                            DotValue = DotValue << 1;
                            if ((DotvaluePixel) <= 0xE0E0E0) {
                                DotValue = DotValue + 1;
                                IsBlankLine = false;
                                BlankCount = 0;
                                IsBlankImage = false;
                            }
                        }
                        MyBuffer[LineStart++] = (byte) DotValue;
                    }
                    if (IsBlankLine) {
                        //空列
                        BlankCount++;
                    }
                    else {
                        BlankCount = 0;
                    }
                    IsBlankLine = true;
                }
                //转换宽度
                if (!IsBlankImage) {
                    if (BlankCount > 0) {
                        LineStart = LineStart - BlankCount * 3; //跳过后的空列数*3
                        MyBuffer[3] = (byte) ((Width - BlankCount) & 0xFF);
                        MyBuffer[4] = (byte) ((Width - BlankCount) >> 8);
                    }
                }
                //回车并走纸
                MyBuffer[LineStart++] = (byte) 13;
                MyBuffer[LineStart++] = (byte) 27;
                MyBuffer[LineStart++] = (byte) 74;
                MyBuffer[LineStart++] = (byte) 24;
                //写入字节流
                if (MyStream != null)
                {
                    try {
	                    if (IsBlankImage)
	                    {
						MyStream.writeByte(0x1b);
						MyStream.writeByte(0x4a);
	                    MyStream.writeByte(24);
	                    }	                    
	                    else
	                    {
	                    	MyStream.write(MyBuffer,0, LineStart);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                 
                }
            }
        }
        if (MyStream!=null) {
            try {
				DataLength = MyStream.size();
	            MyStream.flush();
	            MyStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return 1;
    }

    /**
     * The 8-row band format of SavePrintDataToFile9, written to the caller's stream, which is
     * closed at the end; always returns 1.
     */
    public int SavePrintDataToStream9(OutputStream outstream) {
        byte[] MyBuffer = new byte[(Width + 23) * 24 / 8 + 1024];
        DataOutputStream MyStream=null;;

        try {
            MyStream = new DataOutputStream(outstream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        int Head, LineHead, DotValue, DotIdx, LineStart, BlankCount;
        boolean IsBlankLine, IsBlankImage;

        //逐行打印
        for (LineHead = 0; LineHead <= (Height + 7) / 8 - 1; LineHead++) {
            {
                MyBuffer[0] = (byte) 0x1B;
                MyBuffer[1] = (byte) 0x2A;
                MyBuffer[2] = 0x1;
                MyBuffer[3] = (byte) (Width & 0xFF);
                MyBuffer[4] = (byte) (Width >> 8);
                LineStart = 5;
                //创建水平打印线
                IsBlankLine = true;
                IsBlankImage = true;
                BlankCount = 0;
                for (Head = 0; Head <= Width - 1; Head++) {
                    for (DotIdx = 0; DotIdx <= 0; DotIdx++) {
                        DotValue = 0;
                        for (int i = 0; i <= 7; i++) {
                            if (LineHead * 8 + DotIdx * 8 + i < Height)
                                if ((MyBitmap.getPixel(Head, LineHead * 8 + DotIdx * 8 + i) & 0xffffff) <= 0xE0E0E0) {
                                    DotValue = DotValue + (1 << (7 - i));
                                    IsBlankLine = false;
                                    BlankCount = 0;
                                    IsBlankImage = false;
                                }
                        }
                        MyBuffer[LineStart++] = (byte) DotValue;
                    }
                    if (IsBlankLine) {
                        //空列
                        BlankCount++;
                    }
                    else {
                        BlankCount = 0;
                    }
                    IsBlankLine = true;
                }
                //转换宽度
                if (!IsBlankImage) {
                    if (BlankCount > 0) {
                        LineStart = LineStart - BlankCount * 1; //跳过后的空列数*1
                        MyBuffer[3] = (byte) ((Width - BlankCount) & 0xFF);
                        MyBuffer[4] = (byte) ((Width - BlankCount) >> 8);
                    }
                }
                //回车并走纸
                MyBuffer[LineStart++] = (byte) 13;
                MyBuffer[LineStart++] = (byte) 27;
                MyBuffer[LineStart++] = (byte) 74;
                MyBuffer[LineStart++] = (byte) 8;
                //写入字节流
                if (MyStream != null)
                {
                    try {
                        if (IsBlankImage)
                        {
                            MyStream.writeByte(0x1b);
                            MyStream.writeByte(0x4a);
                            MyStream.writeByte(8);
                        }
                        else
                        {
                            MyStream.write(MyBuffer,0, LineStart);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        if (MyStream!=null) {
            try {
                DataLength = MyStream.size();
                MyStream.flush();
                MyStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Draws a black hairline, the default stroke width of 0; the typeface and text size set here
     * have no effect on a line.
     */
    public int DrawLine(float startX, float startY, float stopX, float stopY) {
        Paint paint = new Paint();
        Typeface font = Typeface.create("宋体", Typeface.NORMAL);
        paint.setTypeface(font);
        paint.setTextSize(22);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        MyCanvas.drawLine(startX, startY, stopX, stopY, paint);

        return 1;
    }

    /**
     * Draws black text at size 22 with its baseline at y; STROKE style outlines the glyphs instead
     * of filling them. Always returns 1.
     */
    public int DrawText(String text, float x, float y) {

        Paint paint = new Paint();
        Typeface font = Typeface.create("宋体", Typeface.NORMAL);
        paint.setTypeface(font);
        paint.setTextSize(22);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        MyCanvas.drawText(text, 0, text.length(), x, y, paint);


        return 1;
    }

    /**
     * Decodes an image file and draws it at full size with its top-left corner at (x, y); any
     * failure is printed and the call still returns 1.
     */
    public int DrawPic(String picfilename, float x, float y) {
        try {
            FileInputStream fis = new FileInputStream(picfilename);
            BitmapDrawable bmpdrawable = new BitmapDrawable(fis);
            Bitmap bitmap = bmpdrawable.getBitmap();
            // The file is closed once decoded, before drawing.
            fis.close();
            MyCanvas.drawBitmap(bitmap, x, y, null);
        }
        catch (Exception err) {
            err.printStackTrace();
        }
        return 1;
    }




    public int getWidth() {
        return Width;
    }
    public int getHeight() {
        return Height;
    }
    public int getDataLength() {
        return DataLength;
    }

    public static boolean tmpVVV = true;


    /**
     * Sizes the canvas to the image and paints the image over white, so transparent pixels read as
     * white; otherwise a transparent pixel with zero color bits would count as a dot once alpha is
     * masked off.
     */
    public BmpToByteUtil(Bitmap img) {
        Width = img.getWidth();
        Height = img.getHeight();
        //创建图像对象
        MyBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
        MyCanvas = new Canvas(MyBitmap);
        MyCanvas.drawColor(Color.WHITE);
        MyCanvas.drawBitmap(img, 0, 0, null);
    }

    /**
     * Like DrawText, but with a typeface the caller supplies.
     */
    public int DrawTextI(Typeface type, String text, float x, float y) {
        Paint paint = new Paint();
        Typeface font = type;
        paint.setTypeface(font);
        paint.setTextSize(22);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        MyCanvas.drawText(text, 0, text.length(), x, y, paint);

        return 1;
    }

}
