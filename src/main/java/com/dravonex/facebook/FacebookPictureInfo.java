/*
 * Mutable holder of one picture's fields: two ids, a caption, a link, an owner number and three
 * src strings. Each field has a plain getter and setter with no checks or defaults.
 */
package com.dravonex.facebook;

public class FacebookPictureInfo {

	/**
	 * The fields are package-private, so classes in this package can read and write them without
	 * the accessors.
	 */
	String aid;
	String caption;
	String link;
	/**
	 * Being an Integer, owner stays null until set, and unboxing it then throws
	 * NullPointerException.
	 */
	Integer owner;
	String pid;
	String src;
	String src_big;
	String src_small;

	public String getAid() {
		return aid;
	}

	public String getCaption() {
		return caption;
	}

	public String getLink() {
		return link;
	}

	public Integer getOwner() {
		return owner;
	}

	public String getPid() {
		return pid;
	}

	public String getSrc() {
		return src;
	}

	public String getSrc_big() {
		return src_big;
	}

	public String getSrc_small() {
		return src_small;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setOwner(Integer owner) {
		this.owner = owner;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setSrc_big(String src_big) {
		this.src_big = src_big;
	}

	public void setSrc_small(String src_small) {
		this.src_small = src_small;
	}

}
