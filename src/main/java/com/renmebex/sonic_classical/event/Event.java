package com.renmebex.sonic_classical.event;

/**
 * One row of tbEventList, its fields in the table's column order.
 */
public class Event {

	public String name;
	public String description;
	public String link;
	public String date;
	public String venue;
	public String time;
	public String albumName;

	public Event(String name, String description, String link, String date, String venue,
			String time, String albumName) {
		this.name = name;
		this.description = description;
		this.link = link;
		this.date = date;
		this.venue = venue;
		this.time = time;
		this.albumName = albumName;
	}
}
