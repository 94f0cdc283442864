/*
 * Tutorial screen where the user picks the left ear, the right ear or both. Any selection plays a
 * step-by-step battery installation guide in a GIF dialog, after which a congratulations dialog
 * offers to move on. Moving on, or navigating back, ends the course. When the screen was opened
 * with _FROM_LOGIN true, ending the course also starts the main tabs with the selected device
 * index. Each dialog is closed before it is replaced, and again in onDestroy.
 */
package cn.sellavia.app.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.CongratulationDialog;
import cn.sellavia.app.android.dialog.ShowGifDialog;
import cn.sellavia.app.android.ui.tab.TabActivity;

import com.briravio.guoguo.babylib.ui.BaseActivity;

import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.util.ResUtil;

public class UseCourseActivity extends BaseActivity {
    private CongratulationDialog congratsDialog;
    private RadioGroup deviceGroup;
    private ShowGifDialog gifDialog;

    private void showInstallGuide() {
        String[] titles = ResUtil.getStringArray(R.array.install_battery_steps);
        // Eight GIF entries: an opening image, six battery steps, and the sixth step repeated as
        // the last entry.
        int[] gifResIds = new int[]{R.drawable.ic_follow_me, R.drawable.gif_install_battery_1, R.drawable.gif_install_battery_2, R.drawable.gif_install_battery_3,
                R.drawable.gif_install_battery_4, R.drawable.gif_install_battery_5, R.drawable.gif_install_battery_6,
                R.drawable.gif_install_battery_6

        };
        if (getSelectedDevice() == 2) { //如果是双耳的，就更换为电池盒图片，并去掉最后一步的标题
            titles[titles.length - 1] = "";
            gifResIds[gifResIds.length - 1] = R.drawable.ic_install_battery_another;
            ToastUtil.log("titles:%d gifResId:%d", titles.length, gifResIds.length);
        }

        // Choosing again closes any guide already open before a fresh one is shown.
        dismissGifDialog();
        gifDialog = new ShowGifDialog(this,
                titles,
                gifResIds,
                new ShowGifDialog.GifFinishListener() {
                    @Override
                    public void onFinished() {
                        showCompletion();
                    }
                });
        gifDialog.show();
    }

    private void dismissCongratsDialog() {
        if (congratsDialog != null) {
            if (congratsDialog.isShowing()) {
                congratsDialog.dismiss();
            }
            congratsDialog = null;
        }
    }

    private void dismissGifDialog() {
        if (gifDialog != null) {
            if (gifDialog.isShowing()) {
                gifDialog.dismiss();
            }
            gifDialog = null;
        }
    }

    private void finishCourse() {
        // Only a launch from the login flow goes on to the tabs. Otherwise the screen just closes
        // and returns to whatever started it.
        boolean fromLogin = getIntent().getBooleanExtra("_FROM_LOGIN", false);
        if (fromLogin) {
            Intent intent = new Intent(this, TabActivity.class);
            intent.putExtra("_DATA", getSelectedDevice());
            startActivity(intent);
        }
        finish();
    }

    /**
     * Maps the checked radio button to 1 for right and 2 for both ears. Left, and no selection at
     * all (id -1), both give 0.
     */
    private int getSelectedDevice() {
        int index = 0;
        int deviceResId = deviceGroup.getCheckedRadioButtonId();
        switch (deviceResId) {
            case R.id.rbRight:
                index = 1;
                break;
            case R.id.rbDouble:
                index = 2;
                break;
            default:
        }
        return index;
    }

    private void showCompletion() {
        String msg = ResUtil.getString(R.string.completed_selection);
        dismissCongratsDialog();
        congratsDialog = new CongratulationDialog(this, msg, new CongratulationDialog.NextListener() {
            @Override
            public void onNext() {
                finishCourse();
            }
        });
        congratsDialog.show();
    }

    @Override
    protected void onNavigateBack() {
        finishCourse();
    }

    @Override
    protected void initViews() {
        initToolbar();
        RadioButton left = findView(R.id.rbLeft);
        RadioButton right = findView(R.id.rbRight);
        RadioButton binaural = findView(R.id.rbDouble);

        // Icons are sized from the screen: the height is 16% of the screen's pixel height and the
        // width keeps a 484:760 ratio. For example, a 1920 px screen gives a height of 307 and a
        // width of 195, and the both-ears icon is 2 * 195 + 10 = 400 px wide. The bounds set here
        // fix each icon's drawn size.
        DisplayMetrics dm = StringUtil.getDisplayMetrics(this);
        int height = (int) (dm.heightPixels * 0.16);
        int width = (int) (height * 484.0 / 760.0);
        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_left_ear_disconnected);
        leftDrawable.setBounds(0, 0, width, height);
        ResUtil.setCompoundDrawables(left, null, null, leftDrawable, null);

        Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_right_ear_disconnected);
        rightDrawable.setBounds(0, 0, width, height);
        ResUtil.setCompoundDrawables(right, null, null, rightDrawable, null);

        Drawable binauralDrawable = getResources().getDrawable(R.drawable.ic_binaural_disconnected);
        binauralDrawable.setBounds(0, 0, 2 * width + 10, height);
        ResUtil.setCompoundDrawables(binaural, null, null, binauralDrawable, null);

        deviceGroup = findView(R.id.rgDevice);
        deviceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // All three buttons lead to the same guide. The chosen ear is read later through
            // getSelectedDevice, and choosing both ears changes the guide's last step.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbDouble) {
                    showInstallGuide();
                } else if (checkedId == R.id.rbLeft) {
                    showInstallGuide();
                } else if (checkedId == R.id.rbRight) {
                    showInstallGuide();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissCongratsDialog();
        dismissGifDialog();
    }

    protected void initToolbar() {
        // Shows the back button and colours the inherited title view red.
        TextView leftView = findView(R.id.toolbarLeft);
        leftView.setVisibility(View.VISIBLE);
        titleView.setTextColor(ResUtil.getColor(R.color.red_1));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_use_course;
    }

    @Override
    protected int getTitleResId() {
        return R.string.course_title;
    }
}
