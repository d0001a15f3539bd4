/*
 * Runs doFunc repeatedly until onTDestory clears the volatile flag. An InterruptedException ends
 * the thread at once; other exceptions are logged and the loop continues.
 */
package com.calsavan.baselibs.tools;

/**
 * 循环线程：反复执行 doFunc，直到 onTDestory 被调用
 */
public abstract class TACycleThread extends Thread {

	private volatile boolean isRun = true;

	public abstract void doFunc() throws Exception;

	/** 结束循环 */
	public void onTDestory() {
		isRun = false;
	}

	@Override
	public void run() {
		while (isRun) {
			try {
				doFunc();
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				TTools.javaErr(e);
			}
		}
	}
}
