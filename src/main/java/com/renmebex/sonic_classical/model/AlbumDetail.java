package com.renmebex.sonic_classical.model;

/**
 * Holds the details of an album.
 * 
 */
public class AlbumDetail {
	/**
	 * trackCount is the only numeric field. It is a boxed Integer, so it may be null.
	 */
	private Integer trackCount;
	private String albumTitle;
	private String artistName;
	private String composer;
	private String conductor;
	private String genre;
	/**
	 * The year is text, not a number; no range or format is checked.
	 */
	private String year;
	private String label;
	private String format;
	private String language;
	/**
	 * coverUrl and thumbnailUrl are set separately. Nothing derives one from the other.
	 */
	private String coverUrl;
	private String thumbnailUrl;
	private String description;
	
	
	/**
	 * Default constructor.
	 */
	public AlbumDetail() {
	}

	/**
	 * non-empty constructor.
	 * 
	 * @param trackCount
	 * @param albumTitle
	 * @param artistName
	 * @param composer
	 * @param conductor
	 * @param genre
	 * @param year
	 * @param label
	 * @param format
	 * @param language
	 * @param coverUrl
	 * @param thumbnailUrl
	 * @param description
	 */
	
	public AlbumDetail(Integer trackCount,String albumTitle,String artistName,String composer,String conductor,String genre,String year,String label,String format,String language,String coverUrl,String thumbnailUrl, String description) {
		// Twelve of the thirteen arguments are Strings in a row, so a misordered call still
		// compiles and stores values under the wrong names. Each setter stores its value as given.
		setTrackCount(trackCount);
		setAlbumTitle(albumTitle);
		setArtistName(artistName);
		setComposer(composer);
		setConductor(conductor);
		setGenre(genre);
		setYear(year);
		setLabel(label);
		setFormat(format);
		setLanguage(language);
		setCoverUrl(coverUrl);
		setThumbnailUrl(thumbnailUrl);
		setDescription(description);
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	/**
	 * Set albumTitle
	 * 
	 * @param albumTitle
	 */
	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	// Returns artistName
	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	// returns composer
	public String getComposer() {
		return composer;
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	// returns conductor
	public String getConductor() {
		return conductor;
	}

	public void setConductor(String conductor) {
		this.conductor = conductor;
	}

	// returns genre
	public String getGenre(){
		return genre;
	}
	
	public void setGenre(String genre){
		this.genre = genre;
	}
	
	// returns year
	public String getYear(){
		return year;
	}
	
	public void setYear(String year){
		this.year = year;
	}
	
	// returns Track Count
	public Integer getTrackCount(){
		return trackCount;
	}
	
	public void setTrackCount(Integer trackCount){
		this.trackCount = trackCount;
	}
	
	//returns label
	public String getLabel(){
		return label;
	}
	
	public void setLabel(String label){
		this.label = label;
	}
	
	//returns Format
	public String getFormat(){
		return format;
	}
	
	public void setFormat(String format){
		this.format = format;
	}
	
	// returns language
	public String getLanguage(){
		return language;
	}
	
	public void setLanguage(String language){
		this.language = language;
	}
	
	// returns thumbnailUrl
	public String getThumbnailUrl(){
		return thumbnailUrl;
	}
	
	public void setCoverUrl(String coverUrl){
		this.coverUrl = coverUrl;
	}
	public String getCoverUrl(){
		return coverUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl){
		this.thumbnailUrl = thumbnailUrl;
	}
	// returns description
	public String getDescription(){
		return description;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
}
