/*
 * Abstract fragment base that inflates the subclass layout, sets the toolbar title and turns
 * hide/show and user-visible-hint changes into onVisible, onInvisible and onFirstVisible
 * callbacks. onCreateView stores rootView and sets viewCreated. onActivityCreated then runs
 * initToolbarTitle, initView and the first-visible hook, and onDestroyView clears viewCreated
 * again. The firstVisible flag is shared by onActivityCreated, onHiddenChanged and
 * setUserVisibleHint, so the later visibility paths skip the first-visible hook once
 * onActivityCreated has run. The fragment is registered with the event bus from onCreate to
 * onDestroy.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.ScrollingTextView;

import app.resources.R.id;
import app.resources.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {
    /**
     * 视图是否已经初初始化
     */
    protected boolean viewCreated = false;
    /**
     * 判断是不是第一次界面可见
     */
    protected boolean firstVisible = false;
    /**
     * Set in onCreateView; findView and initView rely on it, so both can be used only after
     * inflation.
     */
    protected View rootView = null;
    private ScrollingTextView titleView;

    /**
     * Unchecked cast to whatever type the caller assigns to, so a wrong target type fails with
     * ClassCastException at the call site; rootView must already be inflated.
     */
    protected <T extends View> T findView(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    /**
     * fragment从不可见到可见才执行的方法
     */
    protected abstract void onVisible();

    /**
     * fragment从可见到不可见时执行的方法
     */
    protected void onInvisible() {
    }

    /**
     * fragment第一次可见的时候做的事
     */
    protected void onFirstVisible() {
    }

    /**
     * Zero means no title, and initToolbarTitle then leaves the toolbar title text unchanged.
     */
    protected int getTitleRes() {
        return 0;
    }

    protected abstract int getLayoutId();

    protected void initToolbarTitle() {
        // Looks in this fragment's own layout, so titleView stays null if that layout has no
        // toolbarTitle view.
        titleView = findView(id.toolbarTitle);
        if (titleView != null && getTitleRes() != 0) {
            titleView.setText(getTitleRes());
        }
    }

    protected abstract void initView(View rootView);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initView can use findView. firstVisible is set here.
        initToolbarTitle();
        initView(rootView);
        firstVisible = true;
        // Unlike the later visibility paths, this one calls onFirstVisible without calling
        // onVisible.
        onFirstVisible();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.registerSafely(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        ToastUtil.log("------%s onCreateView-----", getClass().getSimpleName());
        // Lets setUserVisibleHint ignore hints that arrive before the view exists.
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.release();
        EventBusHelper.unregisterSafely(this);
    }

    @Override
    public void onDestroyView() {
        ToastUtil.log("------%s onDestroyView-----", getClass().getSimpleName());
        super.onDestroyView();
        // Hints after this point are ignored until onCreateView runs again.
        viewCreated = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ToastUtil.log("------%s onHiddenChanged:%s", getClass().getSimpleName(), hidden);
        // When the fragment is shown, the one-time hook runs before onVisible; when it is hidden,
        // only onInvisible runs.
        if (!hidden) {
            if (!firstVisible) {
                firstVisible = true;
                onFirstVisible();
            }
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints delivered while viewCreated is false are only logged. Here onVisible runs before
        // onFirstVisible, the reverse of the order in onHiddenChanged.
        if (viewCreated) {
            if (isVisibleToUser) {
                onVisible();
                if (!firstVisible) {
                    firstVisible = true;
                    onFirstVisible();
                }
            } else {
                onInvisible();
            }
        }
        ToastUtil.log("------%s setUserVisibleHint:%s", getClass().getSimpleName(), isVisibleToUser);
    }

    /**
     * Empty default subscriber; subclasses override it to react to MdlEventBus messages on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
    }
}
