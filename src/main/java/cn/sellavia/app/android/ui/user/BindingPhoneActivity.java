/*
 * Screen that binds a phone number to the user whose id arrives in the "_ID" intent extra, using
 * ProfilePresenter and receiving results through the LoginView callbacks. Tapping the get-code
 * button validates the phone, passes it to presenter.requestBind and starts a 60-step countdown
 * whose ticks relabel the button. Tapping bind validates the phone and code, stops the countdown
 * and submits both through presenter.requestCode. Result code 0 or 209 hands the response data
 * back to the caller, while 210 opens a confirm dialog that sends presenter.requestReset for the
 * same phone.
 */
package cn.sellavia.app.android.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.device.AppHelper;

import app.resources.listener.OnViewClickListener;
import lib.common.android.base.util.PhoneUtil;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlGetCheckCodeResponse;
import cn.sellavia.app.android.entity.MdlLoginResponse;
import cn.sellavia.app.android.ui.user.presenter.ProfilePresenter;
import cn.sellavia.app.android.ui.user.view.LoginView;
import cn.sellavia.app.android.widgets.ClearEditText;

import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.dialogs.CommonDialogHelper;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;

import java.util.HashMap;
import java.util.Map;

public class BindingPhoneActivity extends MVPBaseActivity<ProfilePresenter> implements LoginView {
    /**
     * Disabled while a countdown runs; resetCodeButton restores its label and enables it again.
     */
    private TextView getCodeButton;
    private EditText codeInput;
    /**
     * Set only while the 210 confirm dialog exists; dismissDialog2 dismisses it and clears it to
     * null.
     */
    private CommonDialog dialog;
    private ClearEditText phoneInput;
    /**
     * Read from the "_ID" extra in initViews and sent as "id" in the bind and reset requests; it
     * is null if the extra is missing.
     */
    private String userId;

    private class CheckCodeClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View view) {
            // Only the get-code button reacts, and clicks from any other view routed here are
            // ignored.
            int viewId = view.getId();
            if (viewId == R.id.tvGetCheckCode) {
                sendCheckCode();
            }
        }

    }

    @Override
    protected ProfilePresenter createPresenter(){
        return new ProfilePresenter(this);
    }

    @Override
    public void onPasswordReset(MdlBaseHttpResp<String> resp) {
        // Only code 0 logs the user out; any other code leaves the screen as it is.
        if(resp.Code == 0) {
            AppHelper.logout(this);
        }
    }

    private void sendCheckCode() {
        String phone = StringUtil.getText(phoneInput);
        // An invalid phone stops here with a toast, before any request is sent or the countdown
        // starts.
        if (!PhoneUtil.isValidPhone(phone)) {
            ToastUtil.show(R.string.illeglity_phone_number);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("cellPhoneNo", phone);
        presenter.requestBind(params);

        getCodeButton.setEnabled(false);
        codeInput.requestFocus();

        getCodeButton.setEnabled(false);
        // Starts a 60-step countdown; the presenter reports each step through onCountdownTick,
        // which rewrites the button label.
        presenter.startCountdown(60);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_binding_phone;
    }

    @Override
    protected int getTitleRes() {
        return R.string.binding_phone;
    }

    protected void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginResult(MdlBaseHttpResp<MdlLoginResponse> resp) {
        // Codes 0 and 209 both return the response data to the caller under "_CONTENT" with
        // RESULT_OK and close the screen, 210 asks before rebinding, and any other code is ignored
        // without feedback.
        switch (resp.Code) {
            case 0: {
                Intent intent = new Intent();
                intent.putExtra("_CONTENT", resp.Data);
                setResult(RESULT_OK, intent);
                BindingPhoneActivity.this.finish();
                break;
            }

            case 209: {
                Intent intent = new Intent();
                intent.putExtra("_CONTENT", resp.Data);
                setResult(RESULT_OK, intent);
                BindingPhoneActivity.this.finish();
                break;
            }

            case 210: {
                // Both buttons dismiss the dialog first, and only confirm then sends the reset
                // request built from the phone currently in the field.
                dialog = new CommonDialog(
                        this,
                        ResUtil.getString(R.string.phone_bound_with_other),
                        ResUtil.getString(R.string.phone_bound_with_other_notice),
                        new CommonDialog.OnCommonDialogListener() {
                            @Override
                            public void onCancel() {
                                dismissDialog2();
                            }

                            @Override
                            public void onConfirm() {
                                dismissDialog2();
                                requestBind();
                            }

                            @Override
                            public boolean canDismiss() {
                                // Here this refers to the anonymous listener, not to the activity.
                                return CommonDialogHelper.shouldDismiss(this);
                            }
                        }
                );

                dialog.show();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCheckCodeResult(MdlBaseHttpResp<MdlGetCheckCodeResponse> resp) {
        // Only code 0 shows a toast; other codes give no feedback here.
        switch (resp.Code) {
            case 0:
                ToastUtil.show(R.string.captcha_receive);
                break;

            default:
                break;
        }
    }

    /**
     * Sends only the user id and the phone currently in the field, with no verification code, so
     * it does not depend on the countdown or on codeInput.
     */
    private void requestBind() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", userId);
        params.put("cellPhoneNo", StringUtil.getText(phoneInput));
        presenter.requestReset(params);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any 210 dialog that is still showing when the screen is destroyed.
        dismissDialog2();
    }

    private void resetCodeButton() {
        // The countdown is stopped before the null check, so it ends even if this runs before
        // initViews has bound the button.
        presenter.stopCountdown();
        if (getCodeButton == null) {
            return;
        }

        getCodeButton.setText(R.string.get_check_code);
        getCodeButton.setEnabled(true);
    }

    public void clickBinding(View view) {

        String phone = StringUtil.getText(phoneInput);
        // The phone is checked first, then a non-empty code; each failure shows a toast and sends
        // nothing.
        if (!PhoneUtil.isValidPhone(phone)) {
            ToastUtil.show(R.string.illeglity_phone_number);
            return;
        }

        String checkCode = StringUtil.getText(codeInput);
        if (TextUtils.isEmpty(checkCode)) {
            ToastUtil.show(R.string.check_out_consistent_with_text_message);
            return;
        }

        // Ends the countdown and re-enables the button before submitting, so another code can be
        // requested afterwards.
        resetCodeButton();

        Map<String, Object> params = new HashMap<>();
        params.put("id", userId);
        params.put("cellPhoneNo", StringUtil.getText(phoneInput));
        params.put("verificationCode", checkCode);

        presenter.requestCode(params);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    @Override
    public void dismissDialog() {
        resetCodeButton();
    }

    @Override
    public void onCountdownTick(int count) {
        // count is formatted into the count_down string, so a tick of 42 shows that string filled
        // in with 42.
        getCodeButton.setText(ResUtil.format(R.string.count_down, count));
    }

    @Override
    protected void initViews() {
        showBackButton();
        this.userId = getIntent().getStringExtra("_ID");

        View separator = findView(R.id.hLine0);
        separator.setSelected(true);

        phoneInput = findView(R.id.etPhone);
        getCodeButton = findView(R.id.tvGetCheckCode);
        // Only the get-code button gets a click listener here; clickBinding is not wired up in
        // this method.
        getCodeButton.setOnClickListener(new CheckCodeClickListener());
        codeInput = findView(R.id.etCheckCode);
    }

    private void dismissDialog2() {
        // Calling this again is harmless: a null dialog is skipped, and a dialog that is not
        // showing is only cleared.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
