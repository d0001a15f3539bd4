package com.priratix.zhclient.netty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;
import java.util.Arrays;

/** The push channel's framing (DataLinkLayer): 7E flags, escaping, XOR checksum, reassembly. */
public class PushFramingTest {

    private static byte[] hex(String s) {
        byte[] b = new BigInteger("1" + s, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    @Test
    public void packEscapesAndChecksumsAndUnpacksBack() {
        // heartbeat with serial 0x7E7D: both flag bytes must be escaped
        byte[] header = hex("000200000138123456787E7D");
        byte[] frame = DataLinkLayer.packMessage(header);
        assertArrayEquals(hex("7E000200000138123456787D027D01307E"), frame);
        // authentication "AKEY-abc", serial 0 (a frame the server side reads)
        assertArrayEquals(hex("7E010200080138123456780000414B45592D616263617E"),
                DataLinkLayer.packMessage(hex("010200080138123456780000414B45592D616263")));

        DataLinkLayer.recv(frame);
        assertEquals(12, DataLinkLayer.recvOneMsg());
        assertArrayEquals(header, DataLinkLayer.oneMsg);
    }

    @Test
    public void badChecksumOrEscapeDropsOnlyThatFrame() {
        DataLinkLayer.recv(hex("7E000200000138123456780007357E"));
        assertEquals(-3, DataLinkLayer.recvOneMsg());
        DataLinkLayer.recv(hex("7E0002000001381234567800077D037E"));
        assertEquals(-2, DataLinkLayer.recvOneMsg());
        DataLinkLayer.recv(hex("7E000200000138123456780007347E"));
        assertEquals(12, DataLinkLayer.recvOneMsg());
    }

    @Test
    public void mergedAndSplitFramesAreReassembled() {
        // noise before the first flag, then two frames in one read
        DataLinkLayer.recv(hex("0102" + "7E000200000138123456780007347E" + "7E0002000001381234567800083B7E"));
        assertEquals(12, DataLinkLayer.recvOneMsg());
        assertEquals(7, DataLinkLayer.oneMsg[11]);
        assertEquals(12, DataLinkLayer.recvOneMsg());
        assertEquals(8, DataLinkLayer.oneMsg[11]);
        assertEquals(0, DataLinkLayer.recvOneMsg());
        // one frame over two reads
        DataLinkLayer.recv(hex("7E0002000001381234"));
        assertEquals(-1, DataLinkLayer.recvOneMsg());
        DataLinkLayer.recv(hex("56780007347E"));
        assertEquals(12, DataLinkLayer.recvOneMsg());
    }
}
