// Stand-in for the QR-code scanner library's result callback (com.lgm.qrcode.zxing): a decoded code
// with a Bundle holding "barcode_bitmap" (the compressed picture), or an error.
package com.lgm.qrcode.zxing;

import android.os.Bundle;

import com.google.zxing.Result;

public interface ScanListener {
    void scanResult(Result rawResult, Bundle bundle);

    void scanError(Exception e);
}
