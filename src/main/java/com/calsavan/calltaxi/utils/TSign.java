/*
 * Turns an HTTP model into a signed query string. getParm reads the request path from the model
 * class's THttpAnno, serializes the model with Gson, inserts a token field, then calls getSign.
 * getSign fills fixed entries, a millisecond timestamp and the URL-encoded JSON, and adds an sn
 * computed by funDealInfo over those entries. funDealInfo sorts the keys, joins "GET" with
 * name=value pairs, URL-encodes the result and passes it to TNDKTools.validcode. test02 recomputes
 * that value to compare it with a supplied sn.
 */
package com.calsavan.calltaxi.utils;

import com.google.gson.Gson;
import com.calsavan.baselibs.proto.utils.TByteUtil;
import com.calsavan.baselibs.tools.TNDKTools;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TSign {
	private TSign() {
	}

	private static TSign ins = new TSign();

	public static TSign getInstance() {
		if (ins == null)
			ins = new TSign();
		return ins;
	}

	public static HashMap<String, String> fixMap = new HashMap<String, String>();

	public static void main(String[] args) throws UnsupportedEncodingException {
	}

	/**
	 * 
	 * @param httpModel
	 * @return url地址 包含参数
	 */
	public String getParm(TIHttpModel httpModel) throws UnsupportedEncodingException {
		// Stays "" when the model is null, has no THttpAnno, has a null reqType or Gson returns
		// null; TTools.javaErr is called in the last three cases.
		String res = "";
		if(httpModel!=null)
		{
			Class<?> cls=httpModel.getClass();
			THttpAnno anno=cls.getAnnotation(THttpAnno.class);
			if(anno==null)
			{
				TTools.javaErr();
			}
			else
			{
				String reqType=anno.reqType();
				if(reqType==null)
				{
					TTools.javaErr();
				}
				else
				{
					String json=new Gson().toJson(httpModel);
					if(json==null)
					{
						TTools.javaErr();
					}
					else
					{
						// The token goes right after the opening brace, so {"a":1} becomes
						// {"token":"T","a":1}; an empty "{}" (length 2) is left as is, avoiding
						// {"token":"T",}.
						if (json.length()>2)
						{
							String sToken="\"token\":\""+TGlobalData.token+"\",";
							json="{"+sToken+json.substring(1);
						}
						HashMap<String, String> mParamsMap=getSign(json);
						// HashMap key order is unspecified, so the query order is arbitrary; only
						// the signature uses sorted order, and only params is URL-encoded.
						String[] key_ary = mParamsMap.keySet().toArray(new String[mParamsMap.size()]);
						// 遍历组装参数串
						StringBuffer basic_buffer = new StringBuffer();
						for (int i = 0; i < key_ary.length; i++) {
							String key = key_ary[i];
							String value = mParamsMap.get(key);
							basic_buffer.append(key + "=" + value + "&");
						}
						res = basic_buffer.toString();
						// Drops the trailing "&"; getSign always returns seven entries, so the
						// string is never empty here.
						res= res.substring(0, res.length() - 1);
						res= reqType+"?"+res;
						
					}	
				}	
			}
		}
		return res;
	}

	private HashMap<String, String> getSign(String sJson)
			throws UnsupportedEncodingException {
		HashMap<String, String> mParamsMap = new HashMap<String, String>();

		// ak:渠道代码
		mParamsMap.put("ak", "A01");
		// av:渠道版本号
		mParamsMap.put("av", "1.22");
		// iv:接口版本
		mParamsMap.put("iv", "2.1");
		// ts:当前时间戳（毫秒）
		mParamsMap.put("ts", String.valueOf(System.currentTimeMillis()));
		// st:签名验证码加密类型（MD5）
		mParamsMap.put("st", "MD5");
		// params:业务参数JSON字符串，UTF-8 URL编码
		mParamsMap.put("params",
				URLEncoder.encode(sJson, "utf-8").replace("+", "%20"));
		// sn:签名验证码
		mParamsMap.put("sn", funDealInfo(mParamsMap));

		return mParamsMap;
	}

	public static final class DataTypeUtil {

		public static String MD5(String src){
			// establish a md5 digest
			MessageDigest md;
			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				TTools.javaErr(e);
				return "";
			}
			// processing hashing
			md.update(src.getBytes());
			byte[] digest = md.digest();
			return TByteUtil.hex2String(digest);
		}

	}

	/**
	 * 按参数名升序拼接参数串，URL编码后生成签名
	 * 
	 * @param mParamsMap
	 * @return 签名值
	 */
	private static String funDealInfo(Map<String, String> mParamsMap) {
		String httpMethod = "GET";
		String basic_param_names_s[] = mParamsMap.keySet().toArray(new String[mParamsMap.size()]);
		// Sorting fixes the signed order regardless of map order: ak, av, iv, params, st, ts.
		Arrays.sort(basic_param_names_s);
		// 遍历组装参数串
		StringBuffer basic_buffer = new StringBuffer(httpMethod);
		for (int i = 0; i < basic_param_names_s.length; i++) {
			String name = basic_param_names_s[i];
			String name_value = mParamsMap.get(name);
			// Pairs are joined with no separator, giving "GETak=A01av=1.22iv=2.1params=...".
			basic_buffer.append(name + "=" + name_value);
		}
		
		String basic_string="";
		try {
			// If encoding throws, basic_string stays "" and that is what gets passed to validcode.
			basic_string = URLEncoder.encode(basic_buffer.toString(), "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			TTools.javaErr(e);
		}
		return TNDKTools.validcode(basic_string);
	}

	public static void test02(Map<String, String> params) {
		// Removes sn from the caller's map so the recomputed value covers the same entries that
		// were signed.
		String sn = params.remove("sn");
		String sReal = funDealInfo(params);
		if (sn.equals(sReal))
			System.out.println("true----------- " + "签名值相同");
		else
			System.out.println("false----------- " + "签名值不同");

	}

}
