/*
 * Holds app-wide settings as public static fields: three mode switches, a partner id, an update
 * interval in days and six service endpoint addresses.
 */
package com.renmebex.sonic_classical.database;

public class ApiConfig {
	public static boolean albumInfoOnlyMode = false;
	/**
	 * None of these fields is final, so any class can reassign one at runtime and every later
	 * reader sees the new value.
	 */
	public static boolean singleTrackMode=false;
	public static boolean productionMode=true;
	public static String partnerId = "YOUR_APP_ID";
	public static int updateIntervalDays = 1;
	public static String albumsUrl = "http://www.music-catalog.example/service/get_10_albums.php";
	public static String searchUrl = "http://www.music-catalog.example/service/search_albums.php";
	public static String categoryAlbumsUrl = "http://www.music-catalog.example/service/get_10_albums_by_catagory.php";
	public static String downloadUrl = "http://www.music-catalog.example/service/download_manager.php";
	public static String sliderUrl = "http://www.music-catalog.example/service/get_all_slider.php";
	public static String categoryNextUrl = "http://www.music-catalog.example/service/catagory_next_data.php";
}
