/*
 * Runs a tone-threshold test on the connected chips. For each ear, a timer plays rising tones
 * through the chip's manufacturing interface, and the listener's two clicks per frequency narrow
 * the level and save one item. startTest or startTestForSide picks the ear and starting level, and
 * startTimer drives playTone. onClickIHeard feeds onHeardClicked, adjustLevel and nextFrequency,
 * which save items and then either hand back to the view for the other ear or call finishTest to
 * take the chips out of modeling mode. Shared fields hold the ear, frequency index, current and
 * target dB and click state. Each caught ArkException sets a flag that makes the guarded methods
 * return early.
 */
package cn.sellavia.app.android.ui.audiometry.presenter;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.ha.ChipConfiguration;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.audiometry.result.AudiometryRecordFetcher;
import cn.sellavia.app.android.ui.audiometry.mvp.view.AudiometryItemsView;

import app.device.PreferenceStore;
import app.bluetooth.BluetoothHelper;
import app.labels.ThresholdLabels;
import app.resources.util.CountdownTimer;
import app.resources.util.MainHandler;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import com.quarivik.ArkException;
import com.quarivik.Manufacturing;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 听阈测听
 */
public class ThresholdTestPresenter extends BasePresenter<AudiometryItemsView, AudiometryRecordFetcher> {
    /**
     * Chip handles opened per ear by initManufacturing. activeManufacturing points at the handle
     * for the ear under test and is chosen in startTimer.
     */
    private Manufacturing leftManufacturing;
    private Manufacturing rightManufacturing;
    private Manufacturing activeManufacturing;
    /**
     * Percentage passed to showTone. Each click adds 100/12, about 8.33, so one ear's 12 clicks
     * (two per frequency) reach 100.
     */
    private double progress;

    /**
     * Six entries, but the item at index 0 is never saved. Each ear therefore yields five items
     * (2000, 4000, 6000, 1000, 500), and totalSteps counts length minus 1 per ear.
     */
    private static final int[] FREQUENCIES = {1000, 2000, 4000, 6000, 1000, 500};

    /**
     * 11 for left and 21 for right; part of each item and of the first-click keys.
     */
    private int sideCode;

    private boolean hasLeft;
    private boolean hasRight;

    private ChipProfileModel.Side side;

    private int freqIndex;
    /**
     * currentDb is the next level to play and targetDb the highest level the timer will play.
     * After a tone plays, currentDb is already 5 above it.
     */
    private int targetDb;
    private int currentDb;
    /**
     * False until the first click at the current frequency; the second click moves to the next
     * frequency.
     */
    private boolean heardOnce = false;
    private int totalSteps;

    private CountdownTimer ticker;
    private Handler handler;
    private ArrayList<MdlAudiometryItem> recordedItems;

    /**
     * First-click levels keyed by side code and frequency, for example "11_2000".
     */
    private Map<String, Integer> firstHearingResults;
    /**
     * Nothing in this class clears it once set.
     */
    private boolean hasError;

    /**
     * 通过设备播放测试音，1.5秒后停止
     * @param freq 频率
     * @param level 校准后的声级
     */
    private void playTone(int freq, int level) {
        try {
            if (this.hasError) {
                ToastUtil.error("已经出现ArkException_4");
                return;
            }

            // Drops any earlier stop message before queueing a new one 1500 ms ahead, so only the
            // latest tone's stop is pending. The message is queued even when no chip is active.
            MainHandler.get().removeMessages(1828);
            Message msg = MainHandler.get().obtainMessage();
            msg.what = 1828;

            msg.obj = new Runnable() {
                public void run() {
                    stopTone();
                }
            };

            MainHandler.get().sendMessageDelayed(msg, 1500L);
            if (this.activeManufacturing == null) {
                return;
            }

            this.activeManufacturing.generateTone(freq, level);
        } catch (ArkException e) {
            this.handleError(e);
        }

    }

    private void recordFirstHearing() {
        String key = StringUtil.format("%d_%s", this.sideCode, FREQUENCIES[this.freqIndex]);
        // currentDb was raised by 5 right after the last tone, so minus 5 is the level just heard.
        // For example, a tone at 40 leaves currentDb at 45, and 40 is stored.
        int db = currentDb - 5;
        this.firstHearingResults.put(key, db);
        ToastUtil.info("第一次点我听到了frequencyFirstHearingDBResult:%s", this.firstHearingResults.toString());
    }

