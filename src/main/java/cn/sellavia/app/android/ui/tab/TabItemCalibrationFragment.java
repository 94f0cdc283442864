/*
 * Drives a calibration tab: five answer rows come from string resources, tapping one selects it
 * (at most one at a time) and asks the presenter to preview that adjustment on whichever sides are
 * connected, and the row's repair button writes the repair. Writes are queued as
 * InitializeSDKParameters tasks, one per connected side, and run one after another: the first
 * starts at once, and each later one starts when event 244 or 245 arrives while writing is set.
 * When the queue drains, operation picks the follow-up: after a repair the answers move from
 * checked to savedChecked, the prompt becomes a revoke button and the stored fix count goes up;
 * after a revoke the count goes down and the prompt is restored. Fix counts live in
 * PreferenceStore under a key built from the item index and device address, and a row whose count
 * reaches 3 is disabled. Showing the tab starts a DeviceInitQueue, whose finish clears the
 * selection and re-reads the counts.
 */
package cn.sellavia.app.android.ui.tab;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.device.AppHelper;
import app.device.DeviceInitQueue;
import app.device.PreferenceStore;
import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.ShowGifDialog;
import cn.sellavia.app.android.entity.VODebugItem;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.tab.calibration.HearingAdjustPresenter;
import cn.sellavia.app.android.ui.tab.mvp.view.ChartView;
import cn.sellavia.app.android.ui.tab.mvp.view.SwitchHelper;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.dialogs.OneButtonDialog;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseFragment;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tab page where the user picks one of five hearing problems, writes a repair to the left and/or
 * right device, and can revoke the last repair. Throughout this class,
 * BluetoothHelper.isLeftConnected() picks the Left side and isRightConnected() picks the Right side.
 */
public class TabItemCalibrationFragment extends MVPBaseFragment<HearingAdjustPresenter> implements ChartView {

    // question items and repair UI.
    private MyRecyclerView<VODebugItem> recyclerView;
    // calibration chart.
    private LineChart chart;
    /**
     * Host activity, cast in onActivityCreated; used for the loading toast, the init queue and
     * switching to the home tab after a repair.
     */
    private TabActivity activity;
    /**
     * Created by the first startCalibration and reused on later visits; detached in onDestroy.
     */
    private DeviceInitQueue initQueue;
    /**
     * Prompt above the list; after a finished repair it turns into the revoke button, and after a
     * finished revoke it goes back to the plain prompt with no click listener.
     */
    private TextView askView;

    /**
     * Each dialog field holds at most one open dialog of its kind: every path that shows one first
     * calls the matching dismiss method, which also nulls the field.
     */
    private CommonDialog commonDialog;
    private ShowGifDialog gifDialog;

    private OneButtonDialog oneButtonDialog;

    // answer states, true for checked.
    private final boolean[] checked = new boolean[5];
    /**
     * Copy of checked taken when a repair finishes; revokeRepair and updateFixTimes read it, and
     * it is cleared once a revoke finishes, so a revoke only undoes the last completed repair.
     */
    private final boolean[] savedChecked = new boolean[5];
    // whether the device init queue is running.
    public boolean calibrating;

    /**
     * Built in initAdapter, which has to run before loadItems, clearSelection or refreshEnabled
     * because they call notifyDataSetChanged on it.
     */
    private MyRecyclerAdapter<VODebugItem> adapter;

    /**
     * Set to 1 by writeRepair and 2 by revokeRepair; once the queue is empty writeNextParams reads
     * it to choose the follow-up and passes it to uploadFeedback. It is 0 only before the first
     * write.
     */
    private int operation = 0;
    /**
     * First-in first-out list of write tasks; writeNextParams always takes from the front.
     */
    private List<InitializeSDKParameters> pendingParams = new ArrayList<>();
    /**
     * Backs both the adapter and the recycler view; holds the five rows in answer order, so its
     * indexes match the checked and savedChecked arrays.
     */
    private List<VODebugItem> debugItems = new ArrayList<>();

    /**
     * True while tasks from pendingParams are running; event 244 or 245 advances the queue only
     * when it is set.
     */
    private boolean writing = false;
    /**
     * Index of the one selected row, or -1; kept in step with the rows' selected flags by
     * onItemClicked and reset by clearSelectedItem and after a repair.
     */
    private int selectedIndex = -1;

