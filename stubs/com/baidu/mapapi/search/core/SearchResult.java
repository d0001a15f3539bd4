package com.baidu.mapapi.search.core;

/**
 * A plain stand-in for Baidu's search SDK result base (the SDK is not served): the error of a search.
 */
public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
