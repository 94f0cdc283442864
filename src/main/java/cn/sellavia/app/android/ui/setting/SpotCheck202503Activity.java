/*
 * Lets the user write one of two preset parameter sets to each connected Left and Right side by
 * ending a seek-bar drag at position 2 or 1. Position 2 runs the full-gain sequence on an RxJava
 * io thread, where a fair one-permit Semaphore paces the InitializeSDKParameters writes:
 * waitForSignal takes the permit (or gives up after 5 s), and event 244 or 245 gives it back while
 * waitingForSignal is true. Position 1 fills pendingParams with tasks for each side and runs them
 * one at a time, starting the next on each 244 or 245 event while isWriting is true. Event 248
 * logs a side's volume and event 226 closes the screen.
 */
package cn.sellavia.app.android.ui.setting;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.WriteDataDialog;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.ChipProfileModel.Side;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.service.BaseChipService;

import com.quarivik.ArkException;
import com.quarivik.Parameter;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

import app.resources.util.ToastUtil;
import app.resources.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

//点检202503;


public class SpotCheck202503Activity extends BaseActivity {
    /**
     * Set in onSubscribe of the full-gain write and cleared by releaseDisposable, so onDestroy can
     * stop a run that is still in progress.
     */
    private Disposable disposable;
    /**
     * Created for the first queued write and reused through setSide for later ones. Nulled when
     * the queue empties or the screen is destroyed, so the next run builds a new dialog.
     */
    private WriteDataDialog writeDialog;
    /**
     * Set true by writeNextParams when it starts a queued task and false once the queue is empty.
     */
    private boolean isWriting;// 标示是否在写参数中

    @Override
    protected int getLayoutId() {
        return R.layout.activity_spot_check_202503;
    }

    @Override
    protected int getTitleResId() {
        // Returning 0 leaves the title to setToolbarTitle in initToolbar.
        return 0;
    }

