/*
 * Holds one disease entry: an id, a nullable suffered flag and three variants of the disease name.
 */
package cn.sellavia.app.android.entity;

public class MdlUserMedicalHis {
    public String id;
    public Boolean suffered;
    public String nameOfDisease;
    public String nameOfDiseaseHant;
    public String nameOfDiseaseEn;
}
