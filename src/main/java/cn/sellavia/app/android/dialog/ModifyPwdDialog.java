/*
 * Asks for passwords in one of two modes fixed at construction. In change mode, it takes the old
 * password plus a new one entered twice. Otherwise it takes one password alone. Confirm validates
 * the input and, on success, hides the keyboard, closes the dialog and hands the values to the
 * callback. Cancel hides the keyboard, closes the dialog and reports cancellation. A third link
 * opens the forgotten-password screen.
 */
package cn.sellavia.app.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.user.ForgetInitPwdActivity;

import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

/**
 * 修改密码的弹窗
 */
public class ModifyPwdDialog extends AlertDialog {
    private Activity activity;
    /**
     * Must not be null, since both confirm and cancel call it without a check.
     */
    private PwdCallback callback;
    private EditText confirmPwdEdit;
    private EditText newPwdEdit;
    private EditText oldPwdEdit;
    /**
     * Read when the views are set up and on each confirm; it is not changed afterwards.
     */
    boolean changeMode;
    private TextView titleView;

    public ModifyPwdDialog(@NonNull Activity activity, boolean changeMode, PwdCallback callback) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.changeMode = changeMode;
        this.callback = callback;
    }

    private void cancelInput() {
        // The keyboard is hidden before dismissing, while the activity still holds focus, and
        // onCancel is called last.
        StringUtil.hideKeyboard(activity);
        dismiss();
        callback.onCancel();
    }

    private void confirm() {
        String oldPwd = StringUtil.getText(oldPwdEdit);
        // Checks run in order and stop at the first failure: old password empty, then new or
        // repeat empty, then new and repeat different, then new equal to old.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.showToastText(ResUtil.getString(R.string.password_cannot_empty));
            return;
        }
        // Stays empty when not in change mode, so onConfirm receives "" as newPwd.
        String newPwd = "";
        if (changeMode) {
            newPwd = StringUtil.getText(newPwdEdit);
            String rePwd = StringUtil.getText(confirmPwdEdit);

            if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(rePwd)) {
                ToastUtil.showToastText(ResUtil.getString(R.string.password_cannot_empty));
                return;
            }

            if (!TextUtils.equals(newPwd, rePwd)) {
                ToastUtil.showToast(R.string.confirm_password_same);
                return;
            }

            if (TextUtils.equals(newPwd, oldPwd)) {
                ToastUtil.showToast(R.string.old_new_password_same);
                return;
            }
        }
        StringUtil.hideKeyboard(activity);
        dismiss();
        // The callback runs after the dialog is closed, so it cannot rely on the dialog's views.
        callback.onConfirm(oldPwd, newPwd);
    }

    /**
     * 忘记密码
     */
    private void forgetPassword() {
        // Opens the screen on top without closing this dialog.
        activity.startActivity(new Intent(activity, ForgetInitPwdActivity.class));
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        oldPwdEdit = findViewById(R.id.etInitPwd);
        newPwdEdit = findViewById(R.id.etSetPwd);
        confirmPwdEdit = findViewById(R.id.etResetPwd);
        titleView = findViewById(R.id.tvTitle);

        setChangeMode(changeMode);

        findViewById(R.id.tvNotice).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.tvConfirm).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.tvCancel).setOnClickListener(new ButtonClickListener());
    }

    private void setChangeMode(boolean changeMode) {
        // Change mode shows all three fields and uses the previous-password hint. Otherwise the
        // extra two are GONE and take no space.
        if (changeMode) {
            oldPwdEdit.setHint(R.string.et_pre_pwd);
            titleView.setText(R.string.modify_pwd);
            confirmPwdEdit.setVisibility(View.VISIBLE);
            newPwdEdit.setVisibility(View.VISIBLE);
        } else {
            oldPwdEdit.setHint(R.string.input_pwd_hint);
            titleView.setText(R.string.set_init_pwd);
            confirmPwdEdit.setVisibility(View.GONE);
            newPwdEdit.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout((int) (StringUtil.getDisplayMetrics(activity).widthPixels / 1.1f), WindowManager.LayoutParams.WRAP_CONTENT);
        // AlertDialog sets this flag by default, which keeps the soft keyboard from showing for
        // the EditTexts; clearing it lets the keyboard appear.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setContentView(R.layout.dialog_set_pwd);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    /**
     * 输入结果的回调
     */
    public interface PwdCallback {
        /**
         * In single-field mode, newPwd is the empty string.
         */
        void onConfirm(String oldPwd, String newPwd);

        void onCancel();
    }

    /**
     * 点击
     */
    private class ButtonClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tvNotice:
                    forgetPassword();
                    break;
                case R.id.tvConfirm:
                    confirm();
                    break;
                case R.id.tvCancel:
                    cancelInput();
                    break;
            }
        }
    }
}
