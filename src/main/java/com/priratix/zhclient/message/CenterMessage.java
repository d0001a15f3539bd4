/*
 * Base for the terminal's outgoing messages: subclasses fill ID and body, then constructMsgForSend
 * packs them behind a 12-byte header (ID, attribute, phone number, sequence). phoneNumber is
 * static and shared by every message, so initPhoneNumber has to run before the first send, or the
 * header carries the six zero bytes it starts with.
 */
package com.priratix.zhclient.message;

import com.priratix.zhclient.utils.CommonFunction;

public class CenterMessage {
    public int ID;
    public int attribute;
    public int sequence;
    public byte[] body;

    public static byte[] phoneNumber = new byte[6];

    /**
     * Copies exactly six bytes; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static void initPhoneNumber(byte[] bytes){
        for(int i=0; i<6; i++){
            phoneNumber[i] = bytes[i];
        }
    }



    public byte[] constructMsgForSend(int m_sequence, boolean isAttachedInfoExist) {
        int bLength = body == null ? 0 : body.length;
        byte[] bytes = new byte[12 + bLength];
        byte[] temp;

        temp = CommonFunction.intToTwoBytes(ID);
        bytes[0] = temp[0];
        bytes[1] = temp[1];

        // The low bits of the attribute carry the body length and bit 10 marks attached info: a
        // 5-byte body with attached info gives 5 | 1024 = 1029.
        int attr_local = bLength;
        if(isAttachedInfoExist){
            attr_local = attr_local | (1<<10);
        }
        temp = CommonFunction.intToTwoBytes(attr_local);
        bytes[2] = temp[0];
        bytes[3] = temp[1];

        for (int i = 0; i < 6; i++) {
            bytes[i + 4] = phoneNumber[i];
        }

        sequence = m_sequence;
        temp = CommonFunction.intToTwoBytes(sequence);
        bytes[10] = temp[0];
        bytes[11] = temp[1];

        for (int i = 0; i < bLength; i++) {
            bytes[i + 12] = body[i];
        }

        return bytes;
    }


    public void construct(int m_ID, int m_attribute, int m_sequence) {
        ID = m_ID;
        attribute = m_attribute;
        sequence = m_sequence;
        body = null;
    }

}
