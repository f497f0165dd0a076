package com.renvibex.ken_util.thread;

import android.os.Handler;

import com.renvibex.ken_util.activity.IKenBaseActivity;

/**
 * 计时工具,在指定时间到达时执行CountDownCallback的回调<br/>
 * <br/>
 * 注意:<br/>
 * 如果设置循环播放,那么第一次回调在指定时间到达之后, 并不是从start开始调用就好<br/>
 * 例如设置时间间隔为1000ms, 则在1000ms后才会执行第一次循环. <br/>
 * <br/>
 * 
 */
public class CountDownUtil {
	public interface CountDownCallback {
		void callback(int count);
	}

	/**
	 * mCount is the initial count that start() restores; count is the working copy that each tick
	 * decrements.
	 */
	private int mCount = 1;
	private int count = 1;
	private int interval = 1000; // 时间间隔
	private boolean end = true;
	private boolean infinite; // 是否无限循环
	private Handler mHandler = new Handler();
	private CountDownCallback callback; // 时间达到之后的回调
	private IKenBaseActivity baseActivity; // 用于判断当前Activity是否被销毁,如果Activity被销毁了,则不再执行并且停止所有线程
	/**
	 * True while a backRun is queued, so repeated start() calls never queue a second one.
	 */
	private boolean backRunQueued = false;

	public CountDownUtil(boolean infinite, int count, int interval, IKenBaseActivity baseActivity,
			CountDownCallback callback) {
		this.infinite = infinite;
		this.mCount = count;
		this.interval = interval;
		this.baseActivity = baseActivity;
		this.callback = callback;
	}

	public CountDownUtil(boolean infinite, int interval, IKenBaseActivity baseActivity, CountDownCallback callback) {
		this(infinite, 1, interval, baseActivity, callback);
	}

	/** 有限 */
	public CountDownUtil(int count, int interval, IKenBaseActivity baseActivity, CountDownCallback callback) {
		this(false, count, interval, baseActivity, callback);
	}

	public void end() {
		this.end = true;
	}

	public boolean isEnd() {
		return end;
	}

	public void start() {
		// Restarting resets the count but keeps an already queued run instead of posting a new
		// delay.
		end = false;
		count = mCount;
		// 开始计时
		startRun();
	}

	private void startRun() {
		if (backRunQueued) {
			return;
		}
		backRunQueued = true;
		mHandler.postDelayed(backRun, interval);
	}

	private Runnable backRun = new Runnable() {
		@Override
		public void run() {
			// Cleared first so that startRun() below can post the next tick.
			backRunQueued = false;
			// 如果已经结束了，直接返回
			if (end) {
				return;
			}

			// 如果已经被销毁，直接清除
			if (baseActivity != null && baseActivity.isFinishing()) {
				end();
				return;
			}

			// In infinite mode count never drops, so with count 1 it calls back every interval
			// until end(). With a finite count of 3 the callbacks receive 2, 1 and 0, and then it
			// stops and is ended.
			if (!infinite) {// 如果不是循环播放
				count--;
			}

			// 回调
			callback.callback(count);

			// 如果还有次数,继续计时
			if (count > 0) {
				startRun();
			} else {
				end = true;
			}
		}
	};
}
