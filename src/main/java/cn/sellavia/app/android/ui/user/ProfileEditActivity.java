/*
 * Edits the signed-in user's profile. It prefills name, province, city, age, sex, wearing-HA
 * experience, phone and WeChat state from the app-wide user info. Each field can then be changed
 * through text sub-screens, a date picker, radio groups or an org popup. Edited text comes back
 * through onActivityResult under request codes 6, 7, 8 and 15. clickSave validates the form,
 * copies it into userInfo and sends a map through the presenter. Only a successful onOrgResult
 * persists userInfo and finishes with RESULT_OK. The org list arrives through onOrgListLoaded, and
 * the org picker cannot open until that list has been applied.
 */
package cn.sellavia.app.android.ui.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;

import app.device.AppHelper;
import app.device.PreferenceStore;

import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlAssociatedOrg;
import cn.sellavia.app.android.entity.MdlLoginResponse;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.user.presenter.FeedbackPresenter;
import cn.sellavia.app.android.ui.user.view.OrgView;
import cn.sellavia.app.android.wxapi.entity.VOWeChatUserInfoBean;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.SetContentActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ProfileEditActivity extends MVPBaseActivity<FeedbackPresenter> implements OrgView {

    /**
     * Static handle to the live screen, so code outside it can call public methods such as
     * uploadWechatInfo; it is set in onCreate and cleared in onDestroy.
     */
    public static ProfileEditActivity instance;

    private TextView nameView;
    private TextView provinceView;
    private TextView cityView;
    private TextView ageView;
    private RadioGroup sexGroup;
    private RadioGroup wearingHaGroup;
    private TextView cellphoneView;
    private TextView wechatView;

    /**
     * Set only by the date picker; clickSave sends birthDate and updates age only when this is
     * non-null, so an untouched age row leaves both unchanged.
     */
    private Date birthDate;

    private String userId;
    /**
     * Backend sex value; it stays empty until a sex radio button is checked, and clickSave refuses
     * to save while it is empty.
     */
    private String sex = "";
    /**
     * Snapshot of the app-wide user info taken in initViews; clickSave writes the form into it and
     * onOrgResult persists it.
     */
    private MdlUserInfo userInfo;

    private TextView orgView;
    private ListPopupWindow orgPopup;
    private List<MdlAssociatedOrg> orgList;
    /**
     * Defaults to 101, the deptId of the default org entry added in applyAssociatedOrgs, so a user
     * who never opens the picker submits the default org unless applyAssociatedOrgs copies a
     * stored id here.
     */
    private long associatedOrgId = 101L;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile_edit;
    }

    @Override
    protected int getTitleRes() {
        return R.string.edit_info;
    }

    protected void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void onOrgListLoaded(MdlBaseHttpResp<List<MdlAssociatedOrg>> resp) {
        applyAssociatedOrgs(resp.Data);
    }

    /**
     * Works in place on the list passed in, putting a default entry with deptId 101 at index 0,
     * then shows the name of the entry whose deptId equals the user's stored associatedOrgId.
     * Example: list [A(5), B(9)] with stored id 9 becomes [default(101), A, B] and the row shows
     * B's name; with no match the row text is left as is. A null list returns before the click
     * listener is attached, which leaves the picker unreachable.
     */
    private void applyAssociatedOrgs(List<MdlAssociatedOrg> list) {
        if (null == list) return;

        // default organization entry, always shown first
        MdlAssociatedOrg org = new MdlAssociatedOrg();
        org.deptId = 101L;
        org.deptName = ResUtil.getString(R.string.associated_org_default);

        orgView = findView(R.id.tvAssociatedOrg);
        // The picker listener is attached only here, after a list exists, so showOrgPicker cannot
        // run against a null orgList.
        orgView.setOnClickListener(new ProfileEditClickHandler());

        if (list.isEmpty()) {
            list.add(org);
        } else {
            list.add(0, org);
        }

        if (null != userInfo) {
            associatedOrgId = userInfo.associatedOrgId;

            for (MdlAssociatedOrg o : list) {
                if (o.deptId == userInfo.associatedOrgId) {
                    orgView.setText(o.deptName);
                    break;
                }
            }
        }

        // Popup row positions index directly into this list.
        orgList = new ArrayList<>();
        orgList.addAll(list);
    }

    @Override
    public void onOrgResult(MdlBaseHttpResp resp) {
        // Only a zero code counts as success; on any other code the screen stays open with the
        // edits kept.
        if (0 == resp.Code) {
            PreferenceStore.saveUserInfo(userInfo);
            MyApp.instance.setUserInfo(userInfo);
            Intent it = new Intent();
            it.putExtra("_ID", userId);
            // RESULT_OK is what the caller that started this screen with request code 3 checks
            // before refreshing.
            setResult(Activity.RESULT_OK, it);
            finish();
        }
    }

    @Override
    public void onOrgLoginResult(MdlBaseHttpResp<MdlLoginResponse> resp) {
        // On success the returned WeChat union id is stored on the app-wide user and persisted,
        // and the WeChat row switches to its bound state.
        if (0 == resp.Code) {
            MdlUserInfo user = MyApp.instance.getUserInfo();
            user.wx_unionid = resp.Data.getUnionId();
            PreferenceStore.saveUserInfo(user);
            updateWechatState(user.wx_unionid);
        }
    }

    /**
     * Public entry for code outside this screen, reached through instance: it sends the current
     * user id together with the WeChat user bean through presenter.requestList.
     */
    public void uploadWechatInfo(VOWeChatUserInfoBean userInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", MyApp.instance.getUserInfo().uid);
        map.put("userBean", userInfo);
        presenter.requestList(map);
    }

    /**
     * The reference is nulled after dismissing, so the next showOrgPicker builds a fresh popup.
     */
    private void dismissPopup() {
        if (null != orgPopup) {
            if (orgPopup.isShowing()) {
                orgPopup.dismiss();
            }
            orgPopup = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissPopup();
        instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the handle is already set while the base class's
        // onCreate runs.
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled sub-screens leave the form unchanged.
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            // 15 is the phone-binding screen started by bindPhone; a returned login response
            // supplies the new uid and phone, and a user object is created if the app has none.
            case 15:
                MdlLoginResponse resp = data.getParcelableExtra("_CONTENT");
                if (null != resp) {
                    MdlUserInfo user = MyApp.instance.getUserInfo();
                    if (null == user) {
                        user = new MdlUserInfo();
                    }
                    user.uid = resp.getId();
                    user.phone = resp.getCellPhoneNo();
                    PreferenceStore.saveUserInfo(user);
                    updatePhoneState(user.phone);
                } else {
                    //由绑定手机页面返回
                    updatePhoneState("");
                }
                break;
            // 6, 7 and 8 match editName, editProvince and editCity; each returns the edited text
            // in _CONTENT.
            case 6:
                nameView.setText(data.getStringExtra("_CONTENT"));
                break;
            case 7:
                provinceView.setText(data.getStringExtra("_CONTENT"));
                break;
            case 8:
                cityView.setText(data.getStringExtra("_CONTENT"));
                break;
        }
    }

    @Override
    protected void initViews() {
        showBackButton();
        userId = getIntent().getStringExtra("_ID");
        nameView = findView(R.id.tvName);
        provinceView = findView(R.id.tvProvince);
        cityView = findView(R.id.tvCity);
        ageView = findView(R.id.tvAge);
        sexGroup = findView(R.id.rgSex);
        wearingHaGroup = findView(R.id.rgWearingHAExperience);
        cellphoneView = findView(R.id.tvCellphone);
        wechatView = findView(R.id.tvWechat);
        // Registered before the prefill below, so the sexGroup.check calls there fire it and fill
        // sex from the stored profile.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbMan:
                        sex = ResUtil.getString(R.string.backend_man);
                        break;
                    case R.id.rbWoman:
                        sex = ResUtil.getString(R.string.backend_woman);
                        break;
                }
            }
        });


        userInfo = MyApp.instance.getUserInfo();
        if (null != userInfo) {

            if (!TextUtils.isEmpty(userInfo.name)) {
                nameView.setText(userInfo.name);
            }
            if (!TextUtils.isEmpty(userInfo.province)) {
                provinceView.setText(userInfo.province);
            }
            if (!TextUtils.isEmpty(userInfo.city)) {
                cityView.setText(userInfo.city);
            }
            if (!TextUtils.isEmpty(userInfo.age)) {
                ageView.setText(userInfo.age);
            }
            if (!TextUtils.isEmpty(userInfo.sex)) {
                // The stored value is turned into a display label and compared with both label
                // strings. If it matches neither, no button is checked and sex stays empty, so
                // saving is blocked until one is chosen.
                String sl = AppHelper.sexLabel(userInfo.sex);
                if (TextUtils.equals(ResUtil.getString(R.string.sex_man), sl)) {
                    sexGroup.check(R.id.rbMan);
                } else if (TextUtils.equals(ResUtil.getString(R.string.sex_woman), sl)) {
                    sexGroup.check(R.id.rbWoman);
                }
            }
            wearingHaGroup.check(userInfo.haseWearingHAExperience ? R.id.rbWearingHAExperienceYes : R.id.rbWearingHAExperienceNo);
            updatePhoneState(userInfo.phone);
            updateWechatState(userInfo.wx_unionid);

        } else {
            updatePhoneState("");
            updateWechatState("");
        }

        nameView.setOnClickListener(new ProfileEditClickHandler());
        ageView.setOnClickListener(new ProfileEditClickHandler());
        provinceView.setOnClickListener(new ProfileEditClickHandler());
        cityView.setOnClickListener(new ProfileEditClickHandler());

        presenter.requestSummary();
    }

    /**
     * An empty number shows the binding prompt and makes the row open bindPhone; a bound number is
     * shown and the row is made unclickable. clickSave detects the unbound state by comparing the
     * row text with the prompt string.
     */
    private void updatePhoneState(String phone) {
        if (TextUtils.isEmpty(phone)) {
            cellphoneView.setText(R.string.binding);
            cellphoneView.setOnClickListener(new ProfileEditClickHandler());
        } else {
            cellphoneView.setText(phone);
            cellphoneView.setOnClickListener(null);
        }
    }

    /**
     * Same pattern for WeChat: with no union id the row shows the prompt and opens bindWechat on
     * click; otherwise it reads bound and is not clickable.
     */
    private void updateWechatState(String unionId) {
        if (TextUtils.isEmpty(unionId)) {
            wechatView.setText(R.string.binding);
            wechatView.setOnClickListener(new ProfileEditClickHandler());
        } else {
            wechatView.setText(R.string.bonded);
            wechatView.setOnClickListener(null);
        }
    }

    /**
     * Starts WeChat SDK authorization with the user-info scope. The state string is echoed back
     * with the auth response, so that response can be matched to this binding request. Nothing is
     * sent if the WeChat app is not installed.
     */
    private void bindWechat() {
        if (!MyApp.instance.wxApi.isWXAppInstalled()) {
            ToastUtil.show(R.string.wechat_app_not_installed);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ha_wx_binding";
        MyApp.instance.wxApi.sendReq(req);
    }

    private void bindPhone() {
        Intent it = new Intent(this, BindingPhoneActivity.class);
        it.putExtra("_ID", userId);
        startActivityForResult(it, 15);
    }

    /**
     * Opens the generic text editor with the current name, and the edited text returns under code
     * 6; editProvince and editCity follow the same pattern with codes 7 and 8.
     */
    private void editName() {
        Intent it = new Intent(this, SetContentActivity.class);
        it.putExtra("_TITLE", ResUtil.getString(R.string.name_label));
        it.putExtra("_LABEL", ResUtil.getString(R.string.name_label));
        it.putExtra("_CONTENT", StringUtil.getText(nameView));
        startActivityForResult(it, 6);
    }

    private void editProvince() {
        Intent it = new Intent(this, SetContentActivity.class);
        it.putExtra("_TITLE", ResUtil.getString(R.string.province_label));
        it.putExtra("_LABEL", ResUtil.getString(R.string.province_label));
        it.putExtra("_CONTENT", StringUtil.getText(provinceView));
        startActivityForResult(it, 7);
    }

    private void editCity() {
        Intent it = new Intent(this, SetContentActivity.class);
        it.putExtra("_TITLE", ResUtil.getString(R.string.city_label));
        it.putExtra("_LABEL", ResUtil.getString(R.string.city_label));
        it.putExtra("_CONTENT", StringUtil.getText(cityView));
        startActivityForResult(it, 8);
    }

    /**
     * The dialog opens on today's month and day, 75 years earlier; the chosen date is kept in
     * birthDate and shown, formatted, in the age row.
     */
    private void showDatePicker() {
        Calendar cc = Calendar.getInstance(TimeZone.getDefault());
        DatePickerDialog dd = new DatePickerDialog(
                this,
                android.app.AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar cc = Calendar.getInstance();
                        // DatePicker months are 0-based like Calendar's, so month passes through
                        // unchanged; the time-of-day fields keep the current time.
                        cc.set(year, month, dayOfMonth);
                        birthDate = cc.getTime();
                        ageView.setText(StringUtil.formatDate(birthDate));
                    }
                },
                cc.get(Calendar.YEAR) - 75,
                cc.get(Calendar.MONTH),
                cc.get(Calendar.DAY_OF_MONTH)
        );
        dd.show();
    }

    /**
     * Builds the popup once from orgList and reuses it afterwards. Names are added in list order,
     * so a clicked position indexes orgList directly. Example: with rows [default, A, B], tapping
     * position 2 sets associatedOrgId to B's deptId.
     */
    private void showOrgPicker() {
        if (null != orgPopup) {
            if (!orgPopup.isShowing()) {
                orgPopup.show();
            }
        } else {
            List<String> strings = new ArrayList<>();
            for (MdlAssociatedOrg org : orgList) {
                strings.add(org.deptName);
            }
            orgPopup = new ListPopupWindow(this);
            orgPopup.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strings));
            orgPopup.setAnchorView(orgView);
            orgPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            orgPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            orgPopup.setModal(true);
            orgPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    associatedOrgId = orgList.get(position).deptId;
                    orgView.setText(orgList.get(position).deptName);
                    orgPopup.dismiss();
                }
            });
            orgPopup.show();
        }
    }

    /**
     * Validates name, sex and age in that order, stopping with a toast at the first empty one. If
     * no phone is bound, it opens phone binding instead of saving. Otherwise it writes the form
     * into userInfo and sends a map with nickname, sex, wornFlag, id and associatedOrgId.
     * birthDate, province and city are added to the map only when set.
     */
    public void clickSave(View view) {

        final String name = StringUtil.getText(nameView);
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(R.string.name_can_not_null);
            return;
        }
        if (TextUtils.isEmpty(this.sex)) {
            ToastUtil.show(R.string.sex_can_not_null);
            return;
        }

        final String age = StringUtil.getText(ageView);
        if (TextUtils.isEmpty(age)) {
            ToastUtil.show(R.string.age_can_not_null);
            return;
        }

        String phone = StringUtil.getText(cellphoneView);
        if (TextUtils.isEmpty(phone) || TextUtils.equals(getString(R.string.binding), phone)) {
            bindPhone();
        } else {
            if (null == this.userInfo) {
                this.userInfo = new MdlUserInfo();
            }
            userInfo.uid = userId;
            final String province = StringUtil.getText(provinceView);
            final String city = StringUtil.getText(cityView);
            userInfo.name = name;

            userInfo.sex = sex;

            Map<String, Object> map = new HashMap<>();
            if (null != birthDate) {
                map.put("birthDate", StringUtil.formatRequestDate(this.birthDate));
                userInfo.age = age;
            }

            if (!TextUtils.isEmpty(province)) {
                userInfo.province = province;
                map.put("province", province);
            }
            if (!TextUtils.isEmpty(city)) {
                userInfo.city = city;
                map.put("city", city);
            }

            map.put("nickname", name);
            map.put("sex", this.sex);

            // True only when the Yes button is checked; the No button or no selection both give
            // false.
            userInfo.haseWearingHAExperience = (R.id.rbWearingHAExperienceYes == wearingHaGroup.getCheckedRadioButtonId());

            map.put("wornFlag", userInfo.haseWearingHAExperience);
            map.put("id", userId);
            map.put("associatedOrgId", associatedOrgId);
            userInfo.associatedOrgId = associatedOrgId;
            presenter.submitFeedback(map);
        }
    }

    /**
     * One handler type serves every clickable row and dispatches on the view id; rows whose
     * listener was removed never reach it.
     */
    private class ProfileEditClickHandler extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tvName:
                    editName();
                    break;
                case R.id.tvProvince:
                    editProvince();
                    break;
                case R.id.tvCity:
                    editCity();
                    break;
                case R.id.tvAge:
                    showDatePicker();
                    break;
                case R.id.tvCellphone:
                    bindPhone();
                    break;
                case R.id.tvWechat:
                    bindWechat();
                    break;
                case R.id.tvAssociatedOrg:
                    showOrgPicker();
                    break;
            }
        }
    }
}
