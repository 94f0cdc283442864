/*
 * Runs the login screen, which offers three ways in: a phone number with an SMS code, a phone
 * number with a password, or WeChat authorization. Each way requires the privacy checkbox to be
 * ticked. Input is checked here, packed into a map together with device details, and handed to
 * AccountPresenter. Replies come back through the AccountView callbacks. They send the returned
 * profile to ProfileEditActivity or BindingPhoneActivity with startActivityForResult, or straight
 * into a further presenter request. onActivityResult continues the chain by request code 3, 4 or
 * 15. A successful raw result stores the entered account and opens UseCourseActivity. initViews
 * must run before any handler, because every handler reads the view fields it assigns.
 */
package cn.sellavia.app.android.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.device.AppHelper;
import app.device.PreferenceStore;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import lib.resources.android.base.utils.Validators;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CommonTipDialog;
import cn.sellavia.app.android.dialog.PrivacyDialog;
import cn.sellavia.app.android.entity.MdlGetCheckCodeResponse;
import cn.sellavia.app.android.entity.MdlLoginResponse;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.UseCourseActivity;
import cn.sellavia.app.android.ui.user.presenter.AccountPresenter;
import cn.sellavia.app.android.ui.user.view.AccountView;
import cn.sellavia.app.android.widgets.ClearEditText;
import cn.sellavia.app.android.widgets.NoUnderlineSpan;
import cn.sellavia.app.android.wxapi.entity.VOWeChatUserInfoBean;

