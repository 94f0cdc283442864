/*
 * Shows a small, centered, square dialog that holds only an optional message. onCreate makes the
 * window a third of the screen width on each side, then inflates the layout and fills in the
 * message in initViews.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.resources.util.StringUtil;

public class TransparentDialog extends AlertDialog {

    private String message;

    protected TransparentDialog() {
        super(null);
    }

    private void initViews() {
        TextView tv2 = (TextView) findViewById(ViewIds.tvMsg);
        // A null or empty message hides the view.
        if (TextUtils.isEmpty(message)) {
            tv2.setVisibility(View.GONE);
        } else {
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // getContext() is cast to Activity, so an Activity context is needed. For example, a 1080
        // px wide screen gives a 360 by 360 px window.
        final int windowWidth = StringUtil.getDisplayMetrics((Activity) getContext()).widthPixels;
        window.setLayout(windowWidth / 3, windowWidth / 3);
        setContentView(LayoutIds.dialog_transparent);
        initViews();
    }
}
