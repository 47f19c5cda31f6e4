// Stand-in for the Bixolon common library's com.bixolon.commonlib.log.LogService (the vendor's log
// service, not on a public registry): the level-numbered log calls and the byte dumps of the
// connections go to android.util.Log.
package com.bixolon.commonlib.log;

import android.util.Log;

public class LogService {
    public static void LogD(int level, String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogE(int level, String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogI(int level, String tag, String message) {
        Log.i(tag, message);
    }

    public static void LogV(int level, String tag, String message) {
        Log.v(tag, message);
    }

    public static void LogW(int level, String tag, String message) {
        Log.w(tag, message);
    }

    public static void DumpRx(String title, byte[] data, int length) {
        Log.d("LogService", title + " " + length + " bytes");
    }

    public static void DumpTx(String title, byte[] data, int length) {
        Log.d("LogService", title + " " + length + " bytes");
    }
}
