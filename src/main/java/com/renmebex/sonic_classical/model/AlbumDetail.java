package com.renmebex.sonic_classical.model;

/**
 * Holds the details of an album, as the catalogue's JSON names them.
 * 
 */
public class AlbumDetail {
	/**
	 * id is the only numeric field. It is a boxed Integer, so it may be null.
	 */
	private Integer id;
	private String albumTitle;
	private String artistName;
	private String releaseDate;
	private String category;
	private String smallImageUrl;
	/**
	 * The image URLs are text as the catalogue sends them; no URL is checked.
	 */
	private String largeImageUrl;
	private String information;
	private String type;
	private String fullTracksDownloadUrl;
	/**
	 * sampleTracksDownloadUrl is set apart from fullTracksDownloadUrl. Nothing derives one from the
	 * other.
	 */
	private String sampleTracksDownloadUrl;
	private String googleInAppSKU;
	private String buyCDLink;
	
	
	/**
	 * Default constructor.
	 */
	public AlbumDetail() {
	}

	/**
	 * non-empty constructor.
	 * 
	 * @param id
	 * @param albumTitle
	 * @param artistName
	 * @param releaseDate
	 * @param category
	 * @param smallImageUrl
	 * @param largeImageUrl
	 * @param information
	 * @param type
	 * @param fullTracksDownloadUrl
	 * @param sampleTracksDownloadUrl
	 * @param googleInAppSKU
	 * @param buyCDLink
	 */
	
	public AlbumDetail(Integer id,String albumTitle,String artistName,String releaseDate,String category,String smallImageUrl,String largeImageUrl,String information,String type,String fullTracksDownloadUrl,String sampleTracksDownloadUrl,String googleInAppSKU, String buyCDLink) {
		// Twelve of the thirteen arguments are Strings in a row, so a misordered call still
		// compiles and stores values under the wrong names. Each setter stores its value as given.
		setId(id);
		setAlbumTitle(albumTitle);
		setArtistName(artistName);
		setReleaseDate(releaseDate);
		setCategory(category);
		setSmallImageUrl(smallImageUrl);
		setLargeImageUrl(largeImageUrl);
		setInformation(information);
		setType(type);
		setFullTracksDownloadUrl(fullTracksDownloadUrl);
		setSampleTracksDownloadUrl(sampleTracksDownloadUrl);
		setGoogleInAppSKU(googleInAppSKU);
		setBuyCDLink(buyCDLink);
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

	// returns releaseDate
	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	// returns category
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	// returns smallImageUrl
	public String getSmallImageUrl(){
		return smallImageUrl;
	}
	
	public void setSmallImageUrl(String smallImageUrl){
		this.smallImageUrl = smallImageUrl;
	}
	
	// returns largeImageUrl
	public String getLargeImageUrl(){
		return largeImageUrl;
	}
	
	public void setLargeImageUrl(String largeImageUrl){
		this.largeImageUrl = largeImageUrl;
	}
	
	// returns id
	public Integer getId(){
		return id;
	}
	
	public void setId(Integer id){
		this.id = id;
	}
	
	//returns information
	public String getInformation(){
		return information;
	}
	
	public void setInformation(String information){
		this.information = information;
	}
	
	//returns type
	public String getType(){
		return type;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	// returns fullTracksDownloadUrl
	public String getFullTracksDownloadUrl(){
		return fullTracksDownloadUrl;
	}
	
	public void setFullTracksDownloadUrl(String fullTracksDownloadUrl){
		this.fullTracksDownloadUrl = fullTracksDownloadUrl;
	}
	
	// returns googleInAppSKU
	public String getGoogleInAppSKU(){
		return googleInAppSKU;
	}
	
	public void setSampleTracksDownloadUrl(String sampleTracksDownloadUrl){
		this.sampleTracksDownloadUrl = sampleTracksDownloadUrl;
	}
	public String getSampleTracksDownloadUrl(){
		return sampleTracksDownloadUrl;
	}
	public void setGoogleInAppSKU(String googleInAppSKU){
		this.googleInAppSKU = googleInAppSKU;
	}
	// returns buyCDLink
	public String getBuyCDLink(){
		return buyCDLink;
	}
	
	public void setBuyCDLink(String buyCDLink){
		this.buyCDLink = buyCDLink;
	}
	
}