import com.sahooz.library.countryregionpicker.CountryOrRegion;
import com.sahooz.library.countryregionpicker.PickCallback;
import com.sahooz.library.countryregionpicker.PickFragment;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.http.ApiClient;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class LoginActivity extends MVPBaseActivity<AccountPresenter> implements AccountView {
    /**
     * Static handle to the screen. It is set in onCreate and set back to null in onDestroy, so it
     * is null before creation and after destruction.
     */
    public static LoginActivity instance;

    private ClearEditText phoneEditText;
    private EditText checkCodeEditText;
    private EditText passwordEditText;

    private AppCompatImageView countryFlagView;
    private TextView countryCodeView;

    private LinearLayout verificationCodeLayout;
    private LinearLayout passwordLayout;

    private ImageView verificationCodeLine;
    private ImageView passwordLine;

    private TextView getCheckCodeView;

    private TextView phoneTab;
    private TextView accountTab;

    private CheckBox privacyCheckBox;

    @Override
    protected int getTitleRes() {
        return R.string.login;
    }

    /**
     * A Code of 0 means success; any other code is ignored here. On success the profile goes to
     * handlePatientLogin, which either opens profile editing (request code 3) or calls
     * verifyAccount.
     */
    @Override
    public void onBindResult(MdlBaseHttpResp<MdlLoginResponse> response) {
        if (response.Code == 0) {
            handlePatientLogin(response.Data);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Stores the user info first, so reportDeviceInfo and BindingPhoneActivity both see it. An
     * empty phone sends the user to bind one with request code 15, and onActivityResult case 15
     * picks up the answer.
     */
    @Override
    public void onUserInfoLoaded(MdlBaseHttpResp<MdlUserInfo> response) {
        if (response.Code == 0) {
            PreferenceStore.saveUserInfo(response.Data);

            if (TextUtils.isEmpty(response.Data.phone)) {
                Intent intent = new Intent(this, BindingPhoneActivity.class);
                intent.putExtra("_ID", response.Data.uid);
                startActivityForResult(intent, 15);
            } else {
                reportDeviceInfo();
            }
        }
    }

    @Override
    protected AccountPresenter createPresenter() {
        return new AccountPresenter(this);
    }

    /**
     * Builds the WeChat registration map with channel 2; the code login uses 1 and the password
     * login uses 4. It sends the map via requestPasswordUpdate, and the reply reaches this screen
     * through the AccountView callbacks.
     */
    public void registerWechatUser(VOWeChatUserInfoBean vo) {
        Map<String, Object> map = new HashMap<>();

        map.put("channel", 2);
        map.put("openid", vo.getOpenid());
        map.put("unionid", vo.getUnionid());
        map.put("nickname", vo.getNickname());
        map.put("country", vo.getCountry());
        map.put("province", vo.getProvince());
        map.put("city", vo.getCity());
        map.put("sex", vo.getSex());
        map.put("headimgurl", vo.getHeadimgurl());
        map.put("registerChannel", "dion");
        map.put("apkInfo", getPackageName());
        map.put("clientInfo", "Acme_app_android_wx");
        map.put("phoneBrand", Build.BRAND);
        map.put("phoneModel", Build.MODEL);
        map.put("systemVersion", StringUtil.format("android:%s", Build.VERSION.RELEASE));
        map.put("clientVersion", StringUtil.getVersionName());
        presenter.requestPasswordUpdate(map);
    }

    /**
     * Unlike onBindResult and onRebindResult, this routes through handleLoginForProfile, which
     * uses request code 4 and activateAccount instead of code 3 and verifyAccount.
     */
    @Override
    public void onUnbindResult(MdlBaseHttpResp<MdlLoginResponse> response) {
        if (response.Code == 0) {
            handleLoginForProfile(response.Data);
        }
    }

    @Override
    public void onRebindResult(MdlBaseHttpResp<MdlLoginResponse> response) {
        if (response.Code == 0) {
            handlePatientLogin(response.Data);
        }
    }

    /**
     * Unlike onUserInfoLoaded, this skips the missing-phone check and always goes on to
     * reportDeviceInfo after saving.
     */
    @Override
    public void onUserInfoRefreshed(MdlBaseHttpResp<MdlUserInfo> response) {
        if (response.Code == 0) {
            PreferenceStore.saveUserInfo(response.Data);

            reportDeviceInfo();
        }
    }

    /**
     * Last step of every chain: a Code of 0 shows the success toast, saves the typed account and
     * leaves for the course page.
     */
    @Override
    public void onRawResult(MdlBaseHttpResp response) {
        if (response.Code == 0) {
            ToastUtil.showToast(R.string.login_successful);

            saveAccountAndEnter();
        }
    }

    /**
     * Each time the presenter closes its dialog, the countdown stops and the get-code button is
     * usable again, so a failed request doesn't lock the button for the full 60 seconds.
     */
    @Override
    public void dismissDialog() {
        resetCheckCodeButton();
    }

    @Override
    public void onCheckCodeResult(MdlBaseHttpResp<MdlGetCheckCodeResponse> response) {
        if (response.Code == 0) {
            ToastUtil.showToast(R.string.captcha_receive);
        }
    }

    /**
     * Receives the seconds left from presenter.startCountdown(60) and formats them into the button
     * text, for example 59 through count_down. The original label comes back only through
     * resetCheckCodeButton.
     */
    @Override
    public void onCountdownTick(int countdown) {
        getCheckCodeView.setText(ResUtil.getStringWithArgs(R.string.count_down, countdown));
    }

    /**
     * One listener class serves all the action views. The flag and the country-code label both
     * open the picker, and any other id falls through without effect.
     */
    private class ButtonClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tvGetCheckCode:
                    requestCheckCode();
                    break;
                case R.id.btnLogin:
                    submitLogin();
                    break;

                case R.id.aivCountry:
                case R.id.tvPhoneNumLabel:
                    showCountryPicker();
                    break;

                case R.id.tvLoginByWechat:
                    wechatLogin();
                    break;
            }
        }
    }

    /**
     * An entry passes if it matches either the phone or the email format. The country label loses
     * its "+", so "+86" is sent as "86". Disabling the button before the countdown starts means
     * taps during the 60 seconds cannot send another request.
     */
    private void requestCheckCode() {
        String phone = StringUtil.getText(phoneEditText);
        if (TextUtils.isEmpty(phone) || !(Validators.isPhone(phone) || Validators.isEmail(phone))) {
            ToastUtil.showToast(R.string.illeglity_phone_number_or_email);
        } else {
            ToastUtil.logInfo("获取验证码->phoneNum:%s len:%d 电话:%s 邮箱:%s", phone, phone.length(), Validators.isPhone(phone), Validators.isEmail(phone));
            Map<String, Object> map = new HashMap<>();
            map.put("countryCode", StringUtil.getText(countryCodeView).replace("+", ""));
            map.put("cellPhoneNo", phone);
            presenter.requestInfo(map);

            // Focus moves to the code field so the user can type the code as soon as it arrives.
            checkCodeEditText.requestFocus();
            getCheckCodeView.setEnabled(false);
            presenter.startCountdown(60);
        }
    }

    /**
     * Checks run in order: privacy consent, then the number, then the tab-specific field. The
     * first failure shows a toast and nothing is sent. Unlike requestCheckCode, the entry must
     * pass isPhone here, so an email-format entry is rejected with the same toast.
     */
    private void submitLogin() {
        if (!privacyCheckBox.isChecked()) {
            ToastUtil.showToast(R.string.check_agree_privacy);
            return;
        }

        StringUtil.hideKeyboard(this);

        Map<String, Object> map = new HashMap<>();
        // The account that last logged in successfully, written by saveAccountAndEnter. Comparing
        // it with the typed number detects a switch of account.
        String perAccount = PreferenceStore.getString("_ACCOUNT");

        String phoneNum = StringUtil.getText(phoneEditText);
        if (TextUtils.isEmpty(phoneNum) || !Validators.isPhone(phoneNum)) {
            ToastUtil.showToast(R.string.illeglity_phone_number_or_email);
            return;
        }

        ToastUtil.logInfo("验证码登录->phoneNum:%s len:%d 电话:%s ", phoneNum, phoneNum.length(), Validators.isPhone(phoneNum));
        // The selected tab picks the login mode; TabSwitchListener keeps one of the two tabs
        // selected at a time.
        if (phoneTab.isSelected()) {
            String vCode = StringUtil.getText(checkCodeEditText);
            if (TextUtils.isEmpty(vCode)) {
                ToastUtil.showToast(R.string.check_out_consistent_with_text_message);
                return;
            }

            // Stops any running countdown before the login request, so the button reads get-code
            // again afterwards.
            resetCheckCodeButton();

            // a different account logs in: drop the old token and bonded devices
            if (!TextUtils.isEmpty(perAccount) && !TextUtils.equals(perAccount, phoneNum)) {
                ApiClient.getInstance().setToken("");

                PreferenceStore.clearBondedDevices();
            }

            // Channel 1 marks the verification-code login; the password branch below uses channel
            // 4 with the same device fields.
            map.put("channel", 1);
            map.put("cellPhoneNo", phoneNum);
            map.put("countryCode", StringUtil.getText(countryCodeView).replace("+", ""));
            map.put("verificationCode", vCode);
            map.put("registerChannel", "dion");
            map.put("apkInfo", getPackageName());
            map.put("clientInfo", "Acme_app_android");
            map.put("phoneBrand", Build.BRAND);
            map.put("phoneModel", Build.MODEL);
            map.put("systemVersion", StringUtil.format("android:%s", Build.VERSION.RELEASE));
            map.put("clientVersion", StringUtil.getVersionName());
            presenter.requestPhoneUpdate(map);
        } else {
            String password = StringUtil.getText(passwordEditText);
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast(R.string.password_cannot_be_empty);
                return;
            }

            // Same account-switch cleanup as in the code branch: the empty token and the cleared
            // bonded devices keep the previous account's session out of this login.
            if (!TextUtils.isEmpty(perAccount) && !TextUtils.equals(perAccount, phoneNum)) {
                ApiClient.getInstance().setToken("");

                PreferenceStore.clearBondedDevices();
            }

            resetCheckCodeButton();

            // Channel 4 marks the password login; the map goes out through requestEmailUpdate,
            // unlike the code branch's requestPhoneUpdate.
            map.put("channel", 4);
            map.put("cellPhoneNo", phoneNum);
            map.put("countryCode", StringUtil.getText(countryCodeView).replace("+", ""));
            map.put("password", password);
            map.put("registerChannel", "dion");
            map.put("apkInfo", getPackageName());
            map.put("clientInfo", "Acme_app_android");
            map.put("phoneBrand", Build.BRAND);
            map.put("phoneModel", Build.MODEL);
            map.put("systemVersion", StringUtil.format("android:%s", Build.VERSION.RELEASE));
            map.put("clientVersion", StringUtil.getVersionName());
            presenter.requestEmailUpdate(map);
        }
    }

    /**
     * Sends a WeChat authorization request through MyApp's API object and returns at once; nothing
     * here waits for the reply. A missing WeChat app is caught first so no request is sent.
     */
    private void wechatLogin() {
        if (!privacyCheckBox.isChecked()) {
            ToastUtil.showToast(R.string.check_agree_privacy);
            return;
        }

        if (!MyApp.instance.wxApi.isWXAppInstalled()) {
            ToastUtil.showToast(R.string.wechat_app_not_installed);

            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ha_wx_login";
        MyApp.instance.wxApi.sendReq(req);
    }

    /**
     * Patches entries from CountryOrRegion.getAll() in place, then shows the picker. For en-US the
     * loop skips to code 886, changes its flag and stops. Other languages count hits on 886, 852
     * and 853 in i and stop once i reaches 3. For example, with the order 852, 853, 886, the loop
     * breaks right after 886. If one code is absent, the loop simply runs to the end of the list.
     */
    private void showCountryPicker() {
        List<CountryOrRegion> list = CountryOrRegion.getAll();

        if (list.isEmpty()) {
            AppHelper.reportError("加载国家码失败了2");
            return;
        }

        // Computed once before the loop; the en-US test inside the loop reads the language string
        // again on each pass.
        boolean isZH = TextUtils.equals(ResUtil.getString(R.string.language), "zh-CN");

        int i = 0;

        // adjust flag and names of the regions 886, 852 and 853 before showing the picker
        for (CountryOrRegion country : list) {
            if (TextUtils.equals(ResUtil.getString(R.string.language), "en-US")) {
                if (country.code != 886) {
                    continue;
                }

                country.flag = R.drawable.flag_cn;
            } else {
                if (country.code == 886) {
                    country.flag = R.drawable.flag_cn;
                    i++;
                } else if (country.code == 852) {
                    // Both name and translate get the same text. isZH picks the first spelling for
                    // zh-CN and the second for every other non-en-US language.
                    country.translate = country.name = isZH ? "中国香港" : "中國香港";
                    i++;
                } else if (country.code == 853) {
                    country.translate = country.name = isZH ? "中国澳门" : "中國澳門";
                    i++;
                }

                if (i != 3) {
                    continue;
                }
            }

            break;
        }

        // A pick updates the flag and code views and saves the JSON under SP_COUNTRY_REGION, which
        // restoreCountry reads the next time initViews runs.
        PickFragment.newInstance(new PickCallback() {
            @Override
            public void onPick(CountryOrRegion country) {
                ToastUtil.logInfo("选中的地区：%s", country.toJson());

                setCountry(country);

                PreferenceStore.putString("SP_COUNTRY_REGION", country.toJson());
            }
        }).show(getSupportFragmentManager(), "countryOrRegion");
    }

    /**
     * Sends only the account id, through requestReset. It is reached from handleLoginForProfile or
     * after profile editing returns with request code 4.
     */
    private void activateAccount(String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);

        presenter.requestReset(map);
    }

    /**
     * Sends only the account id, through requestVerify. It is reached from handlePatientLogin or
     * after profile editing returns with request code 3.
     */
    private void verifyAccount(String id) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);

        presenter.requestVerify(map);
    }

    /**
     * A null profile is only logged. Any authority other than PATIENT opens the dialog that
     * finishes the screen. A user state of 0 saves a minimal user record (uid and unionid) and
     * opens profile editing with code 4. Other states go straight to activateAccount.
     */
    private void handleLoginForProfile(MdlLoginResponse profile) {
        if (profile == null) {
            ToastUtil.logInfo("登录好像没有成功");
            return;
        }

        if (!TextUtils.equals(profile.getAuthority(), "PATIENT")) {
            showAuthorityError();
            return;
        }

        if (profile.getUserState() == 0) {
            MdlUserInfo oriUserInfo = new MdlUserInfo();
            oriUserInfo.uid = profile.getId();
            oriUserInfo.wx_unionid = profile.getUnionId();
            PreferenceStore.saveUserInfo(oriUserInfo);

            Intent intent = new Intent(LoginActivity.this, ProfileEditActivity.class);
            intent.putExtra("_ID", profile.getId());
            startActivityForResult(intent, 4);
        } else {
            activateAccount(profile.getId());
        }
    }

    /**
     * Like handleLoginForProfile, but an empty nickname also counts as an unfinished profile. The
     * minimal record also keeps the phone, and the follow-up path is code 3 and verifyAccount.
     */
    private void handlePatientLogin(MdlLoginResponse profile) {
        if (profile == null) {
            ToastUtil.logInfo("登录好像没有成功");
            return;
        }

        if (!TextUtils.equals(profile.getAuthority(), "PATIENT")) {
            showAuthorityError();
            return;
        }

        if (profile.getUserState() == 0 || TextUtils.isEmpty(profile.getNickname())) {
            MdlUserInfo oriUserInfo = new MdlUserInfo();
            
            oriUserInfo.uid = profile.getId();
            oriUserInfo.phone = profile.getCellPhoneNo();
            oriUserInfo.wx_unionid = profile.getUnionId();
            PreferenceStore.saveUserInfo(oriUserInfo);
            
            Intent intent = new Intent(LoginActivity.this, ProfileEditActivity.class);
            intent.putExtra("_ID", profile.getId());
            startActivityForResult(intent, 3);
        } else {
            verifyAccount(profile.getId());
        }
    }

    /**
     * Passes _FROM_LOGIN to the course page and finishes this screen, so Back does not return to
     * login.
     */
    private void openCoursePage() {
        Intent intent = new Intent(this, UseCourseActivity.class);
        intent.putExtra("_FROM_LOGIN", true);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the uid from the stored user info, so it must run after saveUserInfo, as both callers
     * do. It merges brand and model into one string, and OS version, app version and the stored
     * firmware version into another, then sends them via requestLogout.
     */
    private void reportDeviceInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", PreferenceStore.getUserInfo().uid);
        map.put("phoneModel", StringUtil.format("band:%s_model:%s", Build.BRAND, Build.MODEL));
        String firmwareVer = PreferenceStore.getString("_FIRMWARE_VERSION");
        map.put("systemVersion", StringUtil.format("android:%s_ap:%s_firmware:%s", Build.VERSION.RELEASE, StringUtil.getVersionName(), firmwareVer));
        presenter.requestLogout(map);
    }

    /**
     * Finds the first occurrence of each agreement phrase in the checkbox text and puts a link
     * span and a color span over that range. For example, if "Terms" starts at 11 in the text, its
     * span covers 11 to 16. Without LinkMovementMethod, taps would not reach the link spans. It
     * runs after the checkbox is bound so it works on the layout's text.
     */
    private void highlightAgreementLinks() {
        String content = StringUtil.getText(privacyCheckBox);

        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        ForegroundColorSpan fcs_1 = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan fcs_2 = new ForegroundColorSpan(Color.BLUE);
        String tip_service = ResUtil.getString(R.string.service_agreement);
        String tip_privacy = ResUtil.getString(R.string.privacy_agreement);

        int start_service, end_service, start_privacy, end_privacy;
        start_service = content.indexOf(tip_service);
        end_service = start_service + tip_service.length();
        start_privacy = content.indexOf(tip_privacy);
        end_privacy = start_privacy + tip_privacy.length();

        NoUnderlineSpan span = new NoUnderlineSpan(ResUtil.getString(R.string.server_agreement_url));
        ssb.setSpan(span, start_service, end_service, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        span = new NoUnderlineSpan(ResUtil.getString(R.string.privacy_agreement_url));
        ssb.setSpan(span, start_privacy, end_privacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(fcs_1, start_service, end_service, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(fcs_2, start_privacy, end_privacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        privacyCheckBox.setText(ssb);
    }

    /**
     * The presenter countdown is stopped even before the button view is bound; the null check only
     * guards the text and enabled updates.
     */
    private void resetCheckCodeButton() {
        presenter.stopCountdown();
        if (getCheckCodeView == null) {
            return;
        }
        getCheckCodeView.setText(R.string.get_check_code);
        getCheckCodeView.setEnabled(true);
    }

    /**
     * Switches the tab selection, the visible input block and the underline together, so the code
     * or password field shown always matches the mode that submitLogin reads.
     */
    private class TabSwitchListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tvPhone:
                    phoneTab.setSelected(true);
                    accountTab.setSelected(false);

                    verificationCodeLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.GONE);

                    verificationCodeLine.setSelected(true);
                    passwordLine.setSelected(false);
                    break;
                case R.id.tvAccount:
                    accountTab.setSelected(true);
                    phoneTab.setSelected(false);

                    verificationCodeLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.VISIBLE);

                    passwordLine.setSelected(true);
                    verificationCodeLine.setSelected(false);
                    break;
            }
        }
    }

    private void restoreCountry() {
        String originalData = "{\"name\":\"中国\",\"translate\":\"中国\",\"code\":86,\"flag\":2131230926,\"pinyin\":\"_ZHONGGUO\",\"locale\":\"CN\"}";
        // The picker stores the string from country.toJson() under this key, and
        // CountryOrRegion.fromJson parses it back.
        // The literal is used only while nothing has been stored yet.
        String countryData = PreferenceStore.getStringOrDefault("SP_COUNTRY_REGION", originalData);
        // The parsed default or stored country goes through the same setCountry path as a picker
        // choice.
        setCountry(CountryOrRegion.fromJson(countryData));
    }

    /**
     * A flag of 0 leaves the current image unchanged. The label gets a "+" prefix, for example 852
     * becomes "+852". The login and code requests strip it back off before sending.
     */
    private void setCountry(CountryOrRegion country) {
        int flag = country.flag;

        if (flag != 0) {
            countryFlagView.setImageResource(flag);
        }

        countryCodeView.setText("+" + country.code);
    }

    /**
     * The dialog's only button finishes the activity, so a non-PATIENT login leaves this screen
     * entirely.
     */
    private void showAuthorityError() {
        CommonTipDialog dialog = new CommonTipDialog(this, new CommonTipDialog.IKnowListener() {
            @Override
            public void clickIKnow() {
                finish();
            }
        });

        dialog.show();

        dialog.setTitleText(ResUtil.getString(R.string.authority_error));
        dialog.setMessageText(ResUtil.getString(R.string.phone_num_has_been_registered));
    }

    /**
     * Agreeing does not tick the checkbox: the login and WeChat paths still check privacyCheckBox.
     * Disagreeing only shows a toast.
     */
    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog(this, new PrivacyDialog.AgreementListener() {
            @Override
            public void onAgree() {}

            @Override
            public void onDisagree() {
                ToastUtil.showToast(R.string.need_agree_privacy);
            }
        });

        dialog.show();
    }

    /**
     * Whatever is in the phone field now becomes the stored account, used to prefill the field in
     * initViews and to detect an account switch in submitLogin.
     */
    private void saveAccountAndEnter() {
        PreferenceStore.putString("_ACCOUNT", StringUtil.getText(phoneEditText));

        openCoursePage();
    }

    /**
     * Only RESULT_OK is handled. Code 4 comes from handleLoginForProfile, code 3 from
     * handlePatientLogin and from case 15 below, and code 15 from onUserInfoLoaded. The returned
     * _ID feeds the next presenter request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    activateAccount(data.getStringExtra("_ID"));
                    break;
                case 3:
                    verifyAccount(data.getStringExtra("_ID"));
                    break;
                case 15:
                    // BindingPhoneActivity returns the login profile under _CONTENT; a null value
                    // is reported as a failed binding and the chain stops.
                    MdlLoginResponse profile = data.getParcelableExtra("_CONTENT");
                    if (profile == null) {
                        ToastUtil.showToast(R.string.binding_failed);
                    } else {
                        // When the app holds no user info, a fresh record with just the uid is
                        // built, so saveUserInfo always gets an object.
                        MdlUserInfo userInfo = MyApp.instance.getUserInfo();
                        if (userInfo == null) {
                            ToastUtil.logInfo("空了？？？？");
                            userInfo = new MdlUserInfo();
                            userInfo.uid = profile.getId();
                        }

                        // An empty phone from the profile leaves the existing phone in place.
                        if (!TextUtils.isEmpty(profile.getCellPhoneNo())) {
                            userInfo.phone = profile.getCellPhoneNo();
                        }

                        PreferenceStore.saveUserInfo(userInfo);

                        // An unfinished profile goes through editing with code 3, which leads back
                        // here to verifyAccount; otherwise login ends on the course page without a
                        // further request.
                        if (profile.getUserState() == 0) {
                            Intent intent = new Intent(this, ProfileEditActivity.class);
                            intent.putExtra("_ID", profile.getId());
                            startActivityForResult(intent, 3);
                        } else {
                            openCoursePage();
                        }
                    }
            }
        }
    }

    /**
     * instance is assigned before super.onCreate, so it is already set during anything
     * super.onCreate calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;

        super.onCreate(savedInstanceState);
    }

    /**
     * Releases the country data that initViews loaded and clears the static handle.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        CountryOrRegion.destroy();

        instance = null;
    }

    /**
     * Order matters: each view must be found before its listener is attached or before
     * restoreCountry and highlightAgreementLinks touch it. The phone tab and its underline start
     * selected, so submitLogin defaults to code login.
     */
    @Override
    protected void initViews() {
        onBeforeInit();

        // Prefills the last account and puts the cursor at its end.
        String perAccount = PreferenceStore.getString("_ACCOUNT");

        phoneEditText = findView(R.id.etPhone);
        if (!TextUtils.isEmpty(perAccount)) {
            phoneEditText.setText(perAccount);
            phoneEditText.setSelection(perAccount.length());
        }

        checkCodeEditText = findView(R.id.etCheckCode);
        passwordEditText = findView(R.id.etPwd);

        // A failed load is only reported and setup continues; showCountryPicker later reports
        // again and returns if the list is empty.
        try {
            CountryOrRegion.load(this);
        } catch (IOException | JSONException e) {
            AppHelper.reportError("加载国家码失败了1：" + e.getMessage());
        }

        countryFlagView = findView(R.id.aivCountry);
        countryFlagView.setOnClickListener(new ButtonClickListener());

        countryCodeView = findView(R.id.tvPhoneNumLabel);
        countryCodeView.setOnClickListener(new ButtonClickListener());

        restoreCountry();

        getCheckCodeView = findView(R.id.tvGetCheckCode);
        getCheckCodeView.setOnClickListener(new ButtonClickListener());

        findView(R.id.btnLogin).setOnClickListener(new ButtonClickListener());

        // WeChat login is only offered in Chinese for this package
        TextView tvWechatLogin = findView(R.id.tvLoginByWechat);
        if (!TextUtils.equals(ResUtil.getString(R.string.language), "zh-CN")
                || !TextUtils.equals("cn.sellavia.app.android", getPackageName())) {
            tvWechatLogin.setVisibility(View.INVISIBLE);
        } else {
            tvWechatLogin.setOnClickListener(new ButtonClickListener());
        }

        verificationCodeLayout = findView(R.id.llVCode);
        passwordLayout = findView(R.id.llPwd);

        verificationCodeLine = findView(R.id.hLineCheckCode);
        passwordLine = findView(R.id.hLinePwd);

        verificationCodeLine.setSelected(true);

        phoneTab = findView(R.id.tvPhone);
        accountTab = findView(R.id.tvAccount);

        phoneTab.setSelected(true);

        phoneTab.setOnClickListener(new TabSwitchListener());
        accountTab.setOnClickListener(new TabSwitchListener());

        privacyCheckBox = findView(R.id.cbPrivacy);
        // Consent is saved on every change. The privacy dialog appears only when consent was not
        // saved before.
        boolean checkPrivacy = PreferenceStore.getBoolean("_CHECK_PRIVACY");
        privacyCheckBox.setChecked(checkPrivacy);
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceStore.putBoolean("_CHECK_PRIVACY", isChecked);
            }
        });

        if (!checkPrivacy) {
            showPrivacyDialog();
        }

        highlightAgreementLinks();

        // These two stored flags are set to false every time the screen is set up.
        PreferenceStore.putBoolean("_CONNECTED_AUTO_GO_2_AUDIOMETRY", false);
        PreferenceStore.putBoolean("_SHOW_POWER_OFF_STEPS", false);
    }

    /**
     * Empty hook that initViews calls first, before any view lookup; subclasses can override it.
     */
    protected void onBeforeInit() {

    }

    /**
     * Event-bus messages are ignored on this screen.
     */
    @Override
    public void onEventBusMessage(MdlEventBus eventBus) {

    }

    /**
     * Closes the loading indicator through LoadingHelper for this activity.
     */
    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    /**
     * Shows the loading indicator through LoadingHelper for this activity.
     */
    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }
}
