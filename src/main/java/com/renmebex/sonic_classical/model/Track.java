package com.renmebex.sonic_classical.model;

/**
 * Holds the details of a highlight: a row of tbHighlight, with its chapter's and book's names and
 * its start and stop points as formatted text.
 * 
 */
public class Track {
	private Integer id;
	private String bookName;
	private Integer chapterId;
	private String chapterName;
	/**
	 * Boxed, so it may be null like the other Integer fields.
	 */
	private Integer bookId;
	private String startPoint;
	private String stopPoint;
	
	/**
	 * Default constructor.
	 */
	public Track() {
	}

	/**
	 * non-empty constructor.
	 * 
	 * @param id
	 * @param chapterId
	 * @param chapterName
	 * @param bookId
	 * @param bookName
	 * @param startPoint
	 * @param stopPoint
	 */
	public Track(Integer id,Integer chapterId,String chapterName,Integer bookId, String bookName,String startPoint, String stopPoint) {
		// The argument order differs from the field order. bookName, startPoint and stopPoint are
		// three Strings in a row, so a misordered call still compiles.
		setId(id);
		setChapterId(chapterId);
		setChapterName(chapterName);
		setBookName(bookName);
		setBookId(bookId);
		setStartPoint(startPoint);
		setStopPoint(stopPoint);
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
	 * Returns chapterName.
	 * 
	 * @return chapterName
	 */
	public String getChapterName() {
		return chapterName;
	}

	/**
	 * Sets chapterName
	 * 
	 * @param chapterName
	 */
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	/**
	 * Returns chapterId.
	 * 
	 * @return chapterId
	 */
	public Integer getChapterId() {
		return chapterId;
	}

	/**
	 * Sets chapterId
	 * 
	 * @param chapterId
	 */
	public void setChapterId(Integer chapterId) {
		this.chapterId = chapterId;
	}

	// sets the book's name
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public Integer getBookId() {
		return bookId;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getStopPoint() {
		return stopPoint;
	}

	public void setStopPoint(String stopPoint) {
		this.stopPoint = stopPoint;
	}
}
