package com.calsavan.calltaxi.model;

import com.calsavan.calltaxi.model.http.TIHttpModel;

/**
 * 网约车请求标记：THttpUtils 把它发往基础数据的 netCarUrl
 */
public interface TINetCarModel extends TIHttpModel {
}
