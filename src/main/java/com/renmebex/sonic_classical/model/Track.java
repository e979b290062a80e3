package com.renmebex.sonic_classical.model;

/**
 * Holds the details of a track.
 * 
 */
public class Track {
	private Integer id;
	private String imageUrl;
	private Integer sortOrder;
	private String name;
	/**
	 * Boxed, so it may be null like the other Integer fields.
	 */
	private Integer count;
	private String description;
	private String link;
	
	/**
	 * Default constructor.
	 */
	public Track() {
	}

	/**
	 * non-empty constructor.
	 * 
	 * @param id
	 * @param sortOrder
	 * @param name
	 * @param count
	 * @param imageUrl
	 * @param description
	 * @param link
	 */
	public Track(Integer id,Integer sortOrder,String name,Integer count, String imageUrl,String description, String link) {
		// The argument order differs from the field order. imageUrl, description and link are
		// three Strings in a row, so a misordered call still compiles.
		setId(id);
		setSortOrder(sortOrder);
		setName(name);
		setImageUrl(imageUrl);
		setCount(count);
		setDescription(description);
		setLink(link);
	}

	/**
	 * Returns the id.
	 * 
	 * @return The id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Set the id.
	 * 
	 * @param id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns name.
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns sortOrder.
	 * 
	 * @return sortOrder
	 */
	public Integer getSortOrder() {
		return sortOrder;
	}

	/**
	 * Sets sortOrder
	 * 
	 * @param sortOrder
	 */
	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	// sets image URL
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getCount() {
		return count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String descriptionString) {
		this.description = descriptionString;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
