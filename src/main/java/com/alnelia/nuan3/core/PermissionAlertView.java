/*
 * Dialog with no title, a message and yes/no buttons. Each button dismisses the dialog before
 * calling the listener given for it.
 */
package com.alnelia.nuan3.core;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

// 权限提示框：提示文字和确定/取消按钮
public class PermissionAlertView extends Dialog {

    private final TextView messageView;
    private final Button yesButton;
    private final Button noButton;

    // askPermission: true 请求权限（按钮“允许”），false 去设置页面开启（按钮“去设置”）
    public PermissionAlertView(Context context, boolean askPermission) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_alert_view);
        messageView = findViewById(R.id.alert_message);
        yesButton = findViewById(R.id.alert_yes);
        noButton = findViewById(R.id.alert_no);
        // The default yes label comes from resources; a non-empty text passed to
        // setYesOnclickListener replaces it.
        yesButton.setText(askPermission ? R.string.permission_allow : R.string.permission_settings);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    // text为空时保留按钮原来的文字
    public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            yesButton.setText(text);
        }
        // The listener must not be null, because it is called unchecked on each click.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means this dialog is already gone when the listener runs and
                // may open another one.
                dismiss();
                listener.onYesClick();
            }
        });
    }

    /**
     * Same rules as the yes button: empty text keeps the layout's label, and the listener must not
     * be null.
     */
    public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            noButton.setText(text);
        }
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onNoClick();
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