    /**
     * Updates the row's flag and its checked entry, redraws that row, then asks the presenter to
     * apply or remove that answer's adjustment: on both ears when both sides are connected,
     * otherwise on the one connected side; with neither connected only the UI state changes.
     */
    private void setItemSelected(int index, boolean selected) {
        debugItems.get(index).selected = selected;
        recyclerView.refreshItem(index);

        checked[index] = selected;

        if (BluetoothHelper.isLeftConnected() && BluetoothHelper.isRightConnected()) {
            // calibrate left and right sides.
            presenter.adjustBothEars(index, selected);
        } else if (BluetoothHelper.isLeftConnected()) {
            presenter.adjustEar(ChipProfileModel.Side.Left, index, selected);
        } else if (BluetoothHelper.isRightConnected()) {
            presenter.adjustEar(ChipProfileModel.Side.Right, index, selected);
        }

        ToastUtil.log("=================index:%d 选中:%s", index, selected);
        ToastUtil.log("=================选中情况:%s", Arrays.toString(checked));
    }

    /**
     * Dismisses only if the dialog is showing, but always drops the reference so the next show
     * builds a fresh dialog.
     */
    private void dismissOneButtonDialog() {
        if (oneButtonDialog != null) {
            if (oneButtonDialog.isShowing()) {
                oneButtonDialog.dismiss();
            }
            oneButtonDialog = null;
        }
    }

