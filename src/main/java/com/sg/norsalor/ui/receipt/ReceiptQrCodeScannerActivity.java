package com.sg.norsalor.ui.receipt;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sg.norsalor.ui.general.QrCodeScannerActivity;

/**
 * Reads a receipt's QR code with the app's scanner (general.QrCodeScannerActivity) and answers the
 * read text as "result" with "ram" 2 (the code was scanned); the receipt screen and the deposit and
 * cheque dialogs fill the item from it. Nothing read: RESULT_CANCELED.
 */
public class ReceiptQrCodeScannerActivity extends AppCompatActivity {
    private static final int SCAN_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            startActivityForResult(new Intent(this, QrCodeScannerActivity.class), SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST_CODE)
            return;
        if (resultCode == RESULT_OK && data != null && data.getStringExtra("result") != null)
            setResult(RESULT_OK, new Intent().putExtra("ram", 2).putExtra("result", data.getStringExtra("result")));
        else
            setResult(RESULT_CANCELED);
        finish();
    }
}
