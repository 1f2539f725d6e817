/*
 * Builds and shows the camera permission prompt. run reads a stored flag under the CAMERA
 * permission key, picks the matching message, and gives the same flag to the yes-listener so the
 * button acts on the message that was shown.
 */
package com.alnelia.nuan3.channel;

import android.Manifest;

import com.alnelia.nuan3.core.PermissionAlertView;
import com.tencent.tmgp.qjnn.R;

import org.cocos2dx.lib.Cocos2dxHelper;

class CameraPermissionTask implements Runnable {

    final ChannelHelper channelHelper;

    CameraPermissionTask(ChannelHelper channelHelper){
        this.channelHelper = channelHelper;
    }

    // 摄像头权限提示框
    @Override
    public void run() {
        // With no stored value the flag defaults to true, which selects the in-app permission
        // request message and the request path.
        boolean notGotoPermission = Cocos2dxHelper.getBoolForKey(Manifest.permission.CAMERA, true);
        PermissionAlertView alert = new PermissionAlertView(ChannelHelper.context, notGotoPermission);
        alert.setMessage(ChannelHelper.context.getString(notGotoPermission ? R.string.permission_camera_msg : R.string.goto_permission_camera_msg));
        alert.setYesOnclickListener("", new CameraYesClickListener(this, notGotoPermission));
        alert.setNoOnclickListener("", new CameraNoClickListener(this));
        alert.show();
    }
}
