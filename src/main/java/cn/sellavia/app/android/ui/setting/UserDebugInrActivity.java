/*
 * Builds a debug screen that reads per-band timing and INR settings for the left or right
 * connected device, lets the user select bands and columns, and writes new values back. initView
 * picks the side from the connected devices and builds the timing list. It builds the INR list
 * only if the device values include INR data, and then refreshParams fills both lists from
 * ReadDeviceParamUtil. Each click handler copies a seek bar value into the checked rows and into
 * ChipUtil's current-parameter slot at the row index, then writeToDevice starts an asynchronous
 * InitializeSDKParameters task. The loading dialog it shows closes when an event-bus message of
 * type 244 or 245 arrives while pendingWrite is set.
 */
package cn.sellavia.app.android.ui.setting;

import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.VOUserDebugInrFirstParam;
import cn.sellavia.app.android.entity.VOUserDebugInrParam;
import cn.sellavia.app.android.entity.VOUserDebugInrSecondParam;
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
 * 自助调试-INR-UserDebugInrActivity
 */
public class UserDebugInrActivity extends BaseActivity {
    /**
     * 通用
     */
    private ChipProfileModel chipProfile;
    /**
     * All reads and writes target this side, which is set in initSide and by the radio group.
     * chipProfile above is the profile fetched for this side and is fetched again whenever the
     * side changes.
     */
    private ChipProfileModel.Side side;

    /**
     * 第1部分
     */
    private MyRecyclerView<VOUserDebugInrFirstParam> firstRecyclerView;
    private MyRecyclerAdapter<VOUserDebugInrFirstParam> firstAdapter;
    /**
     * Backing list for the timing section, shared by the adapter and the recycler view.
     * fillFirstParams refills it in place, so both keep the same list reference. Each entry stores
     * exponents, which are shown as 2 to that power.
     */
    private List<VOUserDebugInrFirstParam> firstParams = new ArrayList<>();
    /**
     * Column header toggles. Their selected state decides which of the four timing fields a row
     * click or the set button affects.
     */
    private TextView agcoAttackTimeView, agcoReleaseTimeView;
    private TextView compressorAttackTimeView, compressorReleaseTimeView;
    /**
     * Supplies the exponent written into every selected timing field. Its label shows 2 to that
     * power.
     */
    private AppCompatSeekBar firstStepSeekBar;

    /**
     * 第2部分
     */
    private LinearLayout inrLayout;// INR布局
    private MyRecyclerView<VOUserDebugInrSecondParam> inrRecyclerView;
    private MyRecyclerAdapter<VOUserDebugInrSecondParam> secondAdapter;
    /**
     * Backing list for the INR section, refilled in place. It holds raw device steps, which the
     * row text and the step labels show with offsets.
     */
    private List<VOUserDebugInrSecondParam> secondParams = new ArrayList<>();
    private AppCompatSeekBar onSetSeekBar, offsetSeekBar;// 开始抑制阈值,关闭抑制阈值
    private AppCompatSeekBar impulseReductionRatioSeekBar;// 脉冲抑制比率
    private AppCompatSeekBar absoluteThresholdSeekBar;
    /**
     * Set by writeToDevice and cleared by the completion event, so hiding the loading dialog and
     * the success toast only happen for writes started here.
     */
    private boolean pendingWrite;// 是否正在写入设备


    /**
     * Turns a stored exponent into display text. For example, 3 gives 2^3 = 8, shown as "8". The
     * double from Math.pow is truncated to int.
     */
    private String toPowerText(int param) {
        return String.valueOf((int) Math.pow(2, param));
    }

    /**
     * 2的幂
     *
     * @param param 参数
     * @return int
     */
    private int power2(int param) {
        // Used by updateStepLabel for the timing seek bar, matching toPowerText in the rows. For
        // example, progress 5 becomes 32.
        return (int) Math.pow(2, param);
    }

