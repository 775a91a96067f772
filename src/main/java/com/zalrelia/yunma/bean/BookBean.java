/*
 * Holds one book or experiment entry as plain strings, with getters and setters and no checks.
 * CopyOfExperimentAdapter shows its image url, name and studesc, and passes its allInfoId, id and
 * topic on as extras.
 */
package com.zalrelia.yunma.bean;

/**
 * 书本/实验条目。
 */
public class BookBean {

	private String id;
	private String name;
	private String imageUrl;
	private String allInfoId;
	private String recommend;
	private String studesc;
	private String topic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAllInfoId() {
		return allInfoId;
	}

	public void setAllInfoId(String allInfoId) {
		this.allInfoId = allInfoId;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getStudesc() {
		return studesc;
	}

	public void setStudesc(String studesc) {
		this.studesc = studesc;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}
}
