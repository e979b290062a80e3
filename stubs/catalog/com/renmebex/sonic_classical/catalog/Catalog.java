/*
 * Stand-in for the app's catalog server, which can't be had here: the
 * catalogue that CatalogServer answers from, read from the one data file stubs/catalog/catalog.txt
 * (its header describes the format).
 */
package com.renmebex.sonic_classical.catalog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {

	static final class Track {
		String file, title, length, info;
	}

	static final class Album {
		int id, downloads;
		String name, artist, releaseDate, category, type, sku, buyCDLink, information;
		boolean featured;
		List<Track> tracks = new ArrayList<>();
		long releaseTime;
	}

	/** One record of the data file: its kind and its keys, each with its values in file order. */
	static final class Record {
		final String kind;
		final Map<String, List<String>> values = new HashMap<>();

		Record(String kind) {
			this.kind = kind;
		}

		String get(String key) {
			List<String> list = values.get(key);
			if (list == null)
				throw new IllegalArgumentException("[" + kind + "] has no " + key);
			return list.get(0);
		}

		List<String> all(String key) {
			return values.getOrDefault(key, List.of());
		}
	}

	final Map<String, String> settings = new HashMap<>();
	final List<String> categories = new ArrayList<>();
	final List<Album> albums = new ArrayList<>();
	final List<Record> banners = new ArrayList<>();
	final List<Record> events = new ArrayList<>();
	final int pageSize, sectionSize;

	Catalog(Path file) throws IOException {
		for (Record r : read(file)) {
			switch (r.kind) {
			case "catalog":
				r.values.forEach((k, v) -> settings.put(k, v.get(0)));
				break;
			case "category":
				categories.add(r.get("name"));
				break;
			case "album":
				albums.add(album(r));
				break;
			case "banner":
				banners.add(r);
				break;
			case "event":
				events.add(r);
				break;
			default:
				throw new IllegalArgumentException("unknown record [" + r.kind + "]");
			}
		}
		albums.sort(Comparator.comparingInt(a -> a.id));
		pageSize = Integer.parseInt(setting("pageSize"));
		sectionSize = Integer.parseInt(setting("sectionSize"));
	}

	String setting(String key) {
		String value = settings.get(key);
		if (value == null)
			throw new IllegalArgumentException("[catalog] has no " + key);
		return value;
	}

	private static List<Record> read(Path file) throws IOException {
		List<Record> records = new ArrayList<>();
		Record current = null;
		for (String raw : Files.readAllLines(file, StandardCharsets.US_ASCII)) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				current = new Record(line.substring(1, line.length() - 1));
				records.add(current);
				continue;
			}
			int eq = line.indexOf('=');
			if (current == null || eq < 0)
				throw new IllegalArgumentException(file + ": not a record line: " + raw);
			current.values.computeIfAbsent(line.substring(0, eq).trim(), k -> new ArrayList<>())
					.add(line.substring(eq + 1).trim());
		}
		return records;
	}

	private static Album album(Record r) {
		Album a = new Album();
		a.id = Integer.parseInt(r.get("id"));
		a.name = r.get("name");
		a.artist = r.get("artist");
		a.releaseDate = r.get("releaseDate");
		a.category = r.get("category");
		a.type = r.get("type");
		a.sku = r.get("sku");
		a.buyCDLink = r.get("buyCDLink");
		a.information = r.get("information");
		a.featured = r.get("featured").equals("yes");
		a.downloads = Integer.parseInt(r.get("downloads"));
		try {
			a.releaseTime = new SimpleDateFormat("dd/MM/yyyy").parse(a.releaseDate).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("album " + a.id + ": releaseDate is not dd/MM/yyyy");
		}
		for (String line : r.all("track")) {
			String[] f = line.split("\\|", -1);
			if (f.length != 4)
				throw new IllegalArgumentException("album " + a.id + ": track is not file | title | length | information");
			Track t = new Track();
			t.file = f[0].trim();
			t.title = f[1].trim();
			t.length = f[2].trim();
			t.info = f[3].trim();
			a.tracks.add(t);
		}
		return a;
	}

	/* Queries the answers are built from. */

	Album byId(int id) {
		for (Album a : albums)
			if (a.id == id)
				return a;
		return null;
	}

	Album byName(String name) {
		for (Album a : albums)
			if (a.name.equals(name))
				return a;
		return null;
	}

	/** Albums of the given categories, by id. */
	List<Album> inCategories(Collection<String> wanted) {
		List<Album> list = new ArrayList<>();
		for (Album a : albums)
			if (wanted.contains(a.category))
				list.add(a);
		return list;
	}

	/** The page after afterId: up to pageSize albums of the list whose id is greater. */
	List<Album> pageAfter(List<Album> list, int afterId) {
		List<Album> page = new ArrayList<>();
		for (Album a : list)
			if (a.id > afterId && page.size() < pageSize)
				page.add(a);
		return page;
	}

	/** The slider sections, in the order the app reads them. */
	Map<String, List<Album>> sections() {
		Map<String, List<Album>> sections = new LinkedHashMap<>();
		sections.put("LATEST", top(albums, Comparator.comparingLong((Album a) -> a.releaseTime).reversed()));
		List<Album> featured = new ArrayList<>();
		for (Album a : albums)
			if (a.featured)
				featured.add(a);
		sections.put("FEATURED", top(featured, Comparator.comparingInt(a -> a.id)));
		Comparator<Album> mostDownloaded = Comparator.comparingInt((Album a) -> a.downloads).reversed();
		sections.put("TOP FREE", top(ofType("Free"), mostDownloaded));
		sections.put("TOP PAID", top(ofType("Paid"), mostDownloaded));
		return sections;
	}

	private List<Album> ofType(String type) {
		List<Album> list = new ArrayList<>();
		for (Album a : albums)
			if (a.type.equals(type))
				list.add(a);
		return list;
	}

	private List<Album> top(List<Album> list, Comparator<Album> order) {
		List<Album> sorted = new ArrayList<>(list);
		sorted.sort(order);
		return sorted.subList(0, Math.min(sectionSize, sorted.size()));
	}

	/* The album's URLs, as the app receives them in each album's fields. */

	String fullUrl(Album a) {
		return setting("fullTracksBase") + "/" + a.name;
	}

	String sampleUrl(Album a) {
		return setting("sampleTracksBase") + "/" + a.name;
	}

	String smallImageUrl(Album a) {
		return setting("imageBase") + "/" + a.id + "-small.png";
	}

	String largeImageUrl(Album a) {
		return setting("imageBase") + "/" + a.id + "-large.png";
	}

	/** The tracks of the album's demo: its first two, as 0:30 excerpts. */
	List<Track> demoTracks(Album a) {
		List<Track> demo = new ArrayList<>();
		for (Track t : a.tracks.subList(0, Math.min(2, a.tracks.size()))) {
			Track d = new Track();
			d.file = t.file;
			d.title = t.title;
			d.length = "0:30";
			d.info = t.info + " (excerpt)";
			demo.add(d);
		}
		return demo;
	}
}