    private boolean saveCurrentItem() {
        String key = StringUtil.format("%d_%s", this.sideCode, FREQUENCIES[this.freqIndex]);
        // -1 marks a frequency with no first-click entry.
        int firstHearing = this.firstHearingResults.containsKey(key) ? this.firstHearingResults.get(key) : -1;
        MdlAudiometryItem item = new MdlAudiometryItem(this.sideCode, FREQUENCIES[this.freqIndex], this.currentDb - 5, firstHearing);
        this.recordedItems.add(item);
        // True once every ear's items are in, for example 10 with both ears connected.
        return this.recordedItems.size() == totalSteps;
    }

    /**
     * Code of the ear the view should move to: 21 after the left ear when both are connected,
     * otherwise the current code.
     */
    private int currentCode() {
        int currentSideCode = sideCode;
        if (hasLeft && hasRight && sideCode == 11) {
            currentSideCode = 21;
        }
        return currentSideCode;
    }

    private void switchToRightIfNeeded() {
        // Reads sideCode before startTestForSide overwrites it, so it sees the ear just finished.
        if (hasLeft && hasRight && sideCode == 11) {
            side = ChipProfileModel.Side.Right;
        }
    }

    private void startSide(ChipProfileModel.Side side) {
        if (side == ChipProfileModel.Side.Left) {
            this.sideCode = 11;
        } else {
            this.sideCode = 21;
        }

        ChipProfileModel profile = BluetoothHelper.getChipProfile(side);
        // Returns before side is set or the timer starts, but sideCode has already changed.
        if (profile == null) {
            ToastUtil.info("不能测听，%s没有连接1", side);
            return;
        }

        // Top test level: 95 when productID is 0, otherwise 105.
        int max = profile.productID == 0 ? 95 : 105;
        this.targetDb = max;

        ToastUtil.info("测听的结束值:%d", max);
        this.view.showTone(0.0D);
        this.side = side;
        this.startTimer(side);
    }

    /**
     * 开启定时器
     * @param side 测听的耳侧
     */
    private void startTimer(final ChipProfileModel.Side side) {
        if (hasError) {
            ToastUtil.error("已经出现ArkException_2");
            return;
        }
        
        // Read once per timer start and passed to the calibration for every tone.
        final boolean isLowLevel = PreferenceStore.getBoolean("_RUBBER_STOPPER_TULIPS");
        // Stopping first keeps at most one ticker and one pending stop message alive.
        this.stopTimer();
        
        this.ticker = new CountdownTimer();
        this.handler = new Handler(Looper.getMainLooper());
        
        if (side == ChipProfileModel.Side.Left) {
            this.activeManufacturing = this.leftManufacturing;
        } else {
            this.activeManufacturing = this.rightManufacturing;
        }

        this.ticker.start(1500L, 3000L, new CountdownTimer.Callback() {
            @Override
            public void onTick(long millisUntilFinished) {
                ToastUtil.info("当前side:%s 模式：%s  阶段:%d 频率：%s db:%s", ThresholdTestPresenter.this.side, ThresholdLabels.getThresholdLabel(sideCode), freqIndex, FREQUENCIES[freqIndex], currentDb);
                // Each tick plays the current level and steps up 5 dB. From 60 with a target of 95
                // it plays 60, 65, ..., 95, eight tones.
                if (currentDb <= targetDb) {
                    int freq = FREQUENCIES[freqIndex];
                    int v = ChipUtil.getCalibrationDBV(side, freq, currentDb, isLowLevel);
                    playTone(freq, v);
                    currentDb += 5;
                } else {
                    ToastUtil.info("\u8d85\u8fc7\u6700\u5927\u503c\u4e86\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b");
                    // Past the target with no response, a click is posted on the main looper, so
                    // the ascent ends as if the listener heard it.
                    handler.post(new Runnable() {
                        public void run() {
                            onClickIHeard();
                        }
                    });
                }

            }
        });
    }
    
    private void releaseManufacturing() {
        try {
            if (this.freqIndex >= 0) {
                this.stopTone();
            }

            // After an error, this returns before either chip leaves modeling mode.
            if (this.hasError) {
                ToastUtil.error("已经出现ArkException_3");
                return;
            }

            // The sleeps block the calling thread for 50 and 150 ms before each command. Each
            // handle is nulled after leaving modeling mode, so a repeat call sends nothing.
            if (this.leftManufacturing != null) {
                StringUtil.sleep(50L);
                ToastUtil.info("左耳退出测听模式");
                this.leftManufacturing.prepareDeviceForModeling(false);
                this.leftManufacturing = null;
            }
        } catch (ArkException e) {
            this.handleError(e);
        }
        // The right chip has its own try, so a left failure still lets it leave modeling mode;
        // this block does not check the flag.
        try {
            if (this.rightManufacturing != null) {
                StringUtil.sleep(150L);
                ToastUtil.info("右耳退出测听模式");
                this.rightManufacturing.prepareDeviceForModeling(false);
                this.rightManufacturing = null;
            }
        } catch (ArkException e) {
            this.handleError(e);
        }

    }

