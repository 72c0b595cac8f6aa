package com.kk.planet.analytics;

/**
 * Reasons sent with the call events.
 */
public class EventKeys {

	// 服务器异常错误
	public static final String SERVER_ERROR = "kp_server_error";

	// 用户取消请求操作
	public static final String USER_CANCEL = "kp_user_cancel";
}
