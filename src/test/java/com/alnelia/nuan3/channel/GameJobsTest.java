/*
 * Robolectric tests that start ChannelHelper and check its game-facing jobs. They cover encoding,
 * device facts, toasts and popups, screenshots from GL pixels, the camera permission flow, the
 * detection hand-off and debug log capture. Each test builds a fresh activity through start, which
 * sets the focused view and drains the main looper so that posted UI work has run. Native calls
 * are checked as log lines under one tag, each message being the call written out as text.
 */
package com.alnelia.nuan3.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.alnelia.nuan3.core.CameraPreview;
import com.alnelia.nuan3.core.LogcatHelper;
import com.alnelia.nuan3.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game side's own jobs, from ChannelHelper started by Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Static state outlives each test. The open camera, ChannelHelper.context and the logcat
     * singleton are reset here so that one test's leftovers cannot affect the next.
     */
    @Before
    public void reset() {
        ShadowLog.clear();
        ShadowCamera.clearCameraInfo();
        CameraPreview.CloseCamera();
        ChannelHelper.context = null;
        LogcatHelper.getInstance(RuntimeEnvironment.getApplication()).stop();
    }

    private static ChannelHelper start() {
        ChannelHelper a = Robolectric.buildActivity(ChannelHelper.class).setup().get();
        // Robolectric keeps no focus of its own: report the view that holds it (the game's screen)
        shadowOf(a).setCurrentFocus(a.getWindow().getDecorView().findFocus());
        // Runs the tasks the activity posted during creation before the test inspects it.
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when some log line under that tag equals the call string exactly, arguments included.
     */
    private static boolean nativeCalled(String call) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nnchannelcn")) {
            if (item.msg.equals(call)) {
                return true;
            }
        }
        return false;
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void encodeAndFacts() throws Exception {
        ChannelHelper a = start();
        // Each byte becomes two lowercase hex digits, so 0xff gives "ff". An empty array gives
        // null rather than an empty string.
        assertEquals("00ff7f", ChannelHelper.bytesToHexString(new byte[]{0, (byte) 0xff, 0x7f}));
        assertNull(ChannelHelper.bytesToHexString(new byte[0]));
        // Reference value: encode must equal the Base64 of JCE ARCFOUR under the request key,
        // applied to "strData=" plus the text plus the request data.
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ChannelHelper.getReqEncodeKey().getBytes("UTF-8"), "ARCFOUR"));
        byte[] expected = rc4.doFinal(("strData=战斗" + ChannelHelper.getReqData()).getBytes("UTF-8"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(expected), a.encode("战斗"));

        assertEquals("1.0.0", a.getVersionCode());
        assertEquals("1", a.getVersionBuild());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(1, a.getStorageState());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, a.getStorageState());
        assertTrue(a.getTotalMemory() > 0);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), a.getExternalSDDir());
        // With no camera info registered there is no rear camera. Adding a default CameraInfo,
        // whose facing is back, flips the answer.
        assertFalse(a.checkCameraRear());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertTrue(a.checkCameraRear());
        assertEquals("com.tencent.tmgp.qjnn", a.getClientInfo(5));
    }

    @Test
    public void toastPopupsAndDialog() {
        ChannelHelper a = start();
        a.showToast("你好");
        idle();
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // The first call shows the exit prompt; the second dismisses it and sets the field to
        // null.
        a.showPopWindow();
        idle();
        assertTrue(a.popWindow.isShowing());
        assertEquals("是否退出游戏?",
                ((TextView) a.popWindow.getContentView().findViewById(R.id.popup_message)).getText().toString());
        a.showPopWindow();
        idle();
        assertNull(a.popWindow);

        a.showDialog();
        idle();
        // showDialog shows a progress dialog, and dissDialog hides that same instance.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        a.dissDialog();
        idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void screenshots() throws Exception {
        ChannelHelper a = start();
        // GL rows bottom-up, RGBA bytes (little-endian int 0xAABBGGRR): bottom row red, top row blue
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, m, args) -> {
                    // Only glReadPixels is answered. Width 2 (args[2]) gets four ints for the 2x2
                    // read, and any other width gets the two-int column used for the 1x1 read at y
                    // 1.
                    if (m.getName().equals("glReadPixels")) {
                        ((IntBuffer) args[6]).put((Integer) args[2] == 2 ? new int[]{0xff0000ff, 0xff0000ff, 0xffff0000, 0xffff0000}
                                : new int[]{0xff00ff00, 0x800011ff});
                    }
                    return null;
                });
        // Trace: 0xff0000ff has R=ff in GL byte order, so the bottom row is red. The bitmap is
        // flipped, so its top row holds the 0xffff0000 pair, which reads as blue 0xff0000ff in
        // Android ARGB.
        Bitmap bmp = ChannelHelper.SavePixels(0, 0, 2, 2, gl);
        assertEquals(0xff0000ff, bmp.getPixel(0, 0)); // blue on top
        assertEquals(0xffff0000, bmp.getPixel(1, 1)); // red at the bottom
        // rows from y up, translucent alpha kept
        assertEquals(0x80ff1100, ChannelHelper.SavePixels(0, 1, 1, 1, gl).getPixel(0, 0));
        File pic = new File(a.getCacheDir(), "pic.jpg");
        // savePic writes the same pixels to the given path; this only checks that the file is
        // non-empty.
        ChannelHelper.savePic(0, 0, 2, 2, pic.getPath(), gl);
        assertTrue(pic.length() > 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getBitmap looks names up in the Cocos2d-x writable path, and bitmapSaveToSd copies the
        // file into image/ under the external cache dir.
        File shot = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(a.getBitmap("shot.png"));
        assertTrue(a.bitmapSaveToSd("shot.png"));
        assertTrue(new File(a.getExternalCacheDir(), "image/shot.png").length() > 0);

        assertNull(a.getBitmap("missing.png"));
        idle();
        assertEquals("没有找到截图", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees the toast from bitmapSaveToSd, not the one left by
        // getBitmap.
        ShadowToast.reset();
        assertFalse(a.bitmapSaveToSd("missing.png"));
        idle();
        assertEquals("没有找到截图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPermissionPromptsAndCamera() throws Exception {
        ChannelHelper a = start();
        // Size and id are stored now and used only once permission lets the camera open.
        a.setBgCameraConfig(320, 240, 1);
        assertFalse(a.openBgCamera());
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.permission_camera_msg), dialogText(ask, R.id.alert_message));
        // Clicking allow requests CAMERA with request code 200, the code
        // onRequestPermissionsResult watches for.
        ask.findViewById(R.id.alert_yes).performClick();
        assertEquals(200, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        // A denial stores the flag. The next openBgCamera then shows the go-to-settings message,
        // whose yes button opens this app's details page.
        a.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(a.openBgCamera());
        idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.goto_permission_camera_msg), dialogText(settings, R.id.alert_message));
        settings.findViewById(R.id.alert_yes).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.tencent.tmgp.qjnn", started.getData().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        assertTrue(a.openBgCamera());
        // The camera opened is id 1, as set through setBgCameraConfig.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = openCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        // With two cameras the id wraps, (1 + 1) % 2 = 0, and reopening releases the earlier
        // camera first.
        a.switchBgCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isReleased());
        camera = openCamera();
        a.stopBgCamera();
        assertTrue(shadowOf(camera).isReleased());

        // An intent carrying open_camera_failed makes the activity show the no-permission toast.
        a.onNewIntent(new Intent().putExtra("open_camera_failed", true));
        idle();
        assertEquals(a.getString(R.string.no_camera_permission), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads CameraPreview's private static camera by reflection, to check its preview and release
     * state.
     */
    private static Camera openCamera() throws Exception {
        Field f = CameraPreview.class.getDeclaredField("sCamera");
        f.setAccessible(true);
        return (Camera) f.get(null);
    }

    @Test
    public void detectionHandOff() {
        ChannelHelper a = start();
        // While detection is on, the result JSON is passed unchanged to updateDetectedObjsInfo and
        // the flag clears.
        a.CascadeBegin();
        assertTrue(a.isDetectingObjects());
        a.setCascadeResult("[{\"id\":3}]");
        assertTrue(nativeCalled("updateDetectedObjsInfo([{\"id\":3}])"));
        assertFalse(a.isDetectingObjects());
    }

    @Test
    public void debugBuildCapturesLog() {
        // The flag is set before start so the activity sees a debuggable app and begins log
        // capture, leaving exactly one file; stop then ends the capture thread.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ChannelHelper a = start();
        File[] logs = a.getExternalFilesDir("log").listFiles();
        LogcatHelper.getInstance(a).stop();
        assertNotNull(logs);
        assertEquals(1, logs.length);
    }
}
