/*
 * Collects an experience rating (one of three radio options), a free-text suggestion and a contact
 * way, then uploads them through ProbePresenter. clickSubmit checks the three inputs in that order
 * and stops with a toast at the first one missing. It then builds the request map and calls
 * presenter.upload, and showProbeResult closes the screen when the result code is zero. While the
 * contact field has focus, a global-layout listener estimates the soft-keyboard height. It pads
 * the bottom of the scroll view by that amount so the lower fields can scroll above the keyboard.
 */
package cn.sellavia.app.android.ui.customer;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.core.widget.NestedScrollView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.customer.presenter.ProbePresenter;
import cn.sellavia.app.android.ui.customer.view.ProbeView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;

import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.util.ResUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExperienceRatingActivity extends MVPBaseActivity<ProbePresenter> implements ProbeView {

    private NestedScrollView scrollView;
    private RadioGroup ratingGroup;
    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected ProbePresenter createPresenter() {
        return new ProbePresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_experience_rating;
    }

    @Override
    protected int getTitleRes() {
        return R.string.hearing_experience_score;
    }

    /**
     * Maps the checked radio id to its localized label. Any other id, including -1 for none
     * checked, gives an empty string.
     */
    private String getOptionText(@IdRes int checkedId) {
        String optionContent = "";
        switch (checkedId) {
            case R.id.rbSatisfied:
                optionContent = ResUtil.getString(R.string.satisfied);
                break;
            case R.id.rbGeneral:
                optionContent = ResUtil.getString(R.string.general);
                break;
            case R.id.rbNotSatisfied:
                optionContent = ResUtil.getString(R.string.not_satisfied);
                break;
        }
        return optionContent;
    }

    protected void setupToolbar() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    public void showProbeResult(MdlBaseHttpResp result) {
        // With a non-zero code the form stays open with its inputs kept, and no toast is shown
        // here.
        if (result.Code == 0) {
            ToastUtil.showToast(R.string.submit_successful);
            finish();
        }
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    /**
     * Has the public void (View) shape that an XML android:onClick handler needs; no listener for
     * it is attached in this class.
     */
    public void clickSubmit(View view) {
        // RadioGroup returns -1 when no button is checked.
        if (ratingGroup.getCheckedRadioButtonId() == -1) {
            ToastUtil.showToast(R.string.effect_type_can_not_null);
            return;
        }
        String content = StringUtil.getText(contentEdit);
        // TextUtils.isEmpty counts both null and the empty string as missing.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(R.string.content_can_not_null);
            return;
        }
        String contact = StringUtil.getText(contactEdit);
        if (TextUtils.isEmpty(contact)) {
            ToastUtil.showToast(R.string.contact_way_can_not_null);
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("patientId", MyApp.instance.getUserInfo().uid);
        // optionType is always the fixed hearing-experience label; optionContent holds the chosen
        // rating's label.
        data.put("optionType", ResUtil.getString(R.string.hearing_experience));
        data.put("optionContent", getOptionText(ratingGroup.getCheckedRadioButtonId()));
        data.put("patientSuggestion", content);
        data.put("connectionWay", contact);
        // createdTime is the device's current time at submission, formatted by
        // StringUtil.formatDate.
        data.put("createdTime", StringUtil.formatDate(new Date()));
        presenter.upload(data);
    }

    @Override
    protected void initViews() {
        setupToolbar();
        scrollView = findView(R.id.scrollView);
        ratingGroup = findView(R.id.rgEffect);
        contentEdit = findView(R.id.etFeedbackContent);
        contactEdit = findView(R.id.etContactWay);
        // The layout listener is registered only while the contact field has focus and is removed
        // when focus leaves.
        contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                } else {
                    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
            }
        });
    }

    /**
     * Initialized at declaration, so it exists before initViews registers it. It reads scrollView,
     * which initViews assigns.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            scrollView.getWindowVisibleDisplayFrame(rect);

            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // Screen height minus visible-frame height. On a 2000 px screen, a 1200 px frame gives
            // 800, above the 400 threshold (one fifth), so 800 px of bottom padding is set. A 1900
            // px frame gives 100, and the padding returns to 0.
            int keyboardHeight = screenHeight - (rect.bottom - rect.top);
            if (Math.abs(keyboardHeight) > screenHeight / 5) {
                // 键盘弹出
                // 设置滚动区域底部为键盘高度
                scrollView.setPadding(0, 0, 0, keyboardHeight);
            } else {
                // 键盘收起
                // 清除滚动区域的底部paddingBottom
                scrollView.setPadding(0, 0, 0, 0);
            }
        }
    };
}
