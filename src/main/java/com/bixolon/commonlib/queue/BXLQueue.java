/*
 * Keeps a growable byte buffer in which bufferLen counts the filled bytes and maxSize tracks the
 * buffer's capacity. Pushes append at the end or insert at the front, and the array grows when
 * capacity runs out. Pops take bytes from the front and move the rest down. Arrays that are
 * emptied or discarded are zero-filled before they are dropped. init, clearQueue and popAll all
 * reset the queue to a fresh 64-byte buffer.
 */
package com.bixolon.commonlib.queue;

import com.bixolon.commonlib.common.BXLHelper;

import java.util.Arrays;

public class BXLQueue {
    private byte[] buffer = null;
    private int bufferLen = 0;
    private int maxSize = 0;

    public BXLQueue() {
        init(64);
    }

    public BXLQueue(int size) {
        init(size);
    }

    /**
     * Grows capacity to bufferLen + amount, and only the filled part is carried over. This method
     * leaves maxSize unchanged, so pushBack sets it afterwards.
     */
    public void Increase(int amount)
    {
        byte[] temp = new byte[bufferLen + amount];

        Arrays.fill(temp, (byte) 0);
        System.arraycopy(buffer, 0, temp, 0, bufferLen);
        // remove zero-fills the old array before the new one takes its place.
        remove();
        buffer = temp;
    }

    public void clearQueue() {
        init(64);
    }

    public byte[] copy() { return BXLHelper.Copy(buffer, bufferLen); }

    /**
     * Returns 0 both for an empty queue and for an index at or past bufferLen, so a stored 0 can't
     * be told apart from an out-of-range read.
     */
    public byte getAt(int i) {
        if (bufferLen == 0) {
            return 0;
        } else {
            if (i < bufferLen) {
                return buffer[i];
            } else {
                return 0;
            }
        }
    }

    public byte[] getBuffer() {
        return BXLHelper.Copy(buffer, bufferLen);
    }

    /**
     * A len of 0 means the whole content. A len larger than bufferLen yields null rather than a
     * shorter copy. Nothing is removed either way.
     */
    public byte[] getData(int len) {
        if (bufferLen == 0) {
            return null;
        } else {
            int needlen = len;

            if (len == 0) {
                needlen = bufferLen;
            }

            if (bufferLen >= needlen) {
                return BXLHelper.Copy(buffer, needlen);
            }
        }

        return null;
    }

    public void init(int aSize) {

        if (buffer != null) {
            remove();
        }

        buffer = new byte[aSize];
        bufferLen = 0;
        maxSize = aSize;
    }

    public byte[] popAll() {
        byte[] p = null;

        if (bufferLen == 0) {
            return null;
        }

        p = BXLHelper.Copy(buffer, bufferLen);
        init(64);
        return p;
    }

    /**
     * Takes len bytes from the front. Example: with 10 bytes and len 4, the first 4 are returned
     * and the buffer becomes the 6 bytes starting at offset 4, with bufferLen and maxSize both 6.
     * If len exceeds bufferLen, everything is returned and the queue resets to 64 bytes.
     */
    public byte[] popData(int len) {
        byte[] p = null;
        if (bufferLen == 0) {
            return null;
        }

        if (bufferLen < len) {
            p = BXLHelper.Copy(buffer, bufferLen);
            clearQueue();

        } else {
            byte[] temp = BXLHelper.Copy(buffer, bufferLen);

            p = BXLHelper.Copy(temp, len);
            bufferLen -= len;
            Arrays.fill(buffer, (byte) 0);
            buffer = BXLHelper.Copy(temp, temp.length, len, bufferLen);
            // the remaining buffer is exactly bufferLen bytes long
            maxSize = bufferLen;
            Arrays.fill(temp, (byte) 0);
        }

        return p;
    }

    public int pushBack(byte byteValue) {
        byte[] byteValTmp = {byteValue};
        return pushBack(byteValTmp);
    }

    public int pushFront(byte[] p) {
        if (p == null) {
            return 0;
        }

        int len = p.length;

        if (len == 0) {
            return 0;
        }

        // q holds the new bytes followed by the old content, and it is built before buffer may be
        // replaced below.
        byte q[] = new byte[bufferLen + len];

        Arrays.fill(q, (byte) 0);
        System.arraycopy(p, 0, q, 0, len);
        System.arraycopy(buffer, 0, q, len, bufferLen);

        if (maxSize < (bufferLen + len)) {
            remove();
            buffer = new byte[bufferLen + len];
        }


        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(q, 0, buffer, 0, bufferLen + len);

        bufferLen += len;

        if (maxSize < (len + bufferLen)) {
            maxSize = bufferLen;
        }

        Arrays.fill(q, (byte) 0);

        return bufferLen;
    }

    public void remove() {
        if (buffer != null) {
            Arrays.fill(buffer, (byte) 0);
            buffer = null;
        }
    }

    public int size() {
        return bufferLen;
    }




    public int pushBack(byte[] tmpData) {
        if (tmpData == null) {
            return 0;
        }

        return pushBack(tmpData, tmpData.length);
    }

    public int pushBack(byte[] p, int len) {
        if (p == null || len <= 0) {
            return 0;
        }

        // Bytes are written in place while capacity allows. Otherwise Increase grows the array by
        // exactly len, which leaves no spare room for the next push.
        if (maxSize >= (bufferLen + len)) {
            System.arraycopy(p, 0, buffer, bufferLen, len);
            bufferLen += len;

        } else {

            Increase(len);

            System.arraycopy(p, 0, buffer, bufferLen, len);
            bufferLen += len;
            maxSize = bufferLen;

        }

        return len;
    }

    /**
     * Appends q's content without removing it from q.
     */
    public int pushBack(BXLQueue q) {
        return pushBack(q.getBuffer());
    }


}
