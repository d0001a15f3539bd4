package com.calsavan.calltaxi.model.http;

import java.io.Serializable;

/**
 * HTTP 请求对象：Gson 序列化后作为 params 发送，类上的 THttpAnno 给出请求路径
 */
public interface TIHttpModel extends Serializable {
}
