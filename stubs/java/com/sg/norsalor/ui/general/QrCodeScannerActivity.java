// Stand-in for the app's camera QR/barcode scanner screen com.sg.norsalor.ui.general.QrCodeScannerActivity,
// whose scanning library (a ZXing-based camera view) is not in the build. The real screen returns the read code
// as the "result" extra with RESULT_OK (DrataNoItemBaseDialog, QuickDocGeneratorItemDialog read it so); this
// stand-in has no camera decoder, so it ends at once with RESULT_CANCELED and the callers keep their input.
package com.sg.norsalor.ui.general;

import android.app.Activity;
import android.os.Bundle;

public class QrCodeScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
