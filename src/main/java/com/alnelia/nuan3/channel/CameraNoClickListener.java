/*
 * Receives the 'no' button press of the camera permission prompt that CameraPermissionTask.run
 * builds; the handler body is empty, so this class starts no request.
 */
package com.alnelia.nuan3.channel;

import com.alnelia.nuan3.core.PermissionAlertView;

class CameraNoClickListener implements PermissionAlertView.onNoOnclickListener {

    final CameraPermissionTask owner;

    CameraNoClickListener(CameraPermissionTask owner){
        this.owner = owner;

    }

    @Override
    public void onNoClick() {

    }
}
