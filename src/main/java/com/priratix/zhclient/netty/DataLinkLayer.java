/*
 * Frames and unframes messages for the socket link. Outgoing, a message gets an XOR checksum byte,
 * its 0x7d and 0x7e bytes are escaped, and the result is wrapped in 0x7e flags. Incoming, recv
 * appends chunks to one static buffer, and each recvOneMsg call cuts the first complete frame out
 * of it, unescapes it, checks the checksum and puts the body in oneMsg. All state is static and
 * shared, so there is one receive stream. messageSendSeq is a shared outgoing sequence number that
 * senders read and then increment.
 */
package com.priratix.zhclient.netty;

public class DataLinkLayer {
    /**
     * Body of the last frame that passed the checks, without its checksum byte; each successful
     * recvOneMsg replaces it, so read it before the next call.
     */
    public static byte[] oneMsg;
    private static byte[] recv_buffer = new byte[0];
    public static int messageSendSeq = 0;

    /**
     * Returns the body length on success, 0 if the buffer is empty or holds no 0x7e (the bytes are
     * then dropped), -1 if a frame is still incomplete, -2 on bad escaping and -3 on checksum
     * mismatch. Example: buffer 7e 01 02 03 7e 7e 05 yields body 01 02 and leaves 7e 05, so the
     * next call returns -1.
     */
    public static int recvOneMsg() {
        int ret = 0;

        if (recv_buffer.length == 0)
            return ret;

        int startPos = -1, endPos = -1;
        int i = 0;

        for (i = 0; i < recv_buffer.length; i++) {
            if (recv_buffer[i] == 0x7e) {
                if (startPos != -1) {
                    endPos = i;
                    break;
                } else {
                    startPos = i;
                }
            }
        }

        if (startPos == -1) {
            recv_buffer = new byte[0];
            return ret;
        }
        if (endPos == -1)
            return -1;

        /* 截取一个7E报文 */
        byte[] tmpBuf = new byte[endPos - startPos + 1];
        System.arraycopy(recv_buffer, startPos, tmpBuf, 0, tmpBuf.length);
        // Bytes before the opening flag and the whole frame, closing flag included, are removed
        // here, before any check, so a frame that then fails is still consumed.
        byte[] tmpBuf2 = new byte[recv_buffer.length - endPos - 1];
        System.arraycopy(recv_buffer, endPos + 1, tmpBuf2, 0, tmpBuf2.length);
        recv_buffer = tmpBuf2;

        //去除封装（0x7e）头尾
        tmpBuf2 = new byte[tmpBuf.length - 2];
        for (i = 0; i < tmpBuf2.length; i++) {
            tmpBuf2[i] = tmpBuf[i + 1];
        }
        //去转义
        byte[] tmpBuf3 = removeEscape(tmpBuf2);
        if (tmpBuf3 == null)
            return -2;
        /* 计算校验和 */
        byte checkRes = tmpBuf3[0];
        // XOR of every byte but the last, which is the sender's checksum; a one-byte frame
        // compares that byte with itself and yields an empty body, returning 0.
        for (i = 1; i < tmpBuf3.length - 1; i++) {
            checkRes ^= tmpBuf3[i];
        }
        if (checkRes != tmpBuf3[tmpBuf3.length - 1])
            return -3;

        /* 校验成功 */
        oneMsg = new byte[tmpBuf3.length - 1];
        for (i = 0; i < oneMsg.length; i++)
            oneMsg[i] = tmpBuf3[i];

        return oneMsg.length;
    }

    /**
     * Each 0x7e becomes 7d 02 and each 0x7d becomes 7d 01, so no flag byte remains inside a frame;
     * for example 30 7e gives 30 7d 02. j counts the bytes inserted so far.
     */
    private static byte[] addEscape(byte[] msg) {
        int i, j;
        int escNum = 0;
        byte[] packMsg;
        for (i = 0; i < msg.length; i++) {
            if (msg[i] == 0x7d || msg[i] == 0x7e) {
                escNum++;
            }
        }
        packMsg = new byte[msg.length + escNum];

        j = 0;
        for (i = 0; i < msg.length; i++) {
            packMsg[i + j] = msg[i];
            if (msg[i] == 0x7e) {
                packMsg[i + j] = 0x7d;
                j++;
                packMsg[i + j] = 0x02;
            } else if (msg[i] == 0x7d) {
                packMsg[i + j] = 0x7d;
                j++;
                packMsg[i + j] = 0x01;
            }
        }
        return packMsg;
    }

    private static byte[] removeEscape(byte[] packMsg) {
        int i, j;
        int staNum = 0;
        byte[] msg = null;

        if (packMsg.length == 0)
            return null;

        // First pass validates: every 0x7d must be followed by 01 or 02, and a trailing 0x7d is
        // rejected; staNum counts the pairs so the output size is known before copying.
        for (i = 0; i < packMsg.length - 1; i++) {
            if (packMsg[i] == 0x7d) {
                if (packMsg[i + 1] == 0x01 || packMsg[i + 1] == 0x02) {
                    staNum++;
                } else {
                    return null;
                }
            }
        }
        if (packMsg[packMsg.length - 1] == 0x7d)
            return null;

        msg = new byte[packMsg.length - staNum];
        j = 0;
        for (i = 0; i < msg.length; i++) {
            msg[i] = packMsg[i + j];
            if (msg[i] == 0x7d) {
                if (packMsg[i + j + 1] == 0x01)
                    msg[i] = 0x7d;
                else
                    msg[i] = 0x7e;
                j++;
            }
        }

        return msg;
    }

    /**
     * Only appends the chunk to the pending buffer; parsing happens in recvOneMsg.
     */
    public static void recv(byte[] data) {
        if (data == null || data.length == 0)
            return;
        byte[] tmpBuf = new byte[recv_buffer.length + data.length];
        System.arraycopy(recv_buffer, 0, tmpBuf, 0, recv_buffer.length);
        System.arraycopy(data, 0, tmpBuf, recv_buffer.length, data.length);
        recv_buffer = tmpBuf;
    }

    /*[消息头消息体]封包成[7e消息头消息体校验位7e]*/
    public static byte[] packMessage(byte[] msg) {
        // msg must hold at least one byte, since msg[0] seeds the checksum. Example: 01 02 gives
        // checksum 03 and frame 7e 01 02 03 7e.
        if (msg == null)
            return null;
        //添加校验位
        byte[] tmpBuf = new byte[msg.length + 1];
        byte checkRes = msg[0];
        tmpBuf[0] = msg[0];
        int i;
        for (i = 1; i < msg.length; i++) {
            int t_v = msg[i] & 0xff;
            // The compound XOR narrows the masked int back to a byte, so the result equals a plain
            // byte XOR.
            checkRes ^= t_v;
            tmpBuf[i] = msg[i];
        }
        tmpBuf[tmpBuf.length - 1] = checkRes;
        //添加转义
        tmpBuf = addEscape(tmpBuf);
        //添加封装（0x7e）
        byte[] packMsg = new byte[tmpBuf.length + 2];
        packMsg[0] = 0x7e;
        for (i = 0; i < tmpBuf.length; i++) {
            packMsg[i + 1] = tmpBuf[i];
        }
        packMsg[packMsg.length - 1] = 0x7e;

        return packMsg;
    }
}
