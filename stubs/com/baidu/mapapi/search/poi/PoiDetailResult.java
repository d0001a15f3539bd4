package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A plain stand-in for Baidu's search SDK POI detail answer (the SDK is not served); the app never asks for one.
 */
public class PoiDetailResult extends SearchResult {
}
