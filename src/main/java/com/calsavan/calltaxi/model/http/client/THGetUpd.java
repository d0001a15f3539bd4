package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

/**
 * 版本查询请求，发往 THttpUtils.QUERY_RSITE_HTTP
 */
@THttpAnno(reqType = "getUpd", desc = "检查更新")
public class THGetUpd implements TIHttpModel {
}
