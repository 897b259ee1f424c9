/*
 * Holds the request type of a pushed custom message.
 */
package com.aldemex.vo;

/**
 * 推送的自定义消息，例如 {"requestType":"3"}
 */
public class PushOrderVo {
	private String requestType;

	public String getRequestType() {
		return requestType;
	}
}