    private void dismissCommonDialog() {
        if (commonDialog != null) {
            if (commonDialog.isShowing()) {
                commonDialog.dismiss();
            }
            commonDialog = null;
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

    /**
     * Acts on the lowest checked answer; since onItemClicked keeps at most one row selected, this
     * is the selected one. Answers 1 and 2 with a stored fix count of zero first get a guided GIF
     * walkthrough instead of a write; e.g. answer 2 with count 0 shows the rubber-plug steps, then
     * the solved dialog, whose confirm calls writeRepair. Other answers, or a count of 1 or more,
     * write straight away.
     */
    private void repairCheckedItem() {
        // connected holds the left link state and busy the right one.
        boolean connected = BluetoothHelper.isLeftConnected();
        boolean busy = BluetoothHelper.isRightConnected();

        if (!connected && !busy) {
            ToastUtil.show(R.string.disconnected);
            return;
        }

        int repair = findFirstChecked(checked);
        if (repair == -1) {
            ToastUtil.show(R.string.no_check_calibration_answer);
            return;
        }

        // Count read from the left device's key when left is connected, otherwise from the
        // right's.
        int times = getFixTimes(repair);

        switch (repair) {
            // dull voice and shriek voice.
            case 1:
            case 2:
                if (times == 0) {
                    showRepairGif(repair);
                } else {
                    writeRepair();
                }
                break;
            default:
                writeRepair();
        }
    }

    /**
     * Undoes the last finished repair from savedChecked rather than checked, queuing one undo task
     * per connected side; with no saved repair it only shows a toast and writes nothing.
     */
    private void revokeRepair() {
        boolean connected = BluetoothHelper.isLeftConnected();
        boolean busy = BluetoothHelper.isRightConnected();

        if (!connected && !busy) {
            ToastUtil.show(R.string.disconnected);
            return;
        }

        int cancel = findFirstChecked(savedChecked);
        if (cancel == -1) {
            ToastUtil.show(R.string.no_check_calibration_fix);
            return;
        }

        // Set before queuing so that writeNextParams treats the drained queue as a revoke.
        operation = 2;

        if (connected) {
            InitializeSDKParameters params =
                    presenter.writeUndoRepairData(ChipProfileModel.Side.Left, savedChecked);
            if (params != null) {
                pendingParams.add(params);
            }
        }

        if (busy) {
            InitializeSDKParameters params =
                    presenter.writeUndoRepairData(ChipProfileModel.Side.Right, savedChecked);
            if (params != null) {
                pendingParams.add(params);
            }
        }

        // If the presenter returned null for every side nothing runs and no loading dialog
        // appears.
        if (!pendingParams.isEmpty()) {
            ToastUtil.showLoading(activity, R.string.writing_2_device);
            writeNextParams();
        }
    }

    /**
     * Returns the lowest index holding true, or -1 when all entries are false or the array is
     * empty; e.g. {false, true, true, false, false} gives 1.
     */
    private int findFirstChecked(boolean[] all) {
        int index = -1;
        for (int i = 0, length = all.length; i < length; i++) {
            if (all[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static TabItemCalibrationFragment newInstance() {
        return new TabItemCalibrationFragment();
    }

    /**
     * Reads the stored repair count for one answer, using the left device's address when left is
     * connected and the right's otherwise; the key joins item index and address, so counts are
     * kept per answer per device.
     */
    private int getFixTimes(int item) {
        String mac;
        if (BluetoothHelper.isLeftConnected()) {
            mac = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).address;
        } else {
            mac = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right).address;
        }

        return PreferenceStore.getInt(StringUtil.format("_CALIBRATION_FIX_ITEM_TIMES_ITEM_%d_MAC_%s", item, mac));
    }

    /**
     * Queues one repair write per connected side from the current checked answers and starts the
     * first; nothing happens if the presenter produces no task.
     */
    private void writeRepair() {
        operation = 1;

        if (BluetoothHelper.isLeftConnected()) {
            InitializeSDKParameters params =
                    presenter.writeRepairData(ChipProfileModel.Side.Left, checked);
            if (params != null) {
                pendingParams.add(params);
            }
        }

        if (BluetoothHelper.isRightConnected()) {
            InitializeSDKParameters params =
                    presenter.writeRepairData(ChipProfileModel.Side.Right, checked);
            if (params != null) {
                pendingParams.add(params);
            }
        }

        if (!pendingParams.isEmpty()) {
            ToastUtil.showLoading(activity, R.string.writing_2_device);
            writeNextParams();
        }
    }

    /**
     * Each row shows its name, is greyed out when disabled, and shows the repair button only while
     * selected; the button does not use its row and repairs whatever checked holds.
     */
    private void initAdapter() {
        (adapter = new MyRecyclerAdapter<VODebugItem>(getContext(), R.layout._item_fragment_tab_item_debug, debugItems) {
            @Override
            public void convert(RecyclerViewHolder holder, VODebugItem item, int position) {
                // item layout selected.
                holder.getConvertView().setSelected(item.selected);

                TextView question = (TextView) holder.getView(R.id.tvQuestion);
                question.setText(item.name);
                question.setEnabled(item.enabled);

                holder.setVisible(R.id.tvRepair, item.selected);

                holder.setOnClickListener(R.id.tvRepair, new OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        onRepairClick();
                    }
                });
            }
        }).setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, View items, int position) {
                // item positions are offset by one.
                int pos = position - 1;
                // Disabled rows, those repaired 3 or more times, show the fix-times dialog instead
                // of toggling.
                if (debugItems.get(pos).enabled) {
                    onItemClicked(pos);
                } else {
                    showFixTimesDialog();
                }
            }
        });
    }

    /**
     * Appends the five answers and refreshes the adapter; called once from initRecyclerView, and
     * another call would add duplicate rows.
     */
    private void loadItems() {
        ToastUtil.log("什么时候初始化参数================================================================================");
        int[] items = {R.string.answer1, R.string.answer2, R.string.answer3, R.string.answer4, R.string.answer5};

        for (int item : items) {
            VODebugItem debugItem = new VODebugItem(ResUtil.getString(item));
            debugItems.add(debugItem);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Starts with empty LineData so showChart can replace it later; event 251 runs this again,
     * which empties the chart.
     */
    private void initChart() {
        chart = findView(R.id.chartData);
        AppHelper.setupChart(chart, ChipUtil.getChatXLabels(),
                0, 90, false);
        chart.setData(new LineData());                    // init with empty chart data.
    }

    /**
     * Binds debugItems to the view and the adapter, turns off pull-to-refresh and load-more, then
     * fills the rows.
     */
    @SuppressWarnings("unchecked")
    private void initRecyclerView() {
        recyclerView = (MyRecyclerView<VODebugItem>) findView(R.id.recyclerViewAnswer);
        recyclerView.setDataList(debugItems);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        initAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        loadItems();
    }

    /**
     * Shows device_no_connected when neither side is linked; otherwise repairCheckedItem does the
     * work.
     */
    private void onRepairClick() {
        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            ToastUtil.show(R.string.device_no_connected);
            return;
        }

        repairCheckedItem();
    }

    /**
     * Writes the same count under the key of every connected device, so with both sides linked the
     * two stored counts stay equal even though getFixTimes reads only one.
     */
    private void saveFixTimes(int item, int times) {
        String mac;
        if (BluetoothHelper.isLeftConnected()) {
            mac = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).address;
            PreferenceStore.putInt(StringUtil.format("_CALIBRATION_FIX_ITEM_TIMES_ITEM_%d_MAC_%s", item, mac), times);
        }

        if (BluetoothHelper.isRightConnected()) {
            mac = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right).address;
            PreferenceStore.putInt(StringUtil.format("_CALIBRATION_FIX_ITEM_TIMES_ITEM_%d_MAC_%s", item, mac), times);
        }
    }

    /**
     * Clears only the rows' selected flags; checked and selectedIndex are left to the caller.
     */
    private void clearSelection() {
        for (VODebugItem item : debugItems) {
            item.selected = false;
        }

        adapter.notifyDataSetChanged();
    }

    // disable items when repair times >= 3.
    private void refreshEnabled() {
        // obtain the calibrating device mac address.
        String mac = "";
        // Prefers the left address, as getFixTimes does; with neither side connected the rows keep
        // their current enabled state.
        if (BluetoothHelper.isLeftConnected()) {
            mac = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left).address;
        } else if (BluetoothHelper.isRightConnected()) {
            mac = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right).address;
        }

        if (TextUtils.isEmpty(mac)) {
            return;
        }

        for (int i = 0, size = debugItems.size(); i < size; i++) {
            VODebugItem item = debugItems.get(i);
            // E.g. a stored count of 2 leaves the row enabled, while 3 disables it.
            item.enabled = PreferenceStore.getInt(StringUtil.format("_CALIBRATION_FIX_ITEM_TIMES_ITEM_%d_MAC_%s", i, mac)) < 3;
        }

        adapter.notifyDataSetChanged();
    }

    // increase fix times if increase is true and vise versa.
    private synchronized void updateFixTimes(boolean increase) {
        // Works on the first answer in savedChecked, so callers must fill it before an increase
        // and clear it only after a decrease. Increase, traced by stored count: 0 saves 1, 1 saves
        // 2, 2 disables the row and saves 3, 3 or more disables it and saves nothing. Decrease
        // re-enables the row and saves one less.
        int problem = findFirstChecked(savedChecked);

        if (problem == -1) {
            ToastUtil.log("什么鬼，没选中的...");
            return;
        }

        int times = getFixTimes(problem);

        if (increase) {
            if (times > 1) {
                debugItems.get(problem).enabled = false;
                recyclerView.refreshItem(problem);

                if (times > 2) {
                    return;
                }
            }

            saveFixTimes(problem, times + 1);
        } else {
            debugItems.get(problem).enabled = true;
            recyclerView.refreshItem(problem);

            saveFixTimes(problem, times - 1);
        }
    }

    /**
     * Builds three GIF steps: index 2 swaps steps two and three for the rubber-plug GIF and uses
     * the shriek step texts, any other index keeps the dull-voice set. The step texts come from a
     * string array passed with gifIds to ShowGifDialog, and finishing the walkthrough opens the
     * solved dialog.
     */
    private void showRepairGif(final int index) {
        int[] gifIds = {R.drawable.ic_follow_me, R.drawable.gif_fix_dull_voice, R.drawable.gif_fix_dull_voice};
        int arrayId;

        if (index == 2) {
            // 更换隔声塞
            arrayId = R.array.fix_shriek_voice_steps;

            gifIds[1] = R.drawable.gif_replace_rubber_plug_3;
            gifIds[2] = R.drawable.gif_replace_rubber_plug_3;
        } else {
            arrayId = R.array.fix_dull_voice_steps;
        }

        String[] msg = ResUtil.getStringArray(arrayId);

        dismissGifDialog();
        gifDialog = new ShowGifDialog(getContext(), msg, gifIds, new ShowGifDialog.GifFinishListener() {
            @Override
            public void onFinished() {
                showProblemSolved(index);
            }
        });
        gifDialog.show();
    }

    /**
     * The button only closes the dialog; no state changes.
     */
    private void showFixTimesDialog() {
        dismissOneButtonDialog();
        oneButtonDialog = new OneButtonDialog(getContext(), ResUtil.getString(R.string.fix_times_greater_than_3), new OneButtonDialog.OnOneButtonListener() {
            @Override
            public void onButtonClick() {
            }
        });
        oneButtonDialog.show();
    }

    // show gif dialog once per app if confirmed.
    private void showPowerOffGifs() {
        // Finishing the walkthrough stores the flag that showPowerOffNotice checks, so the notice
        // stops appearing; leaving before the end keeps it unset.
        int[] gifIds = {R.drawable.gif_power_off, R.drawable.gif_power_off};
        String[] msg = ResUtil.getStringArray(R.array.power_off_steps);

        dismissGifDialog();
        gifDialog = new ShowGifDialog(getContext(), msg, gifIds, new ShowGifDialog.GifFinishListener() {
            @Override
            public void onFinished() {
                PreferenceStore.putBoolean("_SHOW_POWER_OFF_STEPS", true);
            }
        });
        gifDialog.show();
    }

    /**
     * Runs each time the tab becomes hidden and returns early once the power-off flag is stored.
     */
    private void showPowerOffNotice() {
        if (PreferenceStore.getBoolean("_SHOW_POWER_OFF_STEPS")) {
            return;
        }

        dismissOneButtonDialog();
        oneButtonDialog = new OneButtonDialog(getContext(), R.string.notice, R.string.power_off_notice, new OneButtonDialog.OnOneButtonListener() {
            @Override
            public void onButtonClick() {
                showPowerOffGifs();
            }
        });
        oneButtonDialog.show();
        oneButtonDialog.confirmButton.setText(R.string.next_work);
    }

    /**
     * Cancel, labelled solved, drops the selection, clears checked and redraws the chart without
     * writing; confirm, labelled continue, writes the repair for the still-checked answer.
     */
    private void showProblemSolved(int emmm) {
        dismissCommonDialog();
        commonDialog = new CommonDialog(getContext(), "",
                ResUtil.getString(R.string.problem_been_solved), new CommonDialog.OnCommonDialogListener() {
            @Override
            public void onCancel() {
                dismissCommonDialog();
                clearSelection();
                Arrays.fill(checked, false);
                clearSelectedItem();
            }

            @Override
            public void onConfirm() {
                dismissCommonDialog();
                writeRepair();
            }
        });
        commonDialog.show();
        commonDialog.cancelButton.setTextColor(ResUtil.getColor(R.color.dc_text_action_black));
        commonDialog.cancelButton.setText(R.string.solved);
        commonDialog.confirmButton.setTextColor(ResUtil.getColor(R.color.dc_text_action_black));
        commonDialog.confirmButton.setText(R.string.continue_2_solve);
        commonDialog.messageView.setGravity(Gravity.CENTER);
    }

    /**
     * Builds the queue on first use; calibrating takes start()'s return value. Finishing clears
     * the selected row, redraws the chart and re-reads fix counts to enable or disable rows; a
     * timeout only clears the flag.
     */
    private void startCalibration() {
        if (initQueue == null) {
            initQueue = new DeviceInitQueue(this.activity, new DeviceInitQueue.DeviceInitListener() {
                @Override
                public void onSideStarted(ChipProfileModel.Side side) {
                }

                @Override
                public void onFinished() {
                    calibrating = false;
                    clearSelectedItem();
                    refreshEnabled();
                }

                @Override
                public void onTimeout() {
                    calibrating = false;
                }
            });
        }

        calibrating = initQueue.start();
    }

    /**
     * Deselects the remembered row without touching checked, then asks the presenter to redraw the
     * chart for whichever sides are connected.
     */
    private void clearSelectedItem() {
        if (selectedIndex != -1) {
            debugItems.get(selectedIndex).selected = false;
            recyclerView.refreshItem(selectedIndex);

            selectedIndex = -1;
        }

        if (BluetoothHelper.isLeftConnected() && BluetoothHelper.isRightConnected()) {
            // show result of left and right sides.
            presenter.refreshChart();
        } else if (BluetoothHelper.isLeftConnected()) {
            presenter.showEarChart(ChipProfileModel.Side.Left);
        } else if (BluetoothHelper.isRightConnected()) {
            presenter.showEarChart(ChipProfileModel.Side.Right);
        }
    }

    /**
     * Starts one task per call: the first call comes from writeRepair or revokeRepair and each
     * later one from event 244 or 245. With the queue empty it finishes the operation and uploads
     * the result, passing -1 as the answer when none was recorded.
     */
    private void writeNextParams() {
        if (!pendingParams.isEmpty()) {
            writing = true;
            InitializeSDKParameters parameter = pendingParams.remove(0);
            parameter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtil.dismissLoading(this.activity);

            writing = false;
            int server = -1;

            switch (operation) {
                case 1:
                    clearSelection();
                    // calibration's over, clear what record in checked array
                    // and update recycler-view.
                    selectedIndex = -1;
                    // backup answers in order to recall repair.
                    server = findFirstChecked(checked);

                    // Must happen before updateFixTimes(true), which reads savedChecked, and
                    // before checked is cleared.
                    System.arraycopy(checked, 0, savedChecked, 0, checked.length);
                    Arrays.fill(checked, false);

                    askView.setGravity(Gravity.RIGHT | Gravity.END);
                    askView.setText(R.string.revoke_repair);
                    askView.setOnClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            revokeRepair();
                        }
                    });

                    updateFixTimes(true);

                    dismissCommonDialog();
                    commonDialog = new CommonDialog(getContext(), ResUtil.getString(R.string.repair_ok), ResUtil.getString(R.string.repair_ok_notice), new CommonDialog.OnCommonDialogListener() {
                        @Override
                        public void onCancel() {
                            dismissCommonDialog();
                        }

                        @Override
                        public void onConfirm() {
                            dismissCommonDialog();
                            // Confirming the success dialog switches the host to the home tab.
                            activity.checkTabRadio(R.id.rbHome);
                        }
                    });
                    commonDialog.show();
                    break;
                case 2:
                    // Runs before savedChecked is cleared so it can still find the revoked answer.
                    updateFixTimes(false);

                    server = findFirstChecked(savedChecked);
                    Arrays.fill(savedChecked, false);

                    askView.setGravity(Gravity.LEFT | Gravity.START);
                    askView.setText(R.string.click_need_repair_question);
                    askView.setOnClickListener(null);
                    break;
            }

            // Sends the operation code and answer index; the row and chart are then reset for
            // either operation.
            presenter.uploadFeedback(operation, server);
            clearSelectedItem();
        }
    }

    private void releaseQueue() {
        if (initQueue != null) {
            initQueue.detach();
        }
    }

    /**
     * Keeps at most one row selected. Trace: with nothing selected, tapping 3 selects it; tapping
     * 1 next deselects 3 and selects 1; tapping 1 again resets selectedIndex and deselects it.
     * Each change goes through setItemSelected, so the presenter gets the removal before the new
     * adjustment.
     */
    private void onItemClicked(int position) {
        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            ToastUtil.show(R.string.device_no_connected);
            return;
        }

        if (selectedIndex == -1) {
            setItemSelected(position, !debugItems.get(position).selected);
            selectedIndex = position;
        } else if (selectedIndex != position) {
            setItemSelected(selectedIndex, false);
            selectedIndex = position;

            setItemSelected(position, !debugItems.get(position).selected);
        } else {
            selectedIndex = -1;

            setItemSelected(position, !debugItems.get(position).selected);
        }
    }

    @Override
    protected HearingAdjustPresenter createPresenter() {
        return new HearingAdjustPresenter(this);
    }

    /**
     * Replaces the whole data set and invalidates so the chart redraws.
     */
    @Override
    public void showChart(List<ILineDataSet> dataSets) {
        chart.setData(new LineData(dataSets));
        chart.invalidate();
    }

    /**
     * Only logs the code returned for the uploaded feedback.
     */
    @Override
    public void onChartData(MdlBaseHttpResp mdlBaseHttpResp) {
        ToastUtil.log("上传调试数据到server结果:%d", mdlBaseHttpResp.Code);
    }

    /**
     * Starts the init queue each time the tab becomes visible with at least one side connected.
     */
    @Override
    protected void onVisible() {
        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            return;
        }

        startCalibration();
    }

    @Override
    protected void initView(View view) {
        initChart();

        askView = findView(R.id.tvAsk);
        initRecyclerView();
    }

    /**
     * The host must be a TabActivity or the cast throws; the field is set before the superclass
     * call runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        this.activity = (TabActivity) getActivity();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Detaches the init queue, closes any open dialog, then destroys the list view and nulls it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseQueue();
        dismissGifDialog();
        dismissCommonDialog();
        dismissOneButtonDialog();

        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    /**
     * Types 225 and 226 clear calibrating; 244 and 245 advance the write queue only while writing
     * is set, so they start nothing otherwise; 251 rebuilds the chart empty.
     */
    @Override
    public void onEventBusMessage(MdlEventBus eventBus) {
        super.onEventBusMessage(eventBus);

        switch (eventBus.eventType) {
            case 225:
            case 226:
                calibrating = false;
                break;
            case 244:
            case 245:
                if (!writing) return;
                writeNextParams();
                break;
            case 251:
                initChart();
                break;
            default:
                break;
        }
    }

    /**
     * Only the switch to hidden triggers the power-off notice; becoming shown does nothing here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) return;

        showPowerOffNotice();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        SwitchHelper.bindView(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_debug;
    }

    @Override
    protected int getTitleRes() {
        return R.string.tab_item_calibration;
    }
}
