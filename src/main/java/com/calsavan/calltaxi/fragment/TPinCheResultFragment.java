/*
 * Shows the result of scanning a carpool QR code. It reads the scanned URL from the "weburl"
 * argument and fills five labels from its query string. The URL is opened in a WebView only when
 * it points at this app's own server. The query values are taken by position, not by key, so the
 * labels depend on the order of the parameters in the URL. Tapping the logo goes back and the
 * right-hand icon opens the menu page.
 */
package com.calsavan.calltaxi.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

public class TPinCheResultFragment extends TBaseFragment implements View.OnClickListener
{
	private TextView tvImt_AppTitle = null;

	public static void main(String[] args)
	{

	}

	private ImageView ivImt_logo;
	private ImageView ibtImt_rightMenu;
	private TextView txt_plate;
	private TextView txt_yyid;
	private TextView txt_sjdm;
	private TextView txt_devId;
	private TextView txt_name;

	@SuppressLint( "SetJavaScriptEnabled" )
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		this.view = inflater.inflate(R.layout.f_webview, null);

		ivImt_logo = (ImageView) view.findViewById(R.id.ivImt_logo);
		ivImt_logo.setOnClickListener(this);

		ibtImt_rightMenu = (ImageView) view.findViewById(R.id.ibtImt_rightMenu);
		ibtImt_rightMenu.setOnClickListener(this);

		tvImt_AppTitle = (TextView) view.findViewById(R.id.tvImt_AppTitle);
		tvImt_AppTitle.setText("扫码拼车");

		txt_plate = (TextView) view.findViewById(R.id.txt_plate);
		txt_yyid = (TextView) view.findViewById(R.id.txt_yyid);
		txt_sjdm = (TextView) view.findViewById(R.id.txt_sjdm);
		txt_devId = (TextView) view.findViewById(R.id.txt_devId);
		txt_name = (TextView) view.findViewById(R.id.txt_name);

		String res = "";
		try
		{
			res = getArguments().getString("weburl");
		}
		catch (Exception e)
		{
			TTools.javaErr(e);
		}

		// Only the part after the first "?" is read. With fewer than seven "&"-separated
		// parameters, e.g. "a=1&b=2", the labels keep their layout text.
		String[] urlParts = res.split("\\?");
		if (null != urlParts)
		{
			for (int i = 0; i < urlParts.length; i++)
			{
				TTools.javaDeb(urlParts[i]);
			}

			if (urlParts.length >= 2)
			{
				String[] queryParams = urlParts[1].split("\\&");
				for (int i = 0; i < queryParams.length; i++)
				{
					TTools.javaDeb(queryParams[i]);
				}

				// Positions 1, 2, 3, 4 and 6 are used, and positions 0 and 5 are skipped.
				if (queryParams.length >= 7)
				{
					txt_plate.setText(value(queryParams[4]));
					txt_devId.setText(value(queryParams[1]));
					txt_yyid.setText(value(queryParams[2]));
					txt_sjdm.setText(value(queryParams[3]));
					txt_name.setText(value(queryParams[6]));
				}
			}
		}
		// 本系统的二维码：http 地址，主机与本应用的服务器相同，路径含 wxpt 和 pcyw
		Uri uri = Uri.parse(res);
		String path = uri.getPath() == null ? "" : uri.getPath();
		// All three checks must pass: the scheme is exactly "http", the host matches
		// THttpUtils.QUERY_RSITE_HTTP, and the path contains both "wxpt" and "pcyw" in any order.
		// JavaScript is enabled only for such pages.
		if ("http".equals(uri.getScheme()) && Uri.parse(THttpUtils.QUERY_RSITE_HTTP).getHost().equals(uri.getHost())
				&& path.indexOf("wxpt") >= 0 && path.indexOf("pcyw") >= 0)
		{
			WebView webView = (WebView) view.findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(res);
		}
		else
		{
			Toast.makeText(TGlobalData.context.getApplicationContext(), "友情提醒：非本系统生成二维码!", Toast.LENGTH_SHORT).show();
		}

		TTools.javaDeb(res);

		return view;
	}

	/**
	 * 参数的值：等号后的部分；没有等号时为空
	 */
	private static String value(String param)
	{
		// The -1 limit keeps a trailing empty value, so "name=" yields an empty string. Only the
		// text between the first and second "=" is returned, so "k=a=b" yields "a".
		String[] kv = param.split("\\=", -1);
		return kv.length >= 2 ? kv[1] : "";
	}

	@Override
	public void onClick(View v)
	{
		if (null == v)
		{
			return;
		}

		switch (v.getId())
		{
		case R.id.ibtImt_rightMenu:
		{
			// Pushes a new menu page on each tap.
			TBaseFragment fragment = new TMenuFragment();
			TPageCtrl.addFragment(fragment);
		}
			break;
		case R.id.ivImt_logo:
		{
			TPageCtrl.backFragment();
		}
			break;
		}
	}
}
