package com.renmebex.sonic_classical.model;

/**
 * Wraps a Book object.
 */
public class BookWrapper {
	/**
	 * Public and mutable. It is null when built with the default constructor.
	 */
	public Book book;

	/**
	 * Default constructor.
	 */
	public BookWrapper() {
	}

	/**
	 * Non-empty constructor.
	 * 
	 * @param book
	 */
	public BookWrapper(Book book) {
		this.book = book;
	}
}
