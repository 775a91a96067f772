/*
 * Holds one search result as a name string and a url string. UserSearchAdapter shows the name.
 */
package com.zalrelia.yunma.bean;

/**
 * 练习搜索结果。
 */
public class SearchBean {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
