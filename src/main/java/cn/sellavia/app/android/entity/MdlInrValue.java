/*
 * Wraps a single nullable Integer named inrEnables.
 */
package cn.sellavia.app.android.entity;

public class MdlInrValue {
    public Integer inrEnables;
}
