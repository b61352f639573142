/*
 * Checks the byte framing of two VMsg classes. The provisioning class round-trips a frame byte for
 * byte. The provisioningLocal class decodes its own encoding but gives null for input too short
 * for a header or for the body length it states.
 */
package encoder.vmukti.provisioning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The VMsg frame that the app and the camera exchange over MQTT: a 16-byte little-endian header, then the body. */
public class VMsgTest {

    @Test
    public void frameIsLittleEndianHeaderThenBody() {
        VMsg m = new VMsg();
        m.srcId = 0x01020304;
        m.dstId = VMsg.ADDR_ID_BROADCAST;
        m.msgType = VMsg.MSG_TYPE_GET_LIST;
        m.msg = new byte[] {7, 8, 9};
        m.msgLen = 3;

        byte[] frame = VMsg.encode(m);
        // Each header field is a 4-byte little-endian int: srcId 0x01020304 becomes 4, 3, 2, 1,
        // and msgLen 3 becomes 3, 0, 0, 0. The body follows, for 16 + 3 = 19 bytes in all.
        assertArrayEquals(new byte[] {4, 3, 2, 1, -1, -1, -1, -1, 54, 0, 0, 0, 3, 0, 0, 0, 7, 8, 9}, frame);

        VMsg back = VMsg.decode(frame);
        assertEquals(m.srcId, back.srcId);
        assertEquals(VMsg.ADDR_ID_BROADCAST, back.dstId);
        assertEquals(VMsg.MSG_TYPE_GET_LIST, back.msgType);
        assertArrayEquals(m.msg, back.msg);
    }

    @Test
    public void localFramesThatAreShortOrTruncatedAreRefused() {
        encoder.vmukti.provisioningLocal.VMsg m = new encoder.vmukti.provisioningLocal.VMsg();
        m.msgType = encoder.vmukti.provisioningLocal.VMsg.MSG_TYPE_SET_CONFIG;
        m.msg = "a=1".getBytes();
        m.msgLen = m.msg.length;
        byte[] frame = encoder.vmukti.provisioningLocal.VMsg.encode(m);

        assertArrayEquals(m.msg, encoder.vmukti.provisioningLocal.VMsg.decode(frame).msg);
        assertNull(encoder.vmukti.provisioningLocal.VMsg.decode(new byte[15]));
        // Dropping the last byte leaves one byte fewer than the msgLen in the header states.
        // decode refuses the frame rather than returning a shorter msg.
        byte[] truncated = java.util.Arrays.copyOf(frame, frame.length - 1);
        assertNull(encoder.vmukti.provisioningLocal.VMsg.decode(truncated));
    }
}
