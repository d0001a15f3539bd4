package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A plain stand-in for Baidu's search SDK geocode answer (the SDK is not served); the app never asks for one.
 */
public class GeoCodeResult extends SearchResult {
}
