/*
 * Lists the call kinds, each with a lowercase string from getValue that VideoChatLogger sends as
 * the kp_k_vct_type analytics parameter.
 */
package com.kk.planet.ui.videochat;

public enum CallType {
	CALLING("calling"),
	BEINGCALL("beingcall"),
	CALL_EXCHANGE("call_exchange"),
	CALLING_GUIDE("calling_guide"),
	CALL_FAKE_VIDEO("call_fake_video"),
	BEINGCALL_SEDUCE("beingcall_seduce");

	public final String getValue() {
		return this.value;
	}

	private CallType(String value) {
		this.value = value;
	}

	private String value;
}
