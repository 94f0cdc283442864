/*
 * Screen that reads the lower and upper threshold of 16 bands from one connected earpiece side,
 * lists them, and writes changes back to that side. initViews builds the list and its adapter
 * first, then picks the side, loads device values into the shared params list and refreshes it.
 * Edits go two ways: applyBandValue sets one parameter on every band, while adjustThreshold moves
 * the thresholds of rows the user ticked by the seekbar step. Both store values in the chip
 * profile's current parameters and then call writeToDevice, whose completion arrives later as an
 * event bus message.
 */
package cn.sellavia.app.android.ui.setting;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.VODeviceParam4HelpDebug;
import cn.sellavia.app.android.entity.VOHelpDebug16ItemLowerUpperThresholdParam;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;

import com.quarivik.ArkException;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class ModifyThresholdActivity extends BaseActivity{
    /**
     * 当前选中的耳机位置
     */
    private ChipProfileModel.Side side;
    /**
     * Profile of the selected side; every parameter write goes through ChipUtil against this
     * object, so it must match side.
     */
    private ChipProfileModel chipProfile;

    /**
     * Their selected state acts as the checkbox; adjustThreshold reads it to decide whether the
     * lower threshold, the upper threshold or both are moved.
     */
    private TextView lowerCheckView, upperCheckView;
    private EditText g35Edit, g95Edit, lowerThresholdEdit, upperThresholdEdit;

    private AppCompatSeekBar stepSeekBar;
    private TextView stepValueText;

    /**
     * Set by writeToDevice and cleared by the first event of type 244 or 245 afterwards, so those
     * events only close the loading dialog and toast success while a write is outstanding.
     */
    private boolean writePending;

    private MyRecyclerView<VOHelpDebug16ItemLowerUpperThresholdParam> recyclerView;
    /**
     * One list instance is shared by the recycler view and the adapter; fillParams clears and
     * refills it in place so both keep seeing the same data, and replacing the field would leave
     * them on the old list.
     */
    private List<VOHelpDebug16ItemLowerUpperThresholdParam> params = new ArrayList<>();
    private MyRecyclerAdapter<VOHelpDebug16ItemLowerUpperThresholdParam> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_threshold;
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.lower_upper_threshold;
    }

    @Override
    protected void initViews() {
        // SHOW 左toolbar
        showToolbarLeft();

        lowerCheckView = findView(R.id.tvCheckLowerThreshold);
        upperCheckView = findView(R.id.tvCheckUpperThreshold);
        lowerCheckView.setOnClickListener(new ToggleSelectedListener());
        upperCheckView.setOnClickListener(new ToggleSelectedListener());

        stepSeekBar = findView(R.id.sbLowUpperThresholdStep);
        stepValueText = findView(R.id.tvLowUpperThresholdStep);
        // 设置seekbar的监听
        stepSeekBar.setOnSeekBarChangeListener(stepChangeListener);

        // Must run before initDeviceSelection, which reaches fillParams and calls
        // adapter.notifyDataSetChanged; the adapter would still be null otherwise.
        initRecyclerView();
        initEditTexts();

        // initDeviceSelection returns false only when neither side is connected.
        if (!initDeviceSelection()){
            // 无连接设备，返回
            finish();
        }
    }

    /**
     * Flips the selected state of the clicked label, which adjustThreshold later reads as checked
     * or not.
     */
    private class ToggleSelectedListener extends OnViewClickListener{
        @Override
        public void onViewClick(View v) {
            TextView checkView = (TextView) v;
            checkView.setSelected(!checkView.isSelected());
        }
    }

    // 左上角显示
    private void showToolbarLeft(){
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    /**
     * 初始化左右耳选择器
     * @return true初始化成功，false初始化失败
     */
    private boolean initDeviceSelection(){
        // 如果没有设备连接，则提示并返回
        if ((!BluetoothHelper.isLeftConnected() && (!BluetoothHelper.isRightConnected()))){
            ToastUtil.showToast(R.string.device_no_connected);
            return false;
        }
        // 耳机选择监听
        ((RadioGroup) findView(R.id.rgDevice)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any checked id other than rbLeft is treated as the right side; after switching,
                // the profile and the list are reloaded for the new side.
                if (i == R.id.rbLeft){
                    side = ChipProfileModel.Side.Left;
                }else {
                    side = ChipProfileModel.Side.Right;
                }

                chipProfile = BluetoothHelper.getChipProfile(side);
                if (chipProfile == null){
                    ToastUtil.showToast(R.string.device_no_connected);
                    finish();
                }
                loadDeviceParam();
            }
        });
        // 更新左右耳显示状态
        RadioButton rbLeft = findView(R.id.rbLeft);
        RadioButton rbRight = findView(R.id.rbRight);
        rbLeft.setVisibility(View.GONE);
        rbRight.setVisibility(View.GONE);
        // 如果仅仅连接了右耳，则选择右耳
        if (BluetoothHelper.isRightConnected()){
            rbRight.setVisibility(View.VISIBLE);
            side = ChipProfileModel.Side.Right;
        }
        // 如果仅仅连接了左耳，则选择左耳
        if (BluetoothHelper.isLeftConnected()){
            rbLeft.setVisibility(View.VISIBLE);
            side = ChipProfileModel.Side.Left;
        }

        // 更新chipParam对象
        chipProfile = BluetoothHelper.getChipProfile(side);

        // 如果无法获取到ChipParam，则关闭
        if (chipProfile == null){
            ToastUtil.showToast(R.string.device_no_connected);
            finish();
        }

        loadDeviceParam();

        return true;
    }

    /**
     * 加载所有参数代码
     */
    private void loadDeviceParam(){
        // When reading fails, only a log line is written and the list keeps its previous rows.
        VODeviceParam4HelpDebug deviceParam4Upload = ReadDeviceParamUtil.readDeviceParam4HelpDebug(side);
        if (deviceParam4Upload == null){
            ToastUtil.log("Side:%s deviceParam4Upload为空，", side);
            return;
        }
        fillParams(deviceParam4Upload);
    }

    /**
     * 填充参数代码
     */
    private void fillParams(VODeviceParam4HelpDebug deviceParam4Upload){
        params.clear();
        // Always builds exactly 16 rows; threshold lists are read at indexes 0 to 15 but crossover
        // codes only at 0 to 14, and row 15 gets a fixed "unavailable" label instead of a
        // frequency. A non-numeric stored value makes Integer.parseInt throw out of this method.
        for (int i = 0; i < 16; i++)
        {
            VOHelpDebug16ItemLowerUpperThresholdParam param = new VOHelpDebug16ItemLowerUpperThresholdParam();
            if (i == 15)
            {
                param.freq = "无法获取";
            }else
            {
                int value = toCrossoverFrequency(Integer.parseInt(deviceParam4Upload.crossoverFrequencyList.get(i).value));
                param.freq = String.valueOf(value);
            }
            param.lower = Integer.parseInt(deviceParam4Upload.lowerThresholdList.get(i).value);
            param.upper = Integer.parseInt(deviceParam4Upload.upperThresholdList.get(i).value);
            params.add(param);
        }

        adapter.notifyDataSetChanged();
    }

    // 由参数code，转换为真正的值
    private int toCrossoverFrequency(int mCrossoverFrequency){
        // Equals code × 250 + 125, so code 1 gives 375 and code 4 gives 1125.
        return (mCrossoverFrequency - 1) * 250 + 250 + 125;
    }

    @Override
    public void onEventBusMessage(MdlEventBus message) {
        super.onEventBusMessage(message);
        int messageType = message.eventType;
        if (messageType == 244 ||
                messageType == 245){
            if(writePending){
                ToastUtil.dismissLoading(this);
                ToastUtil.showToast(R.string.handle_success);
                writePending = false;
            }
        }
    }

    private void initEditTexts(){
        g35Edit = findView(R.id.etG35);
        g95Edit = findView(R.id.etG95);
        lowerThresholdEdit = findView(R.id.etLowerThreshold);
        upperThresholdEdit = findView(R.id.etUpperThreshold);
    }

    /**
     * Writes one value into the current parameter of all 16 bands, then starts the device write.
     * For threshold ids the value is also mirrored into every row; gain ids leave the list alone
     * because rows show no gain. An ArkException stops the loop before writeToDevice, leaving
     * earlier bands changed in the profile only.
     */
    private void applyBandValue(int parameterId, int value){
        try {
            for (int i=0; i<16; i++){
                ChipUtil.getChipCurrentParameter(chipProfile, parameterId, i).setValue(value);
            }
            writeToDevice();

            if(parameterId == R.string.sdk_low_level_threshold_id){
                for (VOHelpDebug16ItemLowerUpperThresholdParam p : params) {
                    p.lower = value;
                }
                adapter.notifyDataSetChanged();
            }else if (parameterId == R.string.sdk_high_level_threshold_id){
                for (VOHelpDebug16ItemLowerUpperThresholdParam p : params) {
                    p.upper = value;
                }
                adapter.notifyDataSetChanged();
            }
        }catch (ArkException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the text is not an integer; every caller rejects values below 0, so bad text
     * and entries that land below 0 after the offset are both refused.
     */
    private int parseEntry(EditText edit, int offset){
        try {
            return Integer.parseInt(StringUtil.getText(edit)) + offset;
        } catch (NumberFormatException e){
            return -1;
        }
    }

    public void clickSetG35(View view) {
        // A field that does not hold an integer is rejected as out of range. The gain is
        // stored with +30, so entries from -30 to 60 are accepted, and 10 is stored as 40.
        int fitValue = parseEntry(g35Edit, 30);
        if (fitValue < 0 || fitValue > 90){
            ToastUtil.showText("参数超出范围");
            return;
        }
        applyBandValue(R.string.sdk_low_gain_wdrc_id, fitValue);
    }
    public void clickSetG95(View view) {
        int fitValue = parseEntry(g95Edit, 30);
        if (fitValue < 0 || fitValue > 90){
            ToastUtil.showText("参数超出范围");
            return;
        }
        applyBandValue(R.string.sdk_high_gain_wdrc_id, fitValue);
    }
    /**
     * Thresholds are stored 20 lower than entered, so entries 20 to 110 pass; 50 is stored as 30,
     * and the list adds 20 back to show 50.
     */
    public void clickSetLowerThreshold(View view) {
        int fitValue = parseEntry(lowerThresholdEdit, -20);
        if (fitValue < 0 || fitValue > 90){
            ToastUtil.showText("参数超出范围");
            return;
        }
        applyBandValue(R.string.sdk_low_level_threshold_id, fitValue);
    }
    public void clickSetUpperThreshold(View view) {
        int fitValue = parseEntry(upperThresholdEdit, -20);
        if (fitValue < 0 || fitValue > 90){
            ToastUtil.showText("参数超出范围");
            return;
        }
        applyBandValue(R.string.sdk_high_level_threshold_id, fitValue);
    }

    private void initAdapter(){
        adapter = new MyRecyclerAdapter<VOHelpDebug16ItemLowerUpperThresholdParam>(this, R.layout._item_activity_help_debug_lower_upper_threshold, params) {
            @Override
            public void convert(com.briravio.guoguo.babylib.adapter.recycler.RecyclerViewHolder holder, VOHelpDebug16ItemLowerUpperThresholdParam mItem, int position) {
                ((ImageView) holder.getView(R.id.ivCheck)).setSelected(mItem.isCheck);

                holder.setText(R.id.tvFreq, mItem.freq);
                // Adds back the 20 taken off in clickSetLowerThreshold and clickSetUpperThreshold,
                // so a stored 30 shows as 50.
                holder.setText(R.id.tvLower, String.valueOf((mItem.lower + 20)));
                holder.setText(R.id.tvUpper, String.valueOf((mItem.upper + 20)));
            }
        };
        adapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int pos) {
                // 列表带有头部，位置需减一
                int index = pos - 1;
                ToastUtil.log("click position:%d", index);

                // The same header-adjusted index picks the row in params and the item to refresh.
                params.get(index).isCheck = !params.get(index).isCheck;
                recyclerView.notifyItemChanged(index);
            }
        });
    }

    private void initRecyclerView(){
        recyclerView = findView(R.id.lowUpperThreadRecyclerView);
        recyclerView.setDataList(params);

        // 设置RecyclerView 布局管理器
        LinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);

        initAdapter();
        recyclerView.setAdapter(adapter);

        // The list is fixed at 16 rows, so paging and pull-to-refresh are turned off.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
    }

    public void clickLowUpperThresholdMinus(View view) {
        adjustThreshold(false);
    }

    public void clickLowUpperThresholdPlus(View view) {
        adjustThreshold(true);
    }

    /**
     * For each ticked row, adds or subtracts the step, passes the result through ChipUtil's range
     * check, stores it in the row and in that band's current parameter. Example: lower 30, step 5,
     * minus gives 25 before the range check. Bands are matched to rows by list index.
     */
    private void adjustThreshold(boolean increase){
        boolean lowerChecked = lowerCheckView.isSelected();
        boolean upperChecked = upperCheckView.isSelected();

        if (!lowerChecked && !upperChecked){
            ToastUtil.showToast(R.string.lower_upper_threshold_select_null);
            return;
        }

        // Progress 0 leaves values unchanged but still counts as a write when rows are ticked.
        int step = stepSeekBar.getProgress();
        boolean writeValues = false;
        int paramNum = params.size();
        // If a parameter lookup throws, the exception is reported, rows already changed stay
        // changed, and the write still runs when at least one row was handled.
        try{
            for (int i=0; i<paramNum; i++){
                VOHelpDebug16ItemLowerUpperThresholdParam paramItem = params.get(i);
                if (paramItem.isCheck){
                    if (lowerChecked){
                        paramItem.lower = ChipUtil.checkSetLowerThresholdRange(paramItem.lower + (increase ? 1 : -1) * step);
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_low_level_threshold_id, i).setValue(paramItem.lower);
                    }
                    if (upperChecked){
                        paramItem.upper = ChipUtil.checkSetUpperThresholdRange(paramItem.upper + (increase ? 1 : -1) * step);
                        ChipUtil.getChipCurrentParameter(chipProfile, R.string.sdk_high_level_threshold_id, i).setValue(paramItem.upper);
                    }
                    recyclerView.notifyItemChanged(i);
                    writeValues = true;
                }
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }

        // Reached with false only when no row was ticked, so nothing is sent to the device.
        if (!writeValues){
            ToastUtil.showToast(R.string.g35_g95_lower_upper_threshold_select_null_or_check_error);
            return;
        }

        writeToDevice();
    }

    /**
     * Starts InitializeSDKParameters for the current side with argument 4 on the shared thread
     * pool, so repeated taps can start writes that overlap; writePending stays true until a
     * matching event arrives.
     */
    private void writeToDevice(){
        ToastUtil.log("执行写入Current区");
        writePending = true;
        ToastUtil.showLoading(this, R.string.writing_2_device);
        new InitializeSDKParameters(side, 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //SeekBar历程中的监听器
    private SeekBar.OnSeekBarChangeListener stepChangeListener = new SeekBar.OnSeekBarChangeListener() {
        private boolean fromUser;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.fromUser = fromUser;

            // 保留冒号及其前面的文字，后接当前进度
            String s = StringUtil.getText(stepValueText);
            if (!s.endsWith(":")) {
                s = s.substring(0, s.indexOf(":") + 1);
            }
            stepValueText.setText(s + progress);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!fromUser) {
                return;
            }
        }
    };
}
