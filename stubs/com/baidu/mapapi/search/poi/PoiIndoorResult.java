package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A plain stand-in for Baidu's search SDK indoor POI answer (the SDK is not served); the app never asks for one.
 */
public class PoiIndoorResult extends SearchResult {
}
