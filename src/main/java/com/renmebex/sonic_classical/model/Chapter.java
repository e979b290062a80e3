package com.renmebex.sonic_classical.model;

/**
 * Holds the details of a bookmark: a row of tbBookmark, with its book's name and its point as
 * formatted text.
 *
 */
public class Chapter {
	/**
	 * bookId is kept apart from id. Nothing here ties the two together or rejects duplicates.
	 */
	private Integer id;
	private Integer bookId;
	private String bookName;
	private String chapterName;
	private String point;
	
	/**
	 * Fields stay null until set.
	 */
	public Chapter(){
		
	}
	
	public Chapter(Integer id, Integer bookId, String bookName, String chapterName, String point){
		setId(id);
		setBookId(bookId);
		setBookName(bookName);
		setChapterName(chapterName);
		setPoint(point);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getBookId() {
		return bookId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
	
}
