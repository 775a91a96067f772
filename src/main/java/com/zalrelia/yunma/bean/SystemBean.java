/*
 * Holds one system message as plain strings, with getters and setters and no checks. SystemAdapter
 * shows its title and create_time and treats is_read equal to "1" as read. The flags is_read,
 * is_del and is_test are stored as strings, not booleans.
 */
package com.zalrelia.yunma.bean;

/**
 * 系统消息。
 */
public class SystemBean {

	private String id;
	private String title;
	private String url;
	private String create_time;
	private String update_time;
	private String is_read;
	private String is_del;
	private String is_test;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getIs_del() {
		return is_del;
	}

	public void setIs_del(String is_del) {
		this.is_del = is_del;
	}

	public String getIs_test() {
		return is_test;
	}

	public void setIs_test(String is_test) {
		this.is_test = is_test;
	}
}
