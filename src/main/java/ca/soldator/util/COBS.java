package ca.soldator.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Consistent Overhead Byte Stuffing
 */
public class COBS {


    private final static String TAG = "COBS";

    /**
     * Code bytes are signed Java bytes, so a code of 255 is held and compared as (byte) 0xff,
     * which is -1.
     */
    private static final byte Unsigned255 = (byte) 0xff;

    /**
     * Encodes the input so that it contains no zero bytes.
     * Every block starts with a code byte holding the number of bytes
     * up to the next zero plus one. A block of 254 non-zero bytes
     * (code 255) is followed by a new block without an implied zero.
     * @param aInput byte input array
     * @return byte output array
     */
    public static byte[] encode (byte[] aInput) {

        // Null yields an empty array with no code byte. An empty array instead encodes to the
        // single byte 01.
        if (aInput == null) return new byte[0];

        // one extra code byte for every 254 input bytes plus the leading one
        byte[] result = new byte[aInput.length + aInput.length / 254 + 1];
        int codeIndex = 0;
        int currentResultIndex = 1;

        // The first block starts with code 1, which means no data bytes yet.
        result[codeIndex] = 1;

        // Example: 11 22 00 33 encodes to 03 11 22 02 33. The zero's slot becomes the code byte of
        // the next block.
        for (byte b : aInput) {
            int nextResultIndex;
            if (b == 0) {
                // zero byte detected, start a new block at the current position
                nextResultIndex = currentResultIndex + 1;
                result[currentResultIndex] = 1;
            } else {
                // non-zero byte detected, copy it over and count it
                result[codeIndex]++;
                result[currentResultIndex] = b;
                currentResultIndex++;
                // The increment wraps past 127 into negative values, so a full block shows up as
                // Unsigned255 rather than 255.
                if (result[codeIndex] != Unsigned255) {
                    continue;
                }
                // maxed out number of consecutive non-zeros, start a new block
                nextResultIndex = currentResultIndex + 1;
                // This code slot is reserved even if the input ends here. Exactly 254 non-zero
                // bytes therefore encode to 256 bytes ending in 01.
                result[currentResultIndex] = 1;
            }
            codeIndex = currentResultIndex;
            currentResultIndex = nextResultIndex;
        }

        // The buffer is sized for the worst case, and only the filled prefix is returned.
        return Arrays.copyOf(result, currentResultIndex);
    }

    /**
     * The inverse of the encode method. Do not call decode on
     * data which is known to be corrupted in transmission.
     * @param aInput byte input array
     * @return byte output array, or null if the input contains a zero code byte
     */
    public static byte[] decode (byte[] aInput) {

        // Null yields an empty array, not null. A null return is kept for a zero code byte.
        if (aInput == null) return new byte[0];

        // Decoded output is never longer than the input, so this buffer always has room.
        byte[] result = new byte[aInput.length];
        boolean zeroPending = false;
        int bytesUntilNextZero = 0;
        int currentIndex = 0;

        for (byte b : aInput) {

            // A pending zero is written only when another code byte arrives, so the zero implied
            // after the last block is dropped. For example, 04 11 22 33 decodes to 11 22 33.
            if (bytesUntilNextZero == 0) {
                // current byte tells us how many bytes until
                // next occurrence of zero byte

                // the previous block ended with a zero unless it was a full block
                if (zeroPending)
                    result[currentIndex++] = 0;

                if (b == 0) return null; // data not valid - accidentally inserted zeroes

                zeroPending = b != Unsigned255;
                // Code 255 means 254 data bytes with no zero after them. Code 1 means no data
                // bytes, only the pending zero.
                bytesUntilNextZero = (b & 0xff) - 1;
            } else {
                result[currentIndex++] = b;
                bytesUntilNextZero--;
            }
        }

        return Arrays.copyOf(result, currentIndex);
    }


    /**
     * Decode hex string to array of bytes
     * @param s String containing hex
     * @return byte output array in same order as string
     */
    private static byte[] decodeHex(String s) {
        // s must have an even length, or charAt(i + 1) throws. Each digit pair becomes one byte,
        // high digit first, so "4f" gives 0x4f.
        int len = s.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    /**
     * Returns the contents of byte array
     * @return String representation of bytes
     */
    private static String encodeHex(byte[] bytes) {
        // Digits are written with no separator between bytes.
        StringBuilder result = new StringBuilder();
        for (byte b : bytes)
            result.append(String.format("%02x", b));

        return result.toString();
    }

    /**
     * Method to test the COBS encode/decode operation
     */
    private static void testRoundTrip(String aString) {

        byte[] raw = decodeHex(aString);
        byte[] encoded = COBS.encode(raw);
        byte[] decoded = COBS.decode(encoded);

        Log.d(TAG, "r:" + encodeHex(raw));
        Log.d(TAG, "e:" + encodeHex(encoded));

        // decode returns null for a zero code byte, so the match check runs only on a decoded
        // array.
        if (decoded == null)
            Log.d(TAG, "Decode failed");
        else {
            Log.d(TAG, "d:" + encodeHex(decoded));
            Log.e(TAG, "match:" + Arrays.equals(raw, decoded));
        }
    }

    /**
     * Runs the round trips and reports only through the log. Nothing is asserted or returned.
     */
    public static void test() {

        testRoundTrip("4500002C4C79000040064F37");

        // length 0
        testRoundTrip("");

        // length 1
        testRoundTrip("00");

        // last byte zero
        testRoundTrip("31323300");

        // no zero byte
        testRoundTrip("313233");

        // one byte non-zero
        testRoundTrip("31");

        // middle byte zero
        testRoundTrip("31323300343536");

        // all zero bytes
        testRoundTrip("00000000000000000000");

        // leading zero, long run of non-zero bytes, then a zero
        testRoundTrip("00313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313131313100313233343536");

        // all nonzero bytes
        testRoundTrip("303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839");
    }
}
