package cn.sellavia.app.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every list field starts as an empty ArrayList, so callers can add without null checks. Boxed
 * scalars and the two DTOs start null.
 */
public class VODeviceParam4HelpDebug {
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
    public List<MdlPrescriptionDetailItem> lowLevelGains = new ArrayList<>();
    // 场景 高增益值
    public List<MdlPrescriptionDetailItem> highLevelGains = new ArrayList<>();
    // 场景 输出上限值
    public List<MdlPrescriptionDetailItem> outputLimitValues = new ArrayList<>();
    // 场景 扩展使能
    public List<MdlPrescriptionDetailItem> expansionEnableValues = new ArrayList<>();
    // 场景 扩展阀值
    public List<MdlPrescriptionDetailItem> expansionThresholds = new ArrayList<>();
    // 场景 扩展比
    public List<MdlPrescriptionDetailItem> expansionRatios = new ArrayList<>();
    // 场景 降噪深度
    public List<MdlPrescriptionDetailItem> nrDepths = new ArrayList<>();
    // EQ处方增益
    public List<MdlPrescriptionDetailItem> eqThresholdGains = new ArrayList<>();
    // 回声抵消：Enable（是否开启回声抵消）
    public Boolean fbcEnable;
    // 回声抵消：InitialSpeed(初始调整速度)
    public Integer fbcActiveSpeed;
    // 回声抵消：StartupTime(启动时间)
    public Integer fbcStartupTime;
    // 回声抵消：StableSpeed(稳定调整速度)
    public Integer fbcIdleSpeed;
    // 回声抵消：Sensitivity(灵敏度)
    public Integer fbcActiveSensitivity;
    // 回声抵消：ActiveTime
    public Integer fbcActiveTime;
    // 回声抵消：GainManagementEnable(增益管理-使能)
    public Boolean fbcGainManagementEnable;
    // 回声抵消：GainManagementLimit(增益管理-恢复范围)
    public Integer fbcGainManagementLimit;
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

    /**
     * Marked transient, so serializers that honour the modifier skip it. The same applies to the
     * three lists after upperThresholdList.
     */
    public transient Boolean mmiEnable;

    /**
     * Unlike limitAttackTime, limitReleaseTime and crossoverFrequencyList below, these two lists
     * are not transient, so such serializers include them.
     */
    public List<MdlPrescriptionDetailItem> lowerThresholdList = new ArrayList<>();
    public List<MdlPrescriptionDetailItem> upperThresholdList = new ArrayList<>();
    // limit 起转参数
    public transient List<MdlPrescriptionDetailItem> limitAttackTime = new ArrayList<>();
    // limit 释放参数
    public transient List<MdlPrescriptionDetailItem> limitReleaseTime = new ArrayList<>();
    // 分音带频点
    public transient List<MdlPrescriptionDetailItem> crossoverFrequencyList = new ArrayList<>();

}
