/*
 * Shows a two-button dialog with an optional title and message, and forwards cancel and confirm
 * clicks to an OnCommonDialogListener. The constructor only stores its arguments; onCreate
 * inflates the layout and initViews binds them to the views. Cancel closes the dialog only when
 * the listener's canDismiss returns true. Confirm never closes it, so closing is left to the
 * listener.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.resources.util.ResUtil;

public class CommonDialog extends AlertDialog implements View.OnClickListener {

    public interface OnCommonDialogListener {
        void onCancel();
        void onConfirm();
        /**
         * Whether cancel also closes the dialog. Listeners answer under either name; by default
         * it stays open.
         */
        default boolean canDismiss() {
            // onClick calls only canDismiss, so a listener that overrides canDismiss decides the
            // answer even if it also overrides shouldDismiss.
            return shouldDismiss();
        }
        default boolean shouldDismiss() {
            return false;
        }
    }

    private String title;
    private String message;
    private OnCommonDialogListener listener;
    /**
     * These are public so callers can restyle them, but they stay null until onCreate has run
     * initViews.
     */
    public TextView messageView,cancelButton, confirmButton;

    /**
     * Holds a color resource id; 0 keeps the confirm text color that the layout defines.
     */
    @ColorRes
    private int confirmTextColor;
    /**
     * Left at its default of false, so touching outside the dialog does not cancel it.
     */
    private boolean cancelableOnTouchOutside;

    public CommonDialog(@NonNull Context ctx, String title, String message, OnCommonDialogListener listener) {
        // This short form uses del_color as the confirm text color.
        this(ctx, title, message, ColorIds.del_color, listener);
    }

    public CommonDialog(@NonNull Context ctx, String title, String message,
                        @ColorRes int confirmTextColor, OnCommonDialogListener listener) {
        super(ctx, StyleIds.dialog);
        this.title = title;
        this.message = message;
        this.confirmTextColor = confirmTextColor;
        this.listener = listener;
    }

    private void initViews() {
        TextView tv = (TextView) findViewById(ViewIds.tvTitle);
        // A null or empty title hides the title view entirely instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }
        messageView = (TextView) findViewById(ViewIds.tvMsg);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
        cancelButton = (TextView) findViewById(ViewIds.tv_cancel);
        cancelButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(ViewIds.tv_confirm);
        if (confirmTextColor != 0) {
            confirmButton.setTextColor(ResUtil.getColor(confirmTextColor));
        }
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.tv_cancel) {
            // There is no null check, so a non-null listener must be supplied before either button
            // is clicked.
            listener.onCancel();
            if (listener.canDismiss()) {
                dismiss();
            }
        } else if (id == ViewIds.tv_confirm) {
            // Confirm leaves the dialog open, so the listener has to dismiss it itself.
            listener.onConfirm();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_common);
        setCanceledOnTouchOutside(cancelableOnTouchOutside);
        initViews();
    }
}
