/*
 * Shows the fee for a trip and lets the rider pay it by WeChat, Alipay or cash. The fee and order
 * details come from a TJPayNotice passed in the arguments under "payInfo", and a pay_fee of
 * "input" switches to a field where the rider types the amount. Tapping a mobile option sends a
 * pay-info request through THttpUtils. The server reply comes back through recvData, registered
 * with TDataRecvManager in onTResume, which hands WeChat data to the WeChat SDK and Alipay data to
 * a background PayTask. Outcomes from either route end in paySuccess and showInput(false), which
 * update the shared fee label and payment panel.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.dialog.THudProgressDialog;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.model.http.client.THGetWxPayInfo;
import com.calsavan.calltaxi.model.http.client.THGetZfbPayInfo;
import com.calsavan.calltaxi.model.http.client.THSurePay;
import com.calsavan.calltaxi.model.http.server.THGetWxPayInfoRes;
import com.calsavan.calltaxi.model.http.server.THGetZfbPayInfoRes;
import com.calsavan.calltaxi.model.http.server.THSurePayRes;
import com.calsavan.calltaxi.model.http.server.TWxPayRes;
import com.calsavan.calltaxi.model.udp.server.TJPayNotice;
import com.calsavan.calltaxi.utils.PayResult;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brasania.xtxbtaxiapp.dc.R;

@SuppressLint( { "InflateParams", "DefaultLocale" } )
public class TPayFragment extends TBaseFragment implements View.OnClickListener, TIRecvData
{
	// Sentinel pay_fee value, compared case-insensitively, that puts the screen into typed-amount
	// mode.
	private final String S_INPUT = "input";
	private TextView tv_alipay;
	private View ViewByAlipay;
	private TextView tv_wxpay;
	private View viewByWxpay;
	private TextView tv_fee;
	private TextView tv_note;

	private EditText et_fee;
	private LinearLayout ll_inputFee;
	private LinearLayout ll_zf;
	private ImageButton btn_head_back;
	// Order and fee data read from the arguments. The click handlers overwrite its fee fields
	// before a request and the request builders read it, so it must be non-null before either
	// runs.
	protected TJPayNotice payNotice = null;
	private TextView tv_xjpay;
	// Set only through showInput; when true the click handlers take the fee from et_fee instead of
	// payNotice.
	private boolean isInput = false;

	public TPayFragment()
	{
		super();
	}

	@Override
	@SuppressLint( "DefaultLocale" )
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		this.view = inflater.inflate(R.layout.f_pay, null);

		tv_fee = (TextView) view.findViewById(R.id.tv_fee);
		et_fee = (EditText) view.findViewById(R.id.et_fee);
		tv_note = (TextView) view.findViewById(R.id.tv_note);
		ll_inputFee = (LinearLayout) view.findViewById(R.id.ll_inputFee);
		ll_zf = (LinearLayout) view.findViewById(R.id.ll_zf);

		btn_head_back = (ImageButton) view.findViewById(R.id.btn_head_back);
		btn_head_back.setOnClickListener(this);

		tv_wxpay = (TextView) view.findViewById(R.id.tv_wxpay);
		viewByWxpay = view.findViewById(R.id.view_byWxpay);

		tv_alipay = (TextView) view.findViewById(R.id.tv_alipay);
		ViewByAlipay = view.findViewById(R.id.view_byAlipay);

		// A flag value of 0 shows the WeChat option and wires its click; any other value hides the
		// button and its divider, and no listener is attached.
		if (TGlobalData.baseData.getWxpay() == 0)
		{
			tv_wxpay.setVisibility(View.VISIBLE);
			viewByWxpay.setVisibility(View.VISIBLE);
			tv_wxpay.setOnClickListener(this);
		}
		else
		{
			tv_wxpay.setVisibility(View.GONE);
			viewByWxpay.setVisibility(View.GONE);
		}

		if (TGlobalData.baseData.getAlipay() == 0)
		{
			tv_alipay.setVisibility(View.VISIBLE);
			ViewByAlipay.setVisibility(View.VISIBLE);
			tv_alipay.setOnClickListener(this);
		}
		else
		{
			tv_alipay.setVisibility(View.GONE);
			ViewByAlipay.setVisibility(View.GONE);
		}

		tv_xjpay = (TextView) view.findViewById(R.id.tv_xjpay);
		tv_xjpay.setOnClickListener(this);

		try
		{
			// Any exception here, including missing arguments, is only logged, and the labels keep
			// their inflated text.
			payNotice = (TJPayNotice) getArguments().getSerializable("payInfo");
			if (payNotice != null)
			{
				String sFee = "";
				// An empty pay_fee shows an error text; "input" shows the entry field with an
				// empty label; anything else is shown with the yuan suffix, e.g. "25" becomes
				// "25元".
				if (payNotice.pay_fee.length() > 0)
				{
					if (payNotice.pay_fee.equalsIgnoreCase(S_INPUT))
					{
						showInput(true);
					}
					else
					{
						showInput(false);
						sFee = payNotice.pay_fee + "元";
					}
				}
				else
				{
					sFee = "参数获取异常";
				}
				tv_fee.setText(sFee);

				// The note appears only when the global isHaveYh flag is set and the notice
				// carries non-empty note text.
				if (true == TGlobalData.isHaveYh && payNotice.note.length() > 0)
				{
					tv_note.setText(payNotice.note);
					tv_note.setVisibility(View.VISIBLE);
					setNoteColor(payNotice.color);
				}
				else
				{
					tv_note.setVisibility(View.GONE);
				}
			}
		}
		catch (Exception e)
		{
			TTools.javaErr(e);
		}

		return view;
	}

	// Interprets color as hex RGB and forces full opacity by OR-ing in the alpha byte, e.g.
	// "FF0000" gives 0xFFFF0000. Black is applied first, so a null, empty or unparsable value
	// leaves black text.
	private void setNoteColor(String color)
	{
		int noteColor = Color.BLACK;
		tv_note.setTextColor(noteColor);
		if (null == color || color.length() < 1)
		{
			return;
		}
		try
		{
			noteColor = 0xFF000000 | Integer.parseInt(color, 16);
			tv_note.setTextColor(noteColor);
		}
		catch (NumberFormatException e)
		{
			TTools.javaErr(e);
		}
	}

	// Toggles between the typed-amount row and the fixed fee label, and records the mode for the
	// click handlers.
	private void showInput(boolean isInput)
	{
		this.isInput = isInput;
		if (true == isInput)
		{
			ll_inputFee.setVisibility(View.VISIBLE);
			tv_fee.setVisibility(View.GONE);
		}
		else
		{
			ll_inputFee.setVisibility(View.GONE);
			tv_fee.setVisibility(View.VISIBLE);
		}
	}

	// Returns 0.0 after a toast when the text does not parse as a number. Callers stop on any
	// value at or below zero, so an empty or bad entry cancels the payment.
	private double getInputFee()
	{
		double res = 0.0;

		if (null != et_fee.getText() && null != et_fee.getText().toString())
		{
			try
			{
				res = Double.parseDouble(et_fee.getText().toString());
			}
			catch (Exception e)
			{
				ToastUtils.getInstance().showToast("输入有误，请检查您的输入");
			}
		}

		return res;
	}

	// Any exception inside the switch, such as a pay_fee that Float.valueOf cannot parse, is
	// caught and only logged.
	@Override
	public void onClick(View v)
	{
		if (null == v)
		{
			return;
		}

		try
		{
			switch (v.getId())
			{
			case R.id.btn_head_back:
				TPageCtrl.backFragment();
				break;
			case R.id.tv_wxpay:
				if (null != payNotice)
				{
					// In test builds the fee is forced to 0.01 first; in input mode the typed
					// amount still replaces it on the next step.
					if (true == TGlobalData.isTestPro)
					{
						payNotice.totle_fee = 0.01;
						payNotice.pay_fee = "0.01";
					}

					if (true == isInput)
					{
						// The typed text is parsed again for each use, and a non-positive amount
						// returns without sending anything.
						if (0.0 >= getInputFee())
						{
							return;
						}
						payNotice.totle_fee = getInputFee();
						payNotice.pay_fee = getInputFee() + "";
					}

					// A zero or negative fee cannot go through a mobile payment, so the rider is
					// told to pay cash instead.
					if (Float.valueOf(payNotice.pay_fee) <= 0)
					{
						ToastUtils.getInstance().showToast("请选择现金支付");
						break;
					}

					sendWxPayInfo();
				}
				break;

			case R.id.tv_alipay:
				if (null != payNotice)
				{
					// Same fee preparation as the WeChat branch: test override, then typed amount,
					// then the positive-fee check.
					if (true == TGlobalData.isTestPro)
					{
						payNotice.totle_fee = 0.01;
						payNotice.pay_fee = "0.01";
					}

					if (true == isInput)
					{
						if (0.0 >= getInputFee())
						{
							return;
						}
						payNotice.totle_fee = getInputFee();
						payNotice.pay_fee = getInputFee() + "";
					}

					if (Float.valueOf(payNotice.pay_fee) <= 0)
					{
						ToastUtils.getInstance().showToast("请选择现金支付");
						break;
					}

					sendZfbPayInfo();
				}
				break;
			case R.id.tv_xjpay:
			{
				// Cash payment reports the order as paid with the phone number and leaves the page
				// at once. A failure reply is only shown later by recvData as a toast.
				THSurePay pay = new THSurePay();
				pay.setOrderId(payNotice.orderid);
				pay.setMobilenumber(TGlobalData.sim);
				THttpUtils.getInstance().sendData(pay);

				TPageCtrl.backFragment();
			}
				break;

			default:
				break;
			}
		}
		catch (Exception e)
		{
			TTools.javaErr(e);
		}
	}

	protected void sendWxPayInfo()
	{
		THGetWxPayInfo payInfo = new THGetWxPayInfo();
		sendWxPayInfo(payInfo);
	}

	// Copies the order, vehicle, driver and fee fields from payNotice into the request with pay
	// type "WX_NATIVE", sends it and shows the progress dialog. The reply arrives in recvData as
	// THGetWxPayInfoRes.
	protected void sendWxPayInfo(THGetWxPayInfo payInfo)
	{
		if (null == payInfo)
		{
			TTools.javaErr("----微信支付请求失败: " + payInfo);
		}
		payInfo.setCallfee(payNotice.totle_fee);
		payInfo.setMobilenumber(TGlobalData.sim);
		payInfo.setOrderId(payNotice.orderid);
		payInfo.setPayType("WX_NATIVE");
		payInfo.setCph(payNotice.cph);
		payInfo.setDevid(payNotice.devId + "");
		payInfo.setEmpcode(payNotice.empCode);
		payInfo.setScsj(payNotice.tradeTime);
		payInfo.setTripTicketNo(payNotice.tripTicketNo);
		payInfo.setMinus(payNotice.minus);
		payInfo.setPay_fee(payNotice.pay_fee);

		THttpUtils.getInstance().sendData(payInfo);
		THudProgressDialog.getInstance().show();
	}

	protected void sendZfbPayInfo()
	{
		THGetZfbPayInfo payInfo = new THGetZfbPayInfo();
		sendZfbPayInfo(payInfo);
	}

	// Fills the request from payNotice just like the WeChat version but with pay type
	// "ALI_QRCODE". The reply arrives in recvData as THGetZfbPayInfoRes.
	protected void sendZfbPayInfo(THGetZfbPayInfo payInfo)
	{
		if (null == payInfo)
		{
			TTools.javaErr("----支付宝支付请求失败: " + payInfo);
		}
		payInfo.setCallfee(payNotice.totle_fee);
		payInfo.setMobilenumber(TGlobalData.sim);
		payInfo.setOrderId(payNotice.orderid);
		payInfo.setPayType("ALI_QRCODE");
		payInfo.setCph(payNotice.cph);
		payInfo.setDevid(payNotice.devId + "");
		payInfo.setEmpcode(payNotice.empCode);
		payInfo.setScsj(payNotice.tradeTime);
		payInfo.setTripTicketNo(payNotice.tripTicketNo);
		payInfo.setMinus(payNotice.minus);
		payInfo.setPay_fee(payNotice.pay_fee);

		THttpUtils.getInstance().sendData(payInfo);
		THudProgressDialog.getInstance().show();
	}

	@Override
	public void onTResume()
	{
		super.onTResume();
		// Registering here lets recvData receive the pay-info and result replies. The matching
		// removal is in onDestroy, not onTPause, so replies that arrive while paused are still
		// handled.
		TDataRecvManager.getInstance().addRecver(this);

	}

	@Override
	public void onTPause()
	{
		super.onTPause();
		// Hides the progress dialog that the request builders showed, so it does not stay up over
		// another page.
		THudProgressDialog.getInstance().dismiss();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		TDataRecvManager.getInstance().removeRecver(this);
	}

	@SuppressLint( "HandlerLeak" )
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000"))
				{
					paySuccess(true);
				}
				else
				{
					// 8000 only shows a pending-confirmation toast and leaves the fee label
					// unchanged; any other status counts as failure and is logged with its memo.
					if (TextUtils.equals(resultStatus, "8000"))
					{
						Toast.makeText(TGlobalData.activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
					}
					else
					{
						paySuccess(false);
						TTools.javaDeb(payResult.getResult() + " , " + payResult.getResultStatus() + " , " + payResult.getMemo());
					}
				}
				// In every handled outcome the typed-amount row is hidden so the fee label with
				// the result text is visible.
				showInput(false);
			}
			catch (Exception e)
			{
				TTools.javaErr(e);
				ToastUtils.getInstance().showToast("支付宝支付失败，请选择其它支付方式");
			}
		}
	};

	// On success hides the payment options panel; on failure keeps it visible so the rider can
	// choose another method.
	private void paySuccess(boolean isSuccess)
	{
		if (true == isSuccess)
		{
			tv_fee.setText("支付成功");
			ll_zf.setVisibility(View.GONE);
		}
		else
		{
			tv_fee.setText("支付失败");
			ll_zf.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void recvData(final Object obj)
	{
		if (obj != null)
		{
			if (obj instanceof THGetWxPayInfoRes)
			{
				THGetWxPayInfoRes payInfoRes = (THGetWxPayInfoRes) obj;
				payWx(payInfoRes);
			}
			else if (obj instanceof THGetZfbPayInfoRes)
			{
				THGetZfbPayInfoRes payInfoRes = (THGetZfbPayInfoRes) obj;
				payZfb(payInfoRes);
			}
			else if (obj instanceof TWxPayRes)
			{
				TWxPayRes payRes = (TWxPayRes) obj;

				if (payRes.getErrCode() == 0)
				{
					paySuccess(true);
					showInput(false);
				}
				else if (-1 == payRes.getErrCode())
				{
					paySuccess(false);
					showInput(false);
				}
			}
			else if (obj instanceof THSurePayRes)
			{
				THSurePayRes payRes = (THSurePayRes) obj;
				
				if (payRes.isSuccess() == false)
				{
					ToastUtils.getInstance().showToast(payRes.getMsg());
				}
			}
		}
	}

	protected void payWx(THGetWxPayInfoRes payInfoRes)
	{
		if (payInfoRes != null)
		{
			if (payInfoRes.isSuccess() == false)
			{
				ToastUtils.getInstance().showToast(payInfoRes.getMsg());
			}
			else
			{

				try
				{
					String msg = payInfoRes.getMsg();
					if (payInfoRes.isSuccess() == false)
					{
						if (msg != null && msg.length() > 0)
						{
							ToastUtils.getInstance().showToast(msg);
						}
					}

					// Each PayReq field, including the signature, is copied from the server's
					// reply, so the client only relays it. sendReq returning false means the
					// WeChat app did not accept the request.
					THGetWxPayInfoRes.TJWxPayRes payRes = payInfoRes.getRv();

					PayReq req = new PayReq();
					req.appId = payRes.appid;
					req.packageValue = payRes.packageName;
					req.partnerId = payRes.partnerid;
					req.nonceStr = payRes.noncestr;
					req.sign = payRes.sign;
					req.prepayId = payRes.prepayid;
					req.timeStamp = payRes.timestamp;
					TTools.javaDeb("tWX", Thread.currentThread() + "----------" + req.getType() + "," + req);
					IWXAPI api = WXAPIFactory.createWXAPI(TGlobalData.context, "YOUR_WX_APP_ID");
					api.registerApp("YOUR_WX_APP_ID");
					boolean res = api.sendReq(req);
					if (!res)
					{
						ToastUtils.getInstance().showToast("微信支付失败，请选择其它支付方式");
					}
				}
				catch (Exception e)
				{
					ToastUtils.getInstance().showToast("微信支付失败，请选择其它支付方式");
					TTools.javaErr(e);
				}
			}
		}

	}

	// PayTask.pay waits for the Alipay flow to finish, so it runs on a new thread and posts its
	// result string to mHandler. The order string is the reply's payload turned into text.
	protected void payZfb(final THGetZfbPayInfoRes payInfoRes)
	{
		if (null != payInfoRes)
		{

			if (payInfoRes.isSuccess() == false)
			{
				ToastUtils.getInstance().showToast(payInfoRes.getMsg());
			}
			else
			{
				Runnable payRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// 构造PayTask 对象
							String url = payInfoRes.getRv() + "";
							PayTask alipay = new PayTask(TGlobalData.activity);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(url, true);

							TTools.javaDeb("----------- " + result);

							Message msg = new Message();
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
						catch (Exception e)
						{
							TTools.javaErr(e);
							ToastUtils.getInstance().showToast("支付宝支付失败，请选择其它支付方式");
						}
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		}

	}
}
