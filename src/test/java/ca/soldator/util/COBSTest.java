/*
 * Checks COBS on a frame holding a zero, on a full 254-byte block and on a malformed input.
 */
package ca.soldator.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import org.junit.Test;

public class COBSTest {

    @Test
    public void frameWithZerosRoundTripsWithoutZeroBytes() {
        byte[] frame = {0x11, 0x22, 0x00, 0x33};
        byte[] encoded = COBS.encode(frame);
        // 0x03 means two data bytes then an implied zero, and 0x02 means one data byte then the
        // end, so no zero byte is left in the output.
        assertArrayEquals(new byte[] {0x03, 0x11, 0x22, 0x02, 0x33}, encoded);
        assertArrayEquals(frame, COBS.decode(encoded));
    }

    @Test
    public void fullBlockOf254BytesGetsNoImpliedZero() {
        byte[] frame = new byte[254];
        Arrays.fill(frame, (byte) 0x31);
        byte[] encoded = COBS.encode(frame);
        // The 0xff code byte, the 254 data bytes and one further code byte make 256.
        assertEquals(256, encoded.length);
        assertEquals((byte) 0xff, encoded[0]);
        assertArrayEquals(frame, COBS.decode(encoded));
    }

    @Test
    public void zeroCodeByteIsRefused() {
        // 0x02 points to index 2 for the next code byte, and a code of 0 there is invalid, so
        // decode returns null.
        assertNull(COBS.decode(new byte[] {0x02, 0x11, 0x00, 0x33}));
    }
}
