/*
 * Drives a phone-number and SMS-code login screen. Tapping the code link validates the number,
 * starts a 60-second countdown on the handler and sends THGetVerCode. Tapping login validates,
 * shows a loading dialog, disables the button and sends THAppLogin. Replies arrive through
 * recvData while the fragment is registered with TDataRecvManager, between onTResume and onTPause.
 * A successful login reply triggers a second request through autoLoginZhongHui. Only a "0" code
 * from that request saves the token and phone, marks the app logged in and opens DrawerFragment.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.fragment.DrawerFragment;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.TLoadingDialog;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.model.http.client.THAppLogin;
import com.calsavan.calltaxi.model.http.client.THGetVerCode;
import com.calsavan.calltaxi.model.http.server.THAppLoginRes;
import com.calsavan.calltaxi.model.http.server.THGetVerCodeRes;
import com.calsavan.calltaxi.utils.StringUtil;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

@SuppressLint({"HandlerLeak", "InflateParams"})
public class TLoginFragment extends TBaseFragment implements View.OnClickListener,TIRecvData{
	private ImageButton btn_head_back;
	// Seconds left in the resend countdown, shared by the countdown task and recvData, which
	// zeroes it on failure.
	private int tvCounter = 60;
	private TextView txtInfoTitle;
	private EditText edt_phoneNum,edt_vcode;
	private TextView tv_vcode,tv_reg;
	private Button btn_login;
	// Title prefix; setAppTitle appends the current city name to it.
	private final String LOGINTITLE = "登录-";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        this.view = inflater.inflate(R.layout.f_login, null);
        btn_head_back = (ImageButton)view.findViewById(R.id.btn_head_back);
        btn_head_back.setOnClickListener(this);

		edt_phoneNum = (EditText)view.findViewById(R.id.edt_phoneNum);
		// Pre-fills the last saved phone number, using the freshly inflated field's text as the
		// default when none is stored.
		String lastPhoneNum = TTools.spGetInfo(TGlobalData.FLAG_SIM,edt_phoneNum.getText().toString());
		edt_phoneNum.setText(lastPhoneNum);
		
		edt_vcode = (EditText)view.findViewById(R.id.edt_vcode);
		
		tv_vcode = (TextView)this.view.findViewById(R.id.tv_vcode);
		tv_vcode.setOnClickListener(this);
		
		tv_reg = (TextView)this.view.findViewById(R.id.tv_reg);
		tv_reg.setOnClickListener(this);
		
		btn_login = (Button)this.view.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		txtInfoTitle = (TextView)view.findViewById(R.id.txt_info_title);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_head_back:
			TPageCtrl.backFragment();
			break;
		case R.id.tv_vcode:
			httpGetVerCode();
			break;
		case R.id.tv_reg:
			TRegisterFragment fragment = new TRegisterFragment();
			TPageCtrl.replaceFragment(fragment);
			break;
		case R.id.btn_login:
			httpCheckCode();
			break;
		default :
			break;
		}
	}
	
	@Override
	public void onTResume() {
		super.onTResume();
		setAppTitle();
		TDataRecvManager.getInstance().addRecver(this);
	}
	
	@Override
	public void onTPause() {
		super.onTPause();
		// The keyboard is hidden only when a focused view exists, because its window token is
		// needed.
		if (getActivity() != null && getActivity().getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
		// Unregistering here means replies that arrive while the fragment is paused are not
		// delivered to it.
		TDataRecvManager.getInstance().removeRecver(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending countdown tick so the task does not update tv_vcode after the
		// fragment is destroyed.
		handler.removeCallbacks(task);
	}
	
	@Override
	public void recvData(Object obj) {
		Log.i("", " -- recvData --"+obj);
		if(obj!=null){
			if(obj instanceof THGetVerCodeRes){//获取验证码
				THGetVerCodeRes retObj = (THGetVerCodeRes)obj;
				if(retObj.isSuccess()){
					ToastUtils.getInstance().showToast("请查收短信！");
				} else{
					// A zero counter sends the still-pending task into its else branch on its next
					// tick, so the countdown stops reposting.
					tvCounter = 0;
					tv_vcode.setClickable(true);
					tv_vcode.setText("获取验证码");	
					ToastUtils.getInstance().showToast("获取短信验证码失败！");
				}
			} else if(obj instanceof THAppLoginRes){//登录
				final THAppLoginRes retObj = (THAppLoginRes)obj;
				if(retObj.isSuccess()){	
					// The phone number is read once here and captured, so the callback stores this
					// value even if the field changes later.
					final String phone=edt_phoneNum.getText().toString();
					autoLoginZhongHui(phone, new Action1<JSONObject>() {
						@Override
						public void call(JSONObject jsonObject) {
							// The loading dialog shown by httpCheckCode is dismissed here on the
							// success path and in the else branch on failure.
							TLoadingDialog.getInstance().dismiss();
							if("0".equals(jsonObject.optString("code"))){
								try {
									// Expects "data" to be an array whose first object holds
									// "token". A missing field throws JSONException, which is only
									// printed, leaving the user on this screen with no message.
									String token = ((JSONObject) jsonObject.getJSONArray("data").get(0)).getString("token");
									SpUtils.getSp().write("backup_data", jsonObject.getString("data"));
									SpUtils.getSp().write("token",token);

									TTools.spSetInfo(TGlobalData.FLAG_SIM, phone);
									TTools.spSetInfo(TGlobalData.UNIQUE_CODE, retObj.getUnique_code());
									// The global sim is re-read from storage so it matches the
									// value just saved.
									TGlobalData.sim = TTools.spGetInfo(TGlobalData.FLAG_SIM, "");
									TGlobalData.isLogined=true;

									TPageCtrl.addFragment(new DrawerFragment(), false);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								ToastUtils.getInstance().showToast("登录失败,请重试");
							}
						}
					});
				}else{
					TLoadingDialog.getInstance().dismiss();
				}
				// Shown for both outcomes of the first login step, before the second request's
				// callback has run.
				ToastUtils.getInstance().showToast(retObj.getMsg());
			}else if(obj instanceof TMapUtil.MapChange){
				TMapUtil.MapChange mapChange = (TMapUtil.MapChange)obj;
				int locationsState=mapChange.getIsChanged();
				// Only location-change notices refresh the title; other map states are ignored.
				if(locationsState==TaxiEnums.CURRENT_LOCATIONSTATE.CURRENT_LOCATION_CHANGE)
					setAppTitle();
			}
			// Runs for every non-null object, including verification-code and map-change messages,
			// not only login replies.
			btn_login.setEnabled(true);
		}
	}

	/**
	 * 自动登录
	 */
	private void autoLoginZhongHui(String phone , Action1<JSONObject> callback) {

		Map<String,Object> map=new HashMap<String, Object>();
		map.put("phone",phone);
		map.put("clientVersion",MyApplication.getVersionName(getActivity()));
		map.put("clientOS", MyApplication.getOSName());

		SoapComm soapComm=new SoapComm();
		// Sends the phone, client version and OS name under "passengerautoLogin"/"getdata", and
		// hands the JSON reply to the callback.
		soapComm.soapQuest(soapComm.toInputData("passengerautoLogin","getdata",map),callback );
	
	}
	
	// The handler does no message handling of its own; it only schedules the countdown task.
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
		};
	};
	
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			// Each tick reposts before decrementing. Starting from 60, the first tick shows 59,
			// the sixtieth shows 0, and the sixty-first restores the link text and clickability.
			if(tvCounter > 0){
				handler.postDelayed(this, 1000);
				tvCounter--;
				tv_vcode.setText("剩"+tvCounter+"秒");
			} else{
				tv_vcode.setClickable(true);
				tv_vcode.setText("获取验证码");	
			}
		}
	};
	
	private void setAppTitle(){
		String cityName = TMapUtil.getInstance().getCityName();		
		// With no known city name, the title is left as it is.
		if(cityName!=null&&cityName.length()>0){
			txtInfoTitle.setText(LOGINTITLE+cityName);
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void httpGetVerCode(){
		if(!StringUtil.isPhoneNum(edt_phoneNum.getText().toString())){
			return;
		}
	    	
		// The counter is reset on every request, and making the link unclickable prevents a second
		// countdown from starting in parallel.
		tvCounter = 60;
		handler.postDelayed(task, 1000);
		tv_vcode.setClickable(false);
			
		THGetVerCode getVerCode = new THGetVerCode();
		getVerCode.setMobilenumber(edt_phoneNum.getText().toString());
		THttpUtils.getInstance().sendData(getVerCode);
	}
	
	/**
	 * 登录
	 */
	public void httpCheckCode() {
		if(!StringUtil.isPhoneNum(edt_phoneNum.getText().toString())){
			return;
		}
		// Returns early when the inherited isNull check on the code field returns true.
		if(isNull(edt_vcode, "短信验证码")){
			return;
		}
		
		TLoadingDialog.getInstance().showLoading("正在处理");
		// The button is re-enabled in recvData once any non-null reply arrives.
		btn_login.setEnabled(false);
		
		THAppLogin appLogin = new THAppLogin();
		appLogin.setMobilenumber(edt_phoneNum.getText().toString());
		appLogin.setCheckcode(edt_vcode.getText().toString());
		THttpUtils.getInstance().sendData(appLogin);
	}
}
