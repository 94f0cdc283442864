/*
 * Runs a debug screen that reads one connected device side's parameters into seek bars, switches,
 * a mic-mode selector and two 16-row band lists, and writes user edits back to the chip. initView
 * picks the side and its ChipProfileModel, finds every view, binds listeners, and then fills the
 * views through refreshFromDevice. An edit sets a value on chipProfile through ChipUtil and then
 * calls writeCurrentParams or writeSystemParams. Each of these sets pendingWrite and starts an
 * InitializeSDKParameters task. onEventBusMessage closes the loading dialog when event 244 or 245
 * arrives, and it reloads the FBC controls when pendingFbcRefresh is set.
 */
package cn.sellavia.app.android.ui.setting;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.VODeviceParam4HelpDebug;
import cn.sellavia.app.android.entity.VOHelpDebug16ItemG35G95MPOParam;
import cn.sellavia.app.android.entity.VOHelpDebug16ItemLimitAttackReleaseTimeParam;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.service.BaseChipService;

import com.quarivik.ArkException;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

/**
 * HELP DEBUG
 * 初始化：从当前选中设备中读取DeviceParam4HelpDebug，并将各参数绑定到页面
 * 操作：修改参数后异步写入设备的Current区或System区
 */
public class UserDebugActivity extends BaseActivity {
    /**
     * Profile of the selected side and the target of every ChipUtil getter here. It is set by
     * initDeviceSelection and by the radio-group listener, and initView stops early when it cannot
     * be obtained.
     */
    private ChipProfileModel chipProfile;
    /**
     * Side whose device is read and written. It is passed to ReadDeviceParamUtil,
     * InitializeSDKParameters and BluetoothHelper, and it is compared with the side of volume
     * events in onEventBusMessage.
     */
    private ChipProfileModel.Side side;

    /**
     * Set by both write helpers before their task starts and cleared when a 244 or 245 event
     * arrives. The success toast and the dialog dismissal therefore happen once per write, and not
     * for events that arrive with no write pending.
     */
    private boolean pendingWrite;
    /**
     * Set only by clickFBC3Param. While it is true, the next 244 or 245 event rereads the device
     * and reloads the FBC controls, then clears it; if that read returns null it stays set, so a
     * later event retries.
     */
    private boolean pendingFbcRefresh;

    /**
     * Progress is the volume plus 10, so progress 0 stands for -10. refreshVolume adds this
     * offset, and updateSeekBarLabel and applySeekBarValue remove it.
     */
    private AppCompatSeekBar volumeSeekBar;

    private AppCompatSeekBar lowBatteryThresholdSeekBar;
    private AppCompatSeekBar lowBatteryTimeoutSeekBar;
    private AppCompatSeekBar batteryPointASeekBar;
    private AppCompatSeekBar batteryPointBSeekBar;
    private AppCompatSeekBar batteryPointCSeekBar;
    private AppCompatSeekBar batteryPointDSeekBar;
    private AppCompatSeekBar nrResponseRateSeekBar;
    private ImageView mmiEnableView;
    private ImageView swapEnableView;

    /**
     * Mic-mode views in the order initMicModeViews adds them. A view's index in this list is the
     * mode value that setMicMode writes and the value that refreshFromDevice parses from micMode
     * to pick the view to select.
     */
    private List<TextView> micModeViews = new ArrayList<>();

    private AppCompatSeekBar agcoSeekBar;
    private ImageView wdrcEnableView;
    private ImageView eqEnableView;
    private ImageView nrEnableView;
    private ImageView fbcEnableView;
    private AppCompatSeekBar expansionThresholdSeekBar;
    private AppCompatSeekBar expansionRatioSeekBar;
    private ImageView expansionEnableView;
    private AppCompatSeekBar nrDepthSeekBar;
    private AppCompatSeekBar eqThresholdGainSeekBar;

    private AppCompatSeekBar fbcSensitivitySeekBar;
    private AppCompatSeekBar fbcActiveSpeedSeekBar;
    private AppCompatSeekBar fbcActiveTimeSeekBar;
    private AppCompatSeekBar fbcGainManagementLimitSeekBar;
    private AppCompatSeekBar fbcIdleSpeedSeekBar;
    private AppCompatSeekBar fbcStartupTimeSeekBar;
    private ImageView fbcGainManagementEnableView;

    /**
     * Maps each seek bar's view id to the label that shows its converted value. updateSeekBarLabel
     * looks labels up here, so every seek bar using seekBarListener needs an entry.
     */
    private SparseArray<TextView> labelsById = new SparseArray<>();

    /**
     * Sixteen rows, one per band, rebuilt by loadG35G95Items. The same list backs g35g95Recycler
     * and g35g95Adapter, and row index i is also the channel index passed to ChipUtil when that
     * row is written.
     */
    private List<VOHelpDebug16ItemG35G95MPOParam> g35g95Items = new ArrayList<>();
    private MyRecyclerAdapter<VOHelpDebug16ItemG35G95MPOParam> g35g95Adapter;
    private MyRecyclerView<VOHelpDebug16ItemG35G95MPOParam> g35g95Recycler;
    private TextView checkWholeG35;
    private TextView checkWholeG95;
    private TextView checkWholeMpo;
    /**
     * Its progress is the raw amount adjustWholeOffset adds to or takes from each checked row.
     * Moving it only updates its label, because applySeekBarValue has no branch that writes it.
     */
    private AppCompatSeekBar wholeOffsetSeekBar;

    /**
     * Sixteen rows holding attack and release as exponents of two, rebuilt by
     * loadLimitAttackItems. Row index i is the channel index used when
     * clickSetLimitAttackReleaseTime writes them.
     */
    private List<VOHelpDebug16ItemLimitAttackReleaseTimeParam> limitAttackItems = new ArrayList<>();
    private MyRecyclerAdapter<VOHelpDebug16ItemLimitAttackReleaseTimeParam> limitAttackAdapter;
    private MyRecyclerView<VOHelpDebug16ItemLimitAttackReleaseTimeParam> limitAttackRecycler;
    private TextView checkLimitAttackTime;
    private TextView checkLimitReleaseTime;
    /**
     * Its progress is the exponent that clickSetLimitAttackReleaseTime writes as attack or release
     * time, while its label shows two raised to that exponent.
     */
    private AppCompatSeekBar limitAttackStepSeekBar;

    /**
     * Uses floating-point Math.pow and then truncates. So 3 gives 8, a negative exponent gives 0
     * (0.5 truncates), and any exponent of 31 or more saturates at Integer.MAX_VALUE.
     */
    private int powerOfTwo(int exponent) {
        return (int) Math.pow(2.0d, exponent);
    }

