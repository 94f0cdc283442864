package com.quarivik;

/**
 * This class is the main entry point of the SDK. All interaction starts from
 * here.
 */
public class ProductManager implements AutoCloseable
{
    /**
     * getInstance is static, so it is the way in, and the other entry objects come from an
     * instance: Library, CommunicationAdaptor, Manufacturing, WirelessControl and EventHandler.
     * Each returned object has its own close(). An int from CommunicationAdaptor.getLastError goes
     * to getErrorString or getDetailedErrorString, and getErrorCodeFromName maps a name to such a
     * code. endScanForWirelessDevices takes the AsyncResult from beginScanForWirelessDevices and
     * returns a ScanList of AdvertisementData. loadLibraryFromFile and setBLEDriverPath expect
     * absolute paths. When getCommunicationInterfaceCount returns 0, there is no interface name to
     * fetch.
     */
    @Override
    public void close() { this.deInit(); }
    /**
     * Gets the singleton instance of the ProductManager.
     */
    public static native ProductManager getInstance();
    /**
     * Version of the communication library included with the SDK.
     */
    public native int getVersion();
    /**
     * Path to the BLE Driver. Used to override the default BLE Driver path.
     */
    public native String getBLEDriverPath();
    /**
     * Path to the BLE Driver. Used to override the default BLE Driver path.
     * Must be an absolute path to the BLE Driver.
     */
    public native void setBLEDriverPath(String value);
    /**
     * Event handler to handle global SDK events.
     */
    public native EventHandler getEventHandler();
    /**
     * Object to handle Wireless interactions with the Peripherals via a RF
     * dongle.
     */
    public native WirelessControl getWirelessControl();
    /**
     * The API for performing production related operations.
     */
    public native Manufacturing getManufacturing();
    /**
     * Initiates an asynchronous operation to scan for available wireless
     * devices.
     * \param port [in] The port to scan for devices.
     * \param scanFilter [in] String to filter which devices will be returned.
     * \param connectFilter [in] String to filter to which devices a connection
     * is allowed.
     * \param scanForRepeaters [in] If true, only repeaters are returned.
     * \param programmerType [in] The type of wireless programmer to use.
     */
    public native AsyncResult beginScanForWirelessDevices(WirelessProgrammerType programmerType, String scanFilter, CommunicationPort port, String connectFilter, boolean scanForRepeaters);
    /**
     * Finishes an asynchronous operation to scan for available wireless
     * devices.
     * \param result [in] The AsyncResult object that describes the status of
     * the asynchronous operation.
     */
    public native ScanList endScanForWirelessDevices(AsyncResult result);
    /**
     * Creates a CommunicationAdaptor object.
     * \param filter [in] String to filter which device a connection is allowed
     * to.
     * \param protocol [in] The protocol to reach the product.
     * \param baud [in] The baud rate to use.
     */
    public native CommunicationAdaptor createCommunicationInterface(String filter, CommunicationPort protocol, String baud);
    /**
     * Creates a CommunicationAdaptor object.
     * \param id [in] Serial number or named Pipe name of the device to which
     * the wireless communication will be established.
     */
    public native CommunicationAdaptor createWirelessCommunicationInterface(String id);
    /**
     * Name of the communication interface at the specified index.
     * \param index [in] Index of the communication interface to get its name.
     */
    public native String getCommunicationInterfaceString(int index);
    /**
     * The current number of available communication interfaces.
     */
    public native int getCommunicationInterfaceCount();
    /**
     * Load the library from a file (requires FS access).
     * \param filePath [in] Absolute path of the library file on disk; the file
     * must exist. Must not be null.
     */
    public native Library loadLibraryFromFile(String filePath);
    /**
     * Get the list of peripherals connected to the iOS device on which the SDK
     * is running.
     */
    public native iOSConnectedDeviceList iOSGetConnectedDevices();
    /**
     * Returns the error code associated with an error name.
     * \param errorName [in] The error code name to look up.
     */
    public native int getErrorCodeFromName(String errorName);
    /**
     * Gets the description of any error.
     * \param code [in] The error code to describe.
     */
    public native String getErrorString(int code);
    /**
     * Returns the enum `ErrorCode` description constant associated with an
     * error code.
     * \param code [in] The error code to describe.
     */
    public native String getDetailedErrorString(int code);
    /**
     * Returns the enum `ErrorCode` description constant associated with an
     * error code.
     * \param errorName [in] The error code name in String to describe.
     */
    public native String getDetailedErrorStringFromName(String errorName);
    /**
     * Private; getInstance is the only way to obtain one.
     */
    private ProductManager(long peer) { _peer = peer; }
    private long _peer;
    private native void deInit();
    static { System.loadLibrary("SDJava"); }
}
