/*
 * Keeps the terminal's status flags as shared static booleans and converts them to and from a
 * 32-bit status word. The constructor snapshots the flags into four bytes for
 * LocationInfoReportMsg, and setLocationStatus decodes a received word back into the flags. Bits
 * 1-7 are used and bit 0 is never set or read.
 */
package com.priratix.zhclient.message;

import com.priratix.zhclient.utils.CommonFunction;

public class LocationStatus {


    public static boolean locationOn = true;
    public static boolean southLatitude = false;
    public static boolean westLongitude = false;
    public static boolean serviceOn = true;
    public static boolean locationEncryptionOn = false;
    public static boolean havePassenger = false;
    public static boolean dispatchOn = false;

    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public LocationStatus() {
        int info = 0;
        if (locationOn) {
            info = info | (1 << 1);
        }

        if (southLatitude) {
            info = info | (1 << 2);
        }

        if (westLongitude) {
            info = info | (1 << 3);
        }

        // serviceOn is inverted: bit 4 is set when the service is off. The default flags
        // (locationOn and serviceOn true, the rest false) therefore give info = 2.
        if (!serviceOn) {
            info = info | (1 << 4);
        }

        if (locationEncryptionOn) {
            info = info | (1 << 5);
        }

        if (havePassenger) {
            info = info | (1 << 6);
        }

        if (dispatchOn) {
            info = info | (1 << 7);
        }

        bytes = CommonFunction.intToFourBytes(info);
    }


    /**
     * All seven flags are overwritten from their bits; a clear bit 4 sets serviceOn true, matching
     * the inverted encoding.
     */
    public static void setLocationStatus(int info) {
        if ((info & (1 << 1)) == 0) {
            locationOn = false;
        } else {
            locationOn = true;
        }
        if ((info & (1 << 2)) == 0) {
            southLatitude = false;
        } else {
            southLatitude = true;
        }

        if ((info & (1 << 3)) == 0) {
            westLongitude = false;
        } else {
            westLongitude = true;
        }

        if ((info & (1 << 4)) == 0) {
            serviceOn = true;
        } else {
            serviceOn = false;
        }


        if ((info & (1 << 5)) == 0) {
            locationEncryptionOn = false;
        } else {
            locationEncryptionOn = true;
        }


        if ((info & (1 << 6)) == 0) {
            havePassenger = false;
        } else {
            havePassenger = true;
        }


        if ((info & (1 << 7)) == 0) {
            dispatchOn = false;
        } else {
            dispatchOn = true;
        }

    }

}
