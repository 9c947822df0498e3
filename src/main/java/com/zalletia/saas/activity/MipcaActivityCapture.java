package com.zalletia.saas.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalletia.saas.R;
import com.zalletia.saas.util.CommonTitleBar;
import com.zalletia.saas.util.L;
import com.zalletia.saas.util.T;

import java.io.IOException;

/**
 * 扫一扫：the back camera's preview frames are searched for a QR code; the first address found is
 * opened in QrCodeLoginActivity (its "url" extra) to confirm the web login.
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * Set once the preview surface exists; the preview starts when both it and the camera exist.
     */
    private SurfaceHolder holder;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonTitleBar.getTitleBar(this, "扫一扫");
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        if (camera == null) {
            T.showLong(this, "无法打开相机");
            return;
        }
        // The preview is turned to portrait on screen only. The frames given to onPreviewFrame
        // keep the camera's own orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released while paused so other apps can use it. onResume opens it again.
        closeCamera();
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame is delivered for
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    /**
     * Frames are NV21: the luminance plane (width x height bytes) comes first, which is all the
     * decoder reads. A frame without a readable code is skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        Camera.Size size = previewCamera.getParameters().getPreviewSize();
        // The crop covers the whole frame, and false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return;
        } finally {
            // The reader is reset after both a miss and a hit, so state from one frame does not
            // carry into the next.
            reader.reset();
        }
        // The camera is closed before leaving, so a later frame cannot open a second login screen.
        closeCamera();
        Intent intent = new Intent(this, QrCodeLoginActivity.class);
        intent.putExtra("url", result.getText());
        startActivity(intent);
        finish();
    }
}
