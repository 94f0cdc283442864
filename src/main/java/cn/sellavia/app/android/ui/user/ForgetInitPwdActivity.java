/*
 * Screen with the forget-password title and its own layout; setup only makes the toolbar's left
 * button visible, and this class binds no other views or handlers.
 */
package cn.sellavia.app.android.ui.user;

import android.view.View;

import cn.sellavia.app.android.R;

import com.briravio.guoguo.babylib.ui.BaseActivity;

public class ForgetInitPwdActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_init_pwd;
    }

    @Override
    protected int getTitleRes() {
        return R.string.forget_pwd;
    }

    private void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }


    @Override
    protected void initViews() {
        showBackButton();
    }
}
