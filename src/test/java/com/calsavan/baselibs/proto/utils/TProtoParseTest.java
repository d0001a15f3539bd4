/*
 * Robolectric tests of two things: that TByteUtil writes numbers big-endian and converts bytes to
 * and from hex, and that TProtoParse writes a message object's fields in declared order and reads
 * them back. The second is checked for a TAProtocolItem subclass and for a plain class.
 */
package com.calsavan.baselibs.proto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calsavan.baselibs.proto.absclass.TAProtocolItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TProtoParseTest {

    public static class Item extends TAProtocolItem {
        byte b;
        short s;
        int i;
        byte dataLen;
        byte[] data;
        String tail;
    }

    public static class Plain {
        short s;
        int[] ids = new int[2];
        String name;
    }

    @Test
    public void byteUtilIsBigEndianAndHexRoundTrips() {
        TByteUtil u = new TByteUtil();
        byte[] buf = new byte[6];
        // 0x8102 is stored at offset 0 as 81 02 and the int at offset 2, so the six bytes hold the
        // two values back to back. hex2String gives upper case, and hexStringToByte accepts lower
        // case.
        u.putShort(buf, (short) 0x8102, 0);
        u.putInt(buf, 0xA1B2C3D4, 2);
        assertArrayEquals(new byte[]{(byte) 0x81, 0x02, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4}, buf);
        assertEquals((short) 0x8102, u.getShort(buf, 0));
        assertEquals(0xA1B2C3D4, u.getInt(buf, 2));
        assertEquals("8102A1B2C3D4", TByteUtil.hex2String(buf));
        // The offset form starts at index 4, leaving only the last two bytes.
        assertEquals("C3D4", TByteUtil.hex2String(buf, 4));
        assertArrayEquals(buf, TByteUtil.hexStringToByte("8102a1b2c3d4"));
    }

    @Test
    public void itemRoundTripsInDeclaredOrder() {
        Item item = new Item();
        item.b = -3;
        item.s = 513;
        item.i = -70000;
        item.dataLen = 2;
        item.data = new byte[]{9, 8};
        item.tail = "上车";
        byte[] bytes = item.proto2byte();
        // The sizes are byte 1, short 2, int 4, dataLen 1 and the two data bytes, plus 6 for the
        // two-character tail, which matches UTF-8's three bytes per character.
        assertEquals(1 + 2 + 4 + 1 + 2 + 6, bytes.length);
        assertEquals(item.getProtoItemLen(), bytes.length);
        // 513 is 0x0201, so the short follows the byte -3 as 02 01.
        assertArrayEquals(new byte[]{-3, 0x02, 0x01}, Arrays.copyOf(bytes, 3));
        // one trailing frame byte (protoFixLen) follows the variable-length tail
        byte[] msg = Arrays.copyOf(bytes, bytes.length + 1);
        Item back = (Item) new TProtoParse().byte2MsgBody(Item.class, msg, 0);
        assertEquals(item.b, back.b);
        assertEquals(item.s, back.s);
        assertEquals(item.i, back.i);
        assertArrayEquals(item.data, back.data);
        assertEquals("上车", back.tail);
    }

    @Test
    public void plainClassIsFilledToo() {
        Plain p = new Plain();
        p.s = 7;
        p.ids = new int[]{1, -2};
        p.name = "abc";
        TProtoParse parse = new TProtoParse();
        // By the sizes the Item test checks, s, the two ints and "abc" take 2 + 8 + 3 = 13 bytes,
        // so the copy to 14 adds one zero byte after the body, as msg does above.
        byte[] msg = Arrays.copyOf(parse.msgBody2byte(p), 14);
        Plain back = (Plain) parse.byte2MsgBody(Plain.class, msg, 0);
        assertEquals(7, back.s);
        // an array field that is already set is read at its length
        assertArrayEquals(new int[]{1, -2}, back.ids);
        assertEquals("abc", back.name);
    }
}
