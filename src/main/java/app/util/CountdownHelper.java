/*
 * Runs a once-per-second countdown on the io scheduler and delivers each value to the listener on
 * the Android main thread; unsubscribing the returned Subscription stops it.
 */
package app.util;

import java.util.concurrent.TimeUnit;

/**
 * 倒计时辅助类
 * 
 * */
public class CountdownHelper {
	// 每秒发出一次剩余秒数，从seconds递减到0
	public static rx.Subscription countdown(final int seconds,
			rx.Observer listener) {
		return rx.Observable.interval(0L, 1L, TimeUnit.SECONDS).take(seconds + 1)
				.map(new rx.functions.Func1<Long, Long>() {
					@Override
					public Long call(Long t) {
						// interval counts 0, 1, 2 and so on, so seconds 3 yields 3, 2, 1, 0 before
						// take ends the stream.
						return (long) seconds - t;
					}
				}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(listener);
	}
}
