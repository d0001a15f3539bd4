/*
 * Keeps the terminal's alarm flags as static booleans shared across the app and converts them to
 * and from a 32-bit alarm word. setLocationAlarmStatus decodes a received word into the flags. The
 * constructor snapshots the current flags into four bytes, which LocationInfoReportMsg places at
 * the start of each location body. Changing a flag later does not alter an instance that is
 * already built.
 */
package com.priratix.zhclient.message;

import com.priratix.zhclient.utils.CommonFunction;

public class LocationAlarmStatus {

    public static boolean emergency = false;
    public static boolean overSpeed = false;
    public static boolean tiredDriving = false;
    public static boolean drivingOverTime = false;
    public static boolean parkingOverTime = false;
    public static boolean inOrOutArea = false;
    public static boolean inOrOutRoute = false;
    public static boolean tooLongOrTooShortOnRoute = false;
    public static boolean deviateFromRoute = false;
    /**
     * Four-byte encoding of the flags, fixed at construction.
     */
    private byte[] bytes;

    public byte[] getBytes() {
        return bytes;
    }

    public LocationAlarmStatus() {
        // Only bits 0-2 and 18-23 are ever set. With emergency and deviateFromRoute true, info = 1
        // + 8388608 = 8388609.
        int info = 0;
        if (emergency) {
            info = info | (1 << 0);
        }

        if (overSpeed) {
            info = info | (1 << 1);
        }

        if (tiredDriving) {
            info = info | (1 << 2);
        }

        if (drivingOverTime) {
            info = info | (1 << 18);
        }

        if (parkingOverTime) {
            info = info | (1 << 19);
        }

        if (inOrOutArea) {
            info = info | (1 << 20);
        }

        if (inOrOutRoute) {
            info = info | (1 << 21);
        }

        if (tooLongOrTooShortOnRoute) {
            info = info | (1 << 22);
        }

        if (deviateFromRoute) {
            info = info | (1 << 23);
        }

        bytes = CommonFunction.intToFourBytes(info);
    }


    /**
     * All nine flags are overwritten, so a bit that is clear in info clears its flag; bits outside
     * 0-2 and 18-23 are ignored.
     */
    public static void setLocationAlarmStatus(int info) {
        if ((info & (1 << 0)) == 0) {
            emergency = false;
        } else {
            emergency = true;
        }

        if ((info & (1 << 1)) == 0) {
            overSpeed = false;
        } else {
            overSpeed = true;
        }

        if ((info & (1 << 2)) == 0) {
            tiredDriving = false;
        } else {
            tiredDriving = true;
        }


        if ((info & (1 << 18)) == 0) {
            drivingOverTime = false;
        } else {
            drivingOverTime = true;
        }


        if ((info & (1 << 19)) == 0) {
            parkingOverTime = false;
        } else {
            parkingOverTime = true;
        }


        if ((info & (1 << 20)) == 0) {
            inOrOutArea = false;
        } else {
            inOrOutArea = true;
        }


        if ((info & (1 << 21)) == 0) {
            inOrOutRoute = false;
        } else {
            inOrOutRoute = true;
        }


        if ((info & (1 << 22)) == 0) {
            tooLongOrTooShortOnRoute = false;
        } else {
            tooLongOrTooShortOnRoute = true;
        }


        if ((info & (1 << 23)) == 0) {
            deviateFromRoute = false;
        } else {
            deviateFromRoute = true;
        }
    }

}
