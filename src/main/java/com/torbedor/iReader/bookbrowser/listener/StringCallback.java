package com.torbedor.iReader.bookbrowser.listener;

/**
 * Receives the string result or the failure message of a network request.
 */
public interface StringCallback {
	/**
	 * 网络访问成功回调 返回字符串数据
	 *
	 * @param json 返回数据
	 */
	void onSuccess(String json);

	/**
	 * 网络访问失败回调
	 *
	 * @param failureMsg 失败信息
	 */
	void onFail(String failureMsg);
}
