package com.renmebex.sonic_classical.model;

/**
 * Holds the details of a chapter.
 *
 */
public class Chapter {
	/**
	 * Position is kept apart from id. Nothing here ties the two together or rejects duplicates.
	 */
	private Integer id;
	private Integer position;
	private String title;
	private String path;
	private String duration;
	
	/**
	 * Fields stay null until set.
	 */
	public Chapter(){
		
	}
	
	public Chapter(Integer id, Integer position, String title, String path, String duration){
		setId(id);
		setPosition(position);
		setTitle(title);
		setPath(path);
		setDuration(duration);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
	
}
