/*
 * Lets a user inspect and push hearing-chip settings to the connected left and right devices: an
 * AGCO slider, a volume slider, a gain field and buttons that apply preset parameter sets. Writes
 * take one of two paths. Queued writes fill pendingParams with InitializeSDKParameters tasks, and
 * writeNextParams runs them one at a time, advancing on each 244/245 event while writing is true
 * and showing a WriteDataDialog. Async writes run a long sequence on Schedulers.io() that edits
 * the ChipProfileModel and flushes it, pacing each step on responseSemaphore, which 244/245 events
 * release while awaitingResponse is true. Event 248 refreshes the volume slider from a device, and
 * startup reads AGCO and volume from the first connected side.
 */
package cn.sellavia.app.android.ui.setting;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.bluetooth.BluetoothHelper;

import app.resources.listener.OnViewClickListener;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.WriteDataDialog;
import cn.sellavia.app.android.entity.VODeviceParam4HelpDebug;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.ChipProfileModel.Side;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.service.BaseChipService;

import com.quarivik.ArkException;
import com.quarivik.Parameter;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.tencent.bugly.crashreport.CrashReport;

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

public class SpotCheckActivity extends BaseActivity
{
    /**
     * Progress is the AGCO value itself: readDeviceParams and the preset sequences set it
     * directly, and a drag writes it unchanged through writeAgcoToDevices.
     */
    private AppCompatSeekBar agcoSeekBar;
    /**
     * Progress is offset by 10 from the neatened device volume, so a neatened value of 10 shows as
     * progress 20; updateProgressLabel and applySeekBarValue subtract the 10 again.
     */
    private AppCompatSeekBar volumeSeekBar;

    /**
     * Keyed by seek bar id (R.id.sbAgco, R.id.sbVolume) so updateProgressLabel can find the label
     * of whichever slider changed; a slider missing here would give a null label.
     */
    private SparseArray<TextView> textViews = new SparseArray<>();

    /**
     * One listener serves both sliders; the label updates on every progress change, but a device
     * write happens only when a touch ends.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Holds the fromUser flag of the latest progress change, so programmatic setProgress calls
        // from device reads and presets clear it and do not trigger a write.
        private boolean trackingTouch;

        /**
         * 进度发生变化
         *
         * @param seekBar  当前SeekBar
         * @param progress 进度
         * @param fromUser 是否为用户拖动
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            trackingTouch = fromUser;

            // 更新进度标签
            updateProgressLabel(seekBar);
        }

        /**
         * 开始拖动
         *
         * @param seekBar 当前SeekBar
         */
        @Override public void onStartTrackingTouch(SeekBar seekBar) { }

        /**
         * 结束拖动
         *
         * @param seekBar 当前SeekBar
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A touch that ends after only programmatic changes leaves the flag false, so nothing
            // is sent to the device.
            if (trackingTouch == false)
                return;

            applySeekBarValue(seekBar);
        }
    };

    /**
     * Routes each button to its write action by view id; each button gets its own instance, and
     * ids not listed fall through without effect.
     */
    private class ClickHandler extends OnViewClickListener
    {
        @Override
        public void onViewClick(View view) {
            switch (view.getId()) {
                case R.id.tvFullGainMode:   // 全增益
                    writeFullGainMode();
                    break;
                case R.id.tvWriteGain:      // 配置增益
                    writeGain();
                    break;
                case R.id.tvTestGainMode:
                    writeTestGainMode();
                    break;
                case R.id.tvTestGainModeNew:
                	writeTestGainModeNew();
                	break;
                case R.id.tvWriteAllCF:
                    writeAllCrossoverFrequency();
                	break;
            }
        }
    }

    /**
     * Holds the integer gain offset that buildGainParams parses once for each connected side.
     */
    private EditText gainEditText;
    @Override
    protected void initViews() {
        showToolbarLeft();

        // AGCO参数设置
        TextView titleTextView = findView(R.id.tvAgco);
        agcoSeekBar = findView(R.id.sbAgco);
        agcoSeekBar.setOnSeekBarChangeListener(seekBarListener);

        textViews.put(R.id.sbAgco, titleTextView);

        // 音量设置
        titleTextView = findView(R.id.tvVolume);
        volumeSeekBar = findView(R.id.sbVolume);
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);

        textViews.put(R.id.sbVolume, titleTextView);

        // 配置增益
        gainEditText = findView(R.id.etGain);

        // 全增益
        findView(R.id.tvFullGainMode).setOnClickListener(new ClickHandler());
        // 测试模式
        findView(R.id.tvTestGainMode).setOnClickListener(new ClickHandler());
        // 测试模式新方案
        findView(R.id.tvTestGainModeNew).setOnClickListener(new ClickHandler());
        // 配置增益
        findView(R.id.tvWriteGain).setOnClickListener(new ClickHandler());
        // 写入所有的CrossoverFrequency
        findView(R.id.tvWriteAllCF).setOnClickListener(new ClickHandler());

