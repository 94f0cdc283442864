/*
 * Collects a patient's profile and passes it to a hearing test screen. Name, phone, address and
 * profession are edited in SetContentActivity: each field starts it with its own request code, and
 * onActivityResult writes the returned "_CONTENT" back into the matching view. Birth date comes
 * from a date picker, and sex from a radio group that stores a backend string in sex.
 * clickLastInput can pre-fill the form from the profile stored in PreferenceStore. clickSave
 * checks the required fields, stores the profile again, opens UncomfortableThresholdActivity or
 * HearingThresholdActivity, and closes this screen.
 */
package cn.sellavia.app.android.ui.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.device.AppHelper;
import app.device.PreferenceStore;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlUserInfo;
import cn.sellavia.app.android.entity.VOProfileCollectionUser;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.audiometry.HearingThresholdActivity;
import cn.sellavia.app.android.ui.audiometry.UncomfortableThresholdActivity;

import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.ui.SetContentActivity;

import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class ProfileCollectionActivity extends BaseActivity  {
    private TextView agencyNameView;
    private TextView nameView;
    private RadioGroup sexGroup;
    private TextView phoneView;
    private TextView birthView;
    private TextView addressView;
    private TextView professionView;

    /**
     * Holds the backend sex value, not the on-screen label; an empty string means nothing is
     * chosen yet, and clickSave rejects that.
     */
    private String sex = "";
    /**
     * Null until clickLastInput or clickSave sets it; clickSave reuses the object loaded by
     * clickLastInput and overwrites its fields.
     */
    private VOProfileCollectionUser profileUser;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile_collection;
    }

    @Override
    protected int getTitleResId() {
        return R.string.profile_collection;
    }

    @Override
    protected void initView() {
        // 基础
        showBackButton();
        getIntent().getStringExtra("_ID");

        agencyNameView = findView(R.id.tvAgencyName);
        nameView = findView(R.id.tvName);
        sexGroup = findView(R.id.rgSex);
        birthView = findView(R.id.tvBirth);
        phoneView = findView(R.id.tvCellphone);
        addressView = findView(R.id.tvAddress);
        professionView = findView(R.id.tvProfession);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbMan: {
                        // RadioGroup.check also fires this listener, so the check calls in
                        // clickLastInput fill sex through here too.
                        sex = ResUtil.getString(R.string.backend_man);
                    } break;

                    case R.id.rbWoman: {
                        sex = ResUtil.getString(R.string.backend_woman);
                    } break;
                }
            }
        }); // 界面填值
        this.fillAgencyName(); // 填写机构名称

        nameView.setOnClickListener(new FieldClickListener());
        birthView.setOnClickListener(new FieldClickListener());
        phoneView.setOnClickListener(new FieldClickListener());
        addressView.setOnClickListener(new FieldClickListener());
        professionView.setOnClickListener(new FieldClickListener());
    }

    private void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    private void fillAgencyName() {
        MdlUserInfo userInfo = MyApp.instance.getUserInfo();
        if (userInfo != null) {
            // The agency name is only written when the user info and its collectAgencyName are
            // present; otherwise the layout's text stays.
            if (!TextUtils.isEmpty(userInfo.collectAgencyName)) {
                agencyNameView.setText(userInfo.collectAgencyName);
            }
        }
    }

    private void editName() {
        Intent intent = new Intent(this, SetContentActivity.class);
        intent.putExtra("_TITLE", ResUtil.getString(R.string.name_label));
        intent.putExtra("_LABEL", ResUtil.getString(R.string.name_label));
        intent.putExtra("_CONTENT", StringUtil.getText(this.nameView));
        // The request codes 6, 11, 9 and 10 are what onActivityResult uses to choose the view that
        // receives "_CONTENT".
        startActivityForResult(intent, 6);
    }

    private void pickBirthDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month runs from 0, hence the +1; with the %s pattern there
                        // is no zero padding, so year 1950, month 2 and day 7 give "1950-3-7".
                        birthView.setText(StringUtil.format("%s-%s-%s", year, month + 1, dayOfMonth));
                    }
                },
                year - 75, month, day);
        dialog.show();
    }

    private void editPhone() {
        Intent intent = new Intent(this, SetContentActivity.class);
        intent.putExtra("_TITLE", ResUtil.getString(R.string.cellphone_label));
        intent.putExtra("_LABEL", ResUtil.getString(R.string.cellphone_label));
        intent.putExtra("_CONTENT", StringUtil.getText(this.phoneView));
        startActivityForResult(intent, 11);
    }

    private void editAddress() {
        Intent intent = new Intent(this, SetContentActivity.class);
        intent.putExtra("_TITLE", ResUtil.getString(R.string.address_label));
        intent.putExtra("_LABEL", ResUtil.getString(R.string.address_label));
        intent.putExtra("_CONTENT", StringUtil.getText(this.addressView));
        startActivityForResult(intent, 9);
    }

    private void editProfession() {
        Intent intent = new Intent(this, SetContentActivity.class);
        intent.putExtra("_TITLE", ResUtil.getString(R.string.profession_label));
        intent.putExtra("_LABEL", ResUtil.getString(R.string.profession_label));
        intent.putExtra("_CONTENT", StringUtil.getText(this.professionView));
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled editor gives a result other than RESULT_OK, so the field keeps its old text;
        // an unknown request code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 6: {
                    nameView.setText(data.getStringExtra("_CONTENT"));
                } break;

                case 9: {
                    addressView.setText(data.getStringExtra("_CONTENT"));
                } break;

                case 10: {
                    professionView.setText(data.getStringExtra("_CONTENT"));
                } break;

                case 11: {
                    phoneView.setText(data.getStringExtra("_CONTENT"));
                } break;
            }
        }
    }

    /**
     * Takes a View argument so it can serve as a click handler; it fills the form from the last
     * saved profile.
     */
    public void clickLastInput(View v) {
        profileUser = PreferenceStore.getProfileCollectionUser();
        if (profileUser != null) {
            // Name and birthday are always overwritten, even with empty values, while phone,
            // address and profession are replaced only when the stored value is non-empty.
            nameView.setText(profileUser.patientName);
            if (!TextUtils.isEmpty(profileUser.sex)) {
                // The stored backend value is turned into a label and compared with the sex_man
                // and sex_woman strings; a value matching neither leaves the radio group and sex
                // as they were.
                String sexString = AppHelper.sexLabel(profileUser.sex);
                if (TextUtils.equals(ResUtil.getString(R.string.sex_man), sexString)) {
                    sexGroup.check(R.id.rbMan);
                } else if (TextUtils.equals(ResUtil.getString(R.string.sex_woman), sexString)) {
                    sexGroup.check(R.id.rbWoman);
                }
            }
            birthView.setText(profileUser.birthday);
            if (!TextUtils.isEmpty(profileUser.telephone1)) {
                phoneView.setText(profileUser.telephone1);
            }
            if (!TextUtils.isEmpty(profileUser.address)) {
                addressView.setText(profileUser.address);
            }
            if (!TextUtils.isEmpty(profileUser.profession)) {
                professionView.setText(profileUser.profession);
            }
        } else {
            // With nothing stored, an empty profile is created so clickSave fills a fresh object.
            profileUser = new VOProfileCollectionUser();
        }
    }

    public void clickSave(View v) {
        // 必须判空的 [姓名, 性别, 生日]
        // 可以随便写的[手机号, 地址, 职业]
        String name = StringUtil.getText(nameView);
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showTextRes(R.string.name_can_not_null);
            return;
        }
        if (TextUtils.isEmpty(sex)) {
            ToastUtil.showTextRes(R.string.sex_can_not_null);
            return;
        }
        String birth = StringUtil.getText(birthView);
        if (TextUtils.isEmpty(birth)) {
            ToastUtil.showTextRes(R.string.birth_can_not_null);
            return;
        }
        String phone = StringUtil.getText(phoneView);
        String address = StringUtil.getText(addressView);
        String profession = StringUtil.getText(professionView);

        if (profileUser == null) { // 新增
            profileUser = new VOProfileCollectionUser();
        }
        profileUser.hospital = MyApp.instance.getUserInfo().collectAgencyName;
        profileUser.patientName = name;
        profileUser.sex = sex;
        profileUser.birthday = birth;
        profileUser.telephone1 = phone;
        profileUser.address = address;
        profileUser.profession = profession;
        // The profile is saved before moving on, so clickLastInput on a later visit gets these
        // values back.
        PreferenceStore.saveProfileCollectionUser(profileUser);

        // 将病人信息传给下一页
        Intent intent = new Intent();
        // The caller chooses the next test with this flag: true opens
        // UncomfortableThresholdActivity, and false or a missing flag opens
        // HearingThresholdActivity.
        boolean wantGo2Uncomfortable = getIntent().getBooleanExtra("EXTRA_WANT_GO_2_UNCOMFORTABLE", false);
        if (wantGo2Uncomfortable) { // 去舒适阈测试的
            intent.setClass(this, UncomfortableThresholdActivity.class);
        } else {
            intent.setClass(this, HearingThresholdActivity.class);
        }
        intent.putExtra("_DATA", profileUser);
        startActivity(intent);

        // Closing here means going back from the test screen skips this form.
        finish();
    }

    /**
     * One class serves all five fields and picks the action from the clicked view's id; views with
     * any other id do nothing.
     */
    private class FieldClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tvName: {
                    editName();
                } break;

                case R.id.tvBirth: {
                    pickBirthDate();
                } break;

                case R.id.tvCellphone: {
                    editPhone();
                } break;

                case R.id.tvAddress: {
                    editAddress();
                } break;

                case R.id.tvProfession: {
                    editProfession();
                } break;
            }
        }
    }
}
