/*
 * Pairs an on/off flag with the left or right side it targets.
 */
package cn.sellavia.app.android.entity;

import cn.sellavia.app.android.ha.ChipProfileModel;

/**
 * 左/右 开关
 */
public class VODoSwitch {

    public boolean on;

    public ChipProfileModel.Side side;

}
