/*
 * Prescription header fields plus prescriptionDetailDTOs, the list of
 * MdlPrescriptionResponseDetail records. That list is not initialised here, so it is null until
 * something sets it.
 */
package cn.sellavia.app.android.entity;

import java.util.ArrayList;

public class MdlPrescriptionResponse {
    public String createdTime;          //创建时间
    public String earType;              //耳型
    public String id;                   //主键
    public String patientId;            //用户id
    public ArrayList<MdlPrescriptionResponseDetail> prescriptionDetailDTOs;     //处方集合
    public String prescriptionType;     //处方类型
    public String productType;          //产品型号
    public String sdkVersion;           //sdk版本
    public String serviceStaffId;       //专业人员id
}