    private void initToolbar() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        setToolbarTitle("电声性能测试");
    }

    @Override
    protected void initView() {
        initToolbar();
        ((AppCompatSeekBar) findView(R.id.sbBar)).setOnSeekBarChangeListener(seekBarListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels delivery of onNext and onError, so neither runs against a destroyed
        // screen.
        dismissWriteDialog();
        releaseDisposable();
    }

    @Override
    public void onEventBusMessage(MdlEventBus message) {
        super.onEventBusMessage(message);
        switch (message.eventType) {
            case 248:
                // The event data must be a BluetoothDevice. A device that maps to no side ends the
                // handling silently.
                Side side = BluetoothHelper.sideOfDevice((BluetoothDevice) message.data);
                if (side == null) {
                    return;
                }
                printCurrentVolume(side);
                return;
            case 244:
            case 245:
                // Each 244 or 245 event during a test-gain run starts the next queued task, or
                // finishes the run when the queue is empty.
                if (isWriting) {
                    writeNextParams();
                }
                // This check is independent of the one above, so a single event can both advance
                // the queue and return a permit.
                if (waitingForSignal) {
                    releaseSignal();
                    // Left is picked by isLeftConnected() and Right by isRightConnected(), the same choice every
                    // write path here makes. Each profile's crossover frequency is re-initialized
                    // only after the permit is returned.
                    List<Side> sides = new ArrayList<>();
                    if (BluetoothHelper.isLeftConnected()) {
                        sides.add(Side.Left);
                    }
                    if (BluetoothHelper.isRightConnected()) {
                        sides.add(Side.Right);
                    }
                    for (Side s : sides) {
                        ChipProfileModel profileModel = BluetoothHelper.getChipProfile(s);
                        // A missing profile is logged and skipped, and the other side is still
                        // re-initialized.
                        if (profileModel == null) {
                            ToastUtil.logError("model为空，怎么修改CrossoverFrequency5");
                            continue;
                        }
                        profileModel.initCrossoverFrequency();
                    }
                }
                return;
            case 226:
                finish();
                return;
            default:
                return;
        }
    }

    //region 写测试参数
    private List<InitializeSDKParameters> pendingParams = new ArrayList<>();
    /**
     * Acts only in onStopTrackingTouch. Position 2 picks full gain, position 1 picks test gain,
     * and any other position does nothing.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private boolean fromUser;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Keeps the flag from the latest progress change, because onStopTrackingTouch has no
            // fromUser argument of its own.
            this.fromUser = fromUser;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A touch that leaves the progress unchanged gets no new onProgressChanged call, so it
            // is judged by the flag from the previous change.
            if (!fromUser) {
                return;
            }
            //只处理用户拖动结束的情况
            if (seekBar.getProgress() == 2) {
                startFullGainWrite();
            } else if (seekBar.getProgress() == 1) {
                startTestGainWrite();
            }
        }
    };

    private void startFullGainWrite() {
        boolean left = BluetoothHelper.isLeftConnected();
        boolean right = BluetoothHelper.isRightConnected();
        // With neither side connected, the toast is the only effect and no write starts.
        if (!left && !right) {
            ToastUtil.showToast(R.string.disconnected);
            return;
        }
        runFullGainWrite();
    }

    private void runFullGainWrite() {
        ToastUtil.showProgress(this, R.string.writing_2_device);
        // Set before subscribing so that events arriving during the io work already return
        // permits.
        waitingForSignal = true;
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
                    @Override
                    public void subscribe(ObservableEmitter<MdlBaseHttpResp> e) {
                        // The response carries only Code 0 and serves purely as a completion
                        // signal.
                        MdlBaseHttpResp resp = new MdlBaseHttpResp();
                        resp.Code = 0;
                        try {
                            // applyFullGainSettings handles ArkException itself. Only a
                            // RuntimeException, such as the IllegalStateException from an
                            // interrupted wait, reaches this catch and becomes onError.
                            applyFullGainSettings();
                            ToastUtil.log("请求信号量31。。。");
                            // Normally the last side released its permit, so this takes it at
                            // once. If applyFullGainSettings left early holding the permit, this
                            // waits for an event or up to 5 s.
                            waitForSignal();
                        } catch (RuntimeException ex) {
                            if (!e.isDisposed()) {
                                e.onError(ex);
                            }
                            return;
                        }
                        ToastUtil.log("得到信号量32。。。");
                        e.onNext(resp);
                        // Gives back the permit taken by the final wait, so the next run starts
                        // with one free permit. onNext runs on the main thread, so its order
                        // against this call is not fixed.
                        releaseSignal();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(MdlBaseHttpResp response) {
                        ToastUtil.log("走了onNext....");
                        // Clearing the flag stops later 244 and 245 events from releasing permits
                        // and re-initializing the crossover frequency.
                        waitingForSignal = false;
                        ToastUtil.dismissProgress(SpotCheck202503Activity.this);
                        ToastUtil.showToast(R.string.handle_success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.log("走了onError....");
                        CrashReport.postCatchedException(e);
                        waitingForSignal = false;
                        // Draining and then releasing leaves exactly one permit, whatever count
                        // the failed run left behind.
                        signalSemaphore.drainPermits();
                        signalSemaphore.release();
                        ToastUtil.dismissProgress(SpotCheck202503Activity.this);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Starting from one free permit, each side goes through these steps. sendParams4 takes the
     * permit, waitForSignal blocks until an event returns it, releaseSignal frees it for
     * sendParams5, and a second sendParams4 waits for the event after that write. The final wait
     * plus releaseSignal then leaves one permit for the next side.
     */
    private void applyFullGainSettings() {
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.log("Side 蓝牙没工作，还怎么go2WriteFullGainMode");
            return;
        }
        List<Side> sides = new ArrayList<>();
        if (BluetoothHelper.isLeftConnected()) {
            sides.add(Side.Left);
        }
        if (BluetoothHelper.isRightConnected()) {
            sides.add(Side.Right);
        }
        try {
            for (Side side : sides) {
                ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
                if(model==null){
                    ToastUtil.log("Side:%s model为空，还怎么go2WriteFullGainMode", side);
                    // Returning leaves the whole method, so a later side in the list is skipped as
                    // well.
                    return;
                }
                Parameter param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableWDRC_param_id);
                param.setValue(0);
                sendParams4(side);
                waitForSignal();
                param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_AGCOGain_param_id);
                if (param != null) {
                    // The full-gain path sets 38 here, where buildTestGainParams sets 26.
                    param.setValue(38);
                }
                // Frees the permit so sendParams5 can take it without waiting for another event.
                releaseSignal();
                param = ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
                if (param != null) {
                    param.setValue(1);
                }
                param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_mic_font_end_mode);
                if (param != null) {
                    param.setValue(3);
                }
                sendParams5(side);



                param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id);
                param.setValue(0);
                param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableFBC_param_id);
                param.setValue(0);
                // This call blocks until the event that follows the sendParams5 write, and the
                // waitForSignal after it blocks until the event for this write.
                sendParams4(side);
                waitForSignal();


                StringUtil.sleep(50);
                // The same call with 86 also closes the test-gain run in writeNextParams. Its
                // return value is not used.
                BluetoothHelper.isSideReady(side, 86);

                releaseSignal();
            }
        } catch (ArkException e) {
            // An ArkException ends the loop for every remaining side, but runFullGainWrite still
            // goes on to its final wait and reports success.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private void startTestGainWrite() {
        boolean left = BluetoothHelper.isLeftConnected();
        boolean right = BluetoothHelper.isRightConnected();
        if (!left && !right) {
            ToastUtil.showToast(R.string.disconnected);
            return;
        }
        // Drops tasks left over from any earlier run before queueing new ones.
        pendingParams.clear();

        // Left is queued before Right, and each side adds mode 4 then mode 5. With both sides
        // connected the queue is [L4, L5, R4, R5].
        if (left) {
            List<InitializeSDKParameters> params = buildTestGainParams(Side.Left);
            if (params != null) {
                pendingParams.addAll(params);
            }
        }
        if (right) {
            List<InitializeSDKParameters> params = buildTestGainParams(Side.Right);
            if (params != null) {
                pendingParams.addAll(params);
            }
        }
        // needRestoreGain is set only when at least one task was queued. The first task starts
        // here and the rest start on events.
        if (!pendingParams.isEmpty()) {
            needRestoreGain = true;
            writeNextParams();
        }
    }

    /**
     * Sets the test-gain values on the side's profile parameters, then returns two tasks that have
     * not started yet, mode 4 then mode 5. Returns null for a stopped service, a disconnected
     * side, a missing profile or an ArkException, and the caller then skips that side.
     */
    private List<InitializeSDKParameters> buildTestGainParams(Side side) {
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.log("Side:%s 蓝牙没工作，还怎么go2WriteFullGainMode", side);
            return null;
        }
        if (!BluetoothHelper.isSideConnected(side)) {
            ToastUtil.logError("2--go2WriteTestGainMode side:【%s】不可用", side);
            return null;
        }
        ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
        if(model==null){
            ToastUtil.log("Side:%s model为空，还怎么go2WriteFullGainMode", side);
            return null;
        }
        try {
            List<InitializeSDKParameters> params = new ArrayList<>();
            Parameter param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_AGCOGain_param_id);
            if (param != null) {
                param.setValue(26);
            }
            param = ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
            if (param != null) {
                param.setValue(1);
            }

            param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_mic_font_end_mode);
            if (param != null) {
                param.setValue(5);
            }


            param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableWDRC_param_id);
            param.setValue(0);
            param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableEQ_param_id);
            param.setValue(0);
            param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id);
            param.setValue(0);
            param = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableFBC_param_id);
            param.setValue(0);
            // Each task is created here and started later by writeNextParams.
            params.add(new InitializeSDKParameters(side, 4));
            params.add(new InitializeSDKParameters(side, 5));
            return params;
        } catch (ArkException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        return null;
    }

    /**
     * Set by startTestGainWrite and consumed once the queue empties, so an empty-queue pass with
     * no run pending skips the isSideReady calls.
     */
    private boolean needRestoreGain;

    private void writeNextParams() {
        if (!pendingParams.isEmpty()) {
            isWriting = true;
            // Removing from index 0 runs the tasks in the order they were queued.
            InitializeSDKParameters params = pendingParams.remove(0);
            if (writeDialog == null) {
                writeDialog = new WriteDataDialog(this, params.getSide());
                writeDialog.show();
            } else {
                writeDialog.setSide(params.getSide());
            }
            params.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Reached on the call after the last task. For a queue of 4 tasks, with one event per
            // task, that is the fifth call: one from startTestGainWrite and four from events.
            isWriting = false;
            if(needRestoreGain){
                if (BluetoothHelper.isLeftConnected()) {
                    // These sleeps block the calling thread, 100 ms before Left and 200 ms before
                    // Right, so 300 ms in total when both sides are connected.
                    StringUtil.sleep(100);
                    BluetoothHelper.isSideReady(Side.Left, 86);
                }
                if (BluetoothHelper.isRightConnected()) {
                    StringUtil.sleep(200);
                    BluetoothHelper.isSideReady(Side.Right, 86);
                }
                needRestoreGain = false;
            }
            ToastUtil.log("写入参数完成了。。。");
            // Runs on every empty-queue pass, even when needRestoreGain is false.
            ChipUtil.clearCalibrationFixTimesAndSceneIndex();
            dismissWriteDialog();
            ToastUtil.showToast(R.string.handle_success);
        }
    }


    /**
     * True only from the start of runFullGainWrite until its onNext or onError; only while it is true do
     * completion events release permits.
     */
    private boolean waitingForSignal;
    // 写入完成事件到来时释放，用于串行化参数写入
    private Semaphore signalSemaphore = new Semaphore(1, true);

    /**
     * Takes the permit (or times out after 5 s) and does not return it. An event or a later
     * releaseSignal in the caller gives it back. Called on the io thread, so the blocking does not
     * touch the UI.
     */
    private void sendParams4(Side side) {
        ToastUtil.log("请求信号量2。。。");
        waitForSignal();
        ToastUtil.log("得到信号量2。。。");
        StringUtil.sleep(50);
        new InitializeSDKParameters(side, 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Identical to sendParams4 except that the task is created with mode 5.
     */
    private void sendParams5(Side side) {
        ToastUtil.log("请求信号量1。。。");
        waitForSignal();
        ToastUtil.log("得到信号量1。。。");
        StringUtil.sleep(50);
        new InitializeSDKParameters(side, 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The tryAcquire result is not checked: after at most 5 seconds the caller goes on whether or
     * not it got a permit. An interrupt (the write disposed in onDestroy) throws, so the write stops.
     */
    private void waitForSignal() {
        try {
            signalSemaphore.tryAcquire(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag before wrapping the exception, so code further up can
            // still see the interrupt.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /**
     * synchronized makes the check and the release one step. Two concurrent calls, one from an
     * event and one from the io thread, cannot both see 0 and push the count to 2.
     */
    private synchronized void releaseSignal() {
        ToastUtil.log("释放信号量。。。");
        if (signalSemaphore.availablePermits() == 0) {
            signalSemaphore.release();
        }
    }

    /**
     * Any failed check logs and returns without reading the volume. An ArkException from the read
     * goes to CrashReport.
     */
    private void printCurrentVolume(Side side) {
        try {
            if (BluetoothHelper.isServiceNull()) {
                ToastUtil.log("Side:%s 蓝牙没工作，还怎么setupDeviceCurrentVolumeValue", side);
                return;
            }
            if (!BluetoothHelper.isSideConnected(side)) {
                ToastUtil.logError("setupDeviceCurrentVolumeValue side:【%s】不可用", side);
                return;
            }
            ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
            if(model==null){
                ToastUtil.log("Side:%s model为空，还怎么setupDeviceCurrentVolumeValue", side);
                return;
            }
            ToastUtil.log("音量当前值:%d", ChipUtil.neatenVolume(model.wirelessControl.getVolume()));
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    //endregion

    private void dismissWriteDialog() {
        if (writeDialog != null) {
            // Dismisses the dialog only while it is still shown, but clears the field in either
            // case.
            if (writeDialog.isShowing()) {
                writeDialog.dismiss();
            }
            writeDialog = null;
        }
    }

    private void releaseDisposable() {
        if (disposable != null) {
            // Disposes only a subscription that is still live, then clears the field so a second
            // call does nothing.
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
    }
}
