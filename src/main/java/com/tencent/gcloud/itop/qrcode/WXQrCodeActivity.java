package com.tencent.gcloud.itop.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.gcloud.itop.tools.ITOPLog;
import com.tencent.tmgp.qjnn.R;

/**
 * Shows the WeChat QR code QRLogin received, then the scanned state. QRLogin starts this activity
 * again for every state change (extra "action"), so a running instance gets it in onNewIntent.
 * Backing out cancels the QR login.
 */
public class WXQrCodeActivity extends Activity {
    public static final String QRCODE_READY = "com.tencent.msdk.weixin.qrcode.QRCODE_READY";
    public static final String QRCODE_SCANNED = "com.tencent.msdk.weixin.qrcode.QRCODE_SCANNED";
    public static final String HIDE_AUTH = "com.tencent.msdk.weixin.qrcode.HIDE_AUTH";

    private ImageView mQrCodeImg;
    private TextView mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itop_qrcode);
        mQrCodeImg = findViewById(R.id.itop_qrcode_img);
        mTip = findViewById(R.id.itop_qrcode_tip);
        showState(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showState(intent);
    }

    @Override
    public void onBackPressed() {
        ITOPLog.d("user left the qr code screen");
        QRLogin.getInstance("").cancel(true);
        finish();
    }

    private void showState(Intent intent) {
        String action = intent.getStringExtra("action");
        ITOPLog.d("qr code screen action = " + action);
        if (QRCODE_READY.equals(action)) {
            mQrCodeImg.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("qrcode_img")));
            mQrCodeImg.setAlpha(1f);
            mTip.setText(R.string.itop_qrcode_tip);
        } else if (QRCODE_SCANNED.equals(action)) {
            // The code stays, dimmed, while the user confirms on the phone.
            mQrCodeImg.setAlpha(0.3f);
            mTip.setText(R.string.itop_qrcode_scanned);
        } else if (HIDE_AUTH.equals(action)) {
            finish();
        }
    }
}
