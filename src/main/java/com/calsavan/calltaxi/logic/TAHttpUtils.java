/*
 * Performs HTTP GET and returns the body decoded as UTF-8, either on the calling thread or on a
 * new thread that hands the result to a THttpCb.
 */
package com.calsavan.calltaxi.logic;

import com.calsavan.baselibs.tools.TTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET：同步取应答正文，或在后台线程取完后回调
 */
public abstract class TAHttpUtils {
	/**
	 * Used for both the connect and the read timeout, 15000 ms each.
	 */
	private static final int TIME_OUT = 15 * 1000;

	/**
	 * @return 应答正文，失败返回 null
	 */
	public String doGet(String urlStr) {
		String res = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// A status other than 200 logs the code and returns null, without marking the network
			// down.
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				res = out.toString("UTF-8");
			}
			else {
				TTools.javaErr("http " + conn.getResponseCode() + " : " + urlStr);
			}
		}
		catch (Exception e) {
			TTools.javaErr(e);
			// Only an exception, such as a timeout, marks the network as disconnected.
			TGetNetConn.getInstance().setConn(false);
		}
		finally {
			if (null != conn) {
				conn.disconnect();
			}
		}
		return res;
	}

	public void doGetAsyn(final String urlStr, final THttpCb cb) {
		// A new thread per call; the callback also runs on that thread, not on the main thread,
		// and gets null on failure.
		new Thread() {
			@Override
			public void run() {
				String res = doGet(urlStr);
				if (null != cb) {
					cb.onRequestComplete(res);
				}
			}
		}.start();
	}
}
