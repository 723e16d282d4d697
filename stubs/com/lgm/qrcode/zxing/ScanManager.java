// Stand-in for the QR-code scanner library's scan manager (com.lgm.qrcode.zxing). A picked picture
// is decoded for real with ZXing core. The camera is a device: the preview only opens it, shows it
// and keeps the light on or off; its frames are not decoded, and the scan line does not move.
package com.lgm.qrcode.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanManager implements SurfaceHolder.Callback {
    // Scan modes: 256 bar codes, 512 QR codes, 768 both
    private static final int MODE_BARCODE = 256;
    private static final int MODE_QRCODE = 512;
    private static final Set<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    private final SurfaceView surfaceView;
    private final int scanMode;
    private final ScanListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean hasSurface;
    private boolean scanning;
    private boolean lightOn;

    public ScanManager(Activity activity, SurfaceView surfaceView, View scanContainer, View scanCropView,
                       ImageView scanLine, int scanMode, ScanListener listener) {
        this.surfaceView = surfaceView;
        this.scanMode = scanMode;
        this.listener = listener;
        surfaceView.getHolder().addCallback(this);
    }

    public void onResume() {
        scanning = true;
        try {
            // open() gives null when there is no back camera
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            scanning = false;
            listener.scanError(new Exception("相机打开失败"));
            return;
        }
        applyLight();
        if (hasSurface) {
            startPreview(surfaceView.getHolder());
        }
    }

    public void onPause() {
        scanning = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public void reScan() {
        scanning = camera != null;
    }

    public void switchLight() {
        lightOn = !lightOn;
        applyLight();
    }

    private void applyLight() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(lightOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            onPause();
            listener.scanError(new Exception("相机预览失败"));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** Decodes the picture at path off the main thread; the listener is called on the main thread. */
    public void scanningImage(final String path) {
        // The picture takes the place of the camera scan
        scanning = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bundle bundle = new Bundle();
                try {
                    final Result result = decodeImage(path, bundle);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.scanResult(result, bundle);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.scanError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private Result decodeImage(String path, Bundle bundle) throws Exception {
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new Exception("图片读取失败");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));

        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((scanMode & MODE_BARCODE) != 0) {
            formats.addAll(ONE_D_FORMATS);
        }
        if ((scanMode & MODE_QRCODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        Result result;
        try {
            result = new MultiFormatReader().decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            throw new Exception("未发现条形码或二维码");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bundle.putByteArray("barcode_bitmap", out.toByteArray());
        return result;
    }
}
