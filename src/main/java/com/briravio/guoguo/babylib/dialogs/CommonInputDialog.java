/*
 * Shows a text prompt with cancel and confirm buttons and passes the entered text to an
 * OnInputListener. onCreate clears the alt-focusable IME flag so the soft keyboard can appear for
 * the input. It then inflates the layout and calls initViews to apply the title, the hint and the
 * optional password mode. On confirm the text must pass an emptiness check and then the listener's
 * validate before onConfirm is called. Either failure shows a toast and keeps the dialog open.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

public class CommonInputDialog extends AlertDialog implements View.OnClickListener {

    public interface OnInputListener {
        void onCancel();
        boolean validate(String content);
        void onConfirm(String content);
    }

    private String title;
    private String hint;
    private boolean isPassword;
    private OnInputListener listener;

    private EditText inputView;

    public CommonInputDialog(@NonNull Context context, String title, String hint, boolean isPassword, OnInputListener listener) {
        super(context, StyleIds.dialog);
        this.title = title;
        this.hint = hint;
        this.isPassword = isPassword;
        this.listener = listener;
    }

    private void initViews() {

        TextView tvTitle = findViewById(ViewIds.tvTitle);
        tvTitle.setText(title);

        inputView = findViewById(ViewIds.etName);
        if (!TextUtils.isEmpty(hint)) {
            inputView.setHint(hint);
        }
        // Only switches to masked text input; when isPassword is false, the layout's own input
        // type is kept.
        if (isPassword) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        findViewById(ViewIds.tv_cancel).setOnClickListener(this);
        findViewById(ViewIds.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // listener is used without a null check on either button, so it must be non-null.
        if (id == ViewIds.tv_cancel) {
            listener.onCancel();
        } else if (id == ViewIds.tv_confirm) {
            String name = StringUtil.getText(inputView);
            // The emptiness check runs first, so validate is never called with an empty string.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(StringIds.content_can_not_null);
                return;
            }
            if (!listener.validate(name)) {
                ToastUtil.show(StringIds.content_illegality);
                return;
            }
            listener.onConfirm(name);
        }
        // Reached only after cancel or a confirmed input; the early returns above keep the dialog
        // open so the user can correct the text.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(LayoutIds.dialog_input_common);
        initViews();
    }
}
