package com.kk.planet.network.model;

/**
 * The kk/chat/accept answer as ChatService names it.
 */
public class AcceptResult extends CallAcceptResponse {
}
