/*
 * Groups numeric and string code constants for orders, deliveries, cars, payments and coupons in
 * nested holder classes, each constant carrying a TEnumAnno description. Static blocks pass
 * selected holder classes to TEnumAnno.TEnum.parseEnum to fill the matching public HashMaps, which
 * are ready once the class has initialised. Some holders, such as T_IS_HECHEN, T_PAY_TYPE and
 * T_PAY_STATE, have no map and are used only as constants.
 */
package com.calsavan.calltaxi.model.http;

import android.annotation.SuppressLint;

import com.calsavan.baselibs.proto.anno.TEnumAnno;

import java.util.HashMap;

/**
 * Suppresses the lint hint to use SparseArray in place of the Integer-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class TaxiEnums {
	
	/**
	 * The goods levels are string codes "0" to "3", not ints.
	 */
	public static class DELIVERY_GOODS_LEVEl {
		@TEnumAnno(desc="普通级别，当天到货")
		public static final String DELIVERY_LEVEL_COMMON = "0";
		
		@TEnumAnno(desc="2小时内到货")
		public static final String DELIVERY_LEVEL_TWOHOUR = "1";
		
		@TEnumAnno(desc="5小时内到货")
		public static final String DELIVERY_LEVEL_FiveHOUR = "2";
		
		@TEnumAnno(desc="8小时内到货")
		public static final String DELIVERY_LEVEL_EIGHTHOUR = "3";
	}
	
	public static class DELIVERY_ORDER_TYPE {
		@TEnumAnno(desc="发送订单")
		public static final int DELIVERY_ORDER_SEND = 0;
		
		@TEnumAnno(desc="接收订单")
		public static final int DELIVERY_ORDER_RECV = 1;
	}
	
	/**
	 * The codes are not contiguous: 11 and 12 are absent, and 65 marks a service that is not
	 * enabled.
	 */
	public static class DELIVERY_ORDER_STATE {
		@TEnumAnno(desc="无车抢单")
		public static final int NO_CAR = 0;
		
		@TEnumAnno(desc="等待司机抢单")
		public static final int WAIT_DRIVER = 1;
		
		@TEnumAnno(desc="已有司机抢单")
		public static final int HAVE_DRIVER = 2;
		
		@TEnumAnno(desc="正在下发给车机抢单成功")
		public static final int GET_DEV_ORDER_SUCC = 3;
		
		@TEnumAnno(desc="抢单失败")
		public static final int GET_ORDER_FIAIL = 4;
		
		@TEnumAnno(desc="抢单成功")
		public static final int GET_ORDER_SUCC = 5;
		
		@TEnumAnno(desc="中心取消订单")
		public static final int CENTER_CANCEL = 6;
		
		@TEnumAnno(desc="司机取消订单")
		public static final int DRIVER_CANCEL = 7;
		
		@TEnumAnno(desc="订单完成")
		public static final int FINISH = 8;
		
		@TEnumAnno(desc="司机完成订单")
		public static final int DRIVER_FINISH = 9;
		
		@TEnumAnno(desc="搜索无车")
		public static final int SEARCH_CAR_NULL = 10;
		
		@TEnumAnno(desc="司机申请取消订单")
		public static final int DRIVER_REQ_CANCEL = 13;
		
		@TEnumAnno(desc="司机已接到包裹")
		public static final int PASS_ON_CAR = 14;
		
		@TEnumAnno(desc="订单正在执行")
		public static final int RUNNING = 25;
		
		@TEnumAnno(desc="订单过期")
		public static final int OUT_DATE = 98;
		
		@TEnumAnno(desc="初始")
		public static final int INIT = 99;
		
		@TEnumAnno(desc="未开通此项业务")
		public static final int NO_FUNC = 65;
	}

	/**
	 * These three maps are filled only by the static blocks at the end of the class, which run
	 * after all earlier initializers in textual order.
	 */
	public static HashMap<Integer, String> mapDeliveryOrderState = new HashMap<Integer, String>();
	public static HashMap<Integer, String> mapDeliveryOrderType = new HashMap<Integer, String>();
	public static HashMap<Integer, String> mapDeliveryGoodsLevel = new HashMap<Integer, String>();

	
	public static class CURRENT_LOCATIONSTATE{
    @TEnumAnno(desc = "不变")
    public static final int CURRENT_LOCATION_NO_CHANGE = 0;
    
    @TEnumAnno(desc = "改变")
    public static final int CURRENT_LOCATION_CHANGE = 1;
}
	
	/**
	 * Uses the same numbers as DELIVERY_ORDER_STATE, except that 14 is described as the passenger
	 * being aboard and 65 is absent.
	 */
	public static class ORDER_STATE {
	    @TEnumAnno(desc = "无车抢单")
	    public static final int STATE0 = 0;
	    
	    @TEnumAnno(desc = "等待司机抢单")
	    public static final int STATE1 = 1;
	    
	    @TEnumAnno(desc = "已有司机抢单")
	    public static final int STATE2 = 2;
	    
	    @TEnumAnno(desc = "正在下发给车机抢单成功")
	    public static final int STATE3 = 3;
	    
	    @TEnumAnno(desc = "抢单失败")
	    public static final int STATE4 = 4;
	    
	    @TEnumAnno(desc = "抢单成功")
	    public static final int STATE5 = 5;
	    
	    @TEnumAnno(desc = "中心取消订单")
	    public static final int STATE6 = 6;
	    
	    @TEnumAnno(desc = "司机取消订单")
	    public static final int STATE7 = 7;
	    
	    @TEnumAnno(desc = "订单完成")
	    public static final int STATE8 = 8;
	    
	    @TEnumAnno(desc = "司机完成订单")
	    public static final int STATE9 = 9;
	    
	    @TEnumAnno(desc = "搜索无车")
	    public static final int STATE10 = 10;
	    
	    @TEnumAnno(desc = "司机申请取消订单")
	    public static final int STATE13 = 13;
	    
	    @TEnumAnno(desc = "乘客已上车")
		public static final int STATE14 = 14;
		
		@TEnumAnno(desc = "订单正在执行")
		public static final int STATE25 = 25;
		
		@TEnumAnno(desc = "订单过期")
		public static final int STATE98 = 98;
		
		@TEnumAnno(desc = "初始")
		public static final int STATE99 = 99;
	}
	
	public static HashMap<Integer, String> mapOrderState = new HashMap<Integer, String>();
	static {
		// Fills mapOrderState from the annotated constants of ORDER_STATE; every map in this class
		// is filled the same way with the argument 2.
		TEnumAnno.TEnum.parseEnum(ORDER_STATE.class, 2, mapOrderState);
	}

	/**
	 * Codes 3 and 4 are not defined.
	 */
	public static class ORDER_TYPE {
		@TEnumAnno(desc="即时订单")
		public static final int ORDER_REAL = 0;
		
		@TEnumAnno(desc="预约订单")
		public static final int ORDER_BOOKING = 1;
		
		@TEnumAnno(desc="指派订单")
		public static final int ORDER_ZP = 2;
		
		@TEnumAnno(desc="代驾订单")
		public static final int ORDER_DJ = 5;
		
		@TEnumAnno(desc="网约车即时")
		public static final int NET_ORDER_REAL = 6;
		
		@TEnumAnno(desc="网约车预约")
		public static final int NET_ORDER_BOOKING = 7;
	}
	
	public static HashMap<Integer, String> mapOrderType = new HashMap<Integer, String>();
	static {
		TEnumAnno.TEnum.parseEnum(ORDER_TYPE.class, 2, mapOrderType);
	}

	/**
	 * 1 allows shared rides and 0 forbids them.
	 */
	public static class T_IS_HECHEN {
		@TEnumAnno(desc="可以合乘")
		public static final int CAN = 1;
		
		@TEnumAnno(desc="不许合乘")
		public static final int CAN_NOT = 0;
	}

	/**
	 * Here 0 means the feature is present, the reverse of the 1/0 convention in T_IS_HECHEN.
	 */
	public static class T_HAVE_FUNC {
		@TEnumAnno(desc="有功能")
		public static final int HAVE = 0;
		
		@TEnumAnno(desc="无功能")
		public static final int NO = 1;
	}

	public static class T_CAR_TYPE {
		@TEnumAnno(desc="普通")
		public static final int NORMAL = 1;
		
		@TEnumAnno(desc="残疾专用")
		public static final int DISABILITY = 2;
		
		@TEnumAnno(desc="高级")
		public static final int HIGH = 3;
		
		@TEnumAnno(desc="电召专用")
		public static final int CALL = 4;
	}
	
	public static class T_FUNCTIONCAR_TYPE{
		@TEnumAnno(desc="出租车")
		public static final int TAXI = 1;
		
		@TEnumAnno(desc="网约车")
		public static final int NETABOUTCAR = 2;
		
		@TEnumAnno(desc="代驾")
		public static final int DAIJIA = 3;
	}

	public static HashMap<Integer, String> mapCarType = new HashMap<Integer, String>();
	static {
		TEnumAnno.TEnum.parseEnum(T_CAR_TYPE.class, 2, mapCarType);
	}

	/**
	 * String codes naming the payment channel, unlike the numeric codes in PAY_TYPE.
	 */
	public static class T_PAY_TYPE {

		@TEnumAnno(desc="索要")
        public static final String GET = "GET";
		
		@TEnumAnno(desc="微信")
		public static final String WX = "WX_NATIVE";
		
		@TEnumAnno(desc="支付宝")
		public static final String ZFB = "ALI_QRCODE";
	}

	public static class T_PAY_STATE {
		@TEnumAnno(desc="未支付")
		public static final int PAY = 0;
		
		@TEnumAnno(desc="已支付")
		public static final int PAY_NOT = 1;
	}
	
	/**
	 * Numeric payment methods 0 to 4, described through mapPayType.
	 */
	public static class PAY_TYPE {
		
		@TEnumAnno(desc="现金")
		public static final int PAY_XJ = 0;
		
		@TEnumAnno(desc="市民卡")
		public static final int PAY_SMK = 1;
		
		@TEnumAnno(desc="银联")
		public static final int PAY_YL = 2;
		
		@TEnumAnno(desc="支付宝")
		public static final int PAY_ZFB = 3;
		
		@TEnumAnno(desc="微信")
		public static final int PAY_WX = 4;
	}
	
	/**
	 * The coupon codes are strings, so mapYhqType is keyed by String.
	 */
	public static class T_YHQ_TYPE {
		@TEnumAnno(desc="现金券")
		public static final String CASH = "0";
		
		@TEnumAnno(desc="折扣")
		public static final String DISCOUNT = "1";
	}

	/**
	 * String codes, described through mapYhqCarType.
	 */
	public static class T_YHQ_CAR_TYPE {
		
		@TEnumAnno(desc="出租车券")
		public static final String TAXI = "0";
		
		@TEnumAnno(desc="代驾券")
		public static final String DRIVER = "1";
		
		@TEnumAnno(desc="网约车")
		public static final String NET = "2";
	}
	
	/**
	 * Filled from CURRENT_LOCATIONSTATE: 0 means unchanged and 1 means changed.
	 */
	public static HashMap<Integer, String> currLocationState = new HashMap<Integer, String>();
    static {
        TEnumAnno.TEnum.parseEnum(CURRENT_LOCATIONSTATE.class, 2, currLocationState);
    }
	
	public static HashMap<String, String> mapYhqCarType = new HashMap<String, String>();
	static {
		TEnumAnno.TEnum.parseEnum(T_YHQ_CAR_TYPE.class, 2, mapYhqCarType);
	}
	
	public static HashMap<String, String> mapYhqType = new HashMap<String, String>();
	static {
		TEnumAnno.TEnum.parseEnum(T_YHQ_TYPE.class, 2, mapYhqType);
	}

	public static HashMap<Integer, String> mapPayType = new HashMap<Integer, String>();
	static {
		TEnumAnno.TEnum.parseEnum(PAY_TYPE.class, 2, mapPayType);
	}
	public static HashMap<Integer, String> functionCarType = new HashMap<Integer, String>();
	static {
		TEnumAnno.TEnum.parseEnum(T_FUNCTIONCAR_TYPE.class, 2, functionCarType);
	}
	static {
		 // The delivery maps are filled here at the end of class initialization, after every other
		 // map.
		 TEnumAnno.TEnum.parseEnum(DELIVERY_ORDER_STATE.class, 2, mapDeliveryOrderState);
	}
	static {
		 TEnumAnno.TEnum.parseEnum(DELIVERY_ORDER_TYPE.class, 2, mapDeliveryOrderType);
	}
	static {
		 TEnumAnno.TEnum.parseEnum(DELIVERY_GOODS_LEVEl.class, 2, mapDeliveryGoodsLevel);
	}
}
