package com.renmebex.sonic_classical.model;

/**
 * Holds one album's catalogue fields plus its cover image bytes. No field is checked, so nulls and
 * empty strings are stored as given.
 */
public class Album {
	private String title;
	private String subtitle;
	private String description;
	private String category;
	/**
	 * The array is stored by reference, so later changes the caller makes to it show through
	 * getCoverImage.
	 */
	private byte[] coverImage;
	private Integer albumId;
	/**
	 * Release date and duration are plain text; no format is enforced here.
	 */
	private String author, narrator, publisher, releaseDate, duration, url;

	public Album() {
	}

	/**
	 * Every argument passes through its setter, so logic added to a setter also applies here.
	 */
	public Album(Integer albumId, String title, String subtitle,
			String description, String category, byte[] coverImage,
			String author, String narrator, String publisher,
			String releaseDate, String duration, String url) {

		setAlbumId(albumId);
		setTitle(title);
		setSubtitle(subtitle);
		setDescription(description);
		setCategory(category);
		setCoverImage(coverImage);
		setAuthor(author);
		setNarrator(narrator);
		setPublisher(publisher);
		setReleaseDate(releaseDate);
		setDuration(duration);
		setUrl(url);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public byte[] getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(byte[] coverImage) {
		this.coverImage = coverImage;
	}

	public void setAlbumId(Integer albumId) {
		this.albumId = albumId;
	}

	public Integer getAlbumId() {
		return albumId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getNarrator() {
		return narrator;
	}

	public void setNarrator(String narrator) {
		this.narrator = narrator;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
