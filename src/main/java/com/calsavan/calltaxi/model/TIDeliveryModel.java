package com.calsavan.calltaxi.model;

import com.calsavan.calltaxi.model.http.TIHttpModel;

/**
 * 专线（包裹）请求标记：THttpUtils 把它发往基础数据的 deliveryUrl
 */
public interface TIDeliveryModel extends TIHttpModel {
}
