/*
 * Holds the data for one album: title, author, release date, category, cover image bytes, numeric
 * id, and six text fields for information, type, the two download addresses, the in-app product id
 * and the buy link. The full constructor passes each argument through its setter, and the
 * no-argument constructor leaves every field null.
 */
package com.renmebex.sonic_classical.model;

public class Album {
	private String title;
	private String authorName;
	private String releaseDate;
	private String category;
	/**
	 * The setter stores the caller's array and the getter returns that same array, so a change
	 * made through either reference shows up in this Album.
	 */
	private byte[] coverImage;
	/**
	 * This is a boxed Integer, so it may be null, and unboxing it without a check throws.
	 */
	private Integer albumId;
	/**
	 * Plain text, as is the release date; no format or URL is checked here.
	 */
	private String information, type, fullTracksDownloadUrl, sampleTracksDownloadUrl, googleInAppSKU, buyCDLink;

	public Album() {
	}

	/**
	 * albumId comes first here although it is the last plain field. Apart from coverImage every
	 * argument is a String, so swapping two of them still compiles.
	 */
	public Album(Integer albumId, String title, String authorName,
			String releaseDate, String category, byte[] coverImage,
			String information, String type, String fullTracksDownloadUrl,
			String sampleTracksDownloadUrl, String googleInAppSKU, String buyCDLink) {

		setAlbumId(albumId);
		setTitle(title);
		setAuthorName(authorName);
		setReleaseDate(releaseDate);
		setCategory(category);
		setCoverImage(coverImage);
		setInformation(information);
		setType(type);
		setFullTracksDownloadUrl(fullTracksDownloadUrl);
		setSampleTracksDownloadUrl(sampleTracksDownloadUrl);
		setGoogleInAppSKU(googleInAppSKU);
		setBuyCDLink(buyCDLink);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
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

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFullTracksDownloadUrl() {
		return fullTracksDownloadUrl;
	}

	public void setFullTracksDownloadUrl(String fullTracksDownloadUrl) {
		this.fullTracksDownloadUrl = fullTracksDownloadUrl;
	}

	public String getGoogleInAppSKU() {
		return googleInAppSKU;
	}

	public void setGoogleInAppSKU(String googleInAppSKU) {
		this.googleInAppSKU = googleInAppSKU;
	}

	public String getSampleTracksDownloadUrl() {
		return sampleTracksDownloadUrl;
	}

	public void setSampleTracksDownloadUrl(String sampleTracksDownloadUrl) {
		this.sampleTracksDownloadUrl = sampleTracksDownloadUrl;
	}

	public String getBuyCDLink() {
		return buyCDLink;
	}

	public void setBuyCDLink(String buyCDLink) {
		this.buyCDLink = buyCDLink;
	}
}
