/*
 * Shows a message with an optional title and one confirm button. Clicking the button calls the
 * OnOneConfirmListener if one is set and closes the dialog. onCreate inflates the layout and
 * initViews applies the texts and wires the button.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

public class OneConfirmDialog extends AlertDialog implements View.OnClickListener {

    private OnOneConfirmListener listener;
    private String title;
    private String message;

    public OneConfirmDialog(@NonNull Context context, String title, String message, OnOneConfirmListener listener) {
        super(context, StyleIds.dialog);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    private void initViews() {
        // The title view is changed only when a title is given; otherwise its visibility comes
        // from the layout.
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = (TextView) findViewById(ViewIds.tvTitle);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
        TextView tvMsg = ((TextView) findViewById(ViewIds.tv_msg));
        // Unlike the title, the message is always set, even when it is null or empty.
        tvMsg.setText(message);

        findViewById(ViewIds.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // dismiss sits inside the id check, so only the confirm view closes the dialog through
        // this handler.
        if (view.getId() == ViewIds.tv_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_one_confirm);
        initViews();
    }

    public interface OnOneConfirmListener {
        void onConfirm();
    }
}
