package ca.soldator.util;

/**
 * CRC-32C (Castagnoli, reflected polynomial 0x82F63B78), the checksum of a BLE frame. The 4 CRC
 * bytes follow the data least significant byte first.
 */
public class CRC32C {

    private static final int[] TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0x82F63B78 : c >>> 1;
            }
            TABLE[n] = c;
        }
    }

    /**
     * CRC-32C of data[0..length).
     */
    public static int crc32c(byte[] data, int length) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < length; i++) {
            crc = TABLE[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return ~crc;
    }

    /**
     * @return the CRC-32C of data as 4 bytes, least significant first
     */
    public static byte[] crc32c_bytes(byte[] data) {
        int crc = crc32c(data, data.length);
        return new byte[]{(byte) crc, (byte) (crc >>> 8), (byte) (crc >>> 16), (byte) (crc >>> 24)};
    }

    /**
     * @return a followed by b
     */
    public static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * @param frame data followed by its 4 CRC bytes, as crc32c_bytes gives them
     * @return true when the last 4 bytes are the CRC-32C of the bytes before them
     */
    public static boolean verify(byte[] frame) {
        if (frame == null || frame.length < 4) return false;
        int length = frame.length - 4;
        int crc = crc32c(frame, length);
        return (frame[length] & 0xFF) == (crc & 0xFF)
                && (frame[length + 1] & 0xFF) == ((crc >>> 8) & 0xFF)
                && (frame[length + 2] & 0xFF) == ((crc >>> 16) & 0xFF)
                && (frame[length + 3] & 0xFF) == ((crc >>> 24) & 0xFF);
    }

    /**
     * @return the bytes as two hex digits each, with no separator ("<null>" for null)
     */
    public static String encodeHex(byte[] bytes) {
        if (bytes == null) return "<null>";
        StringBuilder result = new StringBuilder();
        for (byte b : bytes)
            result.append(String.format("%02x", b));

        return result.toString();
    }
}
