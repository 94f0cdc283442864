/*
 * Offers maintenance actions for the connected hearing aids: crossover frequency, factory reset,
 * MPO and WDRC expansion, and threshold. Each button shows a writing-to-device progress dialog and
 * then starts one presenter action. Each result callback dismisses that dialog. The factory reset
 * reads wearing experience and sex from two radio groups, and after a query result the crossover
 * frequency is set up again on the chip profile of each connected side.
 */
package cn.sellavia.app.android.ui.setting;

import android.view.View;
import android.widget.RadioGroup;

import app.bluetooth.BluetoothHelper;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.ChipProfileModel.Side;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ui.setting.hearingtest.SettingPresenter;
import cn.sellavia.app.android.ui.setting.view.SettingResultView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;

import java.util.ArrayList;
import java.util.List;

public class UpdateFirmwareActivity extends MVPBaseActivity<SettingPresenter> implements SettingResultView {

    private RadioGroup wearingGroup;
    private RadioGroup sexGroup;

    @Override
    protected int getTitleRes() {
        return R.string.freq_6_update_firmware;
    }

    protected void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_firmware;
    }

    @Override
    protected SettingPresenter createPresenter() {
        return new SettingPresenter(this);
    }

    @Override
    public void onModifyResult(MdlBaseHttpResp mdlBaseHttpResp) {
        ToastUtil.dismissProgress(this);
    }

    @Override
    public void onDeleteResult(MdlBaseHttpResp mdlBaseHttpResp) {
        ToastUtil.dismissProgress(this);
    }

    @Override
    public void onQueryResult(MdlBaseHttpResp mdlBaseHttpResp) {
        ToastUtil.dismissProgress(this);
        // Only sides that BluetoothHelper reports as connected are visited, left before right; if
        // none is connected, nothing changes.
        List<Side> handles = new ArrayList<>();
        if (BluetoothHelper.isLeftConnected()) {
            handles.add(Side.Left);
        }
        if (BluetoothHelper.isRightConnected()) {
            handles.add(Side.Right);
        }
        for (Side handle : handles) {
            ChipProfileModel model = BluetoothHelper.getChipProfile(handle);
            // A side without a chip profile is logged and skipped, so the other side is still set
            // up again.
            if (model == null) {
                ToastUtil.logError("model为空，怎么修改CrossoverFrequency4");
            } else {
                model.initCrossoverFrequency();
            }
        }
    }

    @Override
    public void onFactoryResetResult(MdlBaseHttpResp mdlBaseHttpResp) {
        // Clears the stored calibration fix times and scene index before the dialog closes.
        ChipUtil.clearCalibrationFixTimesAndSceneIndex();
        ToastUtil.dismissProgress(this);
    }

    @Override
    protected void initViews() {
        this.showBackButton();
        // Both groups are read only when the factory reset button is tapped.
        wearingGroup = findView(R.id.rgWearingExperience);
        sexGroup = findView(R.id.rgSex);
    }

    public void clickCrossoverFrequency(View view) {
        ToastUtil.showProgress(this, R.string.writing_2_device);
        presenter.applyCrossover();
    }

    /**
     * 恢复出厂设置:
     */
    public void clickFreq6ResetFactory(View view) {
        ToastUtil.showProgress(this, R.string.writing_2_device);
        int checkedRadioButtonId = wearingGroup.getCheckedRadioButtonId();
        // With no button checked, the id is -1, so both flags default to false; gender is true
        // only when rbMan is checked.
        boolean wearingExperience = (checkedRadioButtonId == R.id.rbWearYes);
        int checkedRadioId = sexGroup.getCheckedRadioButtonId();
        boolean gender = (checkedRadioId == R.id.rbMan);
        presenter.startFactoryResetWithFlags(wearingExperience, gender);
    }

    public void clickMPOAndWDRCExpansion(View view) {
        ToastUtil.showProgress(this, R.string.writing_2_device);
        presenter.saveData();
    }

    public void clickThreshold(View view) {
        ToastUtil.showProgress(this, R.string.writing_2_device);
        presenter.submitData();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }
}
