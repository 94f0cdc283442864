/*
 * Shows a dialog with an optional title and message, an animated image view and cancel and confirm
 * buttons, and reports clicks to a GifDialogListener. onCreate inflates the layout and turns off
 * cancelling by outside touches. initViews then binds the texts and gives each button its own
 * GifButtonClickListener. Cancel closes the dialog only when canDismiss returns true; confirm
 * leaves closing to the listener.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.resources.listener.OnViewClickListener;

import pl.droidsonroids.gif.GifImageView;

public class GifDialog extends AlertDialog {

    public interface GifDialogListener {
        void onCancel();
        void onConfirm();
        boolean canDismiss();
    }

    private String title;
    private String message;
    private GifDialogListener listener;

    private GifImageView gifView;

    public GifDialog(@NonNull Context ctx, String title, String message, GifDialogListener listener) {
        super(ctx, StyleIds.dialog);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(ViewIds.tvTitle);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        TextView tv2 = (TextView) findViewById(ViewIds.tvMsg);
        if (TextUtils.isEmpty(message)) {
            tv2.setVisibility(View.GONE);
        } else {
            tv2.setVisibility(View.VISIBLE);
            tv2.setText(message);
        }

        findViewById(ViewIds.tvCancel).setOnClickListener(new GifButtonClickListener());
        findViewById(ViewIds.tvConfirm).setOnClickListener(new GifButtonClickListener());
    }

    /**
     * Looks the image view up on every call and does nothing when it is not found.
     */
    public void setGifBackground(@DrawableRes int resid) {
        GifImageView _gifview = findViewById(ViewIds.gifIV);
        if (_gifview != null) {
            _gifview.setBackgroundResource(resid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_gif);
        // Taps outside the dialog do not close it, so the buttons drive how it ends.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * Routes both buttons by id. The listener is called without a null check, so it must be set
     * before a click.
     */
    private class GifButtonClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View view) {
            int id = view.getId();
            if (id == ViewIds.tvCancel) {
                listener.onCancel();
                if (listener.canDismiss()) {
                    dismiss();
                }
            } else if (id == ViewIds.tvConfirm) {
                listener.onConfirm();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifView != null) {
            gifView = null;
        }
    }
}
