package com.baidu.mapapi.map;

/** A plain stand-in for Baidu's overlay options: each kind makes its overlay. */
public abstract class OverlayOptions {
    abstract Overlay create();
}
