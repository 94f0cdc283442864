/*
 * Shows a dialog with an optional title, an optional message and one confirm button. The
 * constructor only stores the texts and the callback, onCreate inflates the layout and calls
 * initViews to bind them, and a confirm click reports to the callback and then closes the dialog.
 */
package cn.sellavia.app.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import baselib.core.android.common.listener.SafeClickListener;

import cn.sellavia.app.android.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * 电池使用方法对话框
 */
public class BatteryUseDialog extends AlertDialog {
    private String title;
    private String message;
    private ConfirmListener confirmListener;

    private GifImageView gifImageView;

    /**
     * The custom dialog style is applied through the superclass, while title, message and listener
     * are only kept here until onCreate builds the views.
     */
    public BatteryUseDialog(@NonNull Context context, String title, String message, ConfirmListener listener) {
        super(context, R.style.dialog);
        this.title = title;
        this.message = message;
        this.confirmListener = listener;
    }

    private void initViews() {
        TextView txtTitle = findViewById(R.id.tvTitle);
        // An empty or null title is hidden with GONE, so the layout collapses instead of leaving a
        // blank row; the message below follows the same rule.
        if (TextUtils.isEmpty(title)) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title);
        }

        TextView txtMsg = findViewById(R.id.tvMsg);
        if (TextUtils.isEmpty(message)) {
            txtMsg.setVisibility(View.GONE);
        } else {
            txtMsg.setVisibility(View.VISIBLE);
            txtMsg.setText(message);
        }

        View btnConfirm;
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new ConfirmClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_battery_use);

        // Taps outside the dialog don't close it; this call does not change how the back key
        // behaves.
        setCanceledOnTouchOutside(false);

        initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifImageView != null) {
            gifImageView = null;
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    private class ConfirmClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            if (id == R.id.btnConfirm) {
                // The listener is called without a null check, so the constructor must get a
                // non-null ConfirmListener; the dialog is dismissed only after the callback
                // returns.
                confirmListener.onConfirm();
                BatteryUseDialog.this.dismiss();
            }
        }
    }
}
