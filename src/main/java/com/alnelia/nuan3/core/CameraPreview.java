/*
 * Holds one static, process-wide camera and its off-screen preview target. SetCameraConfig only
 * records the wanted preview size and camera id. OpenCamera applies them, picking the nearest
 * supported preview size, and SwitchCamera advances the id and reopens if a camera is open. Each
 * open first closes the previous camera, and CloseCamera is harmless when nothing is open.
 */
package com.alnelia.nuan3.core;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

// 后台摄像头（opencv识别用）：按设置的尺寸和摄像头id打开预览，不显示画面
public class CameraPreview {

    private static final String TAG = "CameraPreview";
    private static int sWidth = 640;
    private static int sHeight = 480;
    private static int sCameraId = 0;
    private static Camera sCamera;
    private static SurfaceTexture sTexture;

    /**
     * Takes effect at the next OpenCamera; an already open camera keeps its current settings.
     */
    public static void SetCameraConfig(int width, int height, int cameraId) {
        sWidth = width;
        sHeight = height;
        sCameraId = cameraId;
    }

    public static boolean OpenCamera() {
        // Releasing first matters because a camera this process already holds cannot be opened
        // again.
        CloseCamera();
        try {
            sCamera = Camera.open(sCameraId);
            Camera.Parameters params = sCamera.getParameters();
            Camera.Size size = closestSize(params);
            // Falls back to the configured size when the device lists no supported preview sizes.
            params.setPreviewSize(size == null ? sWidth : size.width, size == null ? sHeight : size.height);
            sCamera.setParameters(params);
            // A preview must have a target, so frames go to a SurfaceTexture that is never shown.
            sTexture = new SurfaceTexture(0);
            sCamera.setPreviewTexture(sTexture);
            sCamera.startPreview();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "open camera " + sCameraId + " failed", e);
            // Clears whatever was set up before the failure, leaving sCamera and sTexture null.
            CloseCamera();
            return false;
        }
    }

    // 切换到下一个摄像头，正在预览时重新打开
    public static void SwitchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        // Wraps around the camera count: with two cameras, id 1 becomes 0.
        sCameraId = (sCameraId + 1) % count;
        if (sCamera != null) {
            OpenCamera();
        }
    }

    public static void CloseCamera() {
        if (sCamera != null) {
            sCamera.stopPreview();
            sCamera.release();
            sCamera = null;
        }
        if (sTexture != null) {
            sTexture.release();
            sTexture = null;
        }
    }

    // 支持的预览尺寸中最接近设置的一个
    private static Camera.Size closestSize(Camera.Parameters params) {
        Camera.Size best = null;
        if (params.getSupportedPreviewSizes() == null) {
            return null;
        }
        for (Camera.Size s : params.getSupportedPreviewSizes()) {
            // Strict less-than keeps the earliest size among equal distances.
            if (best == null || distance(s) < distance(best)) {
                best = s;
            }
        }
        return best;
    }

    private static int distance(Camera.Size s) {
        // Sum of the width and height differences. For a 320x240 target, 352x288 scores 32 + 48 =
        // 80 and 320x240 scores 0.
        return Math.abs(s.width - sWidth) + Math.abs(s.height - sHeight);
    }
}
