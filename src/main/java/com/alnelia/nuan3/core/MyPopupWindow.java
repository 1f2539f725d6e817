/*
 * Full-width popup built from a layout with a message and two buttons that share one click
 * listener.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

// 底部提示弹窗：文字和两个按钮（btn_1、btn_2），点击交给listener
public class MyPopupWindow extends PopupWindow {

    private final Button button1;
    private final Button button2;

    public MyPopupWindow(Activity context, View.OnClickListener itemsOnClick, String message) {
        super(context);
        // Inflated without a parent, so the width and height set below decide the window size.
        View view = LayoutInflater.from(context).inflate(R.layout.my_popup_window, null);
        ((TextView) view.findViewById(R.id.popup_message)).setText(message);
        button1 = view.findViewById(R.id.btn_1);
        button2 = view.findViewById(R.id.btn_2);
        // Both buttons share one listener, which must tell them apart by view id.
        button1.setOnClickListener(itemsOnClick);
        button2.setOnClickListener(itemsOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setButton1Text(String text) {
        button1.setText(text);
    }

    public void setButton2Text(String text) {
        button2.setText(text);
    }
}
