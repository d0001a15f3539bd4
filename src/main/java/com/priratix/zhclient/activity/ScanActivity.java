/*
 * Opens the back camera in onResume when the camera permission is held and releases it in onPause.
 * The preview needs both the Camera and the SurfaceHolder, so it is started by whichever of
 * openCamera and surfaceCreated runs second. Each preview frame is handed to FrameDecoder.decode
 * until it returns true, and the OnDecodeListener getters map the crop view's rectangle from
 * screen pixels into preview-frame pixels. handleDecode returns the decoded text under the key
 * phone with RESULT_OK.
 */
package com.priratix.zhclient.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brasania.xtxbtaxiapp.dc.R;
import com.zbar.lib.FrameDecoder;
import com.zbar.lib.OnDecodeListener;

/**
 * 扫描司机二维码：相机预览帧在取景框内解码，识别出的文字以 "phone" 返回
 */
public class ScanActivity extends BaseActivity implements OnDecodeListener, SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView sv_preview;// 相机预览
    private View v_crop;// 取景框
    private Camera camera;
    private SurfaceHolder holder;
    private int frameWidth, frameHeight;// 预览帧的宽高
    /**
     * Created while the Activity is built on the main thread, so it posts to the main looper; it
     * is handed out by getHandler.
     */
    private final Handler handler = new Handler();
    /**
     * Becomes true on the first successful decode and is never reset, so later frames are ignored
     * for the rest of this Activity.
     */
    private boolean decoded;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan);
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        sv_preview = $(R.id.sv_preview);
        v_crop = $(R.id.v_crop);
    }

    @Override
    protected void initEvent() {
        View iv_pre = $(R.id.iv_pre);
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sv_preview.getHolder().addCallback(this);
    }

    @Override
    protected void initData() {
        // Only asks for permission here; the camera is opened in onResume once the check passes,
        // which also runs on return from PermissionsActivity.
        if (mPermissionsChecker.lacksPermissions(camera_permissions)) {
            startPermissionsActivity(camera_permissions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFinishing keeps the camera closed when this page is already closing, for example after
        // the permission was refused.
        if (!isFinishing() && !mPermissionsChecker.lacksPermissions(camera_permissions)) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The frame callback is removed first so no frame reaches onPreviewFrame during
            // teardown. Setting camera to null lets onResume open a fresh one and makes
            // surfaceCreated skip the preview.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void openCamera() {
        try {
            // Camera.open returns null on a device without a back camera; the NullPointerException
            // that follows lands in the catch, like a camera held by another app, which shows a
            // tip and closes the page.
            camera = Camera.open();
            camera.setDisplayOrientation(90);// 竖屏预览
            // The preview size is read once here and is then used both by the decoder call and by
            // the crop getters.
            Camera.Size size = camera.getParameters().getPreviewSize();
            frameWidth = size.width;
            frameHeight = size.height;
            camera.setPreviewCallback(this);
            if (holder != null) {
                startPreview();
            }
        } catch (Exception e) {
            tips(getString(R.string.scan_no_camera));
            finish();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            tips(getString(R.string.scan_no_camera));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored even before the camera opens, so openCamera can start the preview later.
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoded) {
            decoded = FrameDecoder.decode(data, frameWidth, frameHeight, this);
        }
    }

    //////////////// 取景框在预览帧中的位置 ////////////////

    @Override
    public boolean isNeedCapture() {
        return false;
    }

    @Override
    public int getX() {
        // Scales view pixels to frame pixels: crop left 120 in a 720-pixel-wide preview with frame
        // width 1280 gives 120 * 1280 / 720 = 213 after integer division. A width of zero before
        // layout returns 0 instead of dividing by zero.
        return sv_preview.getWidth() == 0 ? 0 : v_crop.getLeft() * frameWidth / sv_preview.getWidth();
    }

    @Override
    public int getY() {
        return sv_preview.getHeight() == 0 ? 0 : v_crop.getTop() * frameHeight / sv_preview.getHeight();
    }

    @Override
    public int getCropWidth() {
        // Same scaling for the crop size; multiplying before dividing keeps precision in integer
        // arithmetic.
        return sv_preview.getWidth() == 0 ? 0 : v_crop.getWidth() * frameWidth / sv_preview.getWidth();
    }

    @Override
    public int getCropHeight() {
        return sv_preview.getHeight() == 0 ? 0 : v_crop.getHeight() * frameHeight / sv_preview.getHeight();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void handleDecode(String result) {
        Intent i = new Intent();
        i.putExtra("phone", result);
        setResult(RESULT_OK, i);
        finish();
    }
}
