/*
 * Holds the mic mode and a swap flag that starts as false, not null.
 */
package cn.sellavia.app.android.entity;

public class MdlPrescriptionDetailFrontEnd {
    public String micMode;
    public Boolean swapEnable = false;
}
