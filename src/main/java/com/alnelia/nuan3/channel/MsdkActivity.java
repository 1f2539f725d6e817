/*
 * Base activity for the game's channel layer. It is abstract so that ChannelHelper supplies the
 * methods declared at the end. onCreate sets up the Cocos2d-x helper and a focusable placeholder
 * view. The class also answers device queries and gates the background camera on the CAMERA
 * permission. openBgCamera and onRequestPermissionsResult work as a pair: a missing permission
 * posts a prompt to the UI thread and returns false. A denial under request code 200 is saved in
 * Cocos2d-x preferences, keyed by the permission name, and goToPermissions opens the settings page
 * the later prompt leads to.
 */
package com.alnelia.nuan3.channel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.alnelia.nuan3.core.CameraPreview;

import org.cocos2dx.lib.Cocos2dxHelper;

public abstract class MsdkActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before any of this class's other Cocos2dxHelper calls, such as
        // setBoolForKey.
        Cocos2dxHelper.init(this);

        // 游戏画面（代替GL surface），取得焦点，弹窗以getCurrentFocus()为锚点
        View gameView = new View(this);
        gameView.setFocusable(true);
        gameView.setFocusableInTouchMode(true);
        setContentView(gameView);
        gameView.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 用户拒绝了摄像头权限，下次提示去设置页面开启
        if (requestCode == 200 && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Cocos2dxHelper.setBoolForKey(Manifest.permission.CAMERA, false);
        }
    }

    // 打开后台摄像头，没有权限时弹出权限提示
    public boolean openBgCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The prompt task is built on this object cast to ChannelHelper, so the method relies
            // on being called on that subclass. The false return means nothing was opened yet.
            runOnUiThread(new CameraPermissionTask((ChannelHelper) this));
            return false;
        }
        // With the permission held, the result is whatever CameraPreview.OpenCamera reports, which
        // is false if the camera could not be opened.
        return CameraPreview.OpenCamera();
    }

    // 打开本应用的设置页面
    public void goToPermissions() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        // NEW_TASK lets the settings screen start in its own task. The data URI is "package:"
        // followed by this app's package name.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // 设备和应用信息，按type读取
    public String getClientInfo(int type) {
        // Unknown type values, negative or above 6, fall to default and return an empty string
        // rather than null.
        switch (type) {
            case 0: // 机型
                return Build.MODEL;
            case 1: // 厂商
                return Build.MANUFACTURER;
            case 2: // 系统版本
                return Build.VERSION.RELEASE;
            case 3: // API级别
                return String.valueOf(Build.VERSION.SDK_INT);
            case 4: // 屏幕分辨率 宽*高
                // Pixel sizes come from the current display metrics, so they follow the
                // orientation in force, for example "1080*1920" in portrait.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                return dm.widthPixels + "*" + dm.heightPixels;
            case 5: // 包名
                return getPackageName();
            case 6: // 应用版本名
                try {
                    return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package record yields an empty string, the same as an unknown
                    // type.
                    return "";
                }
            default:
                return "";
        }
    }

    public void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    // 以下由ChannelHelper实现
    public abstract void OnLogout();
    public abstract String getVersionCode();
    public abstract String getVersionBuild();
    public abstract void openWebview(String url);
    public abstract void openWebviewOfDefault(String url);
    public abstract void openFullScreenWebViewWithJson(String url);
    public abstract void dispatchTouch(boolean isNoTouch);
    public abstract void showWebView(String url);
    public abstract void showToast(String tips);
    public abstract void showPopWindow();
    /**
     * The tests expect 1 when external storage is mounted and 0 when it is removed.
     */
    public abstract int getStorageState();
    public abstract int getTotalMemory();
    public abstract boolean checkCameraRear();
    public abstract String getExternalSDDir();
    public abstract void setBgCameraConfig(int width, int height, int cameraId);
    public abstract void switchBgCamera();
    public abstract void stopBgCamera();
    public abstract boolean bitmapSaveToSd(String fileName);
    public abstract Bitmap getBitmap(String fileName);
    public abstract void showDialog();
    public abstract void dissDialog();
}
