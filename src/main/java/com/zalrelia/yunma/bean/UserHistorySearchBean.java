package com.zalrelia.yunma.bean;

/**
 * 练习搜索历史。
 */
public class UserHistorySearchBean {

	private String knowledge;
	private String url;

	public String getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
