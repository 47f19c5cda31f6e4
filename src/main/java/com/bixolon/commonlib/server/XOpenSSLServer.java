/*
 * Java side of a native TLS server session. Each instance claims a free slot in a static table of
 * 128, and every instance method passes that slot index to the matching native method. The slot is
 * claimed in the constructor, and again in Accepted if it was freed, and it is released by
 * Disconnect or removeIndex. StartUp and CleanUp are static native calls that are not tied to any
 * slot.
 */
package com.bixolon.commonlib.server;

import java.io.FileDescriptor;

public class XOpenSSLServer {
    private static final int MAX_SESSIONS = 128;
    /**
     * Shared table of slots in use; claiming and freeing are synchronised on the class.
     */
    private static boolean[] isSSL = new boolean[MAX_SESSIONS];

    /**
     * Stays -1 if all 128 slots were taken when getIndex ran, and that value is then passed to the
     * native calls as is.
     */
    private int idx = -1;

    public static native void CleanUp();
    public static native void StartUp(int method, String cert, String key);

    public XOpenSSLServer() {
        getIndex();
    }

    /**
     * Takes the lowest free slot and does nothing if the instance already holds one, so repeated
     * calls keep the same index.
     */
    private void getIndex() {
        synchronized (XOpenSSLServer.class) {
            if (idx == -1) {
                for (int i = 0; i < MAX_SESSIONS; ++i) {
                    if (isSSL[i]) continue;

                    idx = i;
                    isSSL[idx] = true;
                    break;
                }
            }
        }
    }

    /**
     * Claims a slot first, so an instance reused after Disconnect gets a fresh index before the
     * native accept.
     */
    public boolean Accepted(int socket) {
        getIndex();
        return Accepted(idx, socket);
    }

    public boolean Accepted(FileDescriptor socket) {
        getIndex();
        return Accepted(idx, socket);
    }

    /**
     * The native disconnect runs while the index is still held; only after that is the slot freed
     * for other instances.
     */
    public void Disconnect() {
        Disconnect(idx);
        removeIndex();
    }

    public byte[] GetDecryption(byte[] data, int size) {
        return GetDecryption(idx, data, size);
    }

    public byte[] GetEncryption(byte[] data, int size) {
        return GetEncryption(idx, data, size);
    }

    public String GetStateString() {
        return GetStateString(idx);
    }

    public byte[] Receive() {
        return Receive(idx);
    }

    public byte[] ReceiveAsync() {
        return ReceiveAsync(idx);
    }

    public int Send(byte[] data, int size) {
        return Send(idx, data, size);
    }

    public int SendAsync(byte[] data, int size) {
        return SendAsync(idx, data, size);
    }

    /**
     * Returns at once when no slot is held, so a second call frees nothing.
     */
    public void removeIndex() {
        synchronized (XOpenSSLServer.class) {
            if (idx == -1) return;
            isSSL[idx] = false;
            idx = -1;
        }
    }

    public native boolean Accepted(int idx, int socket);
    public native boolean Accepted(int idx, FileDescriptor socket);
    public native void Disconnect(int idx);
    public native byte[] GetDecryption(int idx, byte[] barr, int size);
    public native byte[] GetEncryption(int idx, byte[] barr, int size);
    public native String GetStateString(int idx);
    public native byte[] Receive(int idx);
    public native byte[] ReceiveAsync(int idx);
    public native int Send(int idx, byte[] barr, int size);
    public native int SendAsync(int idx, byte[] barr, int size);
}
