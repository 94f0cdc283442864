/*
 * Problem-report form that takes an issue type (one of three radio options), a description and a
 * contact way, then sends them through ReadPresenter. clickSubmit checks the type, the description
 * and the contact in turn, showing a toast and stopping at the first gap. It then calls
 * presenter.upload with a map that also marks the issue with the first state from a string array.
 * showReadResult finishes the screen only on a zero code. A global-layout listener, registered
 * only while the contact field is focused, pads the scroll view's bottom by the estimated keyboard
 * height.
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
import cn.sellavia.app.android.ui.customer.presenter.ReadPresenter;
import cn.sellavia.app.android.ui.customer.view.ReadView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;

import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.util.ResUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends MVPBaseActivity<ReadPresenter> implements ReadView {

    private NestedScrollView scrollView;
    private RadioGroup typeGroup;
    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected ReadPresenter createPresenter() {
        return new ReadPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected int getTitleRes() {
        return R.string.report_question;
    }

    /**
     * Turns the checked radio id into its localized type label. An unknown id, or -1 when nothing
     * is checked, gives an empty string.
     */
    private String getIssueTypeText(@IdRes int checkedId) {
        String issueType = "";
        switch (checkedId) {
            case R.id.rbUse:
                issueType = ResUtil.getString(R.string.use_question);
                break;
            case R.id.rbEffect:
                issueType = ResUtil.getString(R.string.effect_suggestion);
                break;
            case R.id.rbException:
                issueType = ResUtil.getString(R.string.exception_question);
                break;
        }
        return issueType;
    }

    protected void setupToolbar() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    public void showReadResult(MdlBaseHttpResp result) {
        // Any non-zero code leaves the screen open so the user can retry.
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
     * Public with a single View parameter, the form an XML android:onClick handler takes; nothing
     * in this class attaches it.
     */
    public void clickSubmit(View view) {
        // A value of -1 from getCheckedRadioButtonId means no issue type is selected.
        if (typeGroup.getCheckedRadioButtonId() == -1) {
            ToastUtil.showToast(R.string.question_type_can_not_null);
            return;
        }
        String content = StringUtil.getText(contentEdit);
        // Null or empty description text stops submission.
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
        data.put("issueDetails", content);
        data.put("issueType", getIssueTypeText(typeGroup.getCheckedRadioButtonId()));
        // A new report always starts with the first entry of the problem_state array as its
        // status.
        data.put("issueStatus", ResUtil.getStringArray(R.array.problem_state)[0]);
        data.put("connectionWay", contact);
        // Timestamp of submission on the device, formatted by StringUtil.formatDate.
        data.put("createdTime", StringUtil.formatDate(new Date()));
        presenter.upload(data);
    }

    @Override
    protected void initViews() {
        setupToolbar();
        scrollView = findView(R.id.scrollView);
        typeGroup = findView(R.id.rgQuestionType);
        contentEdit = findView(R.id.etQuestionContent);
        contactEdit = findView(R.id.etContactWay);
        // Keyboard padding applies only while the contact field is edited, since the listener is
        // added on focus and removed on blur.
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
     * Created with the object, before initViews adds it; it depends on scrollView having been
     * assigned there.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            scrollView.getWindowVisibleDisplayFrame(rect);

            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // Visible height is subtracted from the screen height. Example: a 1600 px screen with
            // a 1000 px frame gives 600, more than 320 (one fifth), so the bottom padding becomes
            // 600. An 1550 px frame gives 50, and the padding goes back to 0.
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
