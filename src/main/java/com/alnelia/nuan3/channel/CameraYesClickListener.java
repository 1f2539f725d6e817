/*
 * Acts on the 'yes' button of the camera prompt. With the flag true it asks the system for CAMERA
 * through ActivityCompat; otherwise it hands off to ChannelHelper.goToPermissions on the owning
 * task. The flag is fixed at construction.
 */
package com.alnelia.nuan3.channel;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.alnelia.nuan3.core.PermissionAlertView;

class CameraYesClickListener implements PermissionAlertView.onYesOnclickListener {

    final CameraPermissionTask owner;
    final boolean notGotoPermission;

    CameraYesClickListener(CameraPermissionTask owner, boolean notGotoPermission){
        this.owner = owner;
        this.notGotoPermission = notGotoPermission;
    }

    @Override
    public void onYesClick() {
        if (notGotoPermission){
            // context is the ChannelHelper activity, so the answer to request code 200 arrives in
            // its onRequestPermissionsResult, which forwards it to the base class and
            // MSDKPlatform.
            ActivityCompat.requestPermissions((Activity)ChannelHelper.context, new String[]{ Manifest.permission.CAMERA}, 200);
        } else {
            owner.channelHelper.goToPermissions();
        }
    }
}
