/*
 * Battery settings held as unparsed Strings: two percents, four points, and the low-battery alert
 * threshold and timeout.
 */
package cn.sellavia.app.android.entity;

public class MdlPrescriptionDetailBattery {
    public String batteryPercentB;
    public String batteryPercentC;
    public String batteryPointA;
    public String batteryPointB;
    public String batteryPointC;
    public String batteryPointD;
    public String lowBatteryAlertThreshold;
    public String lowBatteryAlertTimeout;
}
