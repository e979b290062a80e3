/*
 * Holds a link entry's name, image address, target address and description; the only constructor
 * takes all four and sets each one through its setter.
 */
package com.renmebex.sonic_classical.model;

public class LinkInfo {
	private String name;
	private String imageUrl;
	private String linkUrl;
	private String description;
	
	/**
	 * All four arguments are Strings, so a call that swaps two of them still compiles, and no
	 * value is checked for null or format.
	 */
	public LinkInfo(String name, String imageUrl, String linkUrl,String description){
		setName(name);
		setImageUrl(imageUrl);
		setLinkUrl(linkUrl);
		setDescription(description);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
