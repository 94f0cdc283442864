/*
 * Applies listening scenes to a connected chip profile and restores the values saved before a
 * scene change. applyScene and restoreScene write mic, noise reduction, expansion and per-channel
 * gain parameters on the profile for one side. Both return two InitializeSDKParameters entries for
 * that side and leave any sending to the caller. The public sceneType field triggers extra gain
 * shifts inside applyScene, which adjustGain and adjustExpansionGain carry out. uploadScene posts
 * a record named after the scene through ParamUploadRequest, and the reply reaches the view
 * through handleResponse.
 */
package cn.sellavia.app.android.ui.tab.calibration;

import android.util.ArrayMap;

import app.bluetooth.BluetoothHelper;
import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.VODeviceParam4ChangeScene;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.ui.tab.request.ParamUploadRequest;
import cn.sellavia.app.android.ui.tab.mvp.view.ResultView;

import com.quarivik.ArkException;
import com.quarivik.Parameter;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 更改设备状态的类，一般可以在这里恢复参数
 */
public class ScenePresenter extends BasePresenter<ResultView, ParamUploadRequest> {

    //.为1或2时，情景设置会额外调整增益
    public int sceneType = -1;

    public ScenePresenter(ResultView view) {
        this.view = view;
        model = new ParamUploadRequest();
    }

