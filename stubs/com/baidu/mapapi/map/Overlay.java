package com.baidu.mapapi.map;

/** A plain stand-in for an overlay on Baidu's map; it draws nothing. */
public class Overlay {
}