        // Runs last, so the setProgress calls inside it reach the listener and refresh both
        // labels; because fromUser is false for them, nothing is written back.
        readDeviceParams();
    }

    private void showToolbarLeft() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_spot_check;
    }

    @Override
    protected int getTitleResId() {
        return R.string.spot_check;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the Rx subscription disposed, so a running write can no
        // longer call back into this finished activity; disposing can also interrupt the io
        // worker, which the isInterrupted checks after waitForSignal observe.
        super.onDestroy();
        dismissWriteDialog();
        disposeRequest();
    }

    @Override
    public void onEventBusMessage(MdlEventBus stickyEvent) {
        super.onEventBusMessage(stickyEvent);

        // Event 248 carries a BluetoothDevice whose volume is shown; events 244 and 245 both
        // advance whichever write path is active.
        switch (stickyEvent.eventType) {
            case 248:
            {
                // A device that BluetoothHelper cannot map to a side gives null and is ignored.
                Side side = BluetoothHelper.sideOfDevice((BluetoothDevice) stickyEvent.data);
                if (side == null)
                    return;

                refreshVolumeFromDevice(side);
            }
            break;
            case 244:
            case 245:
            {
                // Each 244/245 event starts the next queued task, so a chain of N tasks needs N
                // responses; the response to the last task runs the finishing branch of
                // writeNextParams.
                if (writing)
                    writeNextParams();

                if (awaitingResponse) {
                    // Frees the permit that the io worker is blocked on in waitForSignal, letting
                    // the next step of the async sequence run.
                    releaseSignal();

                    List<Side> sides = new ArrayList<>();
                    // Throughout this class, isLeftConnected() decides whether the left side is used
                    // and isRightConnected() decides the right.
                    if (BluetoothHelper.isLeftConnected())
                        sides.add(Side.Left);

                    if (BluetoothHelper.isRightConnected())
                        sides.add(Side.Right);


                    // After every response in the async path, each connected side's model
                    // reinitialises its crossover frequencies; a side with no model is only
                    // logged.
                    for (Side side : sides)
                    {
                        ChipProfileModel model = BluetoothHelper.getChipProfile(side);
                        if (model == null)
                        {
                            ToastUtil.logError("model为空，怎么修改CrossoverFrequency5");
                        }else {
                            model.initCrossoverFrequency();
                        }
                    }

                }
            }
            break;
        }
    }

    /**
     * 写入AGCO到设备
     */
    private void writeAgcoToDevices(int agco) {
        
        boolean hasLeftDevice = BluetoothHelper.isLeftConnected();
        boolean hasRightDevice = BluetoothHelper.isRightConnected();

        if (hasLeftDevice == false && hasRightDevice == false)
        {
            ToastUtil.showToast(R.string.disconnected);
            return;
        }

        // Clearing drops tasks left by an earlier chain, so the new chain starts from its own
        // first task.
        pendingParams.clear();

        // 尝试写入左侧设备
        if (hasLeftDevice)
        {
            List<InitializeSDKParameters> params = buildAgcoGainParams(Side.Left, agco);
            if (params != null)
                pendingParams.addAll(params);
        }

        // 尝试写入右侧设备
        if (hasRightDevice)
        {
            List<InitializeSDKParameters> params = buildAgcoGainParams(Side.Right, agco);
            if (params != null)
                pendingParams.addAll(params);
        }

        // 写入第一条数据
        if (pendingParams.isEmpty() == false)
            writeNextParams();
    }

    /**
     * Created by the first task of a chain and reused for the following tasks, with setSide
     * switching the shown side; it is dismissed when the chain ends or the activity is destroyed.
     */
    private WriteDataDialog writeDataDialog;

    /**
     * True from the first queued task until the queue is empty; while it is true, 244/245 events
     * call writeNextParams.
     */
    private boolean writing;
    /**
     * Set only by writeTestGainMode, so only that chain ends by moving the volume slider to 20 and
     * writing 86 to each connected side.
     */
    private boolean restoreVolumeAfterWrite;
    /**
     * First in, first out: removal is always from index 0, so left-side tasks run before
     * right-side ones in the order the builders added them.
     */
    private List<InitializeSDKParameters> pendingParams = new ArrayList<>();

    private void dismissWriteDialog() {
        if (writeDataDialog == null)
            return;

        if (writeDataDialog.isShowing())
            writeDataDialog.dismiss();

        writeDataDialog = null;
    }

    /**
     * 依次写入待写参数，全部写完后收尾
     */
    private void writeNextParams() {
        // For test mode with both sides connected the queue is L4, L5, R4, R5: four calls each
        // start one task, and the fifth call, made after the last response, takes the else branch.
        if (pendingParams.isEmpty() == false) {
            writing = true;

            // Removing the task before running it keeps it from being started twice; an AsyncTask
            // can be executed only once.
            InitializeSDKParameters params = pendingParams.remove(0);
            if (writeDataDialog == null) {
                writeDataDialog = new WriteDataDialog(this, params.getSide());
                writeDataDialog.show();
            } else {
                writeDataDialog.setSide(params.getSide());
            }

            // The task runs on the shared AsyncTask pool, so this method returns immediately and
            // the response event drives the next step.
            params.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Clearing writing first means later 244/245 events no longer try to advance this
            // finished chain.
            writing = false;

            if (restoreVolumeAfterWrite) {
                if (BluetoothHelper.isLeftConnected()) {
                    // The left side waits 100 ms and the right 200 ms before each write; 86
                    // matches slider progress 20, since (20 - 10) * 2 + 66 = 86 as in
                    // applySeekBarValue.
                    StringUtil.sleep(100L);
                    // This programmatic setProgress only refreshes the label; the value is sent
                    // directly by isSideReady on the next line.
                    volumeSeekBar.setProgress(20);
                    BluetoothHelper.isSideReady(Side.Left, 86);
                }

                if (BluetoothHelper.isRightConnected()) {
                    StringUtil.sleep(200L);
                    volumeSeekBar.setProgress(20);
                    BluetoothHelper.isSideReady(Side.Right, 86);
                }

                restoreVolumeAfterWrite = false;
            }

            ToastUtil.logDebug("写入参数完成了。。。");
            // The chain ends by clearing the calibration fix times and scene index, then closing
            // the dialog and showing success.
            ChipUtil.clearCalibrationFixTimesAndSceneIndex();
            dismissWriteDialog();
            ToastUtil.showToast(R.string.handle_success);
        }
    }

    /**
     * 全增益
     */
    private void writeFullGainMode() {
        boolean hasLeftSide   = BluetoothHelper.isLeftConnected();
        boolean hasRightSide  = BluetoothHelper.isRightConnected();

        // The connection test only chooses between the async sequence and a disconnected toast;
        // the sequence checks each side again.
        if (hasLeftSide || hasRightSide) {
            writeFullGainModeAsync();
            return;
        }

        ToastUtil.showToast(R.string.disconnected);
    }

    /**
     * 测试模式
     */
    private void writeTestGainMode() {
        boolean hasLeftSide   = BluetoothHelper.isLeftConnected();
        boolean hasRightSide  = BluetoothHelper.isRightConnected();

        if (hasLeftSide || hasRightSide) {
            // Each connected side adds its two tasks (4, then 5) from buildTestGainParams; a side
            // whose builder returns null is skipped.
            pendingParams.clear();
            if (hasLeftSide) {
                List<InitializeSDKParameters> params = buildTestGainParams(Side.Left);
                if (params != null)
                    pendingParams.addAll(params);
            }

            if (hasRightSide) {
                List<InitializeSDKParameters> params = buildTestGainParams(Side.Right);
                if (params != null)
                    pendingParams.addAll(params);
            }

            // 写入第一条数据
            if (pendingParams.isEmpty() == false) {
                // The volume restore is armed only when at least one task was queued, so a chain
                // that never starts leaves the flag false.
                restoreVolumeAfterWrite = true;
                writeNextParams();
            }
            return;
        }

        ToastUtil.showToast(R.string.disconnected);
    }

    /**
     * 测试模式新方案
     */
    private void writeTestGainModeNew() {
    	boolean hasLeftSide = BluetoothHelper.isLeftConnected();
    	boolean hasRightSide = BluetoothHelper.isRightConnected();
    	
    	// As with full gain mode, this only picks the async sequence or the disconnected toast.
    	if (hasLeftSide || hasRightSide) {
    		writeTestGainModeNewAsync();
    		return;
    	}

        ToastUtil.showToast(R.string.disconnected);
    }

    /**
     * 写当前设备增益
     */
    private void writeGain() {
        boolean hasLeftSide   = BluetoothHelper.isLeftConnected();
        boolean hasRightSide  = BluetoothHelper.isRightConnected();

        if (hasLeftSide == false && hasRightSide == false) {
            ToastUtil.showToast(R.string.disconnected);
            return;
        }

        // Both sides read the same gain field; buildGainParams is called once per connected side.
        pendingParams.clear();
        if (hasLeftSide) {
            List<InitializeSDKParameters> params = buildGainParams(Side.Left);
            if (params != null)
                pendingParams.addAll(params);
        }

        if (hasRightSide) {
            List<InitializeSDKParameters> params = buildGainParams(Side.Right);
            if (params != null)
                pendingParams.addAll(params);
        }

        // 写入第一条数据
        if (pendingParams.isEmpty() == false)
            writeNextParams();
    }

    private void readDeviceParams() {
        // The left side is preferred; with no side connected, null is passed on and the read
        // result decides whether anything is shown.
        Side queryParamSide = null;

        boolean hasLeftDevice = BluetoothHelper.isLeftConnected();
        if (hasLeftDevice)
            queryParamSide = Side.Left;
        else {
            boolean hasRightSide = BluetoothHelper.isRightConnected();
            if (hasRightSide)
                queryParamSide = Side.Right;
        }

        VODeviceParam4HelpDebug deviceParam4Upload = ReadDeviceParamUtil.readDeviceParam4HelpDebug(queryParamSide);
        // Without a parameter read, both sliders keep their layout defaults.
        if (deviceParam4Upload == null) {
            ToastUtil.logDebug("Side:%s deviceParam4Upload为空，", queryParamSide);
            return;
        }

        // agcoValue must hold a decimal integer; any other text makes parseInt throw
        // NumberFormatException.
        int agco = Integer.parseInt(deviceParam4Upload.agcoValue);
        agcoSeekBar.setProgress(agco);

        int volumeValue = deviceParam4Upload.volume;
        volumeValue = ChipUtil.neatenVolume(volumeValue);

        // Adds the same +10 slider offset used throughout; a neatened volume of 10 becomes
        // progress 20.
        volumeSeekBar.setProgress(volumeValue + 10);

        ToastUtil.logDebug("音量当前值:%d", volumeValue);
    }

    /**
     * 按设备当前音量刷新音量进度条
     */
    private void refreshVolumeFromDevice(Side side) {
        // ArkException from reading the volume is reported to the crash service and printed, and
        // the slider keeps its old value.
        try {
            if (BluetoothHelper.isServiceNull()) {
                ToastUtil.logDebug("Side:%s 蓝牙没工作，还怎么setupDeviceCurrentVolumeValue", side);
                return;
            }

            if (BluetoothHelper.isSideConnected(side) == false) {
                ToastUtil.logError("setupDeviceCurrentVolumeValue side:【%s】不可用", side);
                return;
            }

            ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
            if (model == null) {
                ToastUtil.logDebug("Side:%s model为空，还怎么setupDeviceCurrentVolumeValue", side);
                return;
            }

            // The chip volume is neatened first, then shifted by 10 to match the slider's offset.
            int volumeValue = ChipUtil.neatenVolume(model.wirelessControl.getVolume());
            volumeSeekBar.setProgress(volumeValue + 10);

            ToastUtil.logDebug("音量当前值:%d", volumeValue);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);

            e.printStackTrace();
        }
    }

    /**
     * Waits for the previous response or the 5 second timeout. Unless interrupted, it pauses 50 ms,
     * then runs InitializeSDKParameters with 4 for the side. It can block for over 5 seconds, so its callers
     * here run inside Observable.subscribe on Schedulers.io().
     */
    private void flushSideParams(Side side) {
        ToastUtil.logDebug("请求信号量2。。。");
        waitForSignal();
        ToastUtil.logDebug("得到信号量2。。。");
        if (Thread.currentThread().isInterrupted())
            return;

        StringUtil.sleep(50L);
        // The task starts without waiting; the next waitForSignal blocks until releaseSignal runs
        // on a 244/245 event while awaitingResponse is true, or until 5 seconds pass.
        new InitializeSDKParameters(side, 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same pacing as flushSideParams, but it runs InitializeSDKParameters with 5 instead of 4.
     */
    private void flushSideParamsAlt(Side side) {
        ToastUtil.logDebug("请求信号量1。。。");
        waitForSignal();
        ToastUtil.logDebug("得到信号量1。。。");
        if (Thread.currentThread().isInterrupted())
            return;

        StringUtil.sleep(50L);
        new InitializeSDKParameters(side, 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 调节 AGCO 参数
     */
    private List<InitializeSDKParameters> buildAgcoGainParams(Side side, int agco) {
        // Any failed check returns null, which the caller treats as nothing to write for this
        // side.
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.logDebug("Side:%s 蓝牙没工作，还怎么go2WriteAgco", side);
            return null;
        }

        if (BluetoothHelper.isSideConnected(side) == false) {
            ToastUtil.logError("go2WriteAgco side:【%s】不可用", side);
            return null;
        }

        ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
        if (model == null) {
            ToastUtil.logDebug("Side:%s model为空，还怎么go2WriteAgco", side);
            return null;
        }

        try {
            // Only the in-memory model parameter changes here; the device sees the new AGCO value
            // once the returned task runs in writeNextParams.
            List<InitializeSDKParameters> pendingParams = new ArrayList<>();

                // 设置 AGCO
                Parameter agcoParam = ChipUtil.getChipCurrentParameter(model, R.string.sdk_AGCOGain_param_id);
                // When the AGCO parameter is missing, a task is still queued and writes the model
                // unchanged.
                if (agcoParam != null)
                    agcoParam.setValue(agco);

            pendingParams.add(new InitializeSDKParameters(side, 4));

            return pendingParams;
        } catch (ArkException e) {
            e.printStackTrace();

            CrashReport.postCatchedException(e);
        }

        return null;
    }

    private void updateProgressLabel(SeekBar seekBar) {
        // For volume, progress 25 becomes step 15, which ChipUtil.formatVolume then turns into the
        // shown number; AGCO shows the raw progress.
        int step = seekBar.getProgress();
        if (seekBar.getId() == R.id.sbVolume) {
            step -= 10;
            ToastUtil.logDebug("音量:%d", step);

            step = ChipUtil.formatVolume(step);
        }

        TextView textView = textViews.get(seekBar.getId());
        String text = StringUtil.getText(textView);
        // The label keeps its text up to and including the first colon before the number is
        // appended, so "AGCO:30" becomes "AGCO:" plus the new step; a label with no colon is cut
        // to an empty prefix.
        if (text.endsWith(":") == false)
            text = text.substring(0, text.indexOf(":") + 1);

        textView.setText(text + step);
    }

    private void applySeekBarValue(SeekBar seekBar) {
        // Runs on the UI thread from onStopTrackingTouch, so the sleeps in the volume branch hold
        // that thread for up to 300 ms.
        int step = seekBar.getProgress();

        switch (seekBar.getId()) {
            case R.id.sbAgco:
                // AGCO goes through the queued task path, which shows the write dialog and
                // advances on responses.
                writeAgcoToDevices(seekBar.getProgress());
            break;
            case R.id.sbVolume:
            {
                // Volume maps to a device value of 66 + (progress - 10) * 2, so progress 10 gives
                // 66, 20 gives 86 and 30 gives 106.
                step -= 10;
                step *= 2;
                int value = 33 * 2 + step;

                {
                    // Volume bypasses the queue and is written directly to each connected side,
                    // left after 100 ms and right after 200 ms.
                    int writeVolume = value;
                    if (BluetoothHelper.isLeftConnected()) {
                        StringUtil.sleep(100L);
                        BluetoothHelper.isSideReady(Side.Left, writeVolume);
                    }

                    if (BluetoothHelper.isRightConnected()) {
                        StringUtil.sleep(200L);
                        BluetoothHelper.isSideReady(Side.Right, writeVolume);
                    }
                }
            }
            break;
        }
    }

    /**
     * One fair permit, available at the start, so the first waitForSignal of a sequence returns at
     * once; each later wait needs a releaseSignal in between or it runs into the 5 second timeout.
     */
    private Semaphore responseSemaphore = new Semaphore(1, true);

    /**
     * The boolean from tryAcquire is not checked. After 5 seconds without a permit, the caller
     * goes on as if it held one. An interrupt is printed and the thread's interrupt flag is kept
     * set, so callers can stop writing.
     */
    private void waitForSignal() {
        try {
            // 最多等待5秒
            responseSemaphore.tryAcquire(5L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True from the start of an async write until onNext or onError runs on the main thread; only
     * then do 244/245 events release the permit and reinitialise crossover frequencies.
     */
    private boolean awaitingResponse;

    /**
     * A release while the permit is free is dropped, so responses that no waiter consumed cannot
     * lift the count above one.
     */
    private synchronized void releaseSignal()
    {
        ToastUtil.logDebug("释放信号量。。。");
        // Holding the lock on the activity makes the check and release atomic between two
        // releasers; waiters acquire without this lock.
        if (responseSemaphore.availablePermits() == 0) {
            responseSemaphore.release();
        }
    }

    /**
     * Holds only the latest async subscription; starting another write replaces it, so onDestroy
     * disposes the newest one.
     */
    private Disposable requestDisposable;
    private void disposeRequest() {
        if (requestDisposable == null)
            return;

        if (requestDisposable.isDisposed() == false)
            requestDisposable.dispose();

        requestDisposable = null;
    }

    private void writeAllCrossoverFrequency() {
        // Loading is shown and awaitingResponse set before subscribing, so the first 244/245
        // response already frees a permit. onNext and onError both dismiss the loading and clear
        // awaitingResponse.
        ToastUtil.showLoading(this, R.string.writing_2_device);

        awaitingResponse = true;

        // The single emitted response with Code 0 carries no data; it only tells the main thread
        // that the sequence finished.
        final Observable queryTimeObservable = Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
                MdlBaseHttpResp task = new MdlBaseHttpResp();
                task.Code = 0;

                // Runs the whole crossover sequence on the io thread, blocking on the semaphore
                // between flushes.
                writeCrossoverFrequencies();

                ToastUtil.logDebug("请求信号量"+31+"。。。");
                // This last wait holds onNext back until the final flush is answered or 5 seconds
                // pass.
                waitForSignal();
                ToastUtil.logDebug("得到信号量"+32+"。。。");
                emitter.onNext(task);
                // The permit taken by the last wait is handed back, so the next sequence finds one
                // available.
                releaseSignal();
            }
        });

       queryTimeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        requestDisposable = d;
                    }

                    @Override
                    public void onNext(MdlBaseHttpResp task) {
                        ToastUtil.logDebug("走了onNext....");
                        // 响应
                        awaitingResponse = false;
                        // 写入结束
                        ToastUtil.dismissLoading(SpotCheckActivity.this);


                    }

                    @Override public void onError(Throwable e) {
                        CrashReport.postCatchedException(e);
                        awaitingResponse = false;
                        ToastUtil.dismissLoading(SpotCheckActivity.this);
                    }
                    @Override public void onComplete() { }});
    }

    //写入CrossoverFrequency
    private void writeCrossoverFrequencies() {
        // With the service down the method returns at once, and the caller's final wait and onNext
        // still close the loading dialog.
        if (BluetoothHelper.isServiceNull()) {
            ToastUtil.logDebug("蓝牙没工作，还怎么go2WriteFullGainMode");
            return;
        }

        List<Side> sides = new ArrayList<>();
        if (BluetoothHelper.isLeftConnected())
            sides.add(Side.Left);

        if (BluetoothHelper.isRightConnected())
            sides.add(Side.Right);

        try {
            // For each connected side: set all 16 bands' low and high gains to 30 and flush; set
            // thresholds and flush; then set crossover frequencies one band at a time, flushing
            // after each.
            for (Side side : sides) {
                ChipProfileModel model = BluetoothHelper.getChipProfile(side);
                if (model == null) {
                    ToastUtil.logError("model为空，怎么修改CrossoverFrequency2");
                    continue;
                }
                //初始化Gain
                for (int i = 0; i < 16; i++) {
                    Parameter param35 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
                    Parameter param95 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
                    Parameter osparam = ChipUtil.getChipCurrentParameter(model, R.string.sdk_output_limit_wdrc_id, i);

                    // 30 is passed through the G35 and G95 range checks, so the stored value may
                    // be clamped.
                    param35.setValue(ChipUtil.checkSetG35Range(30));
                    param95.setValue(ChipUtil.checkSetG95Range(30));
                }
                flushSideParams(side);
                //初始化Threshold
                int[] CR35s = {35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35};
                int[] CR95s = {95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95};
                for (int i = 0; i < 16; i++) {
                    Parameter param35 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_level_threshold_id, i);
                    Parameter param95 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_level_threshold_id, i);
                    param35.setValue(ChipUtil.checkSetLowerThresholdRange(CR35s[i] - 20));
                    param95.setValue(ChipUtil.checkSetUpperThresholdRange(CR95s[i] - 20));

                }
                flushSideParams(side);
                // Bands run from 14 down to 0 with value 2 * i + 1, so band 14 gets 29 and band 0
                // gets 1.
                for (int i = 14;i>=0;i--) {
                    // This wait blocks until the previous flush is answered; the releaseSignal
                    // below returns the permit, so the following flushSideParams acquires it at
                    // once and the next loop's wait is the one that blocks.
                    waitForSignal();
                    ToastUtil.logDebug("信号量1111111111111111111---------i:%d",i);
                    Parameter param35 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_crossover_frequency_param_id, i);
                    param35.setValue(i*2+1);
                    releaseSignal();
                    flushSideParams(side);

                }
            }
        }catch (ArkException e)
        {
            // ArkException is only printed here, not reported, and the caller still reaches its
            // final wait and onNext.
            e.printStackTrace();
        }
    }

