/*
 * Shows the signed-in user's profile from the app-wide user info, refreshes it from the server and
 * manages the password. Whether the password row offers to set or to modify a password comes from
 * a cached preference flag, or from a server check when that flag is not true. The dialog sends
 * either an initial password or an old/new pair to match. Editing is handed to ProfileEditActivity
 * under request code 3. A RESULT_OK from it marks profileChanged, which goBack turns into this
 * screen's own RESULT_OK.
 */
package cn.sellavia.app.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.device.AppHelper;
import app.device.PreferenceStore;

import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.ModifyPwdDialog;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.user.presenter.AddressPresenter;
import cn.sellavia.app.android.ui.user.view.UserInfoView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;

import java.util.HashMap;
import java.util.Map;

public class ProfileInfoActivity extends MVPBaseActivity<AddressPresenter> implements UserInfoView {

    private TextView nameView;
    private TextView genderView;
    private TextView ageView;
    private TextView cellphoneView;
    private TextView wechatView;
    private TextView wearingView;
    private TextView passwordView;

    /**
     * Whether a password exists; it picks the dialog mode and which request the confirm callback
     * sends.
     */
    private boolean hasPassword;
    /**
     * Set when the edit screen reports a save, so goBack can report a change to its own caller.
     */
    private boolean profileChanged = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile_detail;
    }

    @Override
    protected int getTitleRes() {
        return R.string.profile_info;
    }

    protected void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected AddressPresenter createPresenter() {
        return new AddressPresenter(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    /**
     * Server answer to whether a password exists; a successful answer updates the row and caches
     * the flag, so later visits skip the check once it is true.
     */
    @Override
    public void onVerifyResult(MdlBaseHttpResp<Boolean> resp) {
        if (0 == resp.Code) {
            hasPassword = resp.Data;
            if (hasPassword) {
                passwordView.setText(R.string.modify_pwd);
            } else {
                passwordView.setText(R.string.set_init_pwd);
            }
            PreferenceStore.putBoolean("_PWD_HAS_BEEN_SET", hasPassword);
        }
    }

    @Override
    public void onDeleteResult(MdlBaseHttpResp resp) {
        if (0 == resp.Code) {
            ToastUtil.show(R.string.modify_pwd_success);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (3 == requestCode && Activity.RESULT_OK == resultCode) {
            profileChanged = true;
            refreshViews();
        }
    }

    @Override
    public void onUpdateResult(MdlBaseHttpResp resp) {
        if (0 == resp.Code) {
            hasPassword = true;
            passwordView.setText(R.string.modify_pwd);
        }
    }

    @Override
    public void onUserInfoLoaded(MdlBaseHttpResp<MdlUserInfo> resp) {
        if (0 == resp.Code) {
            PreferenceStore.saveUserInfo(resp.Data);
            MyApp.instance.setUserInfo(resp.Data);
            refreshViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPwdDialog();
    }

    @Override
    protected void goBack() {
        if (profileChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.goBack();
    }

    /**
     * Draws the cached profile first, then checks the password state and requests fresh user info.
     */
    @Override
    protected void initViews() {
        showBackButton();

        nameView = findView(R.id.tvName);
        genderView = findView(R.id.tvGender);
        ageView = findView(R.id.tvAge);
        cellphoneView = findView(R.id.tvCellphone);
        wechatView = findView(R.id.tvWechat);
        wearingView = findView(R.id.tvWearingHAExperience);
        passwordView = findView(R.id.tvSetPassword);
        passwordView.setOnClickListener(new ProfileInfoClickHandler());
        findView(R.id.tvMedicalHistory).setOnClickListener(new ProfileInfoClickHandler());
        findView(R.id.tvEditInfo).setOnClickListener(new ProfileInfoClickHandler());
        refreshViews();
        checkPasswordSet();
        fetchUserInfo();
    }

    /**
     * Requires app-wide user info to exist, since its uid is read directly.
     */
    private void fetchUserInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", MyApp.instance.getUserInfo().uid);
        presenter.requestAdd(map);
    }

    private void checkPasswordSet() {
        // Only a cached true skips the network; a false or absent flag always sends a server
        // check.
        boolean hasBeenSet = PreferenceStore.getBoolean("_PWD_HAS_BEEN_SET");
        if (hasBeenSet) {
            hasPassword = true;
            passwordView.setText(R.string.modify_pwd);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("id", MyApp.instance.getUserInfo().uid);
            presenter.requestList(map);
        }
    }

    /**
     * Does nothing when no user info is cached. The WeChat row shows a grey not-set text or a
     * link-coloured bound text, depending on the union id.
     */
    private void refreshViews() {
        MdlUserInfo info = MyApp.instance.getUserInfo();
        if (null != info) {
            nameView.setText(info.name);
            ageView.setText(info.age);
            genderView.setText(AppHelper.sexLabel(info.sex));
            cellphoneView.setText(info.phone);
            if (TextUtils.isEmpty(info.wx_unionid)) {
                wechatView.setTextColor(ResUtil.getColor(R.color.color_2a));
                wechatView.setText(R.string.not_set);
            } else {
                wechatView.setTextColor(ResUtil.getColor(R.color.link_color));
                wechatView.setText(R.string.bonded);
            }
            wearingView.setText(info.haseWearingHAExperience ? R.string.wearing_ha_experience_yes : R.string.wearing_ha_experience_no);
        }
    }

    private class ProfileInfoClickHandler extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tvEditInfo:
                    openEditProfile();
                    break;
                case R.id.tvMedicalHistory:
                    openMedicalHistory();
                    break;
                case R.id.tvSetPassword:
                    showPwdDialog();
                    break;
            }
        }
    }

    private void openEditProfile() {
        Intent it = new Intent(this, ProfileEditActivity.class);
        it.putExtra("_ID", MyApp.instance.getUserInfo().uid);
        startActivityForResult(it, 3);
    }

    private void openMedicalHistory() {
        startActivity(new Intent(this, MedicalHistoryActivity.class));
    }

    /**
     * With no password, previous is sent alone as the password through requestEdit; otherwise
     * previous and now are sent as oldPassword and newPassword through requestDelete.
     */
    private ModifyPwdDialog.PwdCallback pwdListener = new ModifyPwdDialog.PwdCallback() {
        @Override
        public void onConfirm(String previous, String now) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", MyApp.instance.getUserInfo().uid);
            if (!hasPassword) {
                map.put("password", previous);
                presenter.requestEdit(map);
            } else {
                map.put("oldPassword", previous);
                map.put("newPassword", now);
                presenter.requestDelete(map);
            }
        }

        @Override
        public void onCancel() {

        }
    };
    private ModifyPwdDialog pwdDialog;

    /**
     * Any open dialog is closed first, so only one exists; it is built with the current
     * hasPassword so its mode matches the row text.
     */
    private void showPwdDialog() {
        dismissPwdDialog();
        pwdDialog = new ModifyPwdDialog(this, hasPassword, pwdListener);
        pwdDialog.show();
    }

    private void dismissPwdDialog() {
        if (null != pwdDialog) {
            if (pwdDialog.isShowing()) {
                pwdDialog.dismiss();
            }
            pwdDialog = null;
        }
    }


}
