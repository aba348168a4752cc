package app.util;

import java.util.concurrent.TimeUnit;

/**
 * 倒计时辅助类
 * 
 * */
public class CountdownHelper {
	// 每秒发出一次剩余秒数，从seconds递减到0
	public static ge.k_2 countdown(final int seconds,
			ge.e_2 listener) {
		return ge.d_2.a(0L, 1L, TimeUnit.SECONDS).j(seconds + 1)
				.r(new gj.o_2<Long, Long>() {
					@Override
					public Long a(Long t) {
						return (long) seconds - t;
					}
				}).d(gt.c_2.e()).a(gh.a_2.a())
				.b(listener);
	}
}