/**
 * 全增益 - 异步版本
 */
private void writeFullGainModeAsync() {
    // Loading is shown and awaitingResponse set before subscribing, so responses to the first
    // flush already release the permit.
    ToastUtil.showLoading(this, R.string.writing_2_device);

    awaitingResponse = true;

    final Observable queryTimeObservable = Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
        @Override
        public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
            MdlBaseHttpResp task = new MdlBaseHttpResp();
            task.Code = 0;

            // 执行全增益模式设置
            applyFullGainMode();

            ToastUtil.logDebug("请求信号量"+31+"。。。");
            waitForSignal();
            ToastUtil.logDebug("得到信号量"+32+"。。。");
            // onNext is delivered on the main thread, where awaitingResponse is cleared and
            // loading dismissed.
            emitter.onNext(task);
            releaseSignal();
        }
    });

    queryTimeObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<MdlBaseHttpResp>() {
                @Override
                public void onSubscribe(Disposable d) {
                    requestDisposable = d;
                }

                @Override
                public void onNext(MdlBaseHttpResp task) {
                    ToastUtil.logDebug("走了onNext....");
                    // 响应
                    awaitingResponse = false;
                    // 写入结束
                    ToastUtil.dismissLoading(SpotCheckActivity.this);
                }

                // A runtime exception escaping applyFullGainMode ends up here, which also closes
                // the loading dialog.
                @Override public void onError(Throwable e) {
                    CrashReport.postCatchedException(e);
                    awaitingResponse = false;
                    ToastUtil.dismissLoading(SpotCheckActivity.this);
                }
                @Override public void onComplete() { }});
}

