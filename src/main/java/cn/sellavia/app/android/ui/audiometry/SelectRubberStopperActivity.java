/*
 * Lets the user pick an ear tip type before a hearing test, and preselects one from the connected
 * chip's profile name. When either side is connected, initViews starts a one-second countdown that
 * relabels the confirm button and opens a notice dialog when it reaches zero. Pressing the button
 * earlier cancels the countdown and opens the same dialog at once. Confirming the dialog saves
 * whether rbTulips is checked under "_RUBBER_STOPPER_TULIPS" and replaces this screen with the
 * uncomfortable-threshold or hearing-threshold test, chosen by the "EXTRA_WANT_GO_2_UNCOMFORTABLE"
 * extra. The timer handle and the dialog are kept in fields so the confirm path and onDestroy can
 * release them.
 */
package cn.sellavia.app.android.ui.audiometry;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import app.device.PreferenceStore;
import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.MyApp;

import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.dialogs.CommonDialogHelper;
import com.briravio.guoguo.babylib.ui.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SelectRubberStopperActivity extends BaseActivity {
    /**
     * Handle of the running countdown, set in onSubscribe and cleared by disposeObservable; null
     * means no countdown is running.
     */
    private Disposable timingDisposable;
    private RadioGroup rdGroup;
    /**
     * Current notice dialog; dismissDialog nulls it, so each showNoticeDialog builds a new one.
     */
    private CommonDialog noticeDialog;
    private Button confirmBtn;

    /**
     * 根据芯片名称预选耳塞
     */
    private void selectDefaultRubber() {
        ChipProfileModel chipModel;
        // The right side's profile is used when the right side is connected. Otherwise the left
        // profile is asked for even if the left side is not connected, and a null answer leaves
        // the group as the layout set it.
        if (BluetoothHelper.isRightConnected()){
            chipModel = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right);
        }else{
            chipModel = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left);
        }
        if(chipModel == null){
            return;
        }
        // Profile names starting with "Dion 3" preselect rbTulips; any other name preselects
        // rbDoubleDeck.
        if(chipModel.name.startsWith("Dion 3")){
            rdGroup.check(R.id.rbTulips);
        }else{
            rdGroup.check(R.id.rbDoubleDeck);
        }
    }

    private void startTimingDisposable() {
        // The interval emits 0, 1, 2, ... one second apart, starting at once. map turns these into
        // 5, 4, 3, 2, 1, 0, and take(6) ends the stream after the 0, so the button counts down for
        // five seconds before onComplete opens the dialog.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) {
                        return 5 - aLong.intValue();
                    }
                })
                .take(6)
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onComplete() {
                        showNoticeDialog();
                    }

                    @Override
                    public void onNext(Integer num) {
                        updateConfirmBtnText(num);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        timingDisposable = disposable;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error also ends the countdown, but it does not open the dialog.
                        disposeObservable();
                    }
                });
    }

    /**
     *  已连接耳机时开启倒计时
     */
    private void startTimingDisposableIfConnected() {
        if(BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected()){
            startTimingDisposable();
        }
    }

    private void updateConfirmBtnText(Integer num) {
        // Zero is the countdown's last value, so the button then shows the plain confirm label;
        // values 5 down to 1 are formatted into confirm_temp.
        if (num == 0){
            confirmBtn.setText(R.string.confirm);
        }else{
            confirmBtn.setText(ResUtil.format(R.string.confirm_temp, num));
        }
    }

    private void disposeObservable() {
        // The null check makes later calls do nothing, so this can run from the confirm path, the
        // button and onDestroy in any order.
        if (timingDisposable != null) {
            if (!timingDisposable.isDisposed()) {
                timingDisposable.dispose();
            }
            timingDisposable = null;
        }
    }

    /**
     * 对话框按钮事件监听器
     */
    private CommonDialog.OnCommonDialogListener dialogListener = new CommonDialog.OnCommonDialogListener() {
        @Override
        public void onCancel() {
            dismissDialog();
        }

        @Override
        public void onConfirm() {
            // The connection is checked again at confirm time, since a side may disconnect after
            // the countdown starts; with no side connected only a toast is shown and nothing is
            // saved.
            if (BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected()) {
                disposeObservable();
                //保存所选耳塞
                boolean havePrefence = rdGroup.getCheckedRadioButtonId() == R.id.rbTulips;
                // Stores true only when rbTulips is checked; any other choice, or no choice,
                // stores false.
                PreferenceStore.putBoolean("_RUBBER_STOPPER_TULIPS", havePrefence);
                //是否为听阈测试还是舒适阈测试
                boolean isUncomfortableTest = getIntent().getBooleanExtra("EXTRA_WANT_GO_2_UNCOMFORTABLE", false);
                Intent intent = new Intent();
                boolean hasCollectPerm = MyApp.instance.getUserInfo().hasCollectPerm;

                if (isUncomfortableTest) {
                    //测试舒适阈
                    intent.setClass(SelectRubberStopperActivity.this, UncomfortableThresholdActivity.class);
                } else {
                    //听阈
                    intent.setClass(SelectRubberStopperActivity.this, HearingThresholdActivity.class);
                }
                startActivity(intent);
                // finish removes this screen, so going back from the test does not return to the
                // ear tip choice.
                finish();
            }else{
                ToastUtil.showShort(R.string.device_no_connected);
            }
        }

        @Override
        public boolean shouldDismiss() {
            return CommonDialogHelper.shouldDismiss(this);
        }
    };

    private void dismissDialog() {
        if (noticeDialog != null) {
            if (noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }
            noticeDialog = null;
        }
    }

    /**
     * 显示提示窗
     */
    private void showNoticeDialog() {
        // Any earlier dialog is closed first, so repeated calls never stack two notice dialogs.
        dismissDialog();
        noticeDialog = new CommonDialog(this, ResUtil.getString(R.string.notice), ResUtil.getString(R.string.wear_hearing_aids_notice), dialogListener);
        noticeDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_rubber_stopper;
    }

    @Override
    protected int getTitleRes() {
        return R.string.select_rubber_stopper;
    }

    protected void showToolbarLeft(){
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }


    @Override
    protected void initViews() {
        showToolbarLeft();

        rdGroup = findView(R.id.rgRubber);
        confirmBtn = findView(R.id.btnGo2Audiometry);
        confirmBtn.setOnClickListener(new GoToAudiometryClickListener());
        // Preselection needs rdGroup, so it runs after the lookup. The countdown starts only when
        // a side is connected; otherwise the button keeps its layout text until pressed.
        selectDefaultRubber();
        startTimingDisposableIfConnected();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops the countdown from reaching onComplete and opening a dialog on a
        // destroyed activity.
        disposeObservable();
        dismissDialog();
    }

    private class GoToAudiometryClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.btnGo2Audiometry:
                    // 去听阈测试
                    disposeObservable();
                    // Pressing the button skips the rest of the countdown and shows the same
                    // confirmation the countdown would have opened.
                    showNoticeDialog();
                    break;
            }
        }
    }
}
