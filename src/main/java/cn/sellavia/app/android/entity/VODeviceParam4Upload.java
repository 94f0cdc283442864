package cn.sellavia.app.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the prescription fields of VODeviceParam4HelpDebug except the fbc settings, mmiEnable
 * and the extra per-band lists, and adds inrValue.
 */
public class VODeviceParam4Upload {
    // Id值
    public String id;
    // 耳机类型：左右耳机
    public String leftRight;
    // 处方Id
    public String prescriptionId;
    // 处方版本号
    public String productId;
    // 耳机设备类型
    public String productType;
    // 耳机默认场景音量
    public Integer volume;
    // 耳机Wdrc使能
    public Boolean wdrcEnable;
    // 场景 起转速率
    public Double gainGraduallyRate;
    // 场景 AGCO
    public String agcoValue;
    // 场景 噪音抑制 等级
    public Integer nrResponseRate;
    // 场景 低增益值
    public List<MdlPrescriptionDetailItem> lowLevelGains;
    // 场景 高增益值
    public List<MdlPrescriptionDetailItem> highLevelGains;
    // 场景 输出上限值
    public List<MdlPrescriptionDetailItem> outputLimitValues;
    // 场景 扩展使能
    public List<MdlPrescriptionDetailItem> expansionEnableValues;
    // 场景 扩展阀值
    public List<MdlPrescriptionDetailItem> expansionThresholds;
    // 场景 扩展比
    public List<MdlPrescriptionDetailItem> expansionRatios;
    // 场景 降噪深度
    public List<MdlPrescriptionDetailItem> nrDepths;
    // EQ处方增益
    public List<MdlPrescriptionDetailItem> eqThresholdGains;
    // 设备参数：电池 dto
    public MdlPrescriptionDetailBattery batteryDTO;
    // 设备参数：前端dto
    public MdlPrescriptionDetailFrontEnd frontEndDTO;

    // EQ enable
    public Boolean eqEnable;
    // 噪音抑制
    public Boolean nrEnable;
    // Flash编号
    public Integer currentMemory;
    // 极限输出比
    public Integer lowerThreshold;
    // 极限输出比
    public Integer upperThreshold;
    // INR 设置
    public MdlInrValue inrValue;

    /**
     * Creates all eight lists empty, so a new instance never holds null lists. inrValue, both DTOs
     * and the boxed scalars remain null.
     */
    public VODeviceParam4Upload() {
        lowLevelGains = new ArrayList<>();
        highLevelGains = new ArrayList<>();
        outputLimitValues = new ArrayList<>();
        expansionEnableValues = new ArrayList<>();
        expansionThresholds = new ArrayList<>();
        expansionRatios = new ArrayList<>();
        nrDepths = new ArrayList<>();
        eqThresholdGains = new ArrayList<>();
    }

}
