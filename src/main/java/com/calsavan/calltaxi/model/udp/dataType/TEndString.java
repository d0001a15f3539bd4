/*
 * Encodes a string as its UTF-8 bytes followed by one zero terminator, for use as a protocol item.
 * setStr builds the byte form and keeps the string and bytes together. byte2proto reads bytes from
 * an offset up to and including the first zero and decodes them into the string. proto2byte
 * returns the stored bytes, and getProtoItemLen reports their length with the terminator counted.
 * A maxLen above zero caps the encoded length.
 */
package com.calsavan.calltaxi.model.udp.dataType;

import com.calsavan.baselibs.proto.absclass.TAProtoUtils;
import com.calsavan.baselibs.proto.absclass.TAProtocolItem;
import com.calsavan.baselibs.proto.anno.TProAnno;
import com.calsavan.baselibs.tools.TTools;

import java.util.ArrayList;
import java.util.Arrays;

public class TEndString extends TAProtocolItem{

	@TProAnno(isField = false)
	    private static final long serialVersionUID = -8284085090467153442L;
    @TProAnno(isField = false)
    public static final byte END_CHAR = 0;

    @TProAnno(isField = false)
    private int maxLen = 0;

    protected String CHARCODE = "UTF-8";

    private byte[] bValue;

    @TProAnno(isField = false)
    String str = "";

    public String getStr() {
        return str;
    }

    /**
     * Null becomes "", so "ab" gives [0x61, 0x62, 0]. maxLen counts the terminator: with maxLen 3,
     * "ab" (3 bytes) is stored, but "abc" (4 bytes) is only logged and the previous str and bValue
     * are kept.
     */
    public void setStr(String str) {
        byte[] bValue;
        try {
            if (str == null) {
                str = "";
            }

            byte[] bStr = str.getBytes(CHARCODE);

            bValue = new byte[bStr.length + 1];

            System.arraycopy(bStr, 0, bValue, 0, bStr.length);
            bValue[bValue.length - 1] = END_CHAR;

        } catch (Exception e) {
            // If encoding fails, the value becomes a bare terminator, while str still holds the
            // text that was passed in.
            bValue = new byte[]{END_CHAR};
            TTools.javaErr(e);
        }

        // 判断是否是超长
        if (this.maxLen > 0 && bValue.length > this.maxLen) {
            TTools.javaErr("str :" + str + " is too long\n");
        } else {
            this.bValue = bValue;
            this.str = str;
        }

    }



	public TEndString(int maxLen) {
        super();
        this.maxLen = maxLen;
    }

    public TEndString() {
        super();
    }

    public TEndString(String str) {
        super();
        this.setStr(str);

    }

    @Override
    public String toString() {
        return "TEndString [maxLen=" + maxLen + ", bValue=" + Arrays.toString(bValue) + ", str=" + str + "]";
    }



    /**
     * The terminator is kept in bValue so that getProtoItemLen tells the caller how far to move
     * past this item. maxLen is not applied here. If no zero byte comes before the end of msg, the
     * index exception is caught and logged, and str and bValue keep their old values.
     */
    @Override
    public void byte2proto(byte[] msg, int offset) {

        try {
            int index = offset;
            ArrayList<Byte> arrB = new ArrayList<Byte>();
            while (true) {
                arrB.add(msg[index]);
                if ( msg[index] == END_CHAR) {
                    break;
                }
                index++;
            }

            Object[] bInfo = arrB.toArray();
            this.bValue = new byte[bInfo.length];
            for (int i = 0; i < bInfo.length; i++) {
                bValue[i] = (Byte)bInfo[i];
            }

           // The length minus one drops the terminator, so [0x61, 0x62, 0] decodes to "ab".
           str = new String(bValue, 0, bValue.length - 1, CHARCODE);
           TTools.javaDeb("出租车-------"+str);
        } catch (Exception e) {
            TAProtoUtils.javaErr(e);
        }
    }

    @Override
    public byte[] proto2byte() {
        return bValue;
    }

    /**
     * Fills in a bare terminator when nothing has been set, so a default-built item reports length
     * 1. Until this runs or a value is set, proto2byte returns null.
     */
    @Override
    public int getProtoItemLen() {

        if (this.bValue == null) {
        	bValue = new byte[]{END_CHAR};
        }

        return this.bValue.length;
    }

}
