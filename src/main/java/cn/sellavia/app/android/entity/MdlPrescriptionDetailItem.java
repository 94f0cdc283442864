/*
 * Serializable triple of item, sub-item and value Strings; each of the gain and setting tables in
 * MdlPrescriptionResponseDetail is a list of these.
 */
package cn.sellavia.app.android.entity;

import java.io.Serializable;

public class MdlPrescriptionDetailItem implements Serializable {
    public String item;
    public String subItem;
    public String value;

    public MdlPrescriptionDetailItem(String item, String subItem, String value) {
        this.item = item;
        this.subItem = subItem;
        this.value = value;
    }
}