    /**
     * Scenes 0 to 4 index into the scene_name_backend array, so that array must hold at least five
     * names. Scene -1 maps to the restore name, and any other value gives an empty name.
     */
    private String sceneName(int scene) {
        String[] sceneNames = ResUtil.getStringArray(R.array.scene_name_backend);
        switch (scene) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return sceneNames[scene];
            case -1:
                return ResUtil.getString(R.string.scene_name_recover_backend);
            default:
                return "";

        }
    }

    /**
     * 目标是调节增益
     * @param firstDelta 第0通道高低端增益的变化量
     * @param secondDelta 第1通道高低端增益的变化量
     */
    private void adjustGain(int firstDelta, int secondDelta, ChipProfileModel model) {
        // Channels 0 and 1 each shift their low and high gain by the same delta, with low gain
        // passed through checkSetG35Range and high gain through checkSetG95Range. For example,
        // firstDelta 10 on a low gain of 20 asks for 30 before clamping. An ArkException stops the
        // remaining steps, so any channels already written keep their new values.
        try {
            Parameter parameter;
            int lowGain = 0;
            int highGain = 0;
            //.第0通道的高低端的增益同时改变
            parameter = ChipUtil.getChipCurrentParameter(model,
                    R.string.sdk_low_gain_wdrc_id, 0);
            lowGain = parameter.getValue() + firstDelta;
            parameter.setValue(ChipUtil.checkSetG35Range(lowGain));
            parameter = ChipUtil.getChipCurrentParameter(model,
                    R.string.sdk_high_gain_wdrc_id, 0);
            highGain = parameter.getValue() + firstDelta;
            parameter.setValue(ChipUtil.checkSetG95Range(highGain));
            //.第1通道的
            parameter = ChipUtil.getChipCurrentParameter(model,
                    R.string.sdk_low_gain_wdrc_id, 1);
            lowGain = parameter.getValue() + secondDelta;
            parameter.setValue(ChipUtil.checkSetG35Range(lowGain));
            parameter = ChipUtil.getChipCurrentParameter(model,
                    R.string.sdk_high_gain_wdrc_id, 1);
            highGain = parameter.getValue() + secondDelta;
            parameter.setValue(ChipUtil.checkSetG95Range(highGain));
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 调节第9到15通道的增益
     */
    private void adjustExpansionGain(int incrementG, ChipProfileModel model) {
        try {
            Parameter g35Param;
            Parameter g95Param;
            int lowG;
            int highG;
            //.只操作第9到15通道的增益
            for (int index = 9; index < 16; index++) {
                g35Param  = ChipUtil.getChipCurrentParameter(model,
                        R.string.sdk_low_gain_wdrc_id, index);
                lowG = g35Param.getValue() + incrementG;
                g35Param.setValue(ChipUtil.checkSetG35Range(lowG));
                g95Param  = ChipUtil.getChipCurrentParameter(model,
                        R.string.sdk_high_gain_wdrc_id, index);
                highG = g95Param.getValue() + incrementG;
                g95Param.setValue(ChipUtil.checkSetG95Range(highG));
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 重写父类的方法
     */
    @Override
    protected void handleResponse(int requestCode, MdlBaseHttpResp resp) {
        // Only request code 1, sent by uploadScene, reaches the view. Other codes are ignored, and
        // the parent's handling is not called.
        switch (requestCode) {
            case 1:
                view.onResult(resp);
                break;
        }
    }

    /**
     * 恢复情景选择
     */
    public List<InitializeSDKParameters> restoreScene(ArrayMap<ChipProfileModel.Side, VODeviceParam4ChangeScene>
                                                              sceneParamCacheList, ChipProfileModel.Side side) {
        ChipProfileModel model = BluetoothHelper.getChipProfile(side);
        // A connected profile for this side is needed to write anything, and the cache must be
        // non-empty. Null tells the caller there is nothing to send.
        if (model == null || sceneParamCacheList == null || sceneParamCacheList.size() == 0) {
            ToastUtil.logError("设备都没有链接或参数有误，什么都干不了，怎么恢复");
            return null;
        }
        VODeviceParam4ChangeScene scene = sceneParamCacheList.get(side);
        if (scene == null) {
            ToastUtil.logError("没有对应的参数怎么恢复");
            return null;
        }
        ToastUtil.logInfo("恢复切换场景前的参数 side:%s 参数:%s", side, sceneParamCacheList.toString());
        //.重新下发参数
        try {
            Parameter micDirectionParam = ChipUtil.getChipCurrentParameter(model,
                    R.string.sdk_mic_font_end_mode);
            // Values are copied straight from the cached snapshot without range checks, which puts
            // back the state from before the scene change, including gains that applyScene
            // shifted.
            Parameter micSwapParam = ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
            micSwapParam.setValue(scene.micSwap);
            micDirectionParam.setValue(scene.micDirection);
            //.设置增益和扩频
            for (int m = 0; m < 16; m++) {
                ChipUtil.getChipCurrentParameter(model,
                        R.string.sdk_low_gain_wdrc_id, m).setValue(scene.g35[m]);
                ChipUtil.getChipCurrentParameter(model,
                        R.string.sdk_high_gain_wdrc_id,  m).setValue(scene.g95[m]);
                //.扩频
                ChipUtil.getChipCurrentParameter(model,
                        R.string.sdk_ExpansionEnable_wdrc_id,  m)
                        .setValue(scene.expansionEnable[m]);
            }
            //.降噪
            ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id)
                    .setValue(scene.nr);
            //.降噪阈值参数
            for (int m = 0; m < 49; m++) {
                ChipUtil.getChipCurrentParameter(model, R.string.sdk_nr_max_depth_id,
                        m).setValue(scene.nrThreshold[m]);
            }
            // These are the same two entries applyScene returns, codes 4 and 5 for this side.
            List<InitializeSDKParameters> parameters = new ArrayList<>();
            InitializeSDKParameters params1 = new InitializeSDKParameters(side, 4);
            InitializeSDKParameters params2 = new InitializeSDKParameters(side, 5);
            parameters.add(params1);
            parameters.add(params2);
            return parameters;
        } catch (ArkException ex) {
            CrashReport.postCatchedException(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 按情景下发mic、降噪和增益参数
     */
    public List<InitializeSDKParameters> applyScene(ChipProfileModel.Side side, int scene) {
        ChipProfileModel model = BluetoothHelper.getChipProfile(side);
        if (model == null) {
            ToastUtil.logError("设备都没有链接，怎么设置情景");
            return null;
        }
        try {
            //.mic 前端模式和交换
            Parameter micDirectionParam = ChipUtil.getChipCurrentParameter(model,
                    R.string.sdk_mic_font_end_mode);
            Parameter micSwapParam = ChipUtil.getChipSystemParameter(model, R.string.X_FE_MicSwap);
            // This default depth is written to all 49 slots after the switch. Scenes 1 and 3 raise
            // it to 9 and 13, and scene 4 sets -1 so that nothing is written.
            int noiseThreshold = 7;
            // Worked case: scene 2 with sceneType 1 sets mic mode 4 and turns on noise reduction
            // and expansion. It then raises channel 0 gains by 10 and channel 1 gains by 5, lowers
            // channels 9 to 15 by 10, and writes depth 7 to every slot.
            switch (scene) {
                case 0:
                    micSwapParam.setValue(1);
                    micDirectionParam.setValue(5);
                    //.降噪，扩频啥的整个开启
                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id)
                            .setValue(1);
                    //.启用扩频
                    for (int m = 0; m < 16; m++) {
                        //.扩频
                        ChipUtil.getChipCurrentParameter(model,
                                R.string.sdk_ExpansionEnable_wdrc_id,  m)
                                .setValue(1);
                    }
                    if (sceneType == 1) {
                        adjustGain(10, 5, model);
                    } else if (sceneType == 2) {
                        adjustExpansionGain(10, model);
                    }
                    break;
                case 1:
                    noiseThreshold = 9;
                    micDirectionParam.setValue(5);
                    micSwapParam.setValue(1);
                    //.降噪，扩频啥的整个开启
                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id)
                            .setValue(1);
                    //.启用扩频
                    for (int m = 0; m < 16; m++) {
                        //.扩频
                        ChipUtil.getChipCurrentParameter(model,
                                R.string.sdk_ExpansionEnable_wdrc_id,  m)
                                .setValue(1);
                    }
                    // Scene 1 always lowers channel 0 by 10 and channel 1 by 5, whatever sceneType
                    // is; sceneType 2 then also raises channels 9 to 15 by 10.
                    adjustGain(-10, -5, model);
                    if (sceneType == 2) {
                        adjustExpansionGain(10, model);
                    }
                    break;
                case 4:
                    micDirectionParam.setValue(3);
                    micSwapParam.setValue(1);
                    //.降噪，扩频都关闭
                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id)
                            .setValue(0);
                    // Tells the depth loop below to skip, so the 49 depth slots keep their earlier
                    // values while noise reduction is off.
                    noiseThreshold = - 1;
                    //.关闭扩频
                    for (int m = 0; m < 16; m++) {
                        //.扩频
                        ChipUtil.getChipCurrentParameter(model,
                                R.string.sdk_ExpansionEnable_wdrc_id,  m)
                                .setValue(0);
                    }
                    break;
                case 2:
                    micDirectionParam.setValue(4);
                    micSwapParam.setValue(1);
                    //.降噪，扩频啥的整个开启
                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id)
                            .setValue(1);
                    //.启用扩频
                    for (int m = 0; m < 16; m++) {
                        //.扩频
                        ChipUtil.getChipCurrentParameter(model,
                                R.string.sdk_ExpansionEnable_wdrc_id,  m)
                                .setValue(1);
                    }
                    if (sceneType == 1) {
                        adjustGain(10, 5, model);
                    }
                    // Scene 2 always lowers channels 9 to 15 by 10. This comes after the optional
                    // sceneType 1 boost to channels 0 and 1, and the two ranges do not overlap.
                    adjustExpansionGain(-10, model);
                    break;
                case 3:
                    noiseThreshold = 13;
                    micDirectionParam.setValue(5);
                    micSwapParam.setValue(1);
                    //.降噪，扩频啥的整个开启
                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_enableNR_param_id)
                            .setValue(1);
                    //.启用扩频
                    for (int m = 0; m < 16; m++) {
                        //.扩频
                        ChipUtil.getChipCurrentParameter(model,
                                R.string.sdk_ExpansionEnable_wdrc_id,  m)
                                .setValue(1);
                    }
                    if (sceneType == 1) {
                        adjustGain(10, 5, model);
                    } else if (sceneType == 2) {
                        adjustExpansionGain(10, model);
                    }
                    break;
                // An unknown scene changes no mic, noise reduction or gain setting. The depth loop
                // still writes 7 to all 49 slots, and the two entries are still returned.
                default:
                    break;
            }
            if (noiseThreshold != -1) {
                //.整个降噪阈值
                for (int m = 0; m < 49; m++) {
                    ChipUtil.getChipCurrentParameter(model, R.string.sdk_nr_max_depth_id,
                            m).setValue(noiseThreshold);
                }
            }
            // This method sends nothing to the device itself; the caller receives these two
            // entries for the side.
            List<InitializeSDKParameters> parameters = new ArrayList<>();
            InitializeSDKParameters params1 = new InitializeSDKParameters(side, 4);
            InitializeSDKParameters params2 = new InitializeSDKParameters(side, 5);
            parameters.add(params1);
            parameters.add(params2);
            return parameters;
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
        return null;
    }

    public void uploadScene(int scene) {
        // Without a request model, no loading indicator is shown and nothing is sent.
        if (model == null) {//.不掺和了
            return;
        }
        view.showLoading();
        // For scene -1 the name is 情景选择_ followed by the restore string; for an unknown scene it
        // is the bare prefix ending in the underscore.
        String sceneStr = "情景选择_" + sceneName(scene);
        Map<String, Object> paramMap = ReadDeviceParamUtil.setupUploadParam(sceneStr);
        // When setupUploadParam gives null, no request goes out and no reply will come, so the
        // loading indicator is hidden at once; otherwise request code 1 routes the reply to
        // handleResponse.
        if (paramMap == null) {
            view.hideLoading();
        } else {
            model.uploadParams(1, paramMap, this);
        }
    }

}