/**
 * 执行全增益模式设置
 */
private void applyFullGainMode() {
    if (BluetoothHelper.isServiceNull()) {
        ToastUtil.logDebug("Side 蓝牙没工作，还怎么go2WriteFullGainMode");
        return;
    }

    List<Side> sides = new ArrayList<>();
    if (BluetoothHelper.isLeftConnected())
        sides.add(Side.Left);

    if (BluetoothHelper.isRightConnected())
        sides.add(Side.Right);

    try {
        // Per side: WDRC off and flush 4; AGCO 30; MicSwap 1 and front-end mode 3, flush 5; NR and
        // FBC off, flush 4; then volume 86.
        for (Side side : sides) {
            ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
            // This uses continue, so a missing left model does not skip the right side.
            // The same holds at the matching check in applyTestGainModeNew.
            if (model == null) {
                ToastUtil.logDebug("Side:%s model为空，还怎么go2WriteFullGainMode", side);
                continue;
            }

            // 关闭WDRC
            Parameter enableWDRC =  ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableWDRC_param_id);
            // This parameter is not null-checked; a NullPointerException here is not handled by
            // the ArkException catch and reaches the observer's onError.
            enableWDRC.setValue(0);

            flushSideParams(side);
            // The flush already took the permit, so this wait lasts until that write is answered
            // or 5 seconds pass; AGCO is changed only afterwards.
            waitForSignal();

            // 设置 AGCO为30
            Parameter agco = ChipUtil.getChipCurrentParameter(model, R.string.sdk_AGCOGain_param_id);
            if (agco != null) {
                int value = 30;
                agco.setValue(value);

                // Mirrors the preset on the slider; fromUser is false, so the listener writes
                // nothing.
                agcoSeekBar.setProgress(value);
            }

            // Returns the permit so the next flushSideParamsAlt can acquire it immediately.
            releaseSignal();

            // 侧音开关
            Parameter micSwap =  ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
            if (micSwap != null) {
                micSwap.setValue(1);
            }

            // 麦克风前端模式
            Parameter micFontEndMode =  ChipUtil.getChipCurrentParameter(model, R.string.sdk_mic_font_end_mode);
            if (micFontEndMode != null) {
                micFontEndMode.setValue(3);
            }

            flushSideParamsAlt(side);

            // 关闭NR
            Parameter enableNR = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id);
            enableNR.setValue(0);

            // 关闭FBC
            Parameter enableFBC = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableFBC_param_id);
            enableFBC.setValue(0);

            flushSideParams(side);
            // Waits for the response to the NR/FBC flush before writing volume; an interrupted
            // worker stops here and skips the rest of the sides.
            waitForSignal();
            if (Thread.currentThread().isInterrupted())
                return;
            StringUtil.sleep(50L);

            int volume = 20;
            volumeSeekBar.setProgress(volume);
            // 2 * 33 + 20 = 86, the same value applySeekBarValue sends for slider progress 20.
            int writeVolume = 2 * 33 + 20;

            BluetoothHelper.isSideReady(side, writeVolume);
            // Gives the permit back so the next side, or the caller's final wait, does not hit the
            // timeout.
            releaseSignal();
        }
    } catch (ArkException e) {
        e.printStackTrace();

        CrashReport.postCatchedException(e);
    }
}

