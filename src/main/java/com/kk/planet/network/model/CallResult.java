package com.kk.planet.network.model;

/**
 * The kk/chat/call answer as ChatService names it.
 */
public class CallResult extends CallStatusResponse {
}