    /**
     * 停止Manufacturing播放的测试音
     */
    private void stopTone() {
        if (this.hasError) {
            ToastUtil.error("已经出现ArkException_5");
            return;
        }

        if (this.activeManufacturing == null) {
            return;
        }

        try {
            this.activeManufacturing.stopTone();
        } catch (ArkException e) {
            this.handleError(e);
        }

    }
    private void stopTimer() {
        if (this.ticker != null) {
            this.ticker.cancel();
            this.ticker = null;
        }
        // Also drops the pending delayed stop message, then silences the chip directly.
        MainHandler.get().removeMessages(1828);
        if (this.freqIndex >= 0) {
            this.stopTone();
        }

    }

    private void finishTest() {
        this.stopTimer();
        // Blocks the calling thread for 220 ms between stopping and releasing.
        StringUtil.sleep(220L);
        this.releaseManufacturing();
        ((AudiometryItemsView)this.view).showItemList(this.recordedItems);
    }

    private void handleError(ArkException e) {
        // Stopping the timer here ends further tones; the exception goes to the crash reporter.
        hasError = true;
        stopTimer();
        CrashReport.postCatchedException(e);
    }

    private void initManufacturing(ChipProfileModel.Side side) {
        if (hasError) {
            ToastUtil.error("已经出现ArkException_1");
            return;
        }

        ChipProfileModel profile = BluetoothHelper.getChipProfile(side);
        if (profile == null) {
            ToastUtil.info("不能测听，%s没有连接2", side);
            return;
        }

        ChipConfiguration config = BluetoothHelper.getChipConfiguration();
        if (config == null) {
            ToastUtil.info("不能测听，ChipConfiguration为空");
            return;
        }

        try {
            // The chip enters modeling mode here. If any step throws, that side's handle stays
            // null.
            Manufacturing manufacturing = config.getProductManager().getManufacturing();
            manufacturing.initializeDevice(profile.communicationAdaptor);
            manufacturing.prepareDeviceForModeling(true);

            if (side == ChipProfileModel.Side.Left) {
                leftManufacturing = manufacturing;
            } else if (side == ChipProfileModel.Side.Right) {
                this.rightManufacturing = manufacturing;
            }

        } catch (ArkException e) {
            this.handleError(e);
        }
    }

    public void startTest() {
        hasLeft = BluetoothHelper.isLeftConnected();
        hasRight = BluetoothHelper.isRightConnected();

        if (hasLeft && hasRight) {
            initManufacturing(ChipProfileModel.Side.Left);
            initManufacturing(ChipProfileModel.Side.Right);
            // Five items per ear times the number of ears. With neither ear connected it is still
            // 5 and no ear starts.
            totalSteps = (FREQUENCIES.length - 1) * 2;
        } else {
            totalSteps = FREQUENCIES.length - 1;
        }

        // With both connected, only the left ear starts here. The right is reached through
        // startTestForSide, which switches side.
        if (hasLeft) {
            // In the single-ear case the chip was not opened above, so it is opened here.
            if (leftManufacturing == null) {
                initManufacturing(ChipProfileModel.Side.Left);
            }
            startSide(ChipProfileModel.Side.Left);
        } else if (hasRight) {
            if (rightManufacturing == null) {
                initManufacturing(ChipProfileModel.Side.Right);
            }
            startSide(ChipProfileModel.Side.Right);
        }
    }

    /**
     * Sets the next ascent. On the first click it backs off: currentDb minus 5 is the heard level,
     * which becomes the new target, and the run restarts 15 below it. For example, after tones 60,
     * 65, 70, currentDb is 75, so the target becomes 70 and 55 through 70 play again. A heard
     * level of exactly 60 instead gives a run from 25 to 70. With heardOnce set, it resets to 60
     * and the chip's maximum for the next frequency.
     */
    public void adjustLevel() {
        if (hasError) {
            ToastUtil.error("已经出现ArkException_6");
            return;
        }

        if (!heardOnce) {
            // Index 0 gets no first-click entry, since its item is never saved.
            if (freqIndex > 0) {
                recordFirstHearing();
            }

            currentDb -= 5;
            if (currentDb == 60) {
                targetDb = 70;
                currentDb = 25;
            } else {
                targetDb = currentDb;
                currentDb -= 15;
            }
        } else {
            ChipProfileModel profile = BluetoothHelper.getChipProfile(side);
            if (profile == null) {
                ToastUtil.info("不能测听，%s没有连接2", side);
                return;
            }

            targetDb = profile.productID == 0 ? 95 : 105;
            currentDb = 60;
        }

    }