/**
 * 配置增益
 */
private List<InitializeSDKParameters> buildGainParams(Side side) {
    if (BluetoothHelper.isServiceNull()) {
        ToastUtil.logDebug("Side:%s 蓝牙没工作，还怎么go2WriteAgco", side);
        return null;
    }

    if (BluetoothHelper.isSideConnected(side) == false) {
        ToastUtil.logError("go2WriteGain side:【%s】不可用", side);
        return null;
    }

    ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
    if (model == null) {
        ToastUtil.logDebug("Side:%s model为空，还怎么go2WriteAgco", side);
        return null;
    }

    // The field is read for each side, so an empty field toasts once for every connected side and
    // nothing is queued.
    String gainText = StringUtil.getText(gainEditText);
    if (TextUtils.isEmpty(gainText)) {
        ToastUtil.showToast(R.string.content_can_not_null);
        return null;
    }

    int gain;
    try {
        // A non-numeric entry is only logged, without a toast, and the side is skipped.
        gain = Integer.parseInt(gainText);
    } catch (NumberFormatException e) {
        ToastUtil.logError("go2WriteGain side:【%s】gain格式错误", side);
        return null;
    }

    try {
        List<InitializeSDKParameters> pendingParams = new ArrayList<>();

        final int AI_CHANNEL_COUNT = 16;

        // Bands missing either gain parameter are skipped; the others get 30 + gain, so an entry
        // of 5 sets 35 before each range check.
        for (int i = 0; i < AI_CHANNEL_COUNT; i++) {
            Parameter low = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
            Parameter high = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
            if (low == null || high == null)
                continue;

            int value = 30 + gain;
            low.setValue(ChipUtil.checkSetG35Range(value));
            high.setValue(ChipUtil.checkSetG95Range(value));
        }

        // 写 Gain -----------------------------------------------------------------------
        pendingParams.add(new InitializeSDKParameters(side, 4));

        return pendingParams;
    } catch (ArkException e) {
        e.printStackTrace();

        CrashReport.postCatchedException(e);
    }

    return null;
}

