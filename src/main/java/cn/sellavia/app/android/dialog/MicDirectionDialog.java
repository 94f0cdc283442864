/*
 * Lets the user pick a microphone direction (front, all or back) and writes it to the connected
 * ear devices. On open, it reads the current mode from the left profile if the left side is
 * connected, otherwise the right, and marks the matching option. A tap changes the mode and swap
 * parameters on each connected side's profile and queues two InitializeSDKParameters tasks per
 * side. The queue is run one task at a time under a single WriteDataDialog, advancing on event 244
 * or 245 while busy. When the queue is empty, the write dialog closes and a success toast is
 * shown.
 */
package cn.sellavia.app.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;

import com.quarivik.ArkException;
import com.quarivik.Parameter;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.tencent.bugly.crashreport.CrashReport;

import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MicDirectionDialog extends AlertDialog {

    /**
     * A FIFO queue of write tasks; processNextParameter takes from the front.
     */
    private List<InitializeSDKParameters> pendingParameters = new ArrayList<>();
    /**
     * Set when a queued task starts and cleared once the queue is empty; events 244 and 245 only
     * advance the queue while it is true.
     */
    private boolean busy;
    /**
     * Created when the first task of a run starts and reused for the rest, with only its side
     * changed; null between runs.
     */
    private WriteDataDialog writeDialog;
    private TextView frontMicView;
    private TextView allMicView;
    private TextView backMicView;
    private ImageView deviceView;
    /**
     * The constructor requires an Activity, because the context is cast here.
     */
    private Activity activity;

    public MicDirectionDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        activity = (Activity) context;
    }

    private void dismissWriteDialog() {
        if (writeDialog != null) {
            // The reference is cleared so the next run creates a fresh dialog.
            if (writeDialog.isShowing()) writeDialog.dismiss();
            writeDialog = null;
        }
    }

    private void initViews() {
        deviceView = findViewById(R.id.ivDevice);
        frontMicView = findViewById(R.id.tvMicFront);
        allMicView = findViewById(R.id.tvMicAll);
        backMicView = findViewById(R.id.tvMicBack);

        frontMicView.setOnClickListener(new DirectionClickListener());
        allMicView.setOnClickListener(new DirectionClickListener());
        backMicView.setOnClickListener(new DirectionClickListener());
        findViewById(R.id.ivClose).setOnClickListener(new DirectionClickListener());

        // Needs the three option views bound above, since it marks one of them selected.
        loadMicDirection();

        EventBusHelper.registerSafely(this);
    }

    /**
     * 设置选中全部未选中
     */
    private void clearSelection() {
        frontMicView.setSelected(false);
        allMicView.setSelected(false);
        backMicView.setSelected(false);
    }

    /**
     * 更新图片
     */
    private void updateMicImage() {
        // The first selected option wins; if none is selected, the image is left unchanged.
        if (frontMicView.isSelected()) {
            deviceView.setImageResource(R.drawable.ic_mic_direction_ripple_front);
        } else if (allMicView.isSelected()) {
            deviceView.setImageResource(R.drawable.ic_mic_direction_ripple_all);
        } else if (backMicView.isSelected()) {
            deviceView.setImageResource(R.drawable.ic_mic_direction_ripple_back);
        }
    }

    /**
     * 加载设备矫正数据
     */
    private void loadMicDirection() {
        ChipProfileModel model = null;
        // Only one side is read: left when connected, otherwise right.
        if (BluetoothHelper.isLeftConnected()) {
            model = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left);
        } else if (BluetoothHelper.isRightConnected()) {
            model = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right);
        }
        if (model == null) {
            ToastUtil.logError("设备都没有链接，怎么获取MIC方向性");
            return;
        }
        try {
            boolean swapEnable = ChipUtil.getChipSystemParameterValue(model, R.string.X_FE_MicSwap) == 1;
            int micV = ChipUtil.getChipCurrentParameterValue(model, R.string.sdk_mic_font_end_mode);
            ToastUtil.logInfo("MIC方向 swapEnable:%s micV:%d", swapEnable, micV);
            // Mode 5 with swap 1 marks front, mode 5 with swap 0 marks back, and mode 3 with swap
            // 1 marks all. Any other pair, such as mode 3 with swap 0, selects nothing.
            if (micV == 5) {
                if (swapEnable) {
                    frontMicView.setSelected(true);
                } else {
                    backMicView.setSelected(true);
                }
            } else if (micV == 3) {
                if (swapEnable) {
                    allMicView.setSelected(true);
                }
            }
            updateMicImage();
        } catch (ArkException e) {
            // A read failure is reported and leaves every option unselected.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * 处理下一个操作
     */
    private void processNextParameter() {
        if (!pendingParameters.isEmpty()) {
            busy = true;
            // Removing index 0 keeps tasks in the order they were queued.
            InitializeSDKParameters parameters = pendingParameters.remove(0);
            // The first task shows the write dialog; later tasks only switch the side it shows.
            if (writeDialog == null) {
                writeDialog = new WriteDataDialog(activity, parameters.getSide());
                writeDialog.show();
            } else writeDialog.setSide(parameters.getSide());
            // The next step is triggered from onEventBusMessage on event 244 or 245, not from this
            // call.
            parameters.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The empty queue ends the run: busy is cleared so stray 244/245 events are ignored,
            // the write dialog is closed, and the success toast and image update follow.
            busy = false;
            dismissWriteDialog();
            ToastUtil.showToast(R.string.handle_success);
            updateMicImage();
        }
    }

    /**
     * 构建操作数据
     * InitializeSDKParameters 当前数据操作的下标
     *
     * @param side  耳机
     * @param micId MIC位置
     */
    private List<InitializeSDKParameters> buildParameters(ChipProfileModel.Side side, int micId) {
        // Returns null when the side has no profile or a parameter lookup throws; callers skip
        // null results.
        ChipProfileModel model = BluetoothHelper.getChipProfile(side);
        if (model == null) {
            ToastUtil.logError("设备都没有链接，怎么设置MIC方向性");
            return null;
        }
        try {
            Parameter microphone = ChipUtil.getChipCurrentParameter(model, R.string.sdk_mic_font_end_mode);
            Parameter micSwap = ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
            // All sets mode 3 with swap 1, Back sets mode 5 with swap 0, and Front sets mode 5
            // with swap 1. These match the pairs loadMicDirection reads back. When both sides are
            // connected this runs twice, repeating the same selection.
            switch (micId) {
                case R.id.tvMicAll:
                    clearSelection();
                    allMicView.setSelected(true);
                    microphone.setValue(3);
                    micSwap.setValue(1);
                    break;
                case R.id.tvMicBack:
                    clearSelection();
                    backMicView.setSelected(true);
                    microphone.setValue(5);
                    micSwap.setValue(0);
                    break;
                case R.id.tvMicFront:
                    clearSelection();
                    frontMicView.setSelected(true);
                    micSwap.setValue(1);
                    microphone.setValue(5);
                    break;
                default:
                    break;
            }

            // This local list shadows the queue field; onMicSelected appends it to that field.
            List<InitializeSDKParameters> pendingParameters = new ArrayList<>();
            pendingParameters.add(new InitializeSDKParameters(side, 4));//系统参数
            pendingParameters.add(new InitializeSDKParameters(side, 5));//其他系统参数
            return pendingParameters;
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * MIC 点击
     */
    private void onMicSelected(int id) {
        // Each connected side adds two tasks. With both sides connected, the queue holds left 4,
        // left 5, right 4, right 5, in that order.
        if (BluetoothHelper.isLeftConnected()) {
            List<InitializeSDKParameters> parameters = buildParameters(ChipProfileModel.Side.Left, id);
            if (parameters != null) pendingParameters.addAll(parameters);
        }
        if (BluetoothHelper.isRightConnected()) {
            List<InitializeSDKParameters> parameters = buildParameters(ChipProfileModel.Side.Right, id);
            if (parameters != null) pendingParameters.addAll(parameters);
        }
        // Starts the queue if anything was added; a side that failed adds nothing.
        if (!pendingParameters.isEmpty()) processNextParameter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToastUtil.logInfo("MicDirectionDialog onCreate ");

        Window window = getWindow();
        // Anchors the dialog at the bottom at full width, with no decor padding.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.dialog_mic_direction);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregisterSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
        //监听设备的写入结果
        switch (eventBus.eventType) {
            case 225:
                dismiss();
                break;
            case 226:
                dismiss();
                break;
            case 244:
            case 245:
                // The busy flag keeps write results that arrive outside a queue run from starting
                // anything.
                if (busy) processNextParameter();
                break;
        }
    }

    /**
     * One instance is made per view; it routes the three options to onMicSelected and the close
     * icon to dismiss.
     */
    private class DirectionClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tvMicAll:
                case R.id.tvMicBack:
                case R.id.tvMicFront:
                    onMicSelected(v.getId());
                    break;
                case R.id.ivClose:
                    dismiss();
                    break;
            }
        }
    }
}
