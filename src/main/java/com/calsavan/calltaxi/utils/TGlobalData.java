/*
 * Holds application-wide mutable state as static fields on top of TSysGlobalData. It covers server
 * and UDP endpoints, app keys, the login token and session flags, the current order and fetched
 * base data, and feature switches that other classes read and change directly.
 */
package com.calsavan.calltaxi.utils;

import com.calsavan.baselibs.proto.anno.TEnumAnno;
import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.calltaxi.model.http.server.THGetBaseData;

public class TGlobalData extends TSysGlobalData{
	
    public static boolean isTestPro = true;
    public static String TEST_IP = "http://127.0.0.1:";//测试地址

    public static final String APP_KEY_YD="";
    public static final String APP_KEY_HL="";
    public static final String APP_KEY_DC="YOUR_APP_KEY";

    public static boolean isActivityShow = false;
    
    //UDP相关 地址【内网或外网】 端口  通用IP和一键登录IP
    public static String udpTestIp = "127.0.0.1";//测试用赋值IP
    /**
     * Copies udpTestIp's value once at class initialization; later assignments to udpTestIp do not
     * carry over.
     */
    public static String udpNetTestIp = udpTestIp;//测试用赋值IP
    
    /**
     * Each ternary is evaluated once when the class initializes, so changing isTestPro later does
     * not switch udpIp or udpNetIp.
     */
    public static String udpIp= isTestPro ? udpTestIp : "192.168.2.78";
    public static int udpPort= 12345;
    
    public static String udpNetIp= isTestPro ? udpNetTestIp : "192.168.2.78";
    public static int udpNetPort= 12345;
    public static boolean isSameAboutUDP= true;

    public static boolean isHavePay= true;
    
    public static boolean isHaveYh= false;
    
    public static String FLAG_SIM = "FLAG_SIM";
    public static String sim="";
    
    public static String UNIQUE_CODE = "UNIQUE_CODE";
    
    public static String FLAG_TOKEN = "FLAG_TOKEN";
    //当前有效期的token
    public static String token="";
    
    public static boolean isLogined=false;
    
    public static THGetBaseData baseData=null;
    
    public static int currOrderId=0;
    
    public static boolean isHQ =false;
    
    /**
     * TMapUtil.initHttp checks this flag and does nothing while it is false.
     */
    public static boolean isDC = false;
    
    public static boolean isHL = false;
    
    public static String appkey = "";
    //程序控制开关，false表示策略停止，true表示策略开启
    public static boolean IS_CONTROL= true;
    
    //大串专线功能控制开关，false表示策略停止，true表示策略开启
    public static boolean IS_DELIVERY= true;
    
    //表示派单是否来自账户
    public static boolean isFromZH = false;
    
    //是否需要显示个人资料页面
    public static boolean isShowPersonInfo = false;
    
    //是否需要显示邀车规则页面
    public static boolean isShowYanche = false;
    
    /**
     * Byte codes labelled by TEnumAnno descriptions; in both groups 0 marks the positive state and
     * 1 the negative one.
     */
    public static class IS_SUCCESS {
        @TEnumAnno(desc="成功")
        public static byte SUCCESS=0;
        
        @TEnumAnno(desc="失败")
        public static byte FAILED=1;
    }
    
    public static class T_LOGINED {
        @TEnumAnno(desc="已登录")
        public static byte LOGIN=0;
        
        @TEnumAnno(desc="未登录")
        public static byte NO_LOGIN=1;
    }
    
}
