package com.renmebex.sonic_classical.model;

/**
 * Holds the details of a chapter of a book: a row of tbChapter.
 * 
 */
public class Book {
	private Integer id;
	private String name;
	/**
	 * bookId and downloadState are boxed Integers and may be null. Unboxing them without a check
	 * throws.
	 */
	private Integer bookId;
	private String duration;
	private String fileName;
	private Integer downloadState;
	private String info;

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
	 * @param bookId
	 * @param duration
	 * @param fileName
	 * @param downloadState
	 * @param info
	 */
	public Book(Integer id, String name, Integer bookId, String duration, String fileName, Integer downloadState,
			String info) {
		// Each value goes through its setter. Fields left out by the default constructor stay
		// null.
		setId(id);
		setName(name);
		setBookId(bookId);
		setDuration(duration);
		setFileName(fileName);
		setDownloadState(downloadState);
		setInfo(info);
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
	 * Returns bookId.
	 * 
	 * @return bookId
	 */
	public Integer getBookId() {
		return bookId;
	}

	/**
	 * Sets bookId
	 * 
	 * @param bookId
	 */
	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	// sets the duration text
	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDuration() {
		return duration;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setDownloadState(Integer downloadState) {
		this.downloadState = downloadState;
	}

	public Integer getDownloadState() {
		return downloadState;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}
}
