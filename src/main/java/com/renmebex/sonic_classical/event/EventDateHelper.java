/*
 * Converts between Calendar and "dd/MM/yyyy" strings in the device's default locale, the form used
 * for the stored last-update date.
 */
package com.renmebex.sonic_classical.event;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EventDateHelper {
	Context context;
	public EventDateHelper(Context context) {
		this.context=context;
	}

	public Calendar parseDate(String date) throws ParseException{
		SimpleDateFormat df =new SimpleDateFormat("dd/MM/yyyy");
		Calendar cal = Calendar.getInstance();
		cal.setTime(df.parse(date));
		return cal;
		
	}
	
	/**
	 * Feeding this result back into parseDate gives today at midnight, with the time of day
	 * dropped.
	 */
	public String formatToday(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return sdf.format(cal.getTime());
	}
}
