/*
 * Abstract activity base that wires together a presenter, layout, status bar and toolbar, and ties
 * the activity to the event bus. onCreate runs in a fixed order: content view, status bar,
 * presenter creation, toolbar, subclass initViews, then bus registration. That order means
 * initViews can already use the presenter and the toolbar views. onResume calls onFirstResume only
 * on the first resume, guarded by the initialized flag, and onDestroy detaches the presenter view
 * and unregisters from the bus. The back key and clickLeft both go through goBack, which hides the
 * keyboard and finishes.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.ScrollingTextView;

import app.resources.ColorIds;
import app.resources.R.id;
import app.resources.config.PrefsConfig;
import app.resources.util.ResUtil;
import app.resources.utils.StatusBarUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MVPBaseActivity<MVP_P extends BasePresenter<? extends MvpView, ? extends DisposableHolder>>
        extends AppCompatActivity {
    protected int pageMode = 1;
    /**
     * presenter
     */
    protected MVP_P presenter;
    /**
     * 是否已经初始化了
     */
    private boolean initialized;
    protected ScrollingTextView titleView;
    protected int titleRes;

    private void initPresenter() {
        presenter = createPresenter();
    }

    public void clickLeft(View view) {
        goBack();
    }

    protected abstract MVP_P createPresenter();

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 在resume方法里面首次初始化数据，所需的初始化数据可以放这里，其他放onCreate里面
     */
    protected void onFirstResume() {
    }

    @Override
    public android.content.res.Resources getResources() {
        //改变textView等在大小和fontScale为1
        android.content.res.Resources res = super.getResources();
        // Applies a default Configuration, whose fontScale is 1, on every call, so text sizes
        // ignore the system font scale setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected void releaseResources() {
        ToastUtil.release();
    }

    protected <T extends View> T findView(int viewId) {
        return this.findViewById(viewId);
    }

    /**
     * 主题颜色
     */
    @ColorRes
    protected int getStatusBarColor() {
        // Transparent unless overridden; onCreate passes it to StatusBarUtil.
        return ColorIds.transparent;
    }

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because initToolbar and initViews look up views in this layout.
        setContentView(getLayoutId());
        getSharedPreferences(PrefsConfig.PREFS_NAME, Context.MODE_PRIVATE);
        StatusBarUtil.setStatusBar(this, true, getStatusBarColor());
        // Created before initToolbar and initViews so they can use it; onDestroy calls detachView
        // on this same instance.
        initPresenter();
        initToolbar();
        initViews();
        EventBusHelper.registerSafely(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StringUtil.hideKeyboard(this);
        releaseResources();
        ToastUtil.destroy(this);
        presenter.detachView();
        EventBusHelper.unregisterSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
        // Only eventType 2 is handled, and it finishes this activity. Each registered instance
        // receives the event, and other types are ignored.
        switch (eventBus.eventType) {
            case 2:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through goBack. Every other key returns false without
        // calling super, so it is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtil.log("%s onKeyDown back", getClass().getSimpleName());
            goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is never reset, so onFirstResume runs once per activity instance even across
        // repeated pause and resume cycles.
        if (!initialized) {
            initialized = true;
            onFirstResume();
        }
    }

    protected void goBack() {
        StringUtil.hideKeyboard(this);
        finish();
    }

    /**
     * Zero means no left text, and initToolbar then leaves the left view hidden and untouched.
     */
    protected int getLeftTextRes() {
        return 0;
    }

    /**
     * Zero means no title; initToolbar then skips coloring and setting the title.
     */
    protected int getTitleRes() {
        return 0;
    }

    protected void initToolbar() {
        Toolbar toolbar = findView(id.toolbar);
        // Each lookup returns null when the layout lacks that view, and the null checks below skip
        // it. The title is colored black before its text is set.
        titleView = findView(id.toolbarTitle);
        if (titleView != null && getTitleRes() != 0) {
            titleView.setTextColor(ResUtil.getColor(ColorIds.black));
            titleView.setText(getTitleRes());
        }
        TextView leftTv = findView(id.toolbarLeft);
        if (leftTv != null && getLeftTextRes() != 0) {
            leftTv.setVisibility(View.VISIBLE);
            leftTv.setText(getLeftTextRes());
        }
    }

    /**
     * Does nothing until initToolbar has found a title view; setTitleText follows the same rule.
     */
    protected void setTitleRes(@StringRes int titleRes) {
        if (titleView != null) {
            titleView.setText(titleRes);
        }
    }

    protected void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }
}
