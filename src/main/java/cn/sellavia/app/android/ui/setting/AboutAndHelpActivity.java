/*
 * About-and-help screen that shows the installed app version and turns three text views into
 * links. Tapping the about entry opens AboutUsActivity inside the app. The service and privacy
 * entries pass URLs from string resources to whatever app handles a VIEW intent.
 */
package cn.sellavia.app.android.ui.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.device.AppHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;

import cn.sellavia.app.android.R;

import com.briravio.guoguo.babylib.ui.BaseActivity;

public class AboutAndHelpActivity extends BaseActivity {
    @Override
    protected int getTitleRes() {
        return R.string.about;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_and_help;
    }

    private void setupToolbar() {
        View toolbarLeft = findView(R.id.toolbarLeft);
        toolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        setupToolbar();
        // 显示当前版本号
        TextView tvVersion = findView(R.id.tvVersion);
        PackageInfo packageInfo = AppHelper.getPackageInfo();
        // The version name fills the placeholder in the version string resource, so the label's
        // wording comes from that resource's format.
        String content = getString(R.string.version, packageInfo.versionName);
        tvVersion.setText(content);

        // 设置文字点击效果
        findView(R.id.tvAbout).setOnClickListener(new LinkClickListener());
        findView(R.id.tvServiceAgreement).setOnClickListener(new LinkClickListener());
        findView(R.id.tvPrivacyAgreement).setOnClickListener(new LinkClickListener());
    }

    /**
     * One listener class serves all three links, and each view gets its own instance. onViewClick
     * chooses the action by the clicked view's id, so adding a link needs both a
     * setOnClickListener call and a case here.
     */
    private class LinkClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tvAbout:
                    Intent intent = new Intent(AboutAndHelpActivity.this, AboutUsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.tvPrivacyAgreement:
                    Intent privacyIntent = new Intent();
                    // An implicit VIEW intent carrying the parsed URL lets the system pick the app
                    // that handles it.
                    privacyIntent.setAction("android.intent.action.VIEW");
                    Uri privacyURI = Uri.parse(ResUtil.getString(R.string.privacy_agreement_url));
                    privacyIntent.setData(privacyURI);
                    startActivity(privacyIntent);
                    break;
                case R.id.tvServiceAgreement:
                    Intent intent_web = new Intent();
                    intent_web.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(ResUtil.getString(R.string.server_agreement_url));
                    intent_web.setData(uri);
                    startActivity(intent_web);
                    break;
                default:
                    break;
            }
        }
    }

}
