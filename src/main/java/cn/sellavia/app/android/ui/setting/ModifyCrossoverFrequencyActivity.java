/*
 * Shows and edits 15 crossover frequency entries for one hearing-aid side. The side selector picks
 * a side, loadDeviceParam reads that side's parameters and fills frequencyParams, the list shared
 * by the adapter and the recycler view. Tapping a row opens a popup of 44 values; a choice is
 * written into the chip's current parameters, a background InitializeSDKParameters task starts,
 * and the row updates at once. writePending links that write to event-bus messages 244 and 245,
 * which close the loading dialog and re-initialise the profile's crossover frequency. initView
 * must build the recycler view before the side selector, because the first load calls
 * adapter.notifyDataSetChanged.
 */
package cn.sellavia.app.android.ui.setting;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.BluetoothHelper;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.VODeviceParam4HelpDebug;
import cn.sellavia.app.android.entity.VOHelpDebugCrossoverFrequencyParam;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;

import com.quarivik.ArkException;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ModifyCrossoverFrequencyActivity extends BaseActivity {
    /**
     * Side being edited; set by the selector and used by the read, the write and the completion
     * handling.
     */
    private ChipProfileModel.Side side;
    private ListPopupWindow popupWindow;
    /**
     * True from writeToDevice until the first 244 or 245 event; events arriving while it is false
     * are ignored.
     */
    private boolean writePending;

    private MyRecyclerView<VOHelpDebugCrossoverFrequencyParam> recyclerView;
    private MyRecyclerAdapter<VOHelpDebugCrossoverFrequencyParam> adapter;
    /**
     * The same list instance is given to the recycler view and the adapter, so it is cleared and
     * refilled in place and never reassigned.
     */
    private List<VOHelpDebugCrossoverFrequencyParam> frequencyParams = new ArrayList<>();

    /**
     * 显示左侧按钮(返回)
     */
    private void showToolbarLeft() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    /**
     * 选择左右耳
     */
    private boolean setupSideSelector() {
        if (!(BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected())) {
            ToastUtil.showToast(R.string.device_no_connected);
            return false;
        }

        RadioGroup rgDevice = findView(R.id.rgDevice);
        // Any checked id other than rbLeft maps to Right, and every change reloads the list for
        // the new side.
        rgDevice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbLeft) {
                    side = ChipProfileModel.Side.Left;
                } else {
                    side = ChipProfileModel.Side.Right;
                }

                loadDeviceParam();
            }
        });

        RadioButton rbLeft = findView(R.id.rbLeft);
        RadioButton rbRight = findView(R.id.rbRight);
        rbLeft.setVisibility(View.GONE);
        rbRight.setVisibility(View.GONE);
        if (BluetoothHelper.isRightConnected()) {
            rbRight.setVisibility(View.VISIBLE);
            side = ChipProfileModel.Side.Right;
        }
        if (BluetoothHelper.isLeftConnected()) {
            rbLeft.setVisibility(View.VISIBLE);
            side = ChipProfileModel.Side.Left;
        }
        // The radio group is not checked here, so its listener does not fire; the first load is
        // this direct call.
        loadDeviceParam();
        return true;
    }

    /**
     * posOfRecyclerView indexes both the chip's crossover parameter and frequencyParams; freqVal
     * is the 1-based popup choice. The row is updated without waiting for the write to finish. If
     * getting or setting the parameter throws ArkException, no write starts and the row keeps its
     * old value.
     */
    private void applyCrossoverFrequency(int posOfRecyclerView, int freqVal) {
        ChipProfileModel chipProfileModel = BluetoothHelper.getChipProfile(side);
        if (chipProfileModel == null) {
            ToastUtil.logError("model为空，怎么修改CrossoverFrequency");
            return;
        }

        try {
            ChipUtil.getChipCurrentParameter(chipProfileModel, R.string.sdk_crossover_frequency_param_id, posOfRecyclerView).setValue(freqVal);
            writeToDevice();

            //立即刷新界面
            VOHelpDebugCrossoverFrequencyParam param = frequencyParams.get(posOfRecyclerView);
            ToastUtil.log("点击更新UI pos:%d  旧val:%d 新VAL:%d", posOfRecyclerView, param.freqVal, freqVal);
            param.freqVal  = freqVal;
            recyclerView.refreshItem(posOfRecyclerView);
        } catch (ArkException e) {
            e.printStackTrace();
        }
    }

    private void loadDeviceParam() {
        // A null result only logs, so the list and rows from the previous side stay on screen.
        VODeviceParam4HelpDebug deviceParam4Upload = ReadDeviceParamUtil.readDeviceParam4HelpDebug(side);
        if (deviceParam4Upload == null) {
            ToastUtil.log("Side:%s deviceParam4Upload为空，", side);
            return;
        }

        fillFrequencyList(deviceParam4Upload);
    }

    /**
     * Needs at least 15 entries in crossoverFrequencyList, each holding a decimal integer string.
     * Fewer entries throw IndexOutOfBoundsException, and a non-numeric value throws
     * NumberFormatException. freqIndex is the 0-based entry number.
     */
    private void fillFrequencyList(VODeviceParam4HelpDebug deviceParam4Helpdebug){
        frequencyParams.clear();
        for (int i = 0; i < 15; i++) {
            VOHelpDebugCrossoverFrequencyParam vo = new VOHelpDebugCrossoverFrequencyParam();
            vo.freqIndex = i;
            vo.freqVal = Integer.parseInt(deviceParam4Helpdebug.crossoverFrequencyList.get(i).value);
            frequencyParams.add(vo);
        }
        adapter.notifyDataSetChanged();
    }

    private void writeToDevice() {
        ToastUtil.log("执行写入Current区");
        // Set before the task starts so a quick completion event still finds it; the loading
        // dialog stays until event 244 or 245 arrives.
        writePending = true;
        ToastUtil.showLoading(this, R.string.writing_2_device);

        InitializeSDKParameters initializeSDKParameters = new InitializeSDKParameters(this.side, 4);
        // The thread pool executor lets the task run alongside other AsyncTasks instead of waiting
        // in the serial queue.
        initializeSDKParameters.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Dismisses the popup if it is showing and drops the reference, so opening a new popup always
     * replaces any old one.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    private void setupAdapter() {
        adapter = new MyRecyclerAdapter<VOHelpDebugCrossoverFrequencyParam>(this, R.layout._item_activity_modify_crossover_frequency, frequencyParams) {
            @Override
            public void convert(RecyclerViewHolder holder, VOHelpDebugCrossoverFrequencyParam item, int posOfRecyclerView) {
                holder.setText(R.id.tvFreqIndex, String.valueOf(item.freqIndex));
                // freqVal holds the stored index; the row shows the label ChipUtil maps it to.
                int freqHZ = ChipUtil.getCrossoverFrequencyLabelFromIndex(item.freqVal);
                holder.setText(R.id.tvHZ, String.valueOf(freqHZ));
                ToastUtil.log("pos:%d val:%d", posOfRecyclerView, item.freqVal);
            }
        };

        adapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View v, int position) {
                // Example: adapter position 1 is the first data row, index 0.
                int posOfRVAdapter = position - 1;  //列表顶部有头部项
                ToastUtil.log("点击adapter pos:%d", posOfRVAdapter);
                showFrequencyPopup(v, posOfRVAdapter);
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = findView(R.id.crossoverFrequencyRecyclerView);
        recyclerView.setDataList(frequencyParams);

        LinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        setupAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
    }


    /**
     * Popup entry i stands for value i+1, and its label goes through the same ChipUtil mapping as
     * the rows. Tapping the first entry (position 0) writes 1.
     */
    private void showFrequencyPopup(View targetView, final int posOfRecyclerView) {
        String[] menuItems = new String[44];
        for (int i = 0; i < 44; i++) {
            menuItems[i] = StringUtil.format("Pos(%d) 频点数值【%d】", i+1, ChipUtil.getCrossoverFrequencyLabelFromIndex(i+1));
        }

        dismissPopup();
        popupWindow = new ListPopupWindow(this);
        ListAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuItems);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(targetView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Modal, so the popup takes input focus while it is shown.
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToastUtil.log("点击popup pos:%d", position);
                applyCrossoverFrequency(posOfRecyclerView, position+1);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
    }

    @Override
    protected void initView() {
        this.showToolbarLeft();
        this.setupRecyclerView();

        // The side selector must run after setupRecyclerView, because its load calls
        // notifyDataSetChanged on the adapter created there.
        if (this.setupSideSelector() == false) {
            finish();
        }
    }


    @Override
    public void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);
        // 写入设备完成
        switch (event.eventType) {
            // 244 falls through to 245, so both event types are handled the same way.
            case 244:

            case 245:
                    // Only a pending write reacts. The flag is cleared before the profile lookup,
                    // so a null profile still ends the pending state and only logs.
                    if (writePending) {
                        ToastUtil.dismissLoading(this);
                        ToastUtil.showToast(R.string.handle_success);
                        writePending = false;

                        ChipProfileModel chipProfileModel = BluetoothHelper.getChipProfile(this.side);
                        if (chipProfileModel == null) {
                            ToastUtil.logError("model为空，怎么修改CrossoverFrequency3");
                            return;
                        }

                        //Current区的值已变，重新初始化交接频率
                        chipProfileModel.initCrossoverFrequency();
                    }
                    break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_crossover_frequency;
    }

    @Override
    protected int getTitleId() {
        return R.string.crossover_frequency;
    }
}
