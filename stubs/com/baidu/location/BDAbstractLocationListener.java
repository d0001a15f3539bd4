package com.baidu.location;

/** A plain stand-in for Baidu's location listener: gets each fix of a {@link LocationClient}. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
