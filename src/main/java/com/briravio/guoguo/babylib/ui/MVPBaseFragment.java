/*
 * Abstract fragment base that creates a presenter in onCreate and inflates the subclass layout in
 * onCreateView. Once the activity is created, it sets the toolbar title, runs initView and fires
 * onFirstVisible and then onVisible. Unlike BaseFragment, it keeps no visibility state:
 * onFirstVisible is called every time onActivityCreated runs, and onHiddenChanged forwards only
 * the shown case to onVisible. The fragment stays registered with the event bus from onCreate to
 * onDestroy.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.ScrollingTextView;

import app.resources.R.id;
import app.resources.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MVPBaseFragment<MVP_P extends BasePresenter<? extends MvpView, ? extends DisposableHolder>>
        extends Fragment {
    /**
     * presenter
     */
    protected MVP_P presenter;
    /**
     * Set in onCreateView; findView and initToolbarTitle need it, so neither works before
     * inflation.
     */
    protected View rootView = null;
    private ScrollingTextView titleView;

    private void initPresenter() {
        presenter = createPresenter();
    }

    protected abstract MVP_P createPresenter();

    /**
     * Unchecked generic cast; assigning the result to the wrong view type throws
     * ClassCastException at the caller.
     */
    protected <T extends View> T findView(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    /**
     * fragment从不可见到可见才执行的方法
     */
    protected abstract void onVisible();


    /**
     * fragment第一次可见的时候做的事
     */
    protected void onFirstVisible() {
        // The default only logs; subclasses override it for setup on first display.
        ToastUtil.log("------%s fragment2FrontFirst", getClass().getSimpleName());
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Abstract here, so each subclass must return a string resource, or 0 for no title.
     */
    protected abstract int getTitleRes();

    protected void initToolbarTitle() {
        titleView = findView(id.toolbarTitle);
        if (titleView != null && getTitleRes() != 0) {
            titleView.setText(getTitleRes());
        }
    }

    protected abstract void initView(View rootView);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbarTitle();
        initView(rootView);
        // Both hooks run on every onActivityCreated, so a recreated view, for example after
        // returning from the back stack, calls onFirstVisible again.
        onFirstVisible();
        onVisible();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before onCreateView and onActivityCreated, so initView can use it.
        initPresenter();
        EventBusHelper.registerSafely(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        ToastUtil.log("------%s onCreateView-----", getClass().getSimpleName());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregisterSafely(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ToastUtil.log("------%s onHiddenChanged:%s", getClass().getSimpleName(), hidden);
        // Hiding triggers nothing; only becoming shown calls onVisible.
        if (!hidden) {
            onVisible();
        }
    }

    /**
     * Empty default subscriber; subclasses override it to handle MdlEventBus messages on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
    }
}
