/*
 * Runs an ascending-level tone test on connected hearing devices, one frequency at a time, and
 * records the last played level for each frequency. init reads which sides are connected, prepares
 * a Manufacturing per side, sets totalSteps and starts the first side. A CountdownTimer then plays
 * a tone each tick, 5 dB louder each time; nextStep records a result and moves to the next
 * frequency. After each pass the view is told via showTestResults and can call restartTest. Once
 * resultItems reaches totalSteps, finishTest stops tones, releases devices and shows the list.
 */
package cn.sellavia.app.android.ui.audiometry.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.bluetooth.BluetoothHelper;
import app.device.PreferenceStore;
import app.labels.ThresholdLabels;
import app.resources.util.CountdownTimer;
import app.resources.util.MainHandler;
import app.resources.util.ToastUtil;
import cn.sellavia.app.android.entity.MdlAudiometryItem;
import cn.sellavia.app.android.ha.ChipConfiguration;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.audiometry.mvp.view.ItemListView;
import cn.sellavia.app.android.ui.audiometry.result.AudiometryBaseFetcher;

import com.quarivik.ArkException;
import com.quarivik.Manufacturing;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

public class HearingTestPresenter extends BasePresenter<ItemListView, AudiometryBaseFetcher> {

    /**
     * Six entries, but each pass records only indices 1 to 5, so totalSteps is based on length -
     * 1.
     */
    private static final int frequencies[] = {1000, 2000, 4000, 6000, 1000, 500};

    /**
     * currentManufacturing points at the left or right device for the side under test. playTone
     * and stopTone use only this reference.
     */
    private Manufacturing leftManufacturing, rightManufacturing, currentManufacturing;

    private CountdownTimer toneTimer;

    /**
     * Percentage passed to view.showTone; each step adds 100/6, about 16.67.
     */
    private double progress;

    private int frequencyIndex;

    private boolean leftEnabled, rightEnabled;

    private ChipProfileModel.Side side;

    private int testMode;

    /**
     * Level of the next tone. It is already 5 higher than the last one played, which is why
     * recordItem stores currentDb - 5.
     */
    private int currentDb = 80;

    private int stopDb;//测听的结束值

    private ArrayList<MdlAudiometryItem> resultItems;

    /**
     * 10 when both sides are connected, otherwise 5.
     */
    private int totalSteps = 0;

    private Handler handler;

    public HearingTestPresenter(ItemListView view) {
        this.view = view;
        this.model = new AudiometryBaseFetcher();
        resultItems = new ArrayList<>();
    }

    /**
     * Also reached automatically when the level passes stopDb. Progress is raised before nextStep
     * and shown after it.
     */
    public void clickIDidnotHeard() {
        ToastUtil.showToast("clickIHeard--不舒适阈:");
        progress += 100.0 / frequencies.length;
        nextStep();
        view.showTone(progress);
    }

    /**
     * 测听模式
     *
     * @return 有可能是左 有可能是右  12或者 22
     */
    private int getEffectiveMode() {
        // When both sides are connected and the left pass (12) has just ended, the next pass is
        // the right (22). Otherwise the current mode is returned.
        if (leftEnabled && rightEnabled && testMode == 12) {
            return 22;
        }
        return testMode;
    }

    private void preferRightSide() {
        // Uses the same test as getEffectiveMode. restartTest calls it before overwriting
        // testMode, so it sees the mode of the finished pass.
        if (leftEnabled && rightEnabled && testMode == 12) {
            side = ChipProfileModel.Side.Right;
        }
    }

    private void startTest(final ChipProfileModel.Side side) {
        if (side == ChipProfileModel.Side.Left) {
            testMode = 12;
        } else {
            testMode = 22;
        }
        ChipProfileModel profile = BluetoothHelper.getChipProfile(side);

        // No profile means no timer starts, but testMode has already been changed.
        if (profile == null) {
            ToastUtil.showToast("不能测听，%s没有连接1", side);
            return;
        }
        stopDb = 115;
        ToastUtil.showToast("测听的结束值:%d",stopDb);
        view.showTone(0);
        this.side = side;
        startToneTimer(side);
    }