    public ThresholdTestPresenter(AudiometryItemsView view) {
        this.heardOnce = false;
        this.totalSteps = 0;
        this.freqIndex = 0;
        // Each ascent at a new frequency starts at 60 dB.
        this.currentDb = 60;
        this.recordedItems = new ArrayList<>();
        this.firstHearingResults = new HashMap<>();
        this.hasError = false;
        this.view = view;
        this.model = new AudiometryRecordFetcher();
    }

    @Override
    public void detachView() {
        // Silences tones and takes the chips out of modeling mode before the view goes away.
        this.stopTimer();
        this.releaseManufacturing();
        MainHandler.get().removeMessages(1828);
        super.detachView();
    }

    @Override
    protected void handleResponse(int code, MdlBaseHttpResp response) {
        // Only code 2, the request code used by uploadFirmwareVersion, is forwarded.
        switch (code) {
            case 2:
                this.view.showResponse(response);
        }
    }

    public void uploadFirmwareVersion() {
        if (model == null) {
            return;
        }

        String fwVersion = PreferenceStore.getString("_FIRMWARE_VERSION");
        String version = ChipUtil.getFirmwareVersion();
        // TextUtils.equals treats two nulls as equal, so nothing is sent when neither a stored nor
        // a current version exists.
        boolean isChange = !TextUtils.equals(fwVersion, version);
        if (!isChange) {
            return;
        }

        // Saved before the request, so later calls with the same version return early, whatever
        // the request's outcome.
        PreferenceStore.putString("_FIRMWARE_VERSION", version);

        Map<String, Object> param = new HashMap<>();
        param.put("id", PreferenceStore.getUserInfo().uid);
        param.put("phoneModel", StringUtil.format("band:%s_model:%s", new Object[]{Build.BRAND, Build.MODEL}));
        param.put("systemVersion", StringUtil.format("android:%s_app:%s_firmware:%s", Build.VERSION.RELEASE, StringUtil.getAppVersion(), version));
        this.model.fetchRecords(2, param, this);
    }

    public void nextFrequency() {
        if (hasError) {
            ToastUtil.error("已经出现ArkException_8");
            return;
        }

        // At the last index (500) the item is saved. A full list ends the test; otherwise the
        // timer stops and the view gets the finished code and the next ear's code.
        if (freqIndex >= FREQUENCIES.length - 1) {
            boolean isCompleted = saveCurrentItem();
            if (isCompleted) {
                finishTest();
            } else {
                ToastUtil.info("切换流程");
                stopTimer();
                int currentSide = currentCode();
                ((AudiometryItemsView)view).showTestResults(this.sideCode, currentSide, this.recordedItems);
            }
        } else {
            ToastUtil.info("切换频率");
            // Index 0 is skipped, so its 1000 pass is never saved.
            if (freqIndex > 0) {
                saveCurrentItem();
            }
            freqIndex += 1;
            // Called while heardOnce is still true, so adjustLevel takes its reset branch;
            // clearing the flag afterwards keeps that order.
            adjustLevel();
            startTimer(side);
            heardOnce = false;
        }

    }

    public void onHeardClicked() {
        if (hasError) {
            ToastUtil.error("已经出现ArkException_7");
            return;
        }
      
        // The first click narrows the level at this frequency; the second saves it and moves on.
        if (!heardOnce) {
            ToastUtil.info("第一次点击听到了");
            adjustLevel();
            startTimer(side);
            heardOnce = true;
        } else {
            ToastUtil.info("第二次点击听到了");
            nextFrequency();
        }

    }

    public void onClickIHeard() {
        if (hasError) {
            ToastUtil.error("已经出现ArkException_9");
            return;
        }
       
        ToastUtil.info("clickIHeard--听阈:");
        onHeardClicked();
        // Added after the click is handled, so both first and second clicks count toward progress.
        progress += 100.0D / (double)(FREQUENCIES.length * 2);
        view.showTone(progress);
    }

    /**
     * 开始某一侧的测听
     * @param side 耳侧代码，左耳11，右耳21
     */
    public void startTestForSide(int side) {
        progress = 0.0D;
        view.showTone(0.0D);
        freqIndex = 0;

        switchToRightIfNeeded();// 双耳都连接且当前为左耳时，切换到右耳

        // Assigned after the switch check, which needs the previous code.
        sideCode = side;
        // After a finished ear, heardOnce is still true. adjustLevel therefore resets to 60 dB and
        // reads the maximum from the newly chosen side's chip.
        adjustLevel();
        startTimer(this.side);
        heardOnce = false;
    }
}
