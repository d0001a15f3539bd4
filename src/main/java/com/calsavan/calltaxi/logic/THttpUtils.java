/*
 * Sends request model objects to the order server over HTTP GET and hands each reply on for
 * parsing. sendData picks the base URL from the model's type (delivery, net-car or taxi), builds
 * the query through TSign and sends it asynchronously from the UI thread or blocking from other
 * threads. Every reply goes through one callback: an empty reply becomes a TResError notice and a
 * toast, a session-invalid reply opens the login page through handlerSession, and anything else
 * goes to THandlerHttp. The class also offers MD5-based signing helpers.
 */
package com.calsavan.calltaxi.logic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.calsavan.baselibs.proto.utils.TByteUtil;
import com.calsavan.baselibs.proto.utils.TDeclaredFields;
import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.fragment.TLoginFragment;
import com.calsavan.calltaxi.model.TIDeliveryModel;
import com.calsavan.calltaxi.model.TINetCarModel;
import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;
import com.calsavan.calltaxi.model.http.TResError;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.calsavan.calltaxi.utils.TSign;
import com.brasania.xtxbtaxiapp.dc.R;
import com.priratix.zhclient.utils.SpUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class THttpUtils extends TAHttpUtils {

	/**
	 * Read from string resources at class load. It is declared before ins, so its initializer runs
	 * first and the constructor's test-mode override is not overwritten afterwards.
	 */
	public static String QUERY_RSITE_HTTP = TGlobalData.context.getString(R.string.s_base_url);
	
	/**
	 * Built eagerly during class initialization; getInstance only creates a new one if this field
	 * has been cleared.
	 */
	private static THttpUtils ins = new THttpUtils();

	public static String keyString = "YOUR_SIGN_KEY";

    /**
     * The Handler is bound to the looper of the thread that constructs the instance, so the login
     * navigation runs there and not on the HTTP callback's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerSession = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// Does nothing when no page is open or the login page is already on top, so repeated
    		// invalid-session replies do not stack login pages.
    		if ((null != TPageCtrl.getLastFragment()) && (!(TPageCtrl.getLastFragment() instanceof TLoginFragment)) ) {
    			TBaseFragment f = new TLoginFragment();
    			TPageCtrl.addFragment(f);
				ToastUtils.getInstance().showToast("您已跨城市，请重新登录");
    		}
    	}
    };

	// 判断是否是wif连接
	private static boolean isWifiConnected(Context c)
	{
		ConnectivityManager manager=(ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info.isConnected();            
	}

	/**
	 * In test mode, points the base query URL at the test host on port 8444.
	 */
	private THttpUtils()
	{
		if (true == TGlobalData.isTestPro) {
			QUERY_RSITE_HTTP = TGlobalData.TEST_IP + "8444/McuAppQuery/HttpMCU";
		}
	}
	
	public static THttpUtils getInstance()
	{
		if (null == ins) {
			ins = new THttpUtils();
		}
		
		return ins;
	}
	
	
	/**
	 * Delivery models are checked first, so an object that implements both delivery and net-car
	 * interfaces goes to the delivery URL. A null object sends nothing and returns false.
	 */
	public boolean sendData(TIHttpModel object)
	{
		boolean res = false;
		
		if (null == object) {
		}
		else {
			if (true == TIDeliveryModel.class.isAssignableFrom(object.getClass())) {
				res = sendDeliveryData(object);	
			}
			else if (true == TINetCarModel.class.isAssignableFrom(object.getClass())) {
				res = sendNetData(object);
			} 
			else {
				res = sendTaxiData(object);				
			}
		}
		
		return res;
	}
	
	private boolean sendDeliveryData(TIHttpModel object)
	{
		boolean res = false;

		// Without base data there is no URL. The method logs, shows the city code in a toast, asks
		// TMapUtil to re-initialise HTTP and returns false without sending, so the caller must
		// resend later.
		if (null != TGlobalData.baseData) {
			String side = TGlobalData.baseData.getDeliveryUrl();

			// Test mode ignores the server-provided URL and uses the test host's delivery path on
			// port 5911.
			if (true == TGlobalData.isTestPro) {
				side = TGlobalData.TEST_IP + "5911/OrderSrv/delivery";
			}

			res = sendData(side, object);
		}
		else {
			TTools.javaErr("TGlobalData.baseData is null ");
			ToastUtils.getInstance().showToast("网络初始化错误："+TMapUtil.getInstance().getCityCode());
			TMapUtil.getInstance().initHttp();
		}
		
		return res;
	}
	
	private boolean sendTaxiData(TIHttpModel object)
	{
		boolean res = false;

		// Same fallback as the delivery branch, using the taxi site URL or the test passengerApp
		// path.
		if (null != TGlobalData.baseData) {
			String side = TGlobalData.baseData.getSite();

			if (true == TGlobalData.isTestPro) {
				side = TGlobalData.TEST_IP + "5911/OrderSrv/passengerApp";
			}

			res = sendData(side, object);
		}
		else {
			TTools.javaErr("TGlobalData.baseData is null ");
			ToastUtils.getInstance().showToast("网络初始化错误："+TMapUtil.getInstance().getCityCode());
			TMapUtil.getInstance().initHttp();
		}
		
		return res;
	}

	private boolean sendNetData(TIHttpModel object)
	{
		boolean res = false;

		// Same fallback as the delivery branch, using the net-car URL or the test netCar path.
		if (null != TGlobalData.baseData) {
			String side = TGlobalData.baseData.getNetCarUrl();

			if (true == TGlobalData.isTestPro) {
				side = TGlobalData.TEST_IP + "5911/OrderSrv/netCar";
			}

			res = sendData(side, object);
		}
		else {
			TTools.javaErr("TGlobalData.baseData is null ");
			ToastUtils.getInstance().showToast("网络初始化错误："+TMapUtil.getInstance().getCityCode());
			TMapUtil.getInstance().initHttp();
		}
		
		return res;
	}
	

    /**
     * Builds "reqType?fix.name=value&..." from the class-level and field-level THttpAnno. For
     * example, reqType "login" and an unannotated field phone holding "1 2" give
     * "login?action.phone=1+2". It returns "" on a null object, a missing annotation or any
     * reflection error.
     */
    private String getParm(TIHttpModel o)
    {
    	String res = "";
    	
    	if (null != o) {
    		try {
    			Class<?> cls = o.getClass();
    			THttpAnno clsAnno = cls.getAnnotation(THttpAnno.class);
    			
    			if (null == clsAnno) {
    				TTools.javaErr();
    			}
    			else {
        			String reqType = clsAnno.reqType();
        			if (null == reqType) {
        				TTools.javaErr();
        			}
        			else {
        				// The parameter order follows the order this helper returns the fields in.
        				Field[] f = TDeclaredFields.getDeclaredFieldsOrder(cls);	//获取声明字段	
        				String parms = "";
        				if (null != f) {
        					for (Field element : f) {
        						if (null != element) {
        							element.setAccessible(true);         						
        							THttpAnno anno = element.getAnnotation(THttpAnno.class);         							

        							// Fields without an annotation get the "action" prefix;
        							// annotated fields use their own fix.
        							String fix = "action";
        							if (null != anno) {
        								// An annotation with isField false leaves the field out of
        								// the query.
        								if (false == anno.isField()) {
        									continue;
        								}
        								fix = anno.fix();
        							}
            	            		
        	            			Object dataStr = element.get(o);
        	            			
        	            			Object ret = "";    	            			

        	            			// A null field value is still sent, as an empty value.
        	            			if (null != dataStr) {
            	            			ret = dataStr;
            						}

        	            			parms += "&"+ fix + "." + element.getName() + "=" + URLEncoder.encode(ret.toString());
        						}
        					}
        				}
        				
        				// Removes the leading "&". When no field qualifies, parms stays "" and the
        				// result is "reqType?".
        				if (parms.length() > 1) {
        					parms = parms.substring(1);
        				}

        				res = reqType + "?" + parms;
        			}
    			}			
    		}
    		catch (Exception e) {
				TTools.javaErr(e);
			}
    	}
    	
		return res;
    }

	/**
	 * Returns true once the request has been issued, not when the reply succeeds. It returns false
	 * for a null object, an empty URL or an exception while building or sending.
	 */
	public boolean sendData(String sideUrl, TIHttpModel object)
	{		
		boolean res = false;
		
		if (null == object) {
		}
		else if (null == sideUrl || 0 >= sideUrl.length()) {
		}
		else {
	        try {
		        // A disconnected state only shows a toast; the request is still attempted, and a
		        // later non-empty reply sets the flag back to true.
		        if (false == TGetNetConn.getInstance().isConn()) {
		        	ToastUtils.getInstance().showToast("网络连接断开，请检查您的网络"); 
		        }

	            THttpCb cb = new THttpCb() {		
					@Override
					public void onRequestComplete(String result) {
		        		try {
		        			TTools.javaDeb("recv : " + result);
							// A null or empty reply is turned into a TResError carrying the
							// original request, so views waiting on it are notified. The toast
							// uses the class's desc when that is non-empty.
							if (result == null || result.length() <= 0) {
			                    TResError resp = new TResError();
			                    resp.setSer(object);
			                    String aDesc = "网络连接错误，";
			                    Class<?> cls = object.getClass();
			                    THttpAnno clsAnno = cls.getAnnotation(THttpAnno.class);
			            		if (null != clsAnno) {
			            			String desc = clsAnno.desc();
			            			if (null != desc && 0 < desc.length()) {
			            				aDesc = desc + "错误,";
									}
			            		}

			                    TDataRecvManager.getInstance().noticeView(resp);
			                    ToastUtils.getInstance().showToast( aDesc + "请检查您的网络"); 
			                }
			                else {
			                	TGetNetConn.getInstance().setConn(true);

			                	//拼包
								result = result.substring(0, result.lastIndexOf('}') + 1);
								result = changeTestIp(result);
								
								// The session check comes before parsing, so an invalid-session
								// reply never reaches the JSON handler.
								if (true == isSessionInvalid(result)) {
									handlerSession.sendEmptyMessage(0);
								}
								else {
									// The request's class is passed along with the JSON to the
									// handler.
									THandlerHttp.getInstance().handleJson(result, object.getClass());									
								}
			                }
		        		}
		        		catch (Exception e) {
		        			TTools.javaErr(e);
		        		}
					}
				};
				
				TTools.javaDeb("sendData " + object);
				// Reloads the stored token into the global before the parameters are built, so
				// each request sees the latest saved value.
				TGlobalData.token = SpUtils.getSp().read("token", "");
				String parm = TSign.getInstance().getParm(object); 
				String urlStr = sideUrl + "/" + parm;
				
				urlStr = changeTestIp(urlStr);					
				
				// On the UI thread the request runs asynchronously. On any other thread doGet
				// blocks, and the callback runs inline before sendData returns.
				if (true == Thread.currentThread().equals(TSysGlobalData.uiThread)) {
					doGetAsyn(urlStr, cb);					
				}
				else {
					String receive = doGet(urlStr);
					cb.onRequestComplete(receive);
				}
				
				res = true;
	        }
	        catch (Exception ex) {
	        	TTools.javaErr(ex);
	            res = false;
	        }
		}
        
        return res;
	}
	
	
	/**
	 * A plain substring match against the server's session-expired message; null counts as valid.
	 */
	private boolean isSessionInvalid(String result)
	{
		boolean res;
		
		if (null == result) {
			res = false;
		}
		else if (true == result.contains("session失效,请重新登陆")) {			
			res = true;
		}
		else {
			res = false;
		}
		
		return res;
	}
	
	private static String changeTestIp(String str)
	{
		String res = str;
		
		// Only changes the string in test mode when Wi-Fi is not connected; otherwise the input is
		// returned as is.
		if (true == TGlobalData.isTestPro) {
			if (false == isWifiConnected(TGlobalData.context)) {
				res = str.replace("", "");
			}
		}
		
		return res;
	}
	
	
	
	/**
	 * MD5加密算法
	 * 
	 * @param strInfo 加密字符串
	 * @return 加密后的字符串
	 */
	private static String MD5(String strInfo)
	{
		MessageDigest md = null;
		try {
			// Returns "" when the MD5 algorithm cannot be obtained.
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			TTools.javaErr(e);
			return "";
		}
		// Uses the platform default charset; the 16-byte digest is turned into text by
		// TByteUtil.hex2String.
		md.update(strInfo.getBytes());
		byte[] b = md.digest();
		return TByteUtil.hex2String(b);
	}
	

	/**
	 * Signs by taking the MD5 of the text followed by the key, with no separator. It returns "" if
	 * hashing fails.
	 */
	public static String sign(String text, String key)
	{

		String s = text + key;

		String resultString = "";

		try {
			resultString = MD5(s);
		} catch (Exception e) {
			TTools.javaErr(e);
		}

		return resultString;
	}
}
