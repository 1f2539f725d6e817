package com.alnelia.nuan3.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app through its manifest's launcher intent in Robolectric, lets the main looper run and
 * prints the SDK's init result and each call that reached the native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A debug build's first launch, before any activity has set the static context, starts the log capture.
        ChannelHelper.context = null;
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ChannelHelper activity = (ChannelHelper) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(ChannelHelper.class), launch)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Field initOk = ChannelHelper.class.getDeclaredField("isMsdkInitSucc");
        initOk.setAccessible(true);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("nnchannelcn") || item.tag.startsWith("onInitCompleteNotify")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println(launch.getComponent().getClassName() + " running, isMsdkInitSucc = " + initOk.get(activity));
        assertTrue((Boolean) initOk.get(activity));
        assertEquals(1, app.getExternalFilesDir("log").list().length);
    }
}
