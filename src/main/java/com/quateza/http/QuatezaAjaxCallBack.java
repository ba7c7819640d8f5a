package com.quateza.http;

/**
 * Callback of QuatezaHttp, called on the main thread. Callers override what they need.
 */
public class QuatezaAjaxCallBack<T> {

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
