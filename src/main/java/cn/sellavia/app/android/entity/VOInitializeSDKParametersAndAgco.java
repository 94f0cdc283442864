/*
 * Bundles an AGCO value with a list of InitializeSDKParameters; the list starts empty rather than
 * null.
 */
package cn.sellavia.app.android.entity;

import cn.sellavia.app.android.ha.InitializeSDKParameters;

import java.util.ArrayList;
import java.util.List;

public class VOInitializeSDKParametersAndAgco {

    /** AGCO值 */
    public int agco;

    /** 固件各个内切参数 */
    public List<InitializeSDKParameters> initializeSDKParameters = new ArrayList<>();
}
