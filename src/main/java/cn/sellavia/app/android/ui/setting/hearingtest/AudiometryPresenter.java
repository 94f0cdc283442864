/*
 * Runs a hearing test on one side's connected chip. prepareDevice gets a Manufacturing handle,
 * initializes it with that side's adaptor and switches the device into modeling mode. playTone and
 * stopTone drive tones through that handle. release stops any tone and leaves modeling mode.
 * Seek-bar results are turned into threshold items and sent through the ChipPrescriptionSender
 * model, and handleResponse routes request ids 1 to 3 back to the view. Tone calls do nothing
 * while the shared manufacturing field is null.
 */
package cn.sellavia.app.android.ui.setting.hearingtest;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.sellavia.app.android.entity.VOAudiometryResultItem;
import cn.sellavia.app.android.ha.ChipConfiguration;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.ChipProfileModel.Side;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.common.factoryreset.FittingController;
import cn.sellavia.app.android.ui.setting.chip.ChipPrescriptionSender;
import cn.sellavia.app.android.ui.setting.view.SettingDeviceView;

import com.quarivik.ArkException;
import com.quarivik.Manufacturing;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.tencent.bugly.crashreport.CrashReport;

import app.bluetooth.BluetoothHelper;
import app.labels.SideLabels;
import app.resources.util.MainHandler;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudiometryPresenter extends FittingController<SettingDeviceView, ChipPrescriptionSender> {

    /**
     * Set true only after generateTone returns and false only after stopTone returns; release
     * reads it to decide whether a tone must be stopped first.
     */
    public boolean tonePlaying;
    /**
     * Non-null from prepareDevice until stopManufacturing succeeds; playTone and stopTone quietly
     * return while it is null.
     */
    private Manufacturing manufacturing;
    private Side side;

    public AudiometryPresenter(SettingDeviceView view) {
		super.view = view;
		super.model = new ChipPrescriptionSender();
	}

	@Override
    public void detachView() {
        release();
        super.detachView();
    }
	
	@Override
    protected void handleResponse(int requestId, MdlBaseHttpResp response) {
        super.handleResponse(requestId, response);
        // Ids come from this class: 1 is uploadCalibrationParams, 2 is uploadResults and 3 is
        // submitAudiometry; the base handler runs first.
        switch (requestId) {
            case 1:
                // The view must also be a Context, or this cast throws ClassCastException.
                ToastUtil.show((Context) view);
                view.onSendResult(response);
                break;
            case 2:
				view.onUpdateResult(response);
				break;
            case 3:
				((SettingDeviceView)view).onCodeResult(response);
				break;

        }
    }

	private List<VOAudiometryResultItem> buildResultItems(Side side, SparseArray<AppCompatSeekBar> freqs) {
        List<VOAudiometryResultItem> items = new ArrayList<>();
        int size = freqs.size();
        // SparseArray keeps its keys sorted, so items come out in ascending frequency order.
        for (int i = 0; i < size; i++) {
            int frequency = freqs.keyAt(i);
            VOAudiometryResultItem item = new VOAudiometryResultItem();
            // Each seek-bar step is 5 dB above a 25 dB floor, so progress 0 gives 25 and progress
            // 3 gives 25 + 3 * 5 = 40.
            item.auditoryThreshold = 25 + freqs.get(frequency).getProgress() * 5;
            item.uncomfortableLevel = 0;
            item.leftRight = SideLabels.getSideLabel(side);
            item.frequency = frequency;
            items.add(item);
        }
        return items;
    }

    private void stopManufacturing() {
        try {
            if (manufacturing != null) {
                ToastUtil.debug("静态测听-[%s]退出测听模式", side);
                // Passing false takes the device out of modeling mode. The field is cleared only
                // if this call does not throw, so after a failure a later release tries again.
                manufacturing.prepareDeviceForModeling(false);
                manufacturing = null;
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }
	
	public void release() {
		// Pending main-handler messages with code 1828 are dropped before teardown. The tone is
		// stopped before modeling mode is left, because stopTone needs manufacturing to still be
		// set.
		MainHandler.getInstance().removeMessages(1828);
	    if (tonePlaying) {
	        stopTone();
	    }
	    stopManufacturing();
	}

    public void submitAudiometry(SparseArray<AppCompatSeekBar> freqs, Side side) {
        ChipPrescriptionSender sender = (ChipPrescriptionSender) model;
        sender.writePrescription(3, freqs, side, this);
    }

	public void prepareDevice(Side side) {
	    // The side is stored before the checks so that debug messages and later teardown name the
	    // side that was requested.
	    this.side = side;
	    ChipProfileModel model = BluetoothHelper.getChipProfile(side);
	    if (model == null) {
	        ToastUtil.debug("不能测听，%s没有连接2", side);
	        return;
	    }
	
	    ChipConfiguration configuration = BluetoothHelper.getChipConfiguration();
	    if (configuration == null) {
	        ToastUtil.debug("不能测听，ChipConfiguration为空");
	        return;
	    }
	
	    try {
	        // The order matters: get the handle, bind it to this side's communication adaptor,
	        // then enter modeling mode. If initialization throws, the field stays set even though
	        // modeling mode was never entered.
	        manufacturing = configuration.getProductManager().getManufacturing();
	        manufacturing.initializeDevice(model.communicationAdaptor);
	        manufacturing.prepareDeviceForModeling(true);
	    } catch (ArkException e) {
	        CrashReport.postCatchedException(e);
	        e.printStackTrace();
	    }
	}

	public void playTone(Side side, int frequency, int dB, boolean calibration) {
	    ToastUtil.debug("frequency:%d dB:%d", frequency, dB);
		// The requested dB is mapped to the chip's level for this side and frequency, with or
		// without calibration. Only the mapped value reaches generateTone.
		int calibrated = ChipUtil.getCalibrationDBV(side, frequency, dB, calibration);
	    try {
	        if (manufacturing == null) {
	            return;
	        }
	        manufacturing.generateTone(frequency, calibrated);
	        tonePlaying = true;
	    } catch (ArkException e) {
	        CrashReport.postCatchedException(e);
	        e.printStackTrace();
	    }
	}

	public void uploadCalibrationParams(Side side) {
        if (model == null) return;
        Map<String, Object> objMap = ReadDeviceParamUtil.setupUploadParam("协助调试目标听力图验配", side);
		//提交数据为空
		if (objMap == null) {
			view.hideLoading();
			return;
		}
        ChipPrescriptionSender sender = (ChipPrescriptionSender) model;
        sender.saveGainLimits(1, objMap, this);
    }

    public void uploadResults(SparseArray<AppCompatSeekBar> seekData, Side side) {
	    if (model == null) return;
	    view.showLoading();
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("patientId", MyApp.instance.getUserInfo().uid);
        objMap.put("testTime", StringUtil.formatDate(new Date()));
        objMap.put("testTypeEnum", "目标听力图");
        objMap.put("productType", "Dion");

        List<VOAudiometryResultItem> items = new ArrayList<>();
        String earType = "";
        // Only Left and Right map to a backend ear label; any other side leaves earType empty and
        // aborts below.
        if (side == Side.Left) {
            earType = SideLabels.earLeftBackend;
        } else if (side == Side.Right) {
            earType = SideLabels.earRightBackend;
        }
        items.addAll(buildResultItems(side, seekData));
        // The upload is abandoned if the ear is unknown or the seek-bar array held no frequencies.
        if (TextUtils.isEmpty(earType) || items.isEmpty()) {
            ToastUtil.debug("什么鬼，该上传数据了，却断掉了！！！");
            return;
        }
        objMap.put("earType", earType);
        objMap.put("details", items);
        model.saveGainSettings(2, objMap, this);
    }

    public void stopTone() {
        if (manufacturing == null) return;
        try {
            ToastUtil.debug("静态测听-[%s]退出纯音", side);
            manufacturing.stopTone();
            // Cleared only when the stop call succeeds, so after an exception release will try to
            // stop the tone again.
            tonePlaying = false;
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }
}
