/*
 * Factory-built loading dialog with no title, whose message line hides itself when no message is
 * given.
 */
package com.alnelia.nuan3.core;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

// 加载中对话框：转圈和可选的文字
public class BaseProgressDialog extends Dialog {

    /**
     * Private, so instances come only from onCreateDialog, which fills in the layout.
     */
    private BaseProgressDialog(Context context) {
        super(context);
    }

    public static BaseProgressDialog onCreateDialog(Context context, String message) {
        BaseProgressDialog dialog = new BaseProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.base_progress_dialog);
        TextView messageView = dialog.findViewById(R.id.progress_message);
        messageView.setText(message);
        // A null or empty message hides the text view with GONE, so the view takes no layout
        // space.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