    /**
     * 第1部分
     */
    /**
     * 初始化第1部分的Adapter
     */
    private void initFirstAdapter() {
        // Binds each timing row from its item. Rows are rebound on every notifyItemChanged or
        // notifyDataSetChanged, so the views always follow the item flags.
        firstAdapter = new MyRecyclerAdapter<VOUserDebugInrFirstParam>(this, R.layout._item_activity_user_debug_inr_first, this.firstParams) {
            @Override
            public void convert(RecyclerViewHolder helper, VOUserDebugInrFirstParam item, int position) {
                ImageView ivCheck = helper.getView(R.id.ivCheck);
                ivCheck.setSelected(item.isCheck);

                helper.setText(R.id.tvFreq, item.freq);

                ToastUtil.log("pos:%d item.isCheck:%s item.agcoAttackCheck:%s", position, item.isCheck, item.agcoAttackCheck);
                TextView tvAgcoAttack = helper.getView(R.id.tvAgcoAttack);
                // A value cell is highlighted only when its row is checked and its own column flag
                // is set. The click listeners keep the column flags in step with the header
                // toggles.
                tvAgcoAttack.setSelected(item.isCheck && item.agcoAttackCheck);
                tvAgcoAttack.setText(toPowerText(item.agcoAttack));

                TextView tvAgcoRelease = helper.getView(R.id.tvAgcoRelease);
                tvAgcoRelease.setSelected(item.isCheck && item.agcoReleaseCheck);
                tvAgcoRelease.setText(toPowerText(item.agcoRelease));

                TextView tvCompressorAttack = helper.getView(R.id.tvCompressorAttack);
                tvCompressorAttack.setSelected(item.isCheck && item.compressorAttackCheck);
                tvCompressorAttack.setText(toPowerText(item.compressorAttack));

                TextView tvCompressorRelease = helper.getView(R.id.tvCompressorRelease);
                tvCompressorRelease.setSelected(item.isCheck && item.compressorReleaseCheck);
                tvCompressorRelease.setText(toPowerText(item.compressorRelease));
            }
        };
        firstAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // The click position is treated as one ahead of the list index, so it is shifted
                // down before indexing firstParams. The shifted index is also passed to
                // notifyItemChanged.
                position -= 1;
                VOUserDebugInrFirstParam item = firstParams.get(position);
                item.isCheck = !item.isCheck;
                // A checked row copies the current header toggles into its four column flags. An
                // unchecked row gets all four set to false, so a flag is only ever true on a
                // checked row.
                item.agcoAttackCheck = item.isCheck && agcoAttackTimeView.isSelected();
                item.agcoReleaseCheck = item.isCheck && agcoReleaseTimeView.isSelected();
                item.compressorAttackCheck = item.isCheck && compressorAttackTimeView.isSelected();
                item.compressorReleaseCheck = item.isCheck && compressorReleaseTimeView.isSelected();
                ToastUtil.log("click position:%d", position);
                firstRecyclerView.notifyItemChanged(position);
            }
        });
    }

    /**
     * 初始化第1部分的Recycler
     */
    private void initFirstRecycler() {
        firstRecyclerView = findView(R.id.firstRecyclerView);
        // The recycler view gets the same list object as the adapter, so later in-place refills
        // are visible to both.
        firstRecyclerView.setDataList(firstParams);
        // 布局管理器
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        firstRecyclerView.setLayoutManager(manager);
        // adapter
        initFirstAdapter();
        firstRecyclerView.setAdapter(firstAdapter);
        // 取消上拉加载更多
        firstRecyclerView.setLoadingMoreEnabled(false);
        // 取消下拉刷新
        firstRecyclerView.setPullRefreshEnabled(false);


        // Start Step
        firstStepSeekBar = findView(R.id.sbFirstStep);
        TextView tvFirstStep = findView(R.id.tvFirstStep);// seekBar描述
        // Registers the label so updateStepLabel can find it by the seek bar's id. stepLabels is a
        // field initialiser, so it exists before initView runs.
        stepLabels.put(R.id.sbFirstStep, tvFirstStep);
        firstStepSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Check AGCO Attack Time
        agcoAttackTimeView = findView(R.id.tvCheckAgcoAttackTime);
        // Each header gets its own listener instance. The listener takes the header from the
        // clicked view, so one class serves all four.
        agcoAttackTimeView.setOnClickListener(new ToggleCheckClickListener());
        // Check AGCO Release Time
        agcoReleaseTimeView = findView(R.id.tvCheckAgcoReleaseTime);
        agcoReleaseTimeView.setOnClickListener(new ToggleCheckClickListener());
        // Check Compressor Attack Time
        compressorAttackTimeView = findView(R.id.tvCheckCompressorAttackTime);
        compressorAttackTimeView.setOnClickListener(new ToggleCheckClickListener());
        // Check Compressor Release Time
        compressorReleaseTimeView = findView(R.id.tvCheckCompressorReleaseTime);
        compressorReleaseTimeView.setOnClickListener(new ToggleCheckClickListener());
    }

    /**
     * 自定义选中切换
     */
    private class ToggleCheckClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View view) {
            // The view is assumed to be one of the four header TextViews that this listener is
            // attached to.
            TextView tv = (TextView)view;
            // 切换选中
            tv.setSelected(!tv.isSelected());

            int size = firstParams.size();
            for (int i = 0; i < size; ++i) {
                VOUserDebugInrFirstParam item = firstParams.get(i);
                // Only checked rows follow the header, and unchecked rows keep their flags false.
                // For example, with rows 0 and 2 checked, turning the AGCO attack header on sets
                // agcoAttackCheck on those two rows and redraws them.
                if (item.isCheck) {
                    switch (view.getId()) {
                        case R.id.tvCheckAgcoAttackTime:
                            item.agcoAttackCheck = tv.isSelected();
                            break;
                        case R.id.tvCheckAgcoReleaseTime:
                            item.agcoReleaseCheck = tv.isSelected();
                            break;
                        case R.id.tvCheckCompressorAttackTime:
                            item.compressorAttackCheck = tv.isSelected();
                            break;
                        case R.id.tvCheckCompressorReleaseTime:
                            item.compressorReleaseCheck = tv.isSelected();
                            break;
                    }
                    firstRecyclerView.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 显示左侧
     */
    private void showToolbarLeft() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    /**
     * 第2部分
     */
    /**
     * 初始化第2部分的Adapter
     */
    private void initSecondAdapter() {
        secondAdapter = new MyRecyclerAdapter<VOUserDebugInrSecondParam>(this,R.layout._item_activity_user_debug_inr_second, this.secondParams) {

            @Override
            public void convert(RecyclerViewHolder helper, VOUserDebugInrSecondParam item, int position) {
                ImageView ivCheck = helper.getView(R.id.ivCheck);
                ivCheck.setSelected(item.isCheck);
                helper.setText(R.id.tvFreq, item.freq);

                // Row text shows raw device values with display offsets: onset and offset minus
                // 30, impulse ratio plus 1, absolute threshold plus 20. For example, raw onset 80
                // shows 50. updateStepLabel uses the same offsets.
                TextView tvEnable = helper.getView(R.id.tvEnable);
                tvEnable.setText(item.enable ? "打开" : "关闭");
                tvEnable.setTextColor(ResUtil.getColor(item.enable ? R.color.red_1 : R.color.color_99));
                ((TextView) helper.getView(R.id.tvOnset)).setText(String.valueOf(item.onsetThreshold - 30));// 开始抑制阈值
                ((TextView) helper.getView(R.id.tvOffset)).setText(String.valueOf(item.offsetThreshold - 30));
                ((TextView) helper.getView(R.id.tvImpulseReductionRatio)).setText(String.valueOf(item.impulseReductionRatio + 1));

                ((TextView) helper.getView(R.id.tvAbsoluteThreshold)).setText(String.valueOf(item.absoluteThreshold + 20));// 绝对阈值
            }
        };
        secondAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Same one-position shift as the timing list. Toggling here only marks the row as
                // a target for the next write.
                position -= 1;
                VOUserDebugInrSecondParam item = secondParams.get(position);
                item.isCheck = !item.isCheck;
                inrRecyclerView.notifyItemChanged(position);
            }
        });
    }

    /**
     * 初始化INR部分
     * 实际写入要根据secondParams再进行赋值
     */
    private void initInrSection() {
        // Reads the device values once to decide whether the INR section is shown. An empty INR
        // list means the firmware has no INR, and the section then stays hidden for the life of
        // the screen.
        VOUserDebugInrParam deviceParam = ReadDeviceParamUtil.readDeviceParam4UserDebugInr(side);
        // On null the method returns before inrLayout is looked up.
        if (deviceParam == null) {
            ToastUtil.log("Side:%s deviceParam4HelpDebug为空，", side);
            return;
        }

        inrLayout = findView(R.id.llINR);
        // 是否支持INR
        if (deviceParam.secondParams.isEmpty()) {
            // Hiding the layout also makes refreshParams skip fillSecondParams, because it checks
            // this visibility.
            inrLayout.setVisibility(View.GONE);
            TextView tvInrNotice = findView(R.id.tvInrNotice);
            tvInrNotice.setText("固件不支持INR");
        } else {
            // INR-Recycler
            inrRecyclerView = findView(R.id.inrRecyclerView);
            inrRecyclerView.setDataList(secondParams);
            // 布局管理器
            LinearLayoutManager manager1 = new WrapContentLinearLayoutManager(this);
            manager1.setOrientation(LinearLayoutManager.VERTICAL);
            inrRecyclerView.setLayoutManager(manager1);
            // adapter
            initSecondAdapter();
            inrRecyclerView.setAdapter(secondAdapter);
            // 取消上拉加载更多
            inrRecyclerView.setLoadingMoreEnabled(false);
            // 取消下拉刷新
            inrRecyclerView.setPullRefreshEnabled(false);
            // INR项目描述
            onSetSeekBar = findView(R.id.sbOnSetStep);
            // All four INR seek bars share seekBarListener, and updateStepLabel tells them apart
            // by view id.
            onSetSeekBar.setOnSeekBarChangeListener(seekBarListener);
            offsetSeekBar = findView(R.id.sbOffsetStep);
            offsetSeekBar.setOnSeekBarChangeListener(seekBarListener);
            impulseReductionRatioSeekBar = findView(R.id.sbImpulseReductionRatioStep);
            impulseReductionRatioSeekBar.setOnSeekBarChangeListener(seekBarListener);
            absoluteThresholdSeekBar = findView(R.id.sbAbsoluteThresholdStep);
            absoluteThresholdSeekBar.setOnSeekBarChangeListener(seekBarListener);
            // INR阈值
            TextView tvOnSetStep = findView(R.id.tvOnSetStep);
            stepLabels.put(R.id.sbOnSetStep, tvOnSetStep);
            TextView tvOffsetStep = findView(R.id.tvOffsetStep);
            stepLabels.put(R.id.sbOffsetStep, tvOffsetStep);
            TextView tvImpulseReductionRatioStep = findView(R.id.tvImpulseReductionRatioStep);
            stepLabels.put(R.id.sbImpulseReductionRatioStep, tvImpulseReductionRatioStep);
            TextView tvAbsoluteThresholdStep = findView(R.id.tvAbsoluteThresholdStep);
            stepLabels.put(R.id.sbAbsoluteThresholdStep, tvAbsoluteThresholdStep);
            // 频率项
            // Check AGCO Attack Time
            agcoAttackTimeView = findView(R.id.tvCheckAgcoAttackTime);
            agcoAttackTimeView.setOnClickListener(new ToggleCheckClickListener());
            // Check AGCO Release Time
            agcoReleaseTimeView = findView(R.id.tvCheckAgcoReleaseTime);
            agcoReleaseTimeView.setOnClickListener(new ToggleCheckClickListener());
            // Check Compressor Attack Time
            compressorAttackTimeView = findView(R.id.tvCheckCompressorAttackTime);
            compressorAttackTimeView.setOnClickListener(new ToggleCheckClickListener());
            // Check Compressor Release Time
            compressorReleaseTimeView = findView(R.id.tvCheckCompressorReleaseTime);
            compressorReleaseTimeView.setOnClickListener(new ToggleCheckClickListener());
        }
    }

    /**
     * 确定左右耳
     */
    private boolean initSide() {
        // At least one side must be connected. Otherwise the method returns false and initView
        // finishes the activity.
        if (!(BluetoothHelper.isLeftConnected() || BluetoothHelper.isRightConnected())) {
            ToastUtil.showToast(R.string.device_no_connected);
            return false;
        }
        final RadioGroup rgDevice = findView(R.id.rgDevice);
        // Switching sides fetches the profile again and reloads both lists from the newly chosen
        // side.
        rgDevice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbLeft) {
                    side = ChipProfileModel.Side.Left;
                } else {
                    side = ChipProfileModel.Side.Right;
                }
                chipProfile = BaseChipService.serviceInstance.getProfileModel(side);
                // If the profile is missing, the activity is told to finish, but refreshParams
                // still runs in this callback.
                if (chipProfile == null) {
                    ToastUtil.showToast(R.string.device_no_connected);
                    finish();
                }
                // 刷新参数
                refreshParams();
            }
        });

        RadioButton rbLeft = findView(R.id.rbLeft);
        RadioButton rbRight = findView(R.id.rbRight);
        rbLeft.setVisibility(View.GONE);
        rbRight.setVisibility(View.GONE);

        // The left check comes second, so the left side is the initial choice when both sides are
        // connected. Only the buttons of connected sides are shown.
        if (BluetoothHelper.isRightConnected()) {
            rbRight.setVisibility(View.VISIBLE);
            side = ChipProfileModel.Side.Right;
        }
        if (BluetoothHelper.isLeftConnected()) {
            rbLeft.setVisibility(View.VISIBLE);
            side = ChipProfileModel.Side.Left;
        }
        chipProfile = BaseChipService.serviceInstance.getProfileModel(side);
        if (chipProfile == null) {
            ToastUtil.showToast(R.string.device_no_connected);
            // finish() only schedules closing. The method still returns true, so initView goes on
            // to build the sections.
            finish();
        }
        return true;
    }

    /**
     * Off
     */
    public void clickINRTurnOff(View view) {
        setInrEnable(false);
    }

    /**
     * ON
     */
    public void clickINRTurnOn(View view) {
        setInrEnable(true);
    }

    /**
     * @param flag 打开、关闭
     */
    private void setInrEnable(boolean flag) {
        // Writes 1 or 0 into the INR enable parameter at each checked row's index, then updates
        // and redraws that row.
        int index = 0;
        boolean haveCheck = false;// 是否有选中的项
        try {
            int size = secondParams.size();
            // index is declared outside the loop, so after an ArkException it holds the row where
            // writing stopped.
            for (; index < size; ++index) {
                VOUserDebugInrSecondParam item = secondParams.get(index);
                if (item.isCheck) {
                    item.enable = flag;
                    // The parameter slot is chosen by the row index, so the list order must match
                    // the band order built in fillSecondParams.
                    ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_wdrc_inr_enable_id, index).setValue(flag ? 1 : 0);
                    haveCheck = true;
                    inrRecyclerView.notifyItemChanged(index);
                }
            }
        } catch (ArkException e) {
            // An ArkException stops the loop, and rows already changed keep their new values. If
            // any row was changed, haveCheck is true and the device write still goes ahead.
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        // 出错前已写入的项仍需写入设备
        if (!haveCheck) {
            ToastUtil.showToast(R.string.limit_attack_release_time_select_null_or_check_error);
            return;
        }

        writeToDevice();
    }

    /**
     * 绝对阈值
     */
    public void clickAbsoluteThreshold(View view) {
        setInrThreshold(absoluteThresholdSeekBar, R.string.sdk_x_wdrc_inr_absolute_threshold_id);
    }

    /**
     * 关闭抑制阈值
     */
    public void clickOffset(View view) {
        setInrThreshold(offsetSeekBar, R.string.sdk_x_wdrc_inr_offset_threshold_id);
    }

    /**
     * 开始抑制阈值
     */
    public void clickOnSet(View view) {
        setInrThreshold(onSetSeekBar, R.string.sdk_x_wdrc_inr_onset_threshold_id);
    }

    public void clickImpulseReductionRatio(View view) {
        setInrThreshold(impulseReductionRatioSeekBar, R.string.sdk_x_wdrc_inr_impulse_reduction_ratio_id);
    }

    /**
     * 阈值
     */
    private void setInrThreshold(AppCompatSeekBar seekBar, @StringRes int stringId) {
        // Writes the seek bar's raw progress, not the offset value shown on its label, into the
        // given parameter at each checked row's index. For example, onset progress 70 is shown as
        // 40, but 70 is stored and written.
        int index = 0;
        boolean haveCheck = false;// 是否有选中的项
        try {
            int size = secondParams.size();
            int progress = seekBar.getProgress();
            for (; index < size; ++index) {
                VOUserDebugInrSecondParam item = secondParams.get(index);
                if (item.isCheck) {
                    ChipUtil.getChipCurrentParameter(chipProfile, stringId, index).setValue(progress);

                    // The seek bar's id chooses which row field mirrors the written value, so the
                    // row text matches what was sent.
                    switch (seekBar.getId()) {
                        case R.id.sbOnSetStep:
                            item.onsetThreshold = progress;
                            break;
                        case R.id.sbOffsetStep:
                            item.offsetThreshold = progress;
                            break;
                        case R.id.sbImpulseReductionRatioStep:
                            item.impulseReductionRatio = progress;
                            break;
                        case R.id.sbAbsoluteThresholdStep:
                            item.absoluteThreshold = progress;
                            break;
                    }

                    haveCheck = true;
                    inrRecyclerView.notifyItemChanged(index);
                }
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        if (!haveCheck) {
            ToastUtil.showToast(R.string.limit_attack_release_time_select_null_or_check_error);
            return;
        }

        writeToDevice();
    }

    /**
     * Set AGCO and Compressor
     */
    public void clickSetAgcoAndCompressor(View view) {
        // 检测选中的项目
        boolean checkAgcoAttack = agcoAttackTimeView.isSelected();
        boolean checkAgcoRelease = agcoReleaseTimeView.isSelected();
        boolean checkCompressorAttack = compressorAttackTimeView.isSelected();
        boolean checkCompressorRelease = compressorReleaseTimeView.isSelected();
        // With no column header selected there is nothing to write, so the method returns before
        // touching any row.
        if (!checkAgcoAttack && !checkAgcoRelease && !checkCompressorAttack && !checkCompressorRelease) {
            ToastUtil.showTextToast("没选中任何项目");
            return;
        }
        int index = 0;
        boolean haveCheck = false;// 是否有选中的项
        try {
            // One progress value, an exponent, goes into every selected field of every checked
            // row. For example, progress 4 with both AGCO headers on sets attack and release to 4,
            // shown as 16, on each checked band.
            int progress = firstStepSeekBar.getProgress();
            int size = firstParams.size();
            for (; index < size; ++index) {
                VOUserDebugInrFirstParam item = firstParams.get(index);
                if (item.isCheck) {
                    if (checkAgcoAttack) {
                        item.agcoAttack = progress;
                        // Each field has its own parameter id, and the row index picks the band
                        // slot.
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_wdrc_limit_attack_time_id, index).setValue(item.agcoAttack);
                    }
                    if (checkAgcoRelease) {
                        item.agcoRelease = progress;
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_wdrc_limit_release_time_id, index).setValue(item.agcoRelease);
                    }
                    if (checkCompressorAttack) {
                        item.compressorAttack = progress;
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_wdrc_primary_attack_time_id, index).setValue(item.compressorAttack);
                    }
                    if (checkCompressorRelease) {
                        item.compressorRelease = progress;
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_x_wdrc_primary_release_time_id, index).setValue(item.compressorRelease);
                    }

                    haveCheck = true;
                    firstRecyclerView.notifyItemChanged(index);
                }
            }

        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        if (!haveCheck) {
            ToastUtil.showToast(R.string.limit_attack_release_time_select_null_or_check_error);
            return;
        }
        writeToDevice();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_debug_inr;
    }

    @Override
    protected int getTitleResId() {
        return R.string.inr_title;
    }

    @Override
    protected void initView() {
        // Order matters here. The side and chipProfile must be set before the sections read device
        // values, and the timing adapter must exist before refreshParams fills the list.
        showToolbarLeft();

        if (!initSide()) {
            finish();
            return;
        }

        // 第1部分
        initFirstRecycler();

        // 第2部分（INR）
        initInrSection();

        // Called after initInrSection because it reads inrLayout's visibility.
        refreshParams();
    }

    @Override
    protected void onDestroy() {
        // Releases both recycler views and clears the fields. Either field may be null; the INR
        // one stays null when its section was never built.
        super.onDestroy();
        if (firstRecyclerView != null) {
            firstRecyclerView.destroy();
            firstRecyclerView = null;
        }
        if (inrRecyclerView != null) {
            inrRecyclerView.destroy();
            inrRecyclerView = null;
        }
    }

    /**
     * 刷新参数
     */
    private void refreshParams() {
        // Rereads the values for the current side, at start and after each side change. The rows
        // are rebuilt, so any row selections are cleared.
        VOUserDebugInrParam deviceParam = ReadDeviceParamUtil.readDeviceParam4UserDebugInr(side);
        if (deviceParam == null) {
            ToastUtil.log("Side:%s deviceParam4HelpDebug为空，", side);
            return;
        }
        // 第1部分
        fillFirstParams(deviceParam);
        // 第2部分（INR）
        if (inrLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        fillSecondParams(deviceParam);
    }

    /**
     * 填充第1部分参数
     */
    private void fillFirstParams(VOUserDebugInrParam deviceParam) {
        // Exactly 16 bands are built, so crossoverFreqList and firstParamList must each hold at
        // least 16 entries. New items start unchecked.
        firstParams.clear();
        for (int i = 0; i < 16; ++i) {
            VOUserDebugInrFirstParam item = new VOUserDebugInrFirstParam();
            // The band label comes from ChipUtil converting the stored crossover index into a
            // frequency.
            item.freq = String.valueOf(ChipUtil.getCrossoverFrequencyLabelFromIndex(deviceParam.crossoverFreqList.get(i)));
            item.agcoAttack = deviceParam.firstParamList.get(i).agcoAttack;
            item.agcoRelease = deviceParam.firstParamList.get(i).agcoRelease;
            item.compressorAttack = deviceParam.firstParamList.get(i).compressorAttack;
            item.compressorRelease = deviceParam.firstParamList.get(i).compressorRelease;
            firstParams.add(item);
        }
        // The list is rebuilt in place, so a full data-set refresh is used instead of per-row
        // updates.
        firstAdapter.notifyDataSetChanged();
    }

    /**
     * 填充第2部分（INR）参数
     */
    private void fillSecondParams(VOUserDebugInrParam deviceParam) {
        secondParams.clear();
        // Same 16-band rule as fillFirstParams, reading the INR list from the device values.
        for (int i = 0; i < 16; ++i) {
            VOUserDebugInrSecondParam item = new VOUserDebugInrSecondParam();
            item.freq = String.valueOf(ChipUtil.getCrossoverFrequencyLabelFromIndex(deviceParam.crossoverFreqList.get(i)));
            item.enable = deviceParam.secondParams.get(i).enable;
            item.onsetThreshold = deviceParam.secondParams.get(i).onsetThreshold;
            item.offsetThreshold = deviceParam.secondParams.get(i).offsetThreshold;
            item.impulseReductionRatio = deviceParam.secondParams.get(i).impulseReductionRatio;
            item.absoluteThreshold = deviceParam.secondParams.get(i).absoluteThreshold;

            secondParams.add(item);
        }
        secondAdapter.notifyDataSetChanged();
    }

    /**
     * Maps each seek bar's view id to the label that shows its value. Filled in initFirstRecycler
     * and initInrSection.
     */
    private SparseArray<TextView> stepLabels = new SparseArray<>();
    /**
     * Shared by every seek bar on the screen. Each progress change, whether from the user or from
     * code, relabels the bar.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private boolean touched;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Records whether the latest change came from a touch. onStopTrackingTouch reads it.
            touched = fromUser;
            updateStepLabel(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!touched) {
                return;
            }
        }
    };

    /**
     * Converts raw progress into the displayed value with the same offsets as the row text: first
     * step as 2^p, onset and offset as p-30, impulse ratio as p+1, absolute threshold as p+20. For
     * example, onset progress 50 shows 20.
     */
    private void updateStepLabel(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.sbFirstStep:// AGCO&Compressor Limiter Attack/Release Time
                progress = power2(progress);
                break;
            case R.id.sbOnSetStep:// 开始抑制阈值
            case R.id.sbOffsetStep:// 关闭抑制阈值
                progress -= 30;
                break;
            case R.id.sbImpulseReductionRatioStep:// 脉冲抑制比率
                progress += 1;
                break;
            case R.id.sbAbsoluteThresholdStep:// 绝对阈值
                progress += 20;
                break;
        }
        TextView label = stepLabels.get(seekBar.getId());
        // The label is cut back to its prefix up to and including the first colon, then the value
        // is appended. For example, "Onset:20" becomes "Onset:" and then "Onset:25". A label with
        // no colon loses its text, because indexOf gives -1 and the cut ends at 0.
        String text = StringUtil.getText(label);
        if (!text.endsWith(":")) {
            text = text.substring(0, text.indexOf(":") + 1);
        }
        label.setText(text + progress);
    }

    /**
     * 写入Current区
     */
    private void writeToDevice() {
        ToastUtil.log("执行写入Current区");

        // Marks the write as pending before showing the loading dialog. The dialog stays up until
        // onEventBusMessage sees a completion event.
        pendingWrite = true;
        ToastUtil.showLoading(this, R.string.writing_2_device);

        // 写入到设备
        // 写入位置-Current区
        InitializeSDKParameters task = new InitializeSDKParameters(side, 4);
        // Runs on the shared thread pool, so the write does not block the UI thread and can run
        // alongside other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onEventBusMessage(MdlEventBus event) {
        // The base class handles the event first.
        super.onEventBusMessage(event);
        // 写入设备完成的事件
        switch (event.eventType) {
            case 245:
            case 244:
                // Only a write started by writeToDevice hides the dialog and shows success. Events
                // 244 or 245 that arrive while no write is pending are ignored here.
                if (pendingWrite) {
                    ToastUtil.hideLoading(this);
                    ToastUtil.showToast(R.string.handle_success);
                    pendingWrite = false;
                }
                break;
            default:
                break;
        }
    }
}