/**
 * 测试模式
 */
private List<InitializeSDKParameters> buildTestGainParams(Side side) {
    if (BluetoothHelper.isServiceNull()) {
        ToastUtil.logDebug("Side:%s 蓝牙没工作，还怎么go2WriteFullGainMode", side);
        return null;
    }

    if (BluetoothHelper.isSideConnected(side) == false) {
        ToastUtil.logError("2--go2WriteTestGainMode side:【%s】不可用", side);
        return null;
    }

    ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
    if (model == null) {
        ToastUtil.logDebug("Side:%s model为空，还怎么go2WriteFullGainMode", side);
        return null;
    }


    // Preset for test mode: AGCO 25, MicSwap 1, front-end mode 5, and WDRC, EQ, NR and FBC all
    // off; AGCO, MicSwap and front-end mode are skipped when missing, while the four switches are
    // used without a null check.
    try {
        List<InitializeSDKParameters> pendingParams = new ArrayList<>();

        // 设置 AGCO为25
        Parameter agco = ChipUtil.getChipCurrentParameter(model, R.string.sdk_AGCOGain_param_id);
        if (agco != null) {
            int value = 25;
            agco.setValue(value);

            // Called from a click on the UI thread, so the slider can be updated here; fromUser is
            // false, so no extra write is made.
            agcoSeekBar.setProgress(value);
        }

        // 侧音开关
        Parameter micSwap =  ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
        if (micSwap != null) {
            micSwap.setValue(1);
        }

        // 麦克风前端模式
        Parameter micFontEndMode =  ChipUtil.getChipCurrentParameter(model, R.string.sdk_mic_font_end_mode);
        if (micFontEndMode != null) {
            micFontEndMode.setValue(5);
        }

        // 关闭WDRC
        Parameter enableWDRC =  ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableWDRC_param_id);
        enableWDRC.setValue(0);

        // 关闭EQ
        Parameter enableEQ = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableEQ_param_id);
        enableEQ.setValue(0);

        // 关闭NR
        Parameter enableNR = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id);
        enableNR.setValue(0);

        // 关闭FBC
        Parameter enableFBC = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableFBC_param_id);
        enableFBC.setValue(0);

        // Two tasks per side, 4 then 5; they run in this order because writeNextParams always
        // takes index 0.
        pendingParams.add(new InitializeSDKParameters(side, 4));
        pendingParams.add(new InitializeSDKParameters(side, 5));
        return pendingParams;
    } catch (ArkException e) {
        e.printStackTrace();

        CrashReport.postCatchedException(e);
    }

    return null;
}

