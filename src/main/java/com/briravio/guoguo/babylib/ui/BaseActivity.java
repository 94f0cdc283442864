package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.briravio.guoguo.babylib.R;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.ScrollingTextView;

import app.resources.config.PrefsConfig;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.utils.StatusBarUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base activity without a presenter: the same lifecycle as MVPBaseActivity. It sets the layout,
 * sets up the toolbar, calls initViews and registers on the event bus. Subclasses name their hooks
 * in several ways (initView or initViews, getTitleRes or getTitleResId/getTitleId/
 * getToolbarTitleResId), so each alias falls through to the next.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected ScrollingTextView titleView;

    /**
     * XML onClick of toolbarLeft.
     */
    public void clickLeft(View view) {
        onToolbarLeftClick();
    }

    /**
     * 0 sets no content view.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Runs on every call. It resets the whole configuration to defaults, not only fontScale, so
     * text ignores the system font size.
     */
    @Override
    public android.content.res.Resources getResources() {
        //改变textView等在大小和fontScale为1
        android.content.res.Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    protected <T extends View> T findView(int viewId) {
        return this.findViewById(viewId);
    }

    protected void initViews() {
        initView();
    }

    protected void initView() {
    }

    /**
     * Runs right after the layout is set, before the toolbar and views are set up.
     */
    public void onContentSet(int layoutResID) {
    }

    /**
     * Runs when any permission of a request is refused.
     */
    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentSet(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        getSharedPreferences(PrefsConfig.PREFS_NAME, Context.MODE_PRIVATE);
        StatusBarUtil.setStatusBar(this, true, R.color.transparent);
        setupToolbar();
        initViews();
        // Registered last so that events handled on the main thread never reach a half-initialised
        // activity.
        EventBusHelper.registerSafely(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionDenied(requestCode);
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StringUtil.hideKeyboard(this);
        ToastUtil.release();
        ToastUtil.destroy(this);
        EventBusHelper.unregisterSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
        // Event type 2 finishes every registered activity built on this class. Other types are
        // ignored.
        switch (eventBus.eventType) {
            case 2:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through onNavigateBack. Other keys return false without
        // calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtil.log("%s onKeyDown back", getClass().getSimpleName());
            onNavigateBack();
            return true;
        }
        return false;
    }

    /**
     * The toolbar's left button. Goes back by default.
     */
    protected void onToolbarLeftClick() {
        onNavigateBack();
    }

    /**
     * The back key and the toolbar's left button. Goes back by default.
     */
    protected void onNavigateBack() {
        StringUtil.hideKeyboard(this);
        finish();
    }

    protected int getTitleRes() {
        return getTitleResId();
    }

    protected int getTitleResId() {
        return getTitleId();
    }

    protected int getTitleId() {
        return getToolbarTitleResId();
    }

    /**
     * 0 means no title.
     */
    protected int getToolbarTitleResId() {
        return 0;
    }

    /**
     * Private, so a subclass's own initToolbar does not replace it.
     */
    private void setupToolbar() {
        titleView = findView(R.id.toolbarTitle);
        if (titleView != null && getTitleRes() != 0) {
            // The title colour is forced to black whenever a title resource is given.
            titleView.setTextColor(ResUtil.getColor(R.color.black));
            titleView.setText(getTitleRes());
        }
    }

    protected void setToolbarTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }
}
