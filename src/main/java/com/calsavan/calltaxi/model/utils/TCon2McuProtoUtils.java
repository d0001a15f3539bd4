/*
 * Computes a check byte by XOR-ing every byte of a frame except the first byte and the last two.
 */
package com.calsavan.calltaxi.model.utils;

import com.calsavan.baselibs.proto.absclass.TAProtoUtils;

public class TCon2McuProtoUtils extends TAProtoUtils {
    public static byte getCheckCode( byte[] msg ){
        byte res = 0x00;
        if( msg != null && msg.length > 2){
            // For a length-5 frame, indices 1 and 2 are XOR-ed; null or a length of 3 or less
            // gives 0.
            for(int i = 1; i< msg.length - 2; i++ ){
                res ^= msg[i];
            }
        }
        return res;
    }

}