    /**
     * Applies a fixed pattern to both g35 and g95, then writes the Current area. The outer loop
     * handles i = 0 and 1, moving items 0 and 1 up by 10 when increase is true and down by 10 when
     * false. At i = 2 the nested loops move items 6 to 11 the opposite way by 5, and items 7 and 8
     * by a further 1; then the method notifies, writes and breaks. Items 2 to 5 and 12 to 15 are
     * untouched, and at least 12 rows must be loaded.
     */
    private void adjustG35G95Gain(boolean increase) {//非整体调整
        try {
            int i, g35, g95;
            for (i = 0; i <= 11; i++) {
                if (i <= 1) {
                    VOHelpDebug16ItemG35G95MPOParam itemAt = g35g95Items.get(i);
                    // Example with increase true: an item-0 g35 of 40 becomes 50, while an item-7
                    // g35 of 40 becomes 35 and then 34, each before the range check.
                    g35 = itemAt.g35 + (increase ? 1 : -1) * 10;
                    // The range-checked value, not the raw sum, is stored in the row and sent to
                    // the chip, so the row and the parameter always agree.
                    itemAt.g35 = ChipUtil.checkSetG35Range(g35);
                    g95 = itemAt.g95 + (increase ? 1 : -1) * 10;
                    itemAt.g95 = ChipUtil.checkSetG95Range(g95);
                    // Row index i doubles as the channel index of the per-band chip parameters.
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_low_gain_wdrc_id, i).setValue(itemAt.g35);//gain值
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_high_gain_wdrc_id, i).setValue(itemAt.g95);//gain值2
                    continue;
                }
                for (i = 6; i <= 11; i++) {
                    VOHelpDebug16ItemG35G95MPOParam itemAt = g35g95Items.get(i);
                    g35 = itemAt.g35 - (increase ? 1 : -1) * 5;
                    itemAt.g35 = ChipUtil.checkSetG35Range(g35);
                    g95 = itemAt.g95 - (increase ? 1 : -1) * 5;
                    itemAt.g95 = ChipUtil.checkSetG95Range(g95);
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_low_gain_wdrc_id, i).setValue(itemAt.g35);//gain值
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_high_gain_wdrc_id, i).setValue(itemAt.g95);//gain值2
                }
                for (i = 7; i <= 8; i++) {
                    VOHelpDebug16ItemG35G95MPOParam itemAt = g35g95Items.get(i);
                    g35 = itemAt.g35 - (increase ? 1 : -1) * 1;
                    itemAt.g35 = ChipUtil.checkSetG35Range(g35);
                    g95 = itemAt.g95 - (increase ? 1 : -1) * 1;
                    itemAt.g95 = ChipUtil.checkSetG95Range(g95);
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_low_gain_wdrc_id, i).setValue(itemAt.g35);//gain值
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_high_gain_wdrc_id, i).setValue(itemAt.g95);//gain值2
                }
                // The list is redrawn once after all edits, and a single Current-area write covers
                // every row changed here.
                g35g95Adapter.notifyDataSetChanged();
                writeCurrentParams();
                break;
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * Shifts the chosen columns of every checked row by the step and writes once. Example: with
     * G35 and MPO chosen, step 3 and decrease, a row with g35 50 and MPO 20 becomes 47 and 17
     * before the range checks, and its g95 is untouched.
     */
    private void adjustWholeOffset(boolean increase) {
        boolean ckG35 = checkWholeG35.isSelected();
        boolean ckG95 = checkWholeG95.isSelected();
        boolean ckMpo = checkWholeMpo.isSelected();
        // With no column chosen, nothing changes and the user is asked to pick one.
        if ((ckG35 || ckG95 || ckMpo) == false) {
            ToastUtil.show(R.string.g35_g95_mpo_select_null);
            return;
        }
        // The raw progress is the step, with no conversion; the label shows the same number.
        int step = wholeOffsetSeekBar.getProgress();//步进
        boolean select = false;
        for (int i = 0, size = g35g95Items.size(); i < size; i++) {
            try {
                int g35, g95;
                VOHelpDebug16ItemG35G95MPOParam itemAt = g35g95Items.get(i);
                // Unchecked rows are skipped, so the step reaches only rows toggled through the
                // list's item click listener.
                if (!itemAt.isCheck) {
                    continue;
                }
                if (ckG35) {
                    g35 = itemAt.g35 + ((increase) ? 1 : -1) * step;
                    itemAt.g35 = ChipUtil.checkSetG35Range(g35);
                }
                if (ckG95) {
                    g95 = itemAt.g95 + ((increase) ? 1 : -1) * step;
                    itemAt.g95 = ChipUtil.checkSetG95Range(g95);
                }
                // The chip gets the range-checked field after both fields have been computed.
                if (ckG35) {
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_low_gain_wdrc_id, i).setValue(itemAt.g35);//gain值
                }
                if (ckG95) {
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_high_gain_wdrc_id, i).setValue(itemAt.g95);//gain值2
                }
                if (ckMpo) {
                    int mpo = itemAt.MPO + ((increase) ? 1 : -1) * step;
                    itemAt.MPO = ChipUtil.checkSetMPORange(mpo);
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_output_limit_wdrc_id, i).setValue(itemAt.MPO);//mpo值
                }
                // Rows are redrawn one by one as they change, unlike the single
                // notifyDataSetChanged in adjustG35G95Gain.
                g35g95Recycler.refreshItem(i);
                select = true;
            } catch (ArkException e) {
                CrashReport.postCatchedException(e);
                e.printStackTrace();
                break;
            }
        }
        // select is false when no row is checked or when the first checked row failed; in that
        // case no write starts.
        if (!select) {
            ToastUtil.show(R.string.g35_g95_lower_upper_threshold_select_null_or_check_error);
            return;
        }
        writeCurrentParams();
    }

    /**
     * Builds the adapter for g35g95Items. convert shows raw device values with display offsets, so
     * a stored g35 of 40 shows as 10 and an MPO of 20 shows as 80.
     */
    private void initG35G95Recycler() {
        (g35g95Adapter = new MyRecyclerAdapter<VOHelpDebug16ItemG35G95MPOParam>(this, R.layout._item_activity_help_debug_whole_g35g95mpo, g35g95Items) {
            @Override
            public void convert(RecyclerViewHolder baseHolder, VOHelpDebug16ItemG35G95MPOParam itemData, int position) {
                ((ImageView) baseHolder.getView(R.id.ivCheck)).setSelected(itemData.isCheck);
                baseHolder.setText(R.id.tvFreq, itemData.freq);
                baseHolder.setText(R.id.tvG35, String.valueOf(itemData.g35 - 30));
                baseHolder.setText(R.id.tvG95, String.valueOf(itemData.g95 - 30));
                baseHolder.setText(R.id.tvMPO, String.valueOf(itemData.MPO + 60));
            }
        }).setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View itemView, int position) {
                // Subtracts one from the adapter position to get the list index, so position 1
                // toggles item 0. The toggle only marks the row for adjustWholeOffset and writes
                // nothing to the device.
                int i = position - 1;
                ToastUtil.log("click position:%d", i);
                g35g95Items.get(i).isCheck = !g35g95Items.get(i).isCheck;
                g35g95Recycler.refreshItem(i);
            }
        });
    }

    /**
     * Must run after every view-finding method, since it dereferences each view field they assign.
     * Seek bars share one listener that routes by view id. Switches each get a SwitchClickListener
     * that writes at once. Column and field toggles get ToggleSelectedListener, which only flips
     * selection for the step actions to read later.
     */
    private void bindSeekBarListeners() {
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        lowBatteryThresholdSeekBar.setOnSeekBarChangeListener(seekBarListener);//系统区SeekBar
        lowBatteryTimeoutSeekBar.setOnSeekBarChangeListener(seekBarListener);//系统区SeekBar
        batteryPointASeekBar.setOnSeekBarChangeListener(seekBarListener);//系统区SeekBar
        batteryPointBSeekBar.setOnSeekBarChangeListener(seekBarListener);//系统区SeekBar
        batteryPointCSeekBar.setOnSeekBarChangeListener(seekBarListener);//系统区SeekBar
        batteryPointDSeekBar.setOnSeekBarChangeListener(seekBarListener);//系统区SeekBar
        nrResponseRateSeekBar.setOnSeekBarChangeListener(seekBarListener);//系统区SeekBar

        agcoSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        expansionThresholdSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        expansionRatioSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        nrDepthSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        eqThresholdGainSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar

        wdrcEnableView.setOnClickListener(new SwitchClickListener());
        eqEnableView.setOnClickListener(new SwitchClickListener());
        nrEnableView.setOnClickListener(new SwitchClickListener());
        expansionEnableView.setOnClickListener(new SwitchClickListener());
        fbcEnableView.setOnClickListener(new SwitchClickListener());

        swapEnableView.setOnClickListener(new SwitchClickListener());
        mmiEnableView.setOnClickListener(new SwitchClickListener());
        // Each mic-mode view gets its own MicModeClickListener, and together these keep a single
        // selection across the group.
        for (TextView micModeViewItem : micModeViews) micModeViewItem.setOnClickListener(new MicModeClickListener());
        wholeOffsetSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar

        //g35
        checkWholeG35.setOnClickListener(new ToggleSelectedListener());
        //g95
        checkWholeG95.setOnClickListener(new ToggleSelectedListener());
        //MPO
        checkWholeMpo.setOnClickListener(new ToggleSelectedListener());
        //limitAttack
        checkLimitAttackTime.setOnClickListener(new ToggleSelectedListener());
        //limitReleaseTime
        checkLimitReleaseTime.setOnClickListener(new ToggleSelectedListener());
        limitAttackStepSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        limitAttackStepSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        fbcStartupTimeSeekBar.setOnSeekBarChangeListener(seekBarListener);//系统区SeekBar
        fbcGainManagementLimitSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        fbcIdleSpeedSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        fbcActiveTimeSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        fbcActiveSpeedSeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar
        fbcSensitivitySeekBar.setOnSeekBarChangeListener(seekBarListener);//当前区SeekBar

        fbcGainManagementEnableView.setOnClickListener(new SwitchClickListener());
    }

    /**
     * The add order fixes each view's index and so its mode value: single 0, front 1, rear 2, two
     * 3, static directional 4, wide band 5.
     */
    private void initMicModeViews() {
        TextView tvMicModeSingle = findView(R.id.tvMicModeSingle);
        TextView tvMicModeFront = findView(R.id.tvMicModeFront);
        TextView tvMicModeRear = findView(R.id.tvMicModeRear);
        TextView tvMicModeTwo = findView(R.id.tvMicModeTwo);
        TextView tvMicModeStaticDirectional = findView(R.id.tvMicModeStaticDirectional);
        TextView tvMicModeWideBand = findView(R.id.tvMicModeWideBand);
        micModeViews.add(tvMicModeSingle);
        micModeViews.add(tvMicModeFront);
        micModeViews.add(tvMicModeRear);
        micModeViews.add(tvMicModeTwo);
        micModeViews.add(tvMicModeStaticDirectional);
        micModeViews.add(tvMicModeWideBand);
    }

    /**
     * Finds the Current-area controls and registers each seek bar's label in labelsById under that
     * seek bar's id.
     */
    private void initBasicViews() {
        TextView tvAgco = findView(R.id.tvAgco);
        agcoSeekBar = findView(R.id.sbAgco);
        labelsById.put(R.id.sbAgco, tvAgco);
        wdrcEnableView = findView(R.id.ivWdrcEnable);
        eqEnableView = findView(R.id.ivEqEnable);
        nrEnableView = findView(R.id.ivNrEnable);
        fbcEnableView = findView(R.id.ivFbcEnable);
        TextView tvExpansionThreshold = findView(R.id.tvExpansionThreshold);
        expansionThresholdSeekBar = findView(R.id.sbExpansionThreshold);
        labelsById.put(R.id.sbExpansionThreshold, tvExpansionThreshold);
        TextView tvExpansionRatio = findView(R.id.tvExpansionRatio);
        expansionRatioSeekBar = findView(R.id.sbExpansionRatio);
        labelsById.put(R.id.sbExpansionRatio, tvExpansionRatio);
        expansionEnableView = findView(R.id.ivExpansionEnable);
        TextView tvNrDepth = findView(R.id.tvNrDepth);
        nrDepthSeekBar = findView(R.id.sbNrDepth);
        labelsById.put(R.id.sbNrDepth, tvNrDepth);
        TextView tvEqThresholdGain = findView(R.id.tvEqThresholdGain);
        eqThresholdGainSeekBar = findView(R.id.sbEqThresholdGain);
        labelsById.put(R.id.sbEqThresholdGain, tvEqThresholdGain);
    }

    /**
     * Finds the FBC seek bars and the gain-management switch, and registers every FBC seek bar's
     * label.
     */
    private void initFbcViews() {
        TextView tvFBCActiveSensitivity = findView(R.id.tvFBCActiveSensitivity);
        TextView tvFBCActiveSpeed = findView(R.id.tvFBCActiveSpeed);
        TextView tvFBCActiveTime = findView(R.id.tvFBCActiveTime);
        TextView tvFBCGainManagementLimit = findView(R.id.tvFBCGainManagementLimit);
        TextView tvFBCIdleSpeed = findView(R.id.tvFBCIdleSpeed);
        TextView tvFBCStartupTime = findView(R.id.tvFBCStartupTime);
        fbcSensitivitySeekBar = findView(R.id.sbFBCActiveSensitivity);
        labelsById.put(R.id.sbFBCActiveSensitivity, tvFBCActiveSensitivity);
        fbcActiveSpeedSeekBar = findView(R.id.sbFBCActiveSpeed);
        labelsById.put(R.id.sbFBCActiveSpeed, tvFBCActiveSpeed);
        fbcActiveTimeSeekBar = findView(R.id.sbFBCActiveTime);
        labelsById.put(R.id.sbFBCActiveTime, tvFBCActiveTime);
        fbcGainManagementLimitSeekBar = findView(R.id.sbFBCGainManagementLimit);
        labelsById.put(R.id.sbFBCGainManagementLimit, tvFBCGainManagementLimit);
        fbcIdleSpeedSeekBar = findView(R.id.sbFBCIdleSpeed);
        labelsById.put(R.id.sbFBCIdleSpeed, tvFBCIdleSpeed);
        fbcStartupTimeSeekBar = findView(R.id.sbFBCStartupTime);
        labelsById.put(R.id.sbFBCStartupTime, tvFBCStartupTime);
        fbcGainManagementEnableView = findView(R.id.ivFbcGainManagementEnable);
    }

    /**
     * Rows show attack and release as two raised to the stored exponent, so a stored 4 shows 16.
     * Clicking a row toggles its check mark, using the same position-minus-one mapping as the
     * G35/G95 list.
     */
    private void initLimitAttackAdapter() {
        (limitAttackAdapter = new MyRecyclerAdapter<VOHelpDebug16ItemLimitAttackReleaseTimeParam>(this, R.layout._item_activity_help_debug_limit_attack_release_time, limitAttackItems) {
            @Override
            public void convert(RecyclerViewHolder baseHolder, VOHelpDebug16ItemLimitAttackReleaseTimeParam itemData, int position) {
                ((ImageView) baseHolder.getView(R.id.ivCheck)).setSelected(itemData.isCheck);
                baseHolder.setText(R.id.tvFreq, itemData.freq);
                baseHolder.setText(R.id.tvAttack, String.valueOf(powerOfTwo(itemData.attack)));
                baseHolder.setText(R.id.tvRelease, String.valueOf(powerOfTwo(itemData.release)));
            }
        }).setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, View itemView, int position) {
                int i = position - 1;
                ToastUtil.log("click position:%d", i);
                VOHelpDebug16ItemLimitAttackReleaseTimeParam limitAttack = limitAttackItems.get(i);
                limitAttack.isCheck = !limitAttack.isCheck;
                limitAttackRecycler.refreshItem(i);
            }
        });
    }

    /**
     * The recycler gets its list and layout manager before initLimitAttackAdapter creates the
     * adapter that setAdapter attaches. Paging and pull refresh are turned off, since the rows are
     * a fixed set of 16.
     */
    private void initLimitAttackRecycler() {
        //limitAttack、limitRelease
        limitAttackRecycler = findView(R.id.limitAttackReleaseTimeRecyclerView);
        limitAttackRecycler.setDataList(limitAttackItems);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        limitAttackRecycler.setLayoutManager(layoutManager);
        initLimitAttackAdapter();
        limitAttackRecycler.setAdapter(limitAttackAdapter);
        limitAttackRecycler.setLoadingMoreEnabled(false);
        limitAttackRecycler.setPullRefreshEnabled(false);

        limitAttackStepSeekBar = findView(R.id.sbLimitAttackReleaseTimeStep);
        TextView tvLimitAttackReleaseTimeStep = findView(R.id.tvLimitAttackReleaseTimeStep);
        labelsById.put(R.id.sbLimitAttackReleaseTimeStep, tvLimitAttackReleaseTimeStep);
        checkLimitAttackTime = findView(R.id.tvCheckLimitAttackTime);
        checkLimitReleaseTime = findView(R.id.tvCheckLimitReleaseTime);
    }

    private void showToolbarLeft() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    /**
     * Returns false after a toast when neither side is connected or no profile exists for the
     * chosen side. Otherwise side and chipProfile are set, and the radio-group listener is in
     * place for later side changes.
     */
    private boolean initDeviceSelection() {
        if (!BluetoothHelper.isLeftConnected() && !BluetoothHelper.isRightConnected()) {
            ToastUtil.show(R.string.device_no_connected);
            return false;
        }
        //绑定RadioGroup的监听器
        RadioGroup rgDevices = findView(R.id.rgDevice);
        // Switching sides swaps chipProfile and rereads every control from the new side; a side
        // with no profile closes the screen.
        rgDevices.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId == R.id.rbLeft) {
                side = ChipProfileModel.Side.Left;
            } else {
                side = ChipProfileModel.Side.Right;
            }

            chipProfile = BaseChipService.serviceInstance.getProfileModel(side);
            if (chipProfile == null) {
                ToastUtil.show(R.string.device_no_connected);
                finish();
                return;
            }
            //刷新
            refreshFromDevice();
        });
        //判断 左、右或双连
        RadioButton rbLeft = findView(R.id.rbLeft);
        RadioButton rbRight = findView(R.id.rbRight);
        // Both buttons start hidden and only connected sides are shown, so only a side connected
        // at this moment can be picked.
        rbLeft.setVisibility(View.GONE);
        rbRight.setVisibility(View.GONE);
        // When both isRightConnected and isLeftConnected hold, both buttons show and Left wins because it is
        // assigned last.
        if (BluetoothHelper.isRightConnected()) {
            rbRight.setVisibility(View.VISIBLE);
            side = ChipProfileModel.Side.Right;
        }
        if (BluetoothHelper.isLeftConnected()) {
            rbLeft.setVisibility(View.VISIBLE);
            side = ChipProfileModel.Side.Left;
        }
        //chipProfile
        chipProfile = BaseChipService.serviceInstance.getProfileModel(side);
        if (chipProfile == null) {
            ToastUtil.show(R.string.device_no_connected);
            finish();
            return false;
        }
        return true;
    }

    /**
     * Finds the System-area battery, NR response rate, swap and MMI controls, and registers each
     * seek bar's label.
     */
    private void initBatteryViews() {
        TextView tvLowBatteryAlertThreshold = findView(R.id.tvLowBatteryAlertThreshold);
        lowBatteryThresholdSeekBar = findView(R.id.sbLowBatteryAlertThreshold);
        labelsById.put(R.id.sbLowBatteryAlertThreshold, tvLowBatteryAlertThreshold);
        TextView tvLowBatteryAlertTimeout = findView(R.id.tvLowBatteryAlertTimeout);
        lowBatteryTimeoutSeekBar = findView(R.id.sbLowBatteryAlertTimeout);
        labelsById.put(R.id.sbLowBatteryAlertTimeout, tvLowBatteryAlertTimeout);
        TextView tvBatteryPointA = findView(R.id.tvBatteryPointA);
        batteryPointASeekBar = findView(R.id.sbBatteryPointA);
        TextView tvBatteryPointB = findView(R.id.tvBatteryPointB);
        batteryPointBSeekBar = findView(R.id.sbBatteryPointB);
        TextView tvBatteryPointC = findView(R.id.tvBatteryPointC);
        batteryPointCSeekBar = findView(R.id.sbBatteryPointC);
        TextView tvBatteryPointD = findView(R.id.tvBatteryPointD);
        batteryPointDSeekBar = findView(R.id.sbBatteryPointD);
        labelsById.put(R.id.sbBatteryPointA, tvBatteryPointA);
        labelsById.put(R.id.sbBatteryPointB, tvBatteryPointB);
        labelsById.put(R.id.sbBatteryPointC, tvBatteryPointC);
        labelsById.put(R.id.sbBatteryPointD, tvBatteryPointD);
        TextView tvNrResponseRate = findView(R.id.tvNrResponseRate);
        nrResponseRateSeekBar = findView(R.id.sbNrResponseRate);
        labelsById.put(R.id.sbNrResponseRate, tvNrResponseRate);
        swapEnableView = findView(R.id.ivSwapEnable);
        mmiEnableView = findView(R.id.ivMMIEnable);
    }

    /**
     * Sets up the G35/G95/MPO list the same way as initLimitAttackRecycler, then finds the
     * whole-offset step bar and the three column toggles.
     */
    private void initWholeRecycler() {
        //RecyclerView
        g35g95Recycler = findView(R.id.recyclerView);
        g35g95Recycler.setDataList(g35g95Items);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        g35g95Recycler.setLayoutManager(layoutManager);
        initG35G95Recycler();
        g35g95Recycler.setAdapter(g35g95Adapter);
        g35g95Recycler.setLoadingMoreEnabled(false);
        g35g95Recycler.setPullRefreshEnabled(false);

        //整体偏移 SeekBar
        wholeOffsetSeekBar = findView(R.id.sbWholeOffset);
        TextView tvWholeStep = findView(R.id.tvWholeStep);
        labelsById.put(R.id.sbWholeOffset, tvWholeStep);
        checkWholeG35 = findView(R.id.tvCheckWholeG35);
        checkWholeG95 = findView(R.id.tvCheckWholeG95);
        checkWholeMpo = findView(R.id.tvCheckWholeMPO);
    }

    @Override
    protected int getTitleResId() {
        return R.string.user_debug;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_debug;
    }

    @Override
    protected void initView() {
        //ToolbarLeft
        showToolbarLeft();

        //ChipProfileModel
        if (!initDeviceSelection()) {
            finish();
            return;
        }

        //volume
        TextView tvVolume = findView(R.id.tvVolume);
        volumeSeekBar = findView(R.id.sbVolume);
        labelsById.put(R.id.sbVolume, tvVolume);

        initBatteryViews();

        initMicModeViews();

        initBasicViews();

        initFbcViews();

        initWholeRecycler();

        initLimitAttackRecycler();

        bindSeekBarListeners();

        refreshFromDevice();
    }

    @Override
    public void onEventBusMessage(MdlEventBus mdlEventBus) {
        super.onEventBusMessage(mdlEventBus);
        switch (mdlEventBus.eventType) {
            case 248:
                // A null from sideOfDevice means the device maps to no side, so the event is
                // ignored.
                ChipProfileModel.Side side = BluetoothHelper.sideOfDevice((BluetoothDevice) mdlEventBus.data);
                if (side == null) {
                    break;
                }
                if (side != this.side) {
                    break;
                }
                refreshVolume();
                break;
            case 244:
            case 245:
                // The loading dialog opened by the write helpers is dismissed only here, and only
                // while a write is pending.
                if (pendingWrite) {
                    ToastUtil.dismissLoading(this);
                    ToastUtil.show(R.string.handle_success);
                    pendingWrite = false;
                }
                if (pendingFbcRefresh) {
                    // this.side is required here, because the local side declared under case 248
                    // stays in scope for later cases of the switch and would shadow the field.
                    VODeviceParam4HelpDebug deviceParam4HelpDebug = ReadDeviceParamUtil.readDeviceParam4HelpDebug(this.side);
                    if (deviceParam4HelpDebug == null) {
                        ToastUtil.log("Side:%s deviceParam4HelpDebug为空，", this.side);
                        // Returning here skips clearing pendingFbcRefresh, so the next 244 or 245
                        // event tries the read again.
                        return;
                    }
                    refreshFbcParams(deviceParam4HelpDebug);
                    pendingFbcRefresh = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            refreshFromDevice();
        } else if (requestCode == 12) {
            refreshFromDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //wholeRecyclerView
        if (g35g95Recycler != null) {
            g35g95Recycler.destroy();
            g35g95Recycler = null;
        }
        //limitAttackRecycler
        if (limitAttackRecycler != null) {
            limitAttackRecycler.destroy();
            limitAttackRecycler = null;
        }
    }

    /**
     * Keeps at most one mic-mode view selected and writes the clicked mode. Clicking the view that
     * is already selected returns without a write.
     */
    private class MicModeClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            TextView clickTextView = ((TextView) v);
            for (TextView micModeViewItem : micModeViews) {
                if (micModeViewItem.isSelected()) {
                    if (micModeViewItem.equals(clickTextView)) {
                        return;
                    } else {
                        micModeViewItem.setSelected(false);
                        // Stops at the first selected view, relying on at most one being selected
                        // at a time.
                        break;
                    }
                }
            }
            clickTextView.setSelected(true);
            // The index in micModeViews is the mode value, in the order set by initMicModeViews.
            int index = micModeViews.indexOf(clickTextView);
            setMicMode(index);
        }
    }

    /**
     * Flips only the view's selected state and writes nothing. adjustWholeOffset or
     * clickSetLimitAttackReleaseTime reads that state later.
     */
    private class ToggleSelectedListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            TextView toggleTv = (TextView) v;
            toggleTv.setSelected(!toggleTv.isSelected());
        }
    }

    /**
     * Flips the switch, redraws its image from the new state, then writes the matching parameter
     * as 1 when selected and 0 when not.
     */
    private class SwitchClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            ImageView clickSwitchView = (ImageView) v;
            clickSwitchView.setSelected(!clickSwitchView.isSelected());
            updateSwitchImage(clickSwitchView);
            applySwitchToggle(clickSwitchView);
        }
    }

    /**
     * 拖动时只刷新显示，用户拖动结束后才写入设备
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Holds fromUser from the latest progress change, so onStopTrackingTouch can skip writes
        // for changes that setProgress makes during a refresh.
        private boolean userDragged;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Labels update on every change from either source, while the device is written only
            // once, when the drag ends.
            userDragged = fromUser;
            updateSeekBarLabel(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!userDragged) {
                return;
            }
            // The value written is the bar's progress at release, not any value passed during the
            // drag.
            applySeekBarValue(seekBar);
        }
    };

    /**
     * Converts raw progress into the value shown on the label, while the device gets raw progress
     * from applySeekBarValue. Examples: a low battery threshold of 20 shows 1200, an NR response
     * rate of 3 shows 10, an expansion ratio of 5 shows 15. An EQ threshold gain of 0 shows -18,
     * an FBC active time of 0 shows 100, and a limit step of 3 shows 8.
     */
    private void updateSeekBarLabel(SeekBar seekBar) {
        int value = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.sbVolume:
                value -= 10;
                ToastUtil.log("音量:%d", value);
                //数值修约
                value = ChipUtil.formatVolume(value);
                break;
            //AppCompatSeekBar-系统区
            case R.id.sbLowBatteryAlertThreshold:
                value = 1000 + value * 10;
                break;
            case R.id.sbLowBatteryAlertTimeout:
                value *= 10;
                break;
            case R.id.sbBatteryPointA:
            case R.id.sbBatteryPointB:
            case R.id.sbBatteryPointC:
            case R.id.sbBatteryPointD:
                value *= 5;
                break;
            case R.id.sbNrResponseRate:
                value = 4 + value * 2;
                break;
            //AppCompatSeekBar-当前区
            case R.id.sbAgco:
                break;
            case R.id.sbExpansionThreshold:
                value = 20 + value;
                break;
            case R.id.sbExpansionRatio:
                value = (int) (10 * (1f + value / 10f));
                break;
            case R.id.sbNrDepth:
                break;
            case R.id.sbEqThresholdGain:
                value -= 18;
                break;
            //FBC
            case R.id.sbFBCGainManagementLimit:
                value -= 16;
                break;
            case R.id.sbFBCStartupTime:
            case R.id.sbFBCIdleSpeed:
            case R.id.sbFBCActiveSpeed:
            case R.id.sbFBCActiveSensitivity:
                value += 1;
                break;
            case R.id.sbFBCActiveTime:
                value += 1;
                value *= 100;
                break;

            //HELP DEBUG 16频率
            case R.id.sbWholeOffset:

                break;
            case R.id.sbLimitAttackReleaseTimeStep:
                value = powerOfTwo(value);
                break;
        }
        // Every seek bar bound in bindSeekBarListeners has an entry, so this lookup finds a label
        // for each one.
        TextView labelView = labelsById.get(seekBar.getId());
        labelView.setText(formatLabel(labelView, value));
    }

    /**
     * Writes raw progress to the matching parameter and starts a write for that area: System for
     * battery, NR response rate and FBC startup time, Current for the rest. The whole-offset and
     * limit-step bars write nothing here, since their progress only sets a step for later actions.
     */
    private void applySeekBarValue(SeekBar seekBar) {
        int value = seekBar.getProgress();
        try {
            switch (seekBar.getId()) {
                //AppCompatSeekBar-系统区
                case R.id.sbLowBatteryAlertThreshold:
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.sdk_LowBatteryAlertThreshold_param_id).setValue(value);
                    writeSystemParams();
                    break;
                case R.id.sbLowBatteryAlertTimeout:
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.sdk_LowBatteryAlertTimeout_param_id).setValue(value);
                    writeSystemParams();
                    break;
                case R.id.sbBatteryPointA:
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.sdk_battery_pointA_id).setValue(value);
                    writeSystemParams();
                    break;
                case R.id.sbBatteryPointB:
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.sdk_battery_pointB_id).setValue(value);
                    writeSystemParams();
                    break;
                case R.id.sbBatteryPointC:
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.sdk_battery_pointC_id).setValue(value);
                    writeSystemParams();
                    break;
                case R.id.sbBatteryPointD:
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.sdk_battery_pointD_id).setValue(value);
                    writeSystemParams();
                    break;
                case R.id.sbNrResponseRate:
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.sdk_nrResponseReat_param_id).setValue(value);
                    writeSystemParams();
                    break;
                //AppCompatSeekBar-当前区
                case R.id.sbAgco:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_AGCOGain_param_id).setValue(value);
                    writeCurrentParams();
                    break;
                case R.id.sbExpansionThreshold:
                    // One value goes to all 16 band channels, and refreshFromDevice shows channel
                    // 0 as the bar's value.
                    for (int i = 0; i < 16; i++) {
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_wdrc_expansionth_id, i).setValue(value);
                    }
                    writeCurrentParams();
                    break;
                case R.id.sbExpansionRatio:
                    for (int i = 0; i < 16; i++) {
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_wdrc_expansionratio_id, i).setValue(value);
                    }
                    writeCurrentParams();
                    break;
                case R.id.sbNrDepth:
                    // NR depth and EQ threshold gain are each written to 49 channel indexes, all
                    // with the same value.
                    for (int i = 0; i < 49; i++) {
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_nr_max_depth_id, i).setValue(value);
                    }
                    writeCurrentParams();
                    break;
                case R.id.sbEqThresholdGain:
                    for (int i = 0; i < 49; i++) {
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_eq_channel_gain_id, i).setValue(value);
                    }
                    writeCurrentParams();
                    break;
                //FBC
                case R.id.sbFBCActiveSensitivity:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_fbc_active_sensitivity_param_id).setValue(value);
                    writeCurrentParams();
                    break;
                case R.id.sbFBCActiveSpeed:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_fbc_active_speed_param_id).setValue(value);
                    writeCurrentParams();
                    break;
                case R.id.sbFBCActiveTime:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_fbc_active_time_param_id).setValue(value);
                    writeCurrentParams();
                    break;
                case R.id.sbFBCIdleSpeed:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_fbc_idle_speed_param_id).setValue(value);
                    writeCurrentParams();
                    break;
                case R.id.sbFBCStartupTime:
                    // FBC startup time is the only FBC bar stored in the System area, so it starts
                    // the System write.
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.sdk_x_fbc_startup_time_param_id).setValue(value);
                    writeSystemParams();
                    break;
                case R.id.sbFBCGainManagementLimit:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_fbc_gain_management_limit_param_id).setValue(value);
                    writeCurrentParams();
                    break;
                case R.id.sbLimitAttackReleaseTimeStep:

                    break;
                default:
                    break;
                // Case order does not matter in a Java switch, so this case is still reached.
                // Progress becomes (progress - 10) * 2 and then 66 is added, so progress 12 gives
                // 2, then 4, then 70. No area write is started for volume.
                case R.id.sbVolume:
                    value -= 10;
                    value *= 2;
                    BluetoothHelper.isSideReady(side, 66 + value);
                    break;
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * Keeps the label text up to and including its first colon and appends the value, so
     * "Volume:5" becomes "Volume:" plus the new value. Text that already ends in a colon is kept
     * whole, and text with no colon becomes empty, leaving only the number.
     */
    private String formatLabel(TextView labelView, int value) {
        String text = StringUtil.getText(labelView);
        if (!text.endsWith(":")) {
            text = text.substring(0, text.indexOf(":") + 1);
        }
        return text + value;
    }

    /**
     * Each switch writes 1 or 0 from its selected state. Swap and MMI go to the System area and
     * the rest to Current.
     */
    private void applySwitchToggle(ImageView clickSwitchView) {
        try {
            switch (clickSwitchView.getId()) {
                //FBC
                case R.id.ivFbcGainManagementEnable:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_fbc_gain_management_enable_param_id).setValue(clickSwitchView.isSelected() ? 1 : 0);
                    writeCurrentParams();
                    break;
                //系统区
                case R.id.ivSwapEnable:
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.X_FE_MicSwap).setValue(clickSwitchView.isSelected() ? 1 : 0);
                    writeSystemParams();
                    break;
                case R.id.ivMMIEnable:
                    ChipUtil.getChipSystemParameter(chipProfile, R.string.sdk_x_mmi_enable_id).setValue(clickSwitchView.isSelected() ? 1 : 0);
                    writeSystemParams();
                    break;

                //当前区
                case R.id.ivWdrcEnable:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_enableWDRC_param_id).setValue(clickSwitchView.isSelected() ? 1 : 0);
                    writeCurrentParams();
                    break;
                case R.id.ivExpansionEnable:
                    //设置16选路
                    for (int i = 0; i < 16; i++) {
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_ExpansionEnable_wdrc_id, i).setValue(clickSwitchView.isSelected() ? 1 : 0);
                    }
                    writeCurrentParams();
                    break;
                case R.id.ivNrEnable:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_enableNR_param_id).setValue(clickSwitchView.isSelected() ? 1 : 0);
                    writeCurrentParams();
                    break;
                case R.id.ivEqEnable:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_enableEQ_param_id).setValue(clickSwitchView.isSelected() ? 1 : 0);
                    writeCurrentParams();
                    break;
                case R.id.ivFbcEnable:
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_enableFBC_param_id).setValue(clickSwitchView.isSelected() ? 1 : 0);
                    writeCurrentParams();
                    break;
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * Reloads every control from a fresh read of the current side. Volume comes first, from the
     * wireless control, and it still refreshes when the parameter read returns null. setProgress
     * receives raw device values, which the listener converts for the labels, and because fromUser
     * is false these changes are not written back.
     */
    private void refreshFromDevice() {
        //volume
        refreshVolume();
        VODeviceParam4HelpDebug deviceParam4HelpDebug = ReadDeviceParamUtil.readDeviceParam4HelpDebug(side);
        if (deviceParam4HelpDebug == null) {
            ToastUtil.log("Side:%s deviceParam4HelpDebug为空，", side);
            return;
        }
        //AppCompatSeekBar-系统区
        int anInt = Integer.parseInt(deviceParam4HelpDebug.batteryDTO.lowBatteryAlertThreshold);
        lowBatteryThresholdSeekBar.setProgress(anInt);

        anInt = Integer.parseInt(deviceParam4HelpDebug.batteryDTO.lowBatteryAlertTimeout);
        lowBatteryTimeoutSeekBar.setProgress(anInt);

        anInt = Integer.parseInt(deviceParam4HelpDebug.batteryDTO.batteryPointA);
        batteryPointASeekBar.setProgress(anInt);

        anInt = Integer.parseInt(deviceParam4HelpDebug.batteryDTO.batteryPointB);
        batteryPointBSeekBar.setProgress(anInt);

        anInt = Integer.parseInt(deviceParam4HelpDebug.batteryDTO.batteryPointC);
        batteryPointCSeekBar.setProgress(anInt);

        anInt = Integer.parseInt(deviceParam4HelpDebug.batteryDTO.batteryPointD);
        batteryPointDSeekBar.setProgress(anInt);

        anInt = deviceParam4HelpDebug.nrResponseRate;
        nrResponseRateSeekBar.setProgress(anInt);

        //swap Enable
        swapEnableView.setSelected(deviceParam4HelpDebug.frontEndDTO.swapEnable);
        updateSwitchImage(swapEnableView);

        //mmi Enable
        mmiEnableView.setSelected(deviceParam4HelpDebug.mmiEnable);
        updateSwitchImage(mmiEnableView);

        //microphoneMode
        //先取消选中
        for (TextView micModeViewItem : micModeViews) {
            if (micModeViewItem.isSelected()) {
                micModeViewItem.setSelected(false);
                break;
            }
        }
        TextView tvMicMode = micModeViews.get(Integer.parseInt(deviceParam4HelpDebug.frontEndDTO.micMode));
        tvMicMode.setSelected(true);

        //AppCompatSeekBar-当前区
        anInt = Integer.parseInt(deviceParam4HelpDebug.agcoValue);
        agcoSeekBar.setProgress(anInt);

        //wdrc Enable
        wdrcEnableView.setSelected(deviceParam4HelpDebug.wdrcEnable);
        updateSwitchImage(wdrcEnableView);
        //eq Enable
        eqEnableView.setSelected(deviceParam4HelpDebug.eqEnable);
        updateSwitchImage(eqEnableView);
        //nr Enable
        nrEnableView.setSelected(deviceParam4HelpDebug.nrEnable);
        updateSwitchImage(nrEnableView);
        //fbc Enable
        fbcEnableView.setSelected(deviceParam4HelpDebug.fbcEnable);
        updateSwitchImage(fbcEnableView);
        //wholeG35G95MPO g35 g95 MPO
        loadG35G95Items(deviceParam4HelpDebug);

        loadLimitAttackItems(deviceParam4HelpDebug);

        // Only channel 0 of each per-channel list is shown. applySeekBarValue writes one value to
        // all channels, so the channels match when set from this screen.
        anInt = Integer.parseInt(deviceParam4HelpDebug.expansionThresholds.get(0).value);
        expansionThresholdSeekBar.setProgress(anInt);

        anInt = Integer.parseInt(deviceParam4HelpDebug.expansionRatios.get(0).value);
        expansionRatioSeekBar.setProgress(anInt);

        // Boolean.parseBoolean gives true only for "true", ignoring case; any other text,
        // including null, gives false.
        boolean b = Boolean.parseBoolean(deviceParam4HelpDebug.expansionEnableValues.get(0).value);
        expansionEnableView.setSelected(b);
        updateSwitchImage(expansionEnableView);

        anInt = Integer.parseInt(deviceParam4HelpDebug.nrDepths.get(0).value);
        nrDepthSeekBar.setProgress(anInt);

        anInt = Integer.parseInt(deviceParam4HelpDebug.eqThresholdGains.get(0).value);
        eqThresholdGainSeekBar.setProgress(anInt);

        //FBC区
        refreshFbcParams(deviceParam4HelpDebug);
    }

    /**
     * The device volume, tidied by ChipUtil.neatenVolume, is shifted up by 10 for the bar. A
     * volume of -3 sets progress 7, the inverse of the minus 10 in updateSeekBarLabel.
     */
    private void refreshVolume() {
        try {
            int volume = ChipUtil.neatenVolume(chipProfile.wirelessControl.getVolume());
            volumeSeekBar.setProgress(volume + 10);
            ToastUtil.log("音量当前值:%d", volume);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * FBC values come as ints and go to the bars without parsing. onEventBusMessage also calls
     * this on its own after the write from clickFBC3Param.
     */
    private void refreshFbcParams(VODeviceParam4HelpDebug deviceParam4HelpDebug) {
        //FBC区
        int anInt = deviceParam4HelpDebug.fbcActiveSensitivity;
        fbcSensitivitySeekBar.setProgress(anInt);
        anInt = deviceParam4HelpDebug.fbcActiveSpeed;
        fbcActiveSpeedSeekBar.setProgress(anInt);
        anInt = deviceParam4HelpDebug.fbcActiveTime;
        fbcActiveTimeSeekBar.setProgress(anInt);
        anInt = deviceParam4HelpDebug.fbcGainManagementLimit;
        fbcGainManagementLimitSeekBar.setProgress(anInt);
        anInt = deviceParam4HelpDebug.fbcIdleSpeed;
        fbcIdleSpeedSeekBar.setProgress(anInt);
        anInt = deviceParam4HelpDebug.fbcStartupTime;
        fbcStartupTimeSeekBar.setProgress(anInt);

        fbcGainManagementEnableView.setSelected(deviceParam4HelpDebug.fbcGainManagementEnable);
        updateSwitchImage(fbcGainManagementEnableView);
    }

    /**
     * Writes the micModeViews index as the front-end mode and sends the Current area.
     */
    private void setMicMode(int index) {
        try {
            //microphoneMode
            ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_mic_font_end_mode).setValue(index);
            writeCurrentParams();
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * Clears and refills 16 rows. Each band label comes from
     * ChipUtil.getCrossoverFrequencyLabelFromIndex applied to the device's crossover index. Attack
     * and release keep their raw exponents, which the adapter shows as powers of two.
     */
    private void loadLimitAttackItems(VODeviceParam4HelpDebug deviceParam4HelpDebug) {
        limitAttackItems.clear();
        for (int i = 0; i < 16; i++) {
            VOHelpDebug16ItemLimitAttackReleaseTimeParam itemAt = new VOHelpDebug16ItemLimitAttackReleaseTimeParam();
            int showFreq = ChipUtil.getCrossoverFrequencyLabelFromIndex(Integer.parseInt(deviceParam4HelpDebug.crossoverFrequencyList.get(i).value));
            itemAt.freq = String.valueOf(showFreq);
            itemAt.attack = Integer.parseInt(deviceParam4HelpDebug.limitAttackTime.get(i).value);
            itemAt.release = Integer.parseInt(deviceParam4HelpDebug.limitReleaseTime.get(i).value);
            limitAttackItems.add(itemAt);
        }
        // The adapter shares limitAttackItems, so one notify after the refill redraws every row.
        limitAttackAdapter.notifyDataSetChanged();
    }

    /**
     * The same 16-row rebuild for g35, g95 and MPO, with values kept raw; the adapter's convert
     * applies the display offsets.
     */
    private void loadG35G95Items(VODeviceParam4HelpDebug deviceParam4HelpDebug) {
        g35g95Items.clear();
        for (int i = 0; i < 16; i++) {
            VOHelpDebug16ItemG35G95MPOParam g35g95mpoParam = new VOHelpDebug16ItemG35G95MPOParam();
            int showFreq = ChipUtil.getCrossoverFrequencyLabelFromIndex(Integer.parseInt(deviceParam4HelpDebug.crossoverFrequencyList.get(i).value));
            g35g95mpoParam.freq = String.valueOf(showFreq);
            g35g95mpoParam.g35 = Integer.parseInt(deviceParam4HelpDebug.lowLevelGains.get(i).value);
            g35g95mpoParam.g95 = Integer.parseInt(deviceParam4HelpDebug.highLevelGains.get(i).value);
            g35g95mpoParam.MPO = Integer.parseInt(deviceParam4HelpDebug.outputLimitValues.get(i).value);
            g35g95Items.add(g35g95mpoParam);
        }
        g35g95Adapter.notifyDataSetChanged();
    }

    /**
     * The image follows the selected state, so callers set the selection first and then call this.
     */
    private void updateSwitchImage(ImageView switchView) {
        int switchState = switchView.isSelected() ? R.drawable.ic_haptic_feedback_switch_on : R.drawable.ic_haptic_feedback_switch_off;
        switchView.setImageResource(switchState);
    }

    /**
     * Starts an InitializeSDKParameters run for the current side with 5 as its second argument,
     * where writeCurrentParams passes 4. pendingWrite and the loading dialog are set first, so the
     * completion event in onEventBusMessage can close the dialog.
     */
    private void writeSystemParams() {
        ToastUtil.log("执行写入System区");
        pendingWrite = true;
        ToastUtil.showLoading(this, R.string.writing_2_device);
        // THREAD_POOL_EXECUTOR lets these tasks run in parallel, rather than queue on the serial
        // default executor of AsyncTask.
        new InitializeSDKParameters(side, 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void writeCurrentParams() {
        ToastUtil.log("执行写入Current区");
        pendingWrite = true;
        ToastUtil.showLoading(this, R.string.writing_2_device);
        new InitializeSDKParameters(side, 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets attack, release or both to the step exponent on every checked row and writes once.
     * Example: with the step bar at 3 and attack chosen, each checked row's attack becomes 3 and
     * shows 8. Error and no-selection handling match adjustWholeOffset.
     */
    public void clickSetLimitAttackReleaseTime(View view) {
        boolean ckLimitAttackTime = checkLimitAttackTime.isSelected();
        boolean ckLimitReleaseTime = checkLimitReleaseTime.isSelected();
        if ((ckLimitAttackTime || ckLimitReleaseTime) == false) {
            ToastUtil.show(R.string.limit_attack_release_time_select_null);
            return;
        }
        int step = limitAttackStepSeekBar.getProgress();//步进
        boolean select = false;
        for (int i = 0, size = limitAttackItems.size(); i < size; i++) {
            try {
                VOHelpDebug16ItemLimitAttackReleaseTimeParam itemAt = limitAttackItems.get(i);
                if (!itemAt.isCheck) {
                    continue;
                }
                if (ckLimitAttackTime) {
                    itemAt.attack = step;
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_limit_attack_time_id, i).setValue(itemAt.attack);//attack值
                }
                if (ckLimitReleaseTime) {
                    itemAt.release = step;
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_limit_release_time_id, i).setValue(itemAt.release);//release值
                }
                limitAttackRecycler.refreshItem(i);
                select = true;
            } catch (ArkException e) {
                CrashReport.postCatchedException(e);
                e.printStackTrace();
                break;
            }
        }
        if (!select) {
            ToastUtil.show(R.string.limit_attack_release_time_select_null_or_check_error);
            return;
        }
        writeCurrentParams();
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * needs. It uses startActivity, so no result comes back to onActivityResult.
     */
    public void ClickAboutInr(View view) {
        startActivity(new Intent(this, UserDebugInrActivity.class));
    }

    /**
     * Sets FBC active speed to 0, active time to 59 and gain-management limit to 16 in the Current
     * area, then writes them. On the bars these show as 1, 6000 and 0. If any setValue throws,
     * neither the write nor the FBC refresh is requested.
     */
    public void clickFBC3Param(View view) {
        try {
            ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_fbc_active_speed_param_id).setValue(0);
            ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_fbc_active_time_param_id).setValue(59);
            ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_fbc_gain_management_limit_param_id).setValue(16);

            //写入完成后在onEventBusMessage中刷新FBC区
            writeCurrentParams();
            // Makes the next completion event reload the FBC controls from the device, so the bars
            // show what was written.
            pendingFbcRefresh = true;
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * clickSoftMode passes true and clickStrongMode passes false to adjustG35G95Gain.
     */
    public void clickSoftMode(View view) {
        adjustG35G95Gain(true);
    }

    public void clickStrongMode(View view) {
        adjustG35G95Gain(false);
    }

    /**
     * The minus and plus buttons run adjustWholeOffset with the step bar's current progress.
     */
    public void clickWholeMinus(View view) {
        adjustWholeOffset(false);
    }

    public void clickWholePlus(View view) {
        adjustWholeOffset(true);
    }
}
