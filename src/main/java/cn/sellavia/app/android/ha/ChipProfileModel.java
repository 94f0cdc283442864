/*
 * Models one hearing aid of a pair, identified by side, address and name, and holds the chip
 * library objects used to talk to it. The four-argument constructor sets up the wireless link at
 * once through setWirelessControlAndMemoryValues; initParameters relies on that, since it reads
 * wirelessControl, and it picks the product definition by the stored product id, creates the
 * product and collects the parameter lists of its memories. initCrossoverFrequency then reads the
 * crossover values to decide is6HZ. Library errors are reported to the crash service and logged,
 * never rethrown, so a failed call leaves fields as they were.
 */
package cn.sellavia.app.android.ha;

import app.device.AppHelper;
import app.device.PreferenceStore;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.SDKEventManager;

import com.quarivik.ArkException;
import com.quarivik.CommunicationAdaptor;
import com.quarivik.ParameterList;
import com.quarivik.ParameterMemory;
import com.quarivik.ParameterMemoryList;
import com.quarivik.Product;
import com.quarivik.ProductDefinition;
import com.quarivik.ProductDefinitionList;
import com.quarivik.ProductManager;
import com.quarivik.WirelessControl;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;
import com.tencent.bugly.crashreport.CrashReport;

import app.resources.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChipProfileModel {
    /**
     * Counts four-argument constructions for the log line; it is only ever incremented, and the
     * no-argument constructor leaves it alone.
     */
    private static int instanceCount = 0;
    public static final int BATCH_40_DION5_PRODUCT_ID = 1;
    public static final String FIRMWARE_VERSION_DEFAULT = "1.11.1440";                 //默认固件版本
    public String name;
    public String address;
    public boolean isConfigured = false;
    public boolean isConnected = false;
    public boolean isShowReplaceRubberDialog = false;
    private boolean cleanUp = false;
    public Side side;
    public int connectionStatus = 1;
    public int currentMemory;

    public ParameterMemoryList memories;
    public ParameterMemory memoryA;
    public List<ParameterList> parameterLists = new ArrayList<>();
    public ParameterList parameters;
    public ParameterList systemParameters;
    public ParameterMemory systemMemory;
    public Product product;
    public ProductDefinition productDefinition;
    public ProductDefinitionList productList;
    public WirelessControl wirelessControl;
    public CommunicationAdaptor communicationAdaptor;

    public int firmwareID;
    public String firmwareVersion;
    public int productID = 0;
    /**
     * False until initCrossoverFrequency finds all fifteen crossover values equal to
     * _6_HZ_CROSSOVER_FREQ_INDEX.
     */
    public boolean is6HZ;

    /**
     * Leaves side, address and every library object null and skips the wireless setup, so
     * initParameters on such an instance throws NullPointerException at its wirelessControl log
     * line, which its ArkException handler does not catch.
     */
    public ChipProfileModel() {
        name = "";
        isConfigured = false;
        isConnected = false;
    }

    /**
     * Runs the wireless setup immediately with the given address; changing address later does not
     * rebuild the adaptor unless setWirelessControlAndMemoryValues is called again.
     */
    public ChipProfileModel(Side side, String address, String name, boolean isConnected) {
        this.side = side;
        this.address = address;
        this.name = name;
        this.isConnected = isConnected;

        instanceCount++;
        ToastUtil.log("instance count: %d", instanceCount);
        setWirelessControlAndMemoryValues();
    }

    public void cleanup() {
        cleanUp = true;
    }

    private void whenConnected() {}

    /**
     * synchronized, so two threads cannot interleave the product, memory and parameter assignments
     * of one instance. parameterLists is only appended to here, so calling this again adds a
     * second set after the first.
     */
    public synchronized void initParameters() {
        try {
            productList = ChipConfiguration.getInstance().getEzairoLib().getProducts();
            int productionIndex = indexOfProduct(productList, PreferenceStore.getInt("_PRODUCT_INDEX"));
            ToastUtil.log(" productList:%s productList什么:%s productionIndex:%d", productList, productList.getCount(), productionIndex);

            // "_PRODUCT_INDEX" holds the device's product id. An id the library lacks gives an
            // index past the end, which falls back to the last product. If the list is empty,
            // the index becomes -1.
            if (productionIndex >= productList.getCount()) {
                productionIndex = productList.getCount()-1;
                CrashReport.postCatchedException(new IllegalArgumentException("自定义参数异常，这里应该有切换库或者切换受话器(productID)"));
                ToastUtil.e("这里应该有切换库或者切换受话器(productID)");
            }
            productDefinition = productList.getItem(productionIndex);
            productID = productDefinition.getProductId();
            product = productDefinition.createProduct();
            // Taken from the product; the wireless control's value on the next line is only
            // logged, not stored.
            currentMemory = product.getCurrentMemory();
            ToastUtil.log("-----product.getCurrentMemory():%s", currentMemory);
            ToastUtil.log("-----wirelessControl.getCurrentMemory():%s", wirelessControl.getCurrentMemory());
            memories = product.getMemories();
            if (memories.getCount() == 0) {
                // Reporting does not stop the method: the loop below then runs zero times and
                // getItem(0) is still called on the empty list.
                AppHelper.reportError("memories的数量怎么会为0呢？？？" + "productIndex:" + productionIndex);
            }
            ToastUtil.log("=================================parameterLists Start=======================================:");
            for (int i = 0; i < memories.getCount(); i++) {
                ParameterList parameters = memories.getItem(i).getParameters();
                ToastUtil.log("-------------------------------------------");
                ToastUtil.log("X_WDRC_LowLevelGain[0]:%d", parameters.getById("X_WDRC_LowLevelGain[0]").getValue());
                ToastUtil.log("X_WDRC_HighLevelGain[0]:%d", parameters.getById("X_WDRC_HighLevelGain[0]").getValue());
                ToastUtil.log("X_WDRC_LowLevelThreshold[0]:%d", parameters.getById("X_WDRC_LowLevelThreshold[0]").getValue());
                ToastUtil.log("X_WDRC_HighLevelThreshold[0]:%d", parameters.getById("X_WDRC_HighLevelThreshold[0]").getValue());
                ToastUtil.log("X_WDRC_ChannelOutputLimit[0]:%d", parameters.getById("X_WDRC_ChannelOutputLimit[0]").getValue());
                ToastUtil.log("X_WDRC_CrossoverFrequency[0]:%d", parameters.getById("X_WDRC_CrossoverFrequency[0]").getValue());

                ToastUtil.log("X_WDRC_Enable:%d", parameters.getById("X_WDRC_Enable").getValue());
                ToastUtil.log("-------------------------------------------");
                // Entry i of parameterLists holds memory i's parameters, as long as the list was
                // empty on entry.
                parameterLists.add(parameters);
            }
            ToastUtil.log("=================================parameterLists End===parameterLists.size:%d====================================", parameterLists.size());
            // Always memory 0, not the currentMemory read above; parameters follows memoryA.
            memoryA = memories.getItem(0);      //get the first memory
            systemMemory = product.getSystemMemory();
            parameters = memoryA.getParameters();
            systemParameters = systemMemory.getParameters();
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            ToastUtil.e("initParameters--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Position in list of the product definition whose product id is productId, or the count of
     * the list when there is none.
     */
    private static int indexOfProduct(ProductDefinitionList list, int productId) {
        // Linear scan where the first matching id wins. With ids [3, 5], productId 5 gives 1 and
        // productId 9 gives 2, which initParameters turns into 1.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i).getProductId() == productId) {
                return i;
            }
        }
        return list.getCount();
    }


    /**
     * Sets is6HZ true only if every crossover value matches _6_HZ_CROSSOVER_FREQ_INDEX, stopping
     * at the first mismatch; values 1, 3, ... match at index 0, fail at index 1 and break with
     * false.
     */
    public void initCrossoverFrequency() {
        try {
            boolean preSetting = is6HZ;
            for (int i = 0; i < ChipConstant.CROSSOVER_FREQUENCY_SIZE; i++) {
                int value = ChipUtil.getChipCurrentParameterValue(this, R.string.sdk_crossover_frequency_param_id, i);
                ToastUtil.log("side:%s crossover-------[%d]:%d", side, i, value);
                is6HZ = value == ChipConstant._6_HZ_CROSSOVER_FREQ_INDEX[i];
                if (!is6HZ) {
                    break;
                }
            }
            // Event 251 is posted only when the result differs from the value held on entry.
            if (preSetting != is6HZ) {
                EventBusHelper.post(new MdlEventBus(251));
            }
            ToastUtil.log("side:%s 当前是6频点版本吗:%s 上一个是6频点版本吗:%s", side, is6HZ, preSetting);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            ToastUtil.e("initParameters--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }

    }


    private void whenDisconnected() {}


    /**
     * Builds a wireless adaptor for address, gives it the product manager's event handler,
     * attaches it to the manager's wireless control and passes the manager to SDKEventManager. On
     * ArkException the steps after the failing one are skipped, so communicationAdaptor or
     * wirelessControl can stay null or keep earlier objects.
     */
    public void setWirelessControlAndMemoryValues() {
        try {
            ToastUtil.log("调用什么setWirelessControlAndMemoryValues...address:%s", address);
            ProductManager productManager = ChipConfiguration.getInstance().getProductManager();
            communicationAdaptor = productManager.createWirelessCommunicationInterface(address);
            communicationAdaptor.setEventHandler(productManager.getEventHandler());
            wirelessControl = productManager.getWirelessControl();
            wirelessControl.setCommunicationAdaptor(communicationAdaptor);
            SDKEventManager.instance().setProductManager(productManager);
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            ToastUtil.e("setWirelessControlAndMemoryValues--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closes the device only when an adaptor exists and isConfigured is true; otherwise nothing
     * happens.
     */
    public void closeProduct() {
        if (null != communicationAdaptor) {
            try {
                if (isConfigured) {
                    communicationAdaptor.closeDevice();
                }
            } catch (ArkException e) {
                CrashReport.postCatchedException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless a product exists and isConfigured is true.
     */
    @Deprecated
    public void muteDevice(boolean mute) {
        try {
            if (product != null && isConfigured) {
                ToastUtil.log("%s muteDevice:%s", side, mute);
                product.muteDevice(mute);
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no product, when isConfigured is false, or when the library
     * throws.
     */
    public String getMacAddress() {
        try {
            if (null != product && isConfigured) {
                return product.getDeviceMACAddress();
            }
        } catch (ArkException e) {
            CrashReport.postCatchedException(e);
            ToastUtil.e("initParameters--ArkException:%s", e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public enum Side {
        Left, Right
    }

}