    /**
     * @param side 那只耳的测试
     */
    private void startToneTimer(final ChipProfileModel.Side side) {
        final boolean stoppers = PreferenceStore.getBoolean("_RUBBER_STOPPER_TULIPS");
        // Cancels the previous timer and its pending stop message before replacing it.
        stopTimer();
        toneTimer = new CountdownTimer();//开始发下一个频率的声音
        handler = new Handler(Looper.getMainLooper());
        if (side == ChipProfileModel.Side.Left) {
            currentManufacturing = leftManufacturing;
        } else {
            currentManufacturing = rightManufacturing;
        }
        toneTimer.start(1500L, 3000L, new CountdownTimer.TickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                ToastUtil.showToast("当前side:%s 模式：%s  阶段:%d 频率：%s db:%s", HearingTestPresenter.this.side
                        , ThresholdLabels.getThresholdLabel(testMode), frequencyIndex,frequencies[frequencyIndex],currentDb);
                // For example, starting at 70 with stopDb 115, tones play at 70, 75, … 115; the
                // next tick sees 120 and moves on. ChipUtil converts side, frequency, level and
                // the stopper flag into the device value.
                if (currentDb <= stopDb) {
                    final int frequency = frequencies[frequencyIndex];
                    int dbv = ChipUtil.getCalibrationDBV(side, frequency, currentDb, stoppers);
                    playTone(frequency, dbv);
                    currentDb += 5;//按step 5db的大小去累加
                } else {
                    ToastUtil.showToast("\u8d85\u8fc7\u6700\u5927\u503c\u4e86\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b");
                    // The step change is posted to the main looper rather than run inside the tick
                    // callback. The timer is replaced there by startToneTimer.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            clickIDidnotHeard();
                            //切换下一个频率
                        }
                    });
                }
            }
        });
    }

    /**
     * Each side has its own try, so an ArkException on the left does not skip the right.
     */
    private void releaseManufacturing() {
        try {
            if (frequencyIndex >= 0) {
                stopTone();
            }
            if (leftManufacturing != null) {
                ToastUtil.showToast("退出时，为空吗？");
                // Reverses the prepareDeviceForModeling(true) from initManufacturing. Nulling the
                // field makes a second release a no-op.
                leftManufacturing.prepareDeviceForModeling(false);
                leftManufacturing = null;
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        try {
            if (rightManufacturing != null) {
                rightManufacturing.prepareDeviceForModeling(false);
                rightManufacturing = null;
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    private void stopTone() {
        if (currentManufacturing == null) {
            return;
        }
        try {
            currentManufacturing.stopTone();
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    private void stopTimer() {
        if (toneTimer != null) {
            toneTimer.cancel();
            toneTimer = null;
        }
        // Drops the delayed stop message queued by playTone.
        MainHandler.getInstance().removeMessages(2083);
        if (frequencyIndex >= 0) {
            stopTone();
        }
    }


    private void finishTest() {
        stopTimer();
        // Devices are released before the collected list is shown.
        releaseManufacturing();
        ((ItemListView)view).showItemList(resultItems);

    }


    @Override
    public void detachView() {
        // Does the same cleanup as finishTest, before the base class detaches the view.
        stopTimer();
        releaseManufacturing();
        MainHandler.getInstance().removeMessages(2083);
        super.detachView();
    }

    /**
     * Called for the next pass. Progress and index reset, preferRightSide may switch to the right
     * side, then the new mode decides the starting level.
     */
    public void restartTest(int mode) {
        progress = 0;
        view.showTone(0);
        frequencyIndex = 0;
        preferRightSide();
        testMode = mode;
        resetDbForFrequency();
        startToneTimer(side);
    }

    /**
     * @brief 切换下一个频率
     */
    public void nextStep() {
        // At the last index the pass ends. recordItem returns true only when all totalSteps items
        // exist, which finishes the whole test.
        if (frequencyIndex >= frequencies.length - 1) {
            if (recordItem()) {

                finishTest();
                return;
            } else {
                ToastUtil.showToast("切换流程");
                stopTimer();
                // The view gets both the finished mode and the next effective mode.
                int mode = getEffectiveMode();
                ((ItemListView)view).showTestResults(testMode, mode, resultItems);
            }
        } else {
            ToastUtil.showToast("切换频率");
            // Index 0 is never recorded, so each pass stores five items, for indices 1 to 5.
            if (frequencyIndex > 0) {
                recordItem();
            }
            frequencyIndex++;
            resetDbForFrequency();//计算当前频率的起始值
            startToneTimer(side);//切换下个频率

        }
    }

    /**
     * 记录当前频率的结果
     *
     * @return 是否已记录全部步骤
     */
    private boolean recordItem() {
        MdlAudiometryItem item = new MdlAudiometryItem(testMode, frequencies[frequencyIndex], currentDb - 5);
        resultItems.add(item);
        return resultItems.size() == totalSteps;
    }

    /**
     * @brief 计算每个频率步长的起始 Db值
     */
    public void resetDbForFrequency() {
        // Only modes 12 and 22 reset the level. 500 and 1000 start at 80 dB and 2000, 4000 and
        // 6000 at 70.
        if (testMode == 12 || testMode == 22) {
            // Other modes keep their current level and stopDb.
            stopDb = 115;
            if (frequencies[frequencyIndex] == 500 || frequencies[frequencyIndex] == 1000) {
                currentDb = 80;
            } else if (frequencies[frequencyIndex] == 2000 || frequencies[frequencyIndex] == 4000 || frequencies[frequencyIndex] == 6000) {
                currentDb = 70;
            }
        }
    }

    public void init() {

        leftEnabled = BluetoothHelper.isLeftConnected();
        rightEnabled = BluetoothHelper.isRightConnected();

        // Both devices are prepared up front. The null checks below retry a side only if its
        // preparation failed.
        if (leftEnabled && rightEnabled) {
            initManufacturing(ChipProfileModel.Side.Left);
            initManufacturing(ChipProfileModel.Side.Right);
            totalSteps = (frequencies.length - 1) * 2;
        } else {
            totalSteps = (frequencies.length - 1);
        }

        // Left is tested first when both are connected; the right follows through restartTest.
        if (leftEnabled) {
            if (leftManufacturing == null) {
                initManufacturing(ChipProfileModel.Side.Left);
            }

            startTest(ChipProfileModel.Side.Left);

        } else if (rightEnabled) {

            if (rightManufacturing == null) {
                initManufacturing(ChipProfileModel.Side.Right);
            }

            startTest(ChipProfileModel.Side.Right);
        }

    }

    private void initManufacturing(ChipProfileModel.Side side) {
		ChipProfileModel profile = BluetoothHelper.getChipProfile(side);

		if (profile == null) {
            ToastUtil.showToast("不能测听，%s没有连接2",side);
			return ;
		}
		ChipConfiguration configuration = BluetoothHelper.getChipConfiguration();
		if (configuration == null) {
            ToastUtil.showToast("不能测听，ChipConfiguration为空");
			return ;
		}
		try {
			// The device is stored only after both calls succeed. An ArkException leaves the field
			// null.
			Manufacturing manufacturing = configuration.getProductManager().getManufacturing();
			manufacturing.initializeDevice(profile.communicationAdaptor);
			manufacturing.prepareDeviceForModeling(true);
			if (side == ChipProfileModel.Side.Left) {
				leftManufacturing = manufacturing;
			} else if (side == ChipProfileModel.Side.Right) {
				rightManufacturing = manufacturing;
			}
		} catch (ArkException e) {
            CrashReport.postCatchedException(e);
			e.printStackTrace();
		}
    }

    private void playTone(int frequency, int dbv) {
        try {
            // Replaces any pending stop so only the latest tone has one. The message carries a
            // Runnable calling stopTone and is queued 1500 ms ahead, even when no device is set.
            MainHandler.getInstance().removeMessages(2083);
            Message message = MainHandler.getInstance().obtainMessage();
            message.what = 2083;
            message.obj = new Runnable() {
                @Override
                public void run() {
                    stopTone();
                }
            };
            MainHandler.getInstance().sendMessageDelayed(message, 1500L);
            if (currentManufacturing == null) {
                return;
            }
            currentManufacturing.generateTone(frequency, dbv);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    @Override
    protected void handleResponse(int msgId, MdlBaseHttpResp resp) {
    }
}
