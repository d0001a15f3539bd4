/*
 * Delivers responses and notices to registered pages. noticeView can be called on any thread and
 * posts the delivery to the main thread, where each receiver gets the object in turn.
 */
package com.calsavan.calltaxi.logic;

import android.os.Handler;
import android.os.Looper;

import com.calsavan.baselibs.tools.TTools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应答/通知分发：任意线程 noticeView，在主线程交给每个已登记的页面
 */
public class TDataRecvManager {
	private static TDataRecvManager ins = new TDataRecvManager();

	/**
	 * Copy-on-write, so receivers can add or remove themselves during delivery without breaking
	 * the loop.
	 */
	private final List<TIRecvData> recvers = new CopyOnWriteArrayList<TIRecvData>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static TDataRecvManager getInstance() {
		return ins;
	}

	public void addRecver(TIRecvData recver) {
		// Null and duplicates are ignored, so no receiver gets the same object twice.
		if (null != recver && !recvers.contains(recver)) {
			recvers.add(recver);
		}
	}

	public void removeRecver(TIRecvData recver) {
		recvers.remove(recver);
	}

	public void noticeView(final Object obj) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (TIRecvData recver : recvers) {
					try {
						recver.recvData(obj);
					}
					catch (Exception e) {
						// A failing receiver is logged and the rest still get the object.
						TTools.javaErr(e);
					}
				}
			}
		});
	}
}
