/*
 * Builds analytics events for video calls by turning values into string parameter maps and passing
 * them to AnalyticsManager or PageTrackerKt. The static methods log incoming call messages and
 * generic events from plain arguments. The instance methods read peer, chat, origin, call type and
 * timing from the VideoChatViewModel given to the constructor, so that session must be non-null
 * before any of them run. Most instance events attach the CallType string as kp_k_vct_type, or
 * null when no call type is set.
 */
package com.kk.planet.ui.videochat;

import com.kk.planet.analytics.AnalyticsManager;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoChatLogger {
	VideoChatViewModel session;

	/**
	 * The peer id is turned into a string, so 0 is sent as "0" rather than left out.
	 */
	public static void logNoShow(String chatId, long peerId, String reason) {
		HashMap params = new HashMap();
		params.put("kp_peerid", String.valueOf(peerId));
		params.put("kp_chatid", chatId);
		params.put("kp_k_reason", reason);
		AnalyticsManager.trackEvent("kp_recv_callmsg_noshow", params);
	}

	public static void logEvent(String event, boolean appForeground, String exchatid) {
		logEventWithParams(event, appForeground, exchatid, null);
	}

	/**
	 * Base keys are written first, so a caller key such as kp_isAppFore overrides them. Every
	 * caller value goes through String.valueOf, so a null value becomes "null".
	 */
	public static void logEventWithParams(String event, boolean appForeground, String exchatid, Map<String, Object> params) {
		HashMap map = new HashMap();
		map.put("kp_exchatid", exchatid);
		map.put("kp_is_sc_lc", String.valueOf(DeviceUtils.isScreenLocked()));
		map.put("kp_isAppFore", String.valueOf(appForeground));
		if(params != null) {
			for (String key : params.keySet()) {
				map.put(key, String.valueOf(params.get(key)));
			}
		}

		AnalyticsManager.trackEvent(event, map);
	}

	public static void logReceive(boolean offline, String chatId, long peerId) {
		HashMap params = new HashMap();
		params.put("kp_peerid", String.valueOf(peerId));
		params.put("kp_chatid", chatId);
		params.put("kp_is_ofl", String.valueOf(offline));
		AnalyticsManager.trackEvent("kp_recv_callmsg", params);
	}

	/**
	 * A call counts as started once the session has a start time above zero.
	 */
	private boolean hasStarted() {
		boolean started;
		if (session.getStartTime() > 0L) {
			started = true;
		} else {
			started = false;
		}

		return started;
	}

	void logExchange() {
		Map param = new HashMap();
		param.put("kp_chatid", session.getChatId());
		param.put("kp_k_from", session.getFrom());
		param.put("kp_pre_from", session.getExtraTag());
		CallType callType = session.callType;
		String value;
		if (callType != null) {
			value = callType.getValue();
		} else {
			value = null;
		}

		param.put("kp_k_vct_type", value);
		AnalyticsManager.trackEvent("kp_act_call_exchange", param);
	}

	void logButtonClick(String type) {
		Map param = new HashMap();
		param.put("kp_btn", type);
		param.put("kp_k_from", session.getFrom());
		param.put("kp_pre_from", session.getExtraTag());
		param.put("kp_peerid", String.valueOf(session.getPeerId()));
		param.put("kp_chatid", session.getChatId());
		CallType callType = session.callType;
		String value;
		if (callType != null) {
			value = callType.getValue();
		} else {
			value = null;
		}

		param.put("kp_k_vct_type", value);
		PageTrackerKt.trackClick("called", param);
	}

	void logCallingSuccess(boolean isOffline) {
		Map param = new HashMap();
		String babyId;
		// On the baby side the baby id is the signed-in user's own id; otherwise it is the peer's
		// id. kp_status is added only for non-baby users, e.g. a non-baby user with isOffline true
		// sends kp_status=offline.
		if (UserSession.isBaby()) {
			babyId = UserSession.getUserId();
		} else {
			babyId = String.valueOf(session.getPeerId());
		}

		param.put("kp_peerid", String.valueOf(session.getPeerId()));
		param.put("kp_chatid", session.getChatId());
		param.put("kp_baby_id", babyId);
		param.put("kp_is_baby_calling", String.valueOf(UserSession.isBaby()));
		if (!UserSession.isBaby()) {
			String status;
			if (isOffline) {
				status = "offline";
			} else {
				status = "online";
			}

			param.put("kp_status", status);
		}

		CallType callType = session.callType;
		String value;
		if (callType != null) {
			value = callType.getValue();
		} else {
			value = null;
		}

		param.put("kp_k_vct_type", value);
		param.put("kp_k_from", session.getFrom());
		param.put("kp_pre_from", session.getExtraTag());
		AnalyticsManager.trackEvent("kp_calling_success", param);
	}

	void logLimit() {
		String babyId = String.valueOf(session.getPeerId());
		Map param = new HashMap();
		param.put("kp_k_from", session.getFrom());
		param.put("kp_pre_from", session.getExtraTag());
		param.put("kp_peerid", babyId);
		CallType callType = session.callType;
		String value;
		if (callType != null) {
			value = callType.getValue();
		} else {
			value = null;
		}

		param.put("kp_k_vct_type", value);
		AnalyticsManager.trackEvent("kp_act_call_limit", param);
	}

	/**
	 * The caller picks the event name, and the same session context as logShow is sent along with
	 * the origin tags.
	 */
	void logNamedEvent(String eventName) {
		String isScreenLocked = String.valueOf(DeviceUtils.isScreenLocked());
		Map param = new HashMap();
		param.put("kp_isAppFore", String.valueOf(session.getForeground()));
		param.put("kp_is_sc_lc", isScreenLocked);
		param.put("kp_k_from", session.getFrom());
		param.put("kp_pre_from", session.getExtraTag());
		param.put("kp_peerid", String.valueOf(session.getPeerId()));
		param.put("kp_chatid", session.getChatId());
		CallType callType = session.callType;
		String value;
		if (callType != null) {
			value = callType.getValue();
		} else {
			value = null;
		}

		param.put("kp_k_vct_type", value);
		AnalyticsManager.trackEvent(eventName, param);
	}

	void logShow() {
		Map param = new HashMap();
		param.put("kp_peerid", String.valueOf(session.getPeerId()));
		param.put("kp_chatid", session.getChatId());
		param.put("kp_isAppFore", String.valueOf(session.getForeground()));
		param.put("kp_is_sc_lc", String.valueOf(DeviceUtils.isScreenLocked()));
		CallType callType = session.callType;
		String value;
		if (callType != null) {
			value = callType.getValue();
		} else {
			value = null;
		}

		param.put("kp_k_vct_type", value);
		AnalyticsManager.trackEvent("kp_recv_callmsg_show", param);
	}

	void logVideoEvent(String event) {
		// Nothing is logged when the signed-in user is a baby.
		if (!UserSession.isBaby()) {
			Map param = new HashMap();
			param.put("kp_evt", event);
			param.put("kp_baby_id", String.valueOf(session.getPeerId()));
			AnalyticsManager.trackEvent("kp_m_videochat", param);
		}
	}

	void logVideoing() {
		Map param = new HashMap();
		param.put("kp_k_from", session.getFrom());
		param.put("kp_pre_from", session.getExtraTag());
		String babyId;
		if (UserSession.isBaby()) {
			babyId = UserSession.getUserId();
		} else {
			babyId = String.valueOf(session.getPeerId());
		}

		param.put("kp_baby_id", babyId);
		boolean isBabyCalling;
		// True only when this side started the call and is a baby, so a baby answering an incoming
		// call sends false.
		if (session.getInitiator() && UserSession.isBaby()) {
			isBabyCalling = true;
		} else {
			isBabyCalling = false;
		}

		param.put("kp_is_baby_calling", String.valueOf(isBabyCalling));
		param.put("kp_peerid", String.valueOf(session.getPeerId()));
		param.put("kp_chatid", session.getChatId());
		CallType callType = session.callType;
		String value;
		if (callType != null) {
			value = callType.getValue();
		} else {
			value = null;
		}

		param.put("kp_k_vct_type", value);
		PageTrackerKt.trackShowWithParams("kp_p_videoing", param);
	}

	void logVideoFailed(String reason) {
		// Reports only a session that has finished without ever starting. A session still running,
		// or one that reached a start time, is ignored.
		if (!session.getFinished() || hasStarted()) {
			return;
		}

		Map param = new HashMap();
		String babyId;
		if (UserSession.isBaby()) {
			babyId = UserSession.getUserId();
		} else {
			babyId = String.valueOf(session.getPeerId());
		}

		boolean isBabyCalling;
		if (session.getInitiator() && UserSession.isBaby()) {
			isBabyCalling = true;
		} else {
			isBabyCalling = false;
		}

		param.put("kp_baby_id", babyId);
		param.put("kp_is_baby_calling", String.valueOf(isBabyCalling));
		param.put("kp_k_reason", reason);
		param.put("kp_k_from", session.getFrom());
		param.put("kp_pre_from", session.getExtraTag());
		CallType callType = session.callType;
		String value;
		if (callType != null) {
			value = callType.getValue();
		} else {
			value = null;
		}

		param.put("kp_k_vct_type", value);
		AnalyticsManager.trackEvent("kp_video_failed", param);
	}

	void logDuration() {
		// Calls that never started send no duration.
		if (!hasStarted()) {
			return;
		}

		Map param = new HashMap();
		param.put("kp_duration_second", String.valueOf(session.getElapsedSeconds()));
		AnalyticsManager.trackEvent("kp_m_videochat", param);
	}

	/**
	 * Keeps the reference and reads the session at each log call, so every event shows the
	 * session's state at that moment.
	 */
	VideoChatLogger(VideoChatViewModel session) {
		this.session = session;
	}
}