/**
 * 测试模式新方案 - 异步版本
 */
private void writeTestGainModeNewAsync() {
	// Same loading, awaitingResponse and subscription handling as the other async writes.
	ToastUtil.showLoading(this, R.string.writing_2_device);
	
	awaitingResponse = true;
	
	final Observable queryTimeObservable = 
            Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
            	
                @Override
                public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
                    MdlBaseHttpResp task = new MdlBaseHttpResp();
                    task.Code = 0;

                    // 执行测试模式新方案设置
                    applyTestGainModeNew();

                    ToastUtil.logDebug("请求信号量"+3+"。。。");
                    waitForSignal();
                    ToastUtil.logDebug("得到信号量"+3+"。。。");
                    // Sent only after the final wait, so loading closes once the last flush is
                    // answered or its timeout passes.
                    emitter.onNext(task);
                    releaseSignal();
                }
            });
    
    queryTimeObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<MdlBaseHttpResp>() {
                @Override
                public void onSubscribe(Disposable d) {
                    requestDisposable = d;
                }

                @Override
                public void onNext(MdlBaseHttpResp task) {
                    ToastUtil.logDebug("走了onNext....");
                    // 响应
                    awaitingResponse = false;
                    // 写入结束
                    ToastUtil.dismissLoading(SpotCheckActivity.this);
                }

                // A runtime exception from applyTestGainModeNew, such as a null parameter, lands
                // here and clears the loading state.
                @Override public void onError(Throwable e) {
                    CrashReport.postCatchedException(e);
                    awaitingResponse = false;
                    ToastUtil.dismissLoading(SpotCheckActivity.this);
                }
                @Override public void onComplete() { }
            });
}

/**
 * 执行测试模式新方案设置
 */
