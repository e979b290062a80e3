package com.renmebex.sonic_classical.model;

/**
 * Holds the details of a book.
 * 
 */
public class Book {
	private Integer id;
	private String name;
	/**
	 * sortOrder and categoryId are boxed Integers and may be null. Unboxing them without a check
	 * throws.
	 */
	private Integer sortOrder;
	private String imageUrl;
	private String artist;
	private Integer categoryId;
	private String description;

	/**
	 * Default constructor.
	 */
	public Book() {
	}

	/**
	 * non-empty constructor.
	 * 
	 * @param id
	 * @param name
	 * @param sortOrder
	 * @param imageUrl
	 * @param artist
	 * @param categoryId
	 * @param description
	 */
	public Book(Integer id, String name, Integer sortOrder, String imageUrl, String artist, Integer categoryId,
			String description) {
		// Each value goes through its setter. Fields left out by the default constructor stay
		// null.
		setId(id);
		setName(name);
		setSortOrder(sortOrder);
		setImageUrl(imageUrl);
		setArtist(artist);
		setCategoryId(categoryId);
		setDescription(description);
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

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getArtist() {
		return artist;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
