package com.kk.planet.analytics;

/**
 * These constants are typed Object, so using them as String needs a cast.
 */
public class EventKeys {

	// 服务器异常错误
	public static final Object SERVER_ERROR = "kp_server_error";

	// 用户取消请求操作
	public static final Object USER_CANCEL = "kp_user_cancel";
}
