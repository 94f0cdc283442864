package ca.soldator.androidble;

/**
 * Represents the result of a BLE operation.
 */
public class BleResult {
    /**
     * Possible error results.
     */
    public enum BleResultEnum {
        /**
         * A 'read' operation completed successfully
         */
        BLE_RESULT_READ_DONE,
        /**
         * A 'write' operation completed successfully
         */
        BLE_RESULT_WRITE_DONE,
        /**
         * The requested time was exceeded.
         */
        BLE_RESULT_TIMED_OUT,
        /**
         * An unspecified error occurred.
         */
        BLE_RESULT_ERROR,
        /**
         * The attempted operation on the characteristic is not enabled.
         */
        BLE_RESULT_CHAR_DISABLED,
        /**
         * The BLE device is not connected.
         */
        BLE_RESULT_NOT_CONNECTED,
    }


    /**
     * Indicates if the requested operation succeeded and what (if any) error occurred.
     */
    public BleResultEnum result;

    /**
     * If a 'read' operation was successful, returns the data from the characteristic.
     */
    public byte[] data;

    /**
     * Additional information is available.
     */
    public String description;

    /**
     * Create a BleResult with just an error code.
     *
     * @param result Error code
     */
    public BleResult (BleResultEnum result) {
        // Only the result code is set, so toString prints it alone, as in
        // "BleResult(BLE_RESULT_TIMED_OUT)".
        this.result = result;
        this.data = null;
        this.description = null;
    }

    /**
     * Create a BleResult with an error code bundled with the result of a 'read'
     * operation.
     *
     * @param result Error code
     * @param data   Data resulting from 'read' operation
     */
    public BleResult (BleResultEnum result, byte[] data) {
        this.result = result;
        this.data = data;
        this.description = null;
    }

    /**
     * Create a BleResult with an error code bundled with a description.
     * @param result Error code
     * @param description Suggestion for possible solution.
     */
    public BleResult (BleResultEnum result, String description) {
        // data stays null, so toString leaves out the hex part.
        this.result = result;
        this.data = null;
        this.description = description;

    }

    /**
     * Create a BleResult with an error code bundled with data and a description.
     * @param result Error code
     * @param data Data resulting from 'read' operation
     * @param description Additional information
     */
    public BleResult (BleResultEnum result, byte[] data, String description) {
        this.result = result;
        this.data = data;
        this.description = description;
    }

    /**
     * Formats the bytes as space-separated hex values
     * @return hex string, or "<null>" for a null array
     */
    private static String encodeHex(byte[] bytes) {
        // toString never reaches here with null, because it returns earlier when data is null.
        if (bytes == null)
            return "<null>";

        StringBuilder result = new StringBuilder();
        // The first byte gets no leading space and later ones do, so {0x01, 0xab} gives "01 ab".
        // Negative bytes print as their unsigned two digits.
        String fmt = "%02x";
        for (byte b : bytes) {
            result.append(String.format(fmt, b));
            fmt = " %02x";
        }

        return result.toString();
    }

    @Override
    public String toString() {
        // When data is present, description is printed even if it is null, as in
        // "BleResult(BLE_RESULT_READ_DONE, 01 ab, null)". When data is null, a null description is
        // left out.
        if (data == null && description == null)
            return "BleResult(" + result + ")";
        else if (data == null)
            return "BleResult(" + result + ", " + description + ")";

        return "BleResult(" + result + ", " + encodeHex(data) + ", " + description + ")";
    }
}