private void applyTestGainModeNew() {
	if (BluetoothHelper.isServiceNull()) {
        ToastUtil.logDebug("蓝牙没工作，还怎么go2WriteFullGainMode");
        return;
    }

	List<Side> sides = new ArrayList<>();
    if (BluetoothHelper.isLeftConnected())
        sides.add(Side.Left);

    if (BluetoothHelper.isRightConnected())
        sides.add(Side.Right);

    try {
        // Per side: AGCO 26, MicSwap 1, front-end mode 5 and flush 5; WDRC on with EQ, NR and FBC
        // off and flush 4; then band gains and MPO, thresholds, and expansion settings, each
        // followed by a flush, and finally volume 86.
        for (Side side : sides) {
            ChipProfileModel model = BaseChipService.serviceInstance.getProfileModel(side);
            if (model == null) {
                ToastUtil.logDebug("Side:%s model为空，还怎么go2WriteFullGainMode", side);
                continue;
            }

            // 设置 AGCO为26
            Parameter agco = ChipUtil.getChipCurrentParameter(model, R.string.sdk_AGCOGain_param_id);
            if (agco != null) {
                int value = 26;
                agco.setValue(value);

                agcoSeekBar.setProgress(value);
            }

            // 侧音开关
            Parameter micSwap =  ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
            if (micSwap != null) {
                micSwap.setValue(1);
            }

            // 麦克风前端模式
            Parameter micFontEndMode =  ChipUtil.getChipCurrentParameter(model, R.string.sdk_mic_font_end_mode);
            if (micFontEndMode != null) {
                micFontEndMode.setValue(5);
            }

            // Flushes the AGCO and microphone settings with 5 before the enable switches change.
            flushSideParamsAlt(side);

            // 开启WDRC
            Parameter enableWDRC =  ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableWDRC_param_id);
            enableWDRC.setValue(1);

            // 关闭EQ
            Parameter enableEQ = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableEQ_param_id);
            enableEQ.setValue(0);

            // 关闭NR
            Parameter enableNR = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id);
            enableNR.setValue(0);

            // 关闭FBC
            Parameter enableFBC = ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableFBC_param_id);
            enableFBC.setValue(0);

            flushSideParams(side);
            
            int[] MPOs = {115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115, 115};
            for (int i = 0; i < 16; i++) {
                Parameter param35 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
                Parameter param95 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
                Parameter outputLimit = ChipUtil.getChipCurrentParameter(model, R.string.sdk_output_limit_wdrc_id, i);

                // Base gain of 30 for every band; the expansion loop below overwrites these same
                // two parameters with per-band offsets.
                param35.setValue(ChipUtil.checkSetG35Range(30));
                param95.setValue(ChipUtil.checkSetG95Range(30));
                
                int MPO = MPOs[i];
                // Every band's output limit is 115 - 60 = 55 before the MPO range check.
                outputLimit.setValue(ChipUtil.checkSetMPORange(MPO-60));
            }
            flushSideParams(side);
            
            int[] LTs = {35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35, 35};
            int[] UTs = {90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90};
            //设置LTS=35-35-35-35-35
            //设置UTS=90-90-90-90-90
            for (int i = 0; i < 16; i++) {
                Parameter param35 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_level_threshold_id, i);
                Parameter param95 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_level_threshold_id, i);
                
                int LT = LTs[i];
                // Lower threshold 35 - 20 = 15 and upper threshold 90 - 20 = 70 for every band,
                // each passed through its range check.
                param35.setValue(ChipUtil.checkSetLowerThresholdRange(LT-20));
                
                int UT = UTs[i];
                param95.setValue(ChipUtil.checkSetUpperThresholdRange(UT-20));
            }
            flushSideParams(side);

            // Both arrays hold the same per-band offsets added to 30: band 1 gets 32, band 6 gets
            // 17 and bands 12 to 15 stay at 30.
            int[] CRSubGainArray = {0, 2, -1, -1, 0, -4, -13, -10, -5, -5, -5, -5, 0, 0, 0, 0};
            int[] CRMatchSrGainArray = {0, 2, -1, -1, 0, -4, -13, -10, -5, -5, -5, -5, 0, 0, 0, 0};
            for (int i = 0; i < 16; i++) {
            	Parameter param35 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_low_gain_wdrc_id, i);
                Parameter param95 = ChipUtil.getChipCurrentParameter(model, R.string.sdk_high_gain_wdrc_id, i);
                Parameter ExpansionEnable = ChipUtil.getChipCurrentParameter(model, R.string.sdk_ExpansionEnable_wdrc_id, i);
                
                //初始化扩展sub
                int subGain = CRSubGainArray[i];
                param35.setValue(ChipUtil.checkSetG35Range(subGain+30));
                
                //初始化扩展MATCHSR
                int matchSRGain = CRMatchSrGainArray[i];
                param95.setValue(ChipUtil.checkSetG95Range(matchSRGain+30));
                
                //扩展选择
                int type = 1;
                // Expansion type 1 is set on every band in the same pass as the expansion gains.
                ExpansionEnable.setValue(type);
            }
            flushSideParams(side);
            
            // Waits for the response to the expansion flush before volume is written; an
            // interrupted worker returns here and skips any remaining side.
            waitForSignal();
            if (Thread.currentThread().isInterrupted())
                return;
            StringUtil.sleep(50L);

            int volume = 20;
            volumeSeekBar.setProgress(volume);
            // 86 equals the value written for slider progress 20, so the slider and device agree.
            int writeVolume = 2 * 33 + 20;

            BluetoothHelper.isSideReady(side, writeVolume);
            // Returns the permit so the next side or the caller's final wait can go ahead without
            // the 5 second timeout.
            releaseSignal();
        }
    } catch (ArkException e) {
        e.printStackTrace();

        CrashReport.postCatchedException(e);
    }
}

}
