/*
 * One side's prescription settings: battery and front-end objects, boxed switches and levels, and
 * eight tables of MdlPrescriptionDetailItem rows.
 */
package cn.sellavia.app.android.entity;

import java.util.ArrayList;
import java.util.List;

public class MdlPrescriptionResponseDetail {
    /**
     * The nested objects and every boxed field (Integer, Boolean, Double) start as null, so code
     * that unboxes them must handle a missing value.
     */
    public MdlPrescriptionDetailBattery batteryDTO;             //电池配置信息
    public String agcoValue;                                    //AGC输出限值

    /**
     * currentMemory, lowerThreshold, upperThreshold, nrResponseRate and volume are Integers, so
     * each can be null.
     */
    public Integer currentMemory;                               //当前记忆位置
    public MdlPrescriptionDetailFrontEnd frontEndDTO;           //前端信息配置表

    public Boolean eqEnable;                                    //EQ开关
    public Double gainGraduallyRate;                            //增益渐变速率
    public String id;                                           //主键id
    public MdlInrValue inrValue;                                //inr扩展域
    public String leftRight;                                    //左右耳

    public Integer lowerThreshold;                              //环境噪声下分类阈值
    public Boolean nrEnable;                                    //noise_reduction开关
    public Integer nrResponseRate;                              //降噪响应速率
    public String prescriptionId;                               //处方id
    public String productId;                                    //产品id
    public String productType;                                  //产品型号
    public Integer upperThreshold;                              //环境噪声上分类阈值
    public Integer volume;                                      //音量
    public Boolean wdrcEnable;                                  //WDRC开关

    /**
     * Each of the eight tables starts as an empty ArrayList, so a newly built instance has no null
     * lists and an iteration over an unfilled table simply runs zero times.
     */
    public List<MdlPrescriptionDetailItem> lowLevelGain = new ArrayList<>();            //低输入增益表
    public List<MdlPrescriptionDetailItem> highLevelGain = new ArrayList<>();           //高输入增益表
    public List<MdlPrescriptionDetailItem> outputLimitValue = new ArrayList<>();            //Output_limit值表
    public List<MdlPrescriptionDetailItem> expansionEnableValue = new ArrayList<>();        //Expansion开关配置表
    public List<MdlPrescriptionDetailItem> expansionThreshold = new ArrayList<>();          //Expansion阈值配置表
    public List<MdlPrescriptionDetailItem> expansionRatio = new ArrayList<>();              //Expansion 压缩表配置表
    public List<MdlPrescriptionDetailItem> nrDepth = new ArrayList<>();                     //降噪等级
    public List<MdlPrescriptionDetailItem> eqThresholdGain = new ArrayList<>();             //EQ阈值

}
