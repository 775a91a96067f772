/*
 * Holds one message entry as plain strings: nickname, logo, message text, creation time and a read
 * flag. It has getters and setters and no validation.
 */
package com.zalrelia.yunma.bean;

/**
 * 评论消息。
 */
public class MsgListBean {

	private String nickname;
	private String logo;
	private String message;
	private String create_time;
	private String read;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}
}
