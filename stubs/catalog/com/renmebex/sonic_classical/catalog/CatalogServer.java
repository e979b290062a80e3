/*
 * Stand-in for the app's catalog server, which can't be had here. A small
 * HTTP server on 127.0.0.1:80 that computes every answer the app asks for from the one data file
 * stubs/catalog/catalog.txt: the six ApiConfig services, CheckForSingleRow's json_test_api.php,
 * each album's <name>.sox album information and <file>.sof tracks under its full and sample
 * download URLs, the events XML, and images. stubs/hosts points the app's host names at
 * 127.0.0.1 (surefire's -Djdk.net.hosts.file), so every host is answered here by path alone.
 */
package com.renmebex.sonic_classical.catalog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.renmebex.sonic_classical.catalog.Catalog.Album;
import com.renmebex.sonic_classical.catalog.Catalog.Record;
import com.renmebex.sonic_classical.catalog.Catalog.Track;

public final class CatalogServer {

	public static final int PORT = 80;

	/**
	 * Robolectric loads test classes once per sandbox class loader, so this class may exist several
	 * times in one JVM. What must be one per JVM (the running server, the recorded reports, the
	 * test switches) lives in a map of JDK types kept in the system properties under this key.
	 */
	private static final String STATE_KEY = "com.renmebex.sonic_classical.catalog.state";
	private static final String DATA_FILE = "catalog.txt";
	private static final int THREADS = 4;
	private static final int MAX_BODY = 64 * 1024;
	private static final int CHUNK = 1024;

	private final Catalog catalog;

	private CatalogServer(Catalog catalog) {
		this.catalog = catalog;
	}

	/* ---------------------------------------------------------------- control, for tests */

	/**
	 * Starts the server once per JVM; later calls, from any class loader, do nothing. If port 80
	 * is already bound (a server this JVM started where this map can't see it), that one is
	 * taken to be running.
	 */
	public static void start() {
		Map<String, Object> state = state();
		synchronized (state) {
			if (state.containsKey("server"))
				return;
			if (System.getProperty("java.awt.headless") == null)
				System.setProperty("java.awt.headless", "true");
			Catalog catalog;
			try {
				catalog = new Catalog(dataFile());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			ThreadPoolExecutor pool = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
					new ArrayBlockingQueue<>(64), r -> {
						Thread t = new Thread(r, "catalog-server");
						t.setDaemon(true);
						return t;
					}, new ThreadPoolExecutor.CallerRunsPolicy());
			try {
				InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
				HttpServer server = HttpServer.create(new InetSocketAddress(loopback, PORT), 50);
				server.createContext("/", new CatalogServer(catalog)::handle);
				server.setExecutor(pool);
				server.start();
				state.put("server", server);
				state.put("executor", pool);
			} catch (BindException e) {
				pool.shutdown();
			} catch (IOException e) {
				pool.shutdown();
				throw new UncheckedIOException(e);
			}
		}
	}

	/** Stops the server this JVM started, if any. */
	public static void stop() {
		Map<String, Object> state = state();
		synchronized (state) {
			HttpServer server = (HttpServer) state.remove("server");
			ExecutorService pool = (ExecutorService) state.remove("executor");
			if (server != null)
				server.stop(0);
			if (pool != null)
				pool.shutdownNow();
		}
	}

	/**
	 * The download reports download_manager.php received, oldest first; each maps the POST
	 * parameters (tag, userEmail, albumName) to their values.
	 */
	public static List<Map<String, String>> downloadReports() {
		return Collections.unmodifiableList(new ArrayList<>(reports()));
	}

	public static void clearDownloadReports() {
		reports().clear();
	}

	/**
	 * Requests whose path contains pathPart are answered 500 with an empty body (a failed
	 * answer: the app's JSON parse then fails). "/" fails every request; null ends it.
	 */
	public static void setFailing(String pathPart) {
		if (pathPart == null)
			state().remove("failing");
		else
			state().put("failing", pathPart);
	}

	/** Every answer's body is sent in 1 KB pieces with this pause before each (0: none). */
	public static void setDelayPerKilobyte(long millis) {
		state().put("delay", millis);
	}

	/** The data file every answer is computed from. */
	public static Path dataFile() {
		Path inProject = Paths.get(System.getProperty("user.dir"), "stubs", "catalog", DATA_FILE);
		if (Files.isRegularFile(inProject))
			return inProject;
		// Otherwise beside this source root, found from the compiled class:
		// <project>/target/test-classes/com/renmebex/sonic_classical/catalog/CatalogServer.class
		URL classFile = CatalogServer.class.getResource("CatalogServer.class");
		if (classFile != null && classFile.getProtocol().equals("file")) {
			try {
				Path project = Paths.get(classFile.toURI());
				for (int up = 0; up < 7 && project != null; up++)
					project = project.getParent();
				if (project != null) {
					Path besideClasses = project.resolve("stubs").resolve("catalog").resolve(DATA_FILE);
					if (Files.isRegularFile(besideClasses))
						return besideClasses;
				}
			} catch (URISyntaxException e) {
				// not a plain file URL: only the project directory is looked at
			}
		}
		throw new IllegalStateException("catalog data file not found: " + inProject);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> state() {
		return (Map<String, Object>) System.getProperties().computeIfAbsent(STATE_KEY,
				k -> new ConcurrentHashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> reports() {
		return (List<Map<String, String>>) state().computeIfAbsent("reports",
				k -> new CopyOnWriteArrayList<Map<String, String>>());
	}

	/* ---------------------------------------------------------------- requests */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Object failing = state().get("failing");
			if (failing != null && path.contains((String) failing)) {
				send(ex, 500, "text/plain", new byte[0]);
				return;
			}
			String json = answer(path, params(ex));
			if (json != null) {
				send(ex, 200, "application/json", json.getBytes(StandardCharsets.US_ASCII));
			} else if (path.equals(URI.create(catalog.setting("eventsUrl")).getPath())) {
				send(ex, 200, "text/xml", events().getBytes(StandardCharsets.US_ASCII));
			} else if (path.endsWith(".sox") || path.endsWith(".sof")) {
				albumFile(ex, path);
			} else if (path.startsWith("/googleplaydata/audio_app_service/") || path.endsWith(".png")
					|| path.endsWith(".jpg") || path.endsWith(".jpeg")) {
				boolean jpeg = path.endsWith(".jpg") || path.endsWith(".jpeg");
				send(ex, 200, jpeg ? "image/jpeg" : "image/png", image(path, jpeg));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (RuntimeException e) {
			if (ex.getResponseCode() == -1)
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			throw e;
		} finally {
			ex.close();
		}
	}

	/** The JSON answer of a service path, or null when the path is no service. */
	private String answer(String path, Map<String, String> p) {
		switch (path) {
		case "/service/get_all_slider.php":
			return slider();
		case "/service/get_10_albums_by_catagory.php":
			return firstPages(categoryList(p.get("in_condition")));
		case "/service/get_10_albums.php":
			return albums(catalog.pageAfter(catalog.inCategories(categoryList(p.get("in_condition"))),
					number(p.get("id"))));
		case "/service/catagory_next_data.php":
			return albums(catalog.pageAfter(catalog.inCategories(Set.of(String.valueOf(p.get("category")))),
					number(p.get("id"))));
		case "/service/search_albums.php":
			return albums(search(String.valueOf(p.getOrDefault("albumName", "")),
					categoryList(p.get("in_condition"))));
		case "/service/download_manager.php":
			Map<String, String> report = new LinkedHashMap<>();
			for (String key : new String[] { "tag", "userEmail", "albumName" })
				report.put(key, p.get(key));
			reports().add(Collections.unmodifiableMap(report));
			return object("success", q("1"));
		case "/googleplaydata/audiobook_service/json_test_api.php":
			return albums(testRows(p.get("id")));
		default:
			return null;
		}
	}

	/** Banners, categories and the four album sections (OnlineLibraryActivity, the splash). */
	private String slider() {
		List<String> banners = new ArrayList<>();
		for (Record b : catalog.banners)
			banners.add(object("bannerName", q(b.get("name")), "bannerImageUrl", q(b.get("image")),
					"bannerAction", q(b.get("action")), "bannerTitle", q(b.get("title"))));
		List<String> categories = new ArrayList<>();
		for (String c : catalog.categories)
			categories.add(object("category", q(c)));
		List<String> fields = new ArrayList<>(List.of("BANNER", array(banners), "categories", array(categories)));
		for (Map.Entry<String, List<Album>> section : catalog.sections().entrySet()) {
			fields.add(section.getKey());
			fields.add(albumArray(section.getValue()));
		}
		return object(fields.toArray(new String[0]));
	}

	/** "All" and each asked category, each with its first page (AllAlbumsActivity's tabs). */
	private String firstPages(Set<String> categories) {
		List<String> fields = new ArrayList<>();
		fields.add("All");
		fields.add(albumArray(catalog.pageAfter(catalog.inCategories(categories), 0)));
		for (String c : categories) {
			fields.add(c);
			fields.add(albumArray(catalog.pageAfter(catalog.inCategories(Set.of(c)), 0)));
		}
		return object(fields.toArray(new String[0]));
	}

	/** Albums of the categories whose name holds the text, case ignored. */
	private List<Album> search(String text, Set<String> categories) {
		List<Album> found = new ArrayList<>();
		for (Album a : catalog.inCategories(categories))
			if (a.name.toLowerCase().contains(text.toLowerCase()))
				found.add(a);
		return found;
	}

	/** json_test_api.php: "all" gives every album, an id that album, anything else none. */
	private List<Album> testRows(String id) {
		if ("all".equals(id))
			return catalog.albums;
		Album a = catalog.byId(number(id));
		return a == null ? List.of() : List.of(a);
	}

	/** The events XML, as XmlImporter.importEvents reads it: seven fields per event, in order. */
	private String events() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<EventList>\n");
		for (Record e : catalog.events) {
			xml.append("  <Event>\n");
			for (String key : new String[] { "title", "description", "link", "date", "venue", "time", "album" })
				xml.append("    ").append(element(key, e.get(key))).append('\n');
			xml.append("  </Event>\n");
		}
		return xml.append("</EventList>\n").toString();
	}

	/**
	 * <name>.sox and <file>.sof under an album's full URL, <name> - Demo.sox and the demo's
	 * <file>.sof under its sample URL; 404 for any other file.
	 */
	private void albumFile(HttpExchange ex, String path) throws IOException {
		String fullBase = URI.create(catalog.setting("fullTracksBase")).getPath() + "/";
		String sampleBase = URI.create(catalog.setting("sampleTracksBase")).getPath() + "/";
		boolean demo = path.startsWith(sampleBase);
		String rest = path.startsWith(fullBase) ? path.substring(fullBase.length())
				: demo ? path.substring(sampleBase.length()) : "";
		int slash = rest.lastIndexOf('/');
		Album album = slash < 0 ? null : catalog.byName(rest.substring(0, slash));
		String file = rest.substring(slash + 1);
		if (album != null) {
			String bookName = demo ? album.name + " - Demo" : album.name;
			List<Track> tracks = demo ? catalog.demoTracks(album) : album.tracks;
			if (file.equals(bookName + ".sox")) {
				send(ex, 200, "application/octet-stream",
						albumInformation(album, bookName, tracks).getBytes(StandardCharsets.US_ASCII));
				return;
			}
			for (Track t : tracks) {
				if (file.equals(t.file + ".sof")) {
					send(ex, 200, "application/octet-stream", trackBytes(path, t.length));
					return;
				}
			}
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * The album information XML, as XmlImporter.importBooks reads it: one book of four fields
	 * (its first, the name, is the book the chapters are stored under) and chapters of four fields
	 * (name, length, file name without .sof, information). No comments inside: the importer
	 * would count them as fields.
	 */
	private String albumInformation(Album a, String bookName, List<Track> tracks) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<album>\n  <book>\n");
		xml.append("    ").append(element("name", bookName)).append('\n');
		xml.append("    ").append(element("artist", a.artist)).append('\n');
		xml.append("    ").append(element("category", a.category)).append('\n');
		xml.append("    ").append(element("image", catalog.largeImageUrl(a))).append('\n');
		xml.append("  </book>\n");
		for (Track t : tracks) {
			xml.append("  <chapter>\n");
			xml.append("    ").append(element("name", t.title)).append('\n');
			xml.append("    ").append(element("length", t.length)).append('\n');
			xml.append("    ").append(element("file", t.file)).append('\n');
			xml.append("    ").append(element("info", t.info)).append('\n');
			xml.append("  </chapter>\n");
		}
		return xml.append("</album>\n").toString();
	}

	/** Some bytes standing for a track: 1 KB plus 16 bytes per second of its length. */
	private static byte[] trackBytes(String path, String length) {
		String[] mmss = length.split(":");
		int seconds = Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
		byte[] bytes = new byte[1024 + 16 * seconds];
		byte[] header = ("stand-in track " + path + " (" + length + ")\n").getBytes(StandardCharsets.US_ASCII);
		int seed = path.hashCode();
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = i < header.length ? header[i] : (byte) (i * 31 + seed);
		return bytes;
	}

	/** A 64 x 64 image of one colour picked by the path, so different images tell apart. */
	private static byte[] image(String path, boolean jpeg) throws IOException {
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, jpeg ? "jpg" : "png", out);
		return out.toByteArray();
	}

	/* ---------------------------------------------------------------- HTTP and text helpers */

	/** The query and form-body parameters (the app posts a form: Apache HttpClient's UrlEncodedFormEntity). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		decodeInto(p, ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		if (ex.getRequestMethod().equals("POST")) {
			Charset charset = StandardCharsets.UTF_8;
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().contains("charset="))
				charset = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).trim());
			byte[] body = ex.getRequestBody().readNBytes(MAX_BODY);
			decodeInto(p, new String(body, StandardCharsets.US_ASCII), charset);
		}
		return p;
	}

	private static void decodeInto(Map<String, String> p, String encoded, Charset charset) {
		if (encoded == null || encoded.isEmpty())
			return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
	}

	/** "'Symphonies','Chamber Music'" as the app sends in_condition; empty or absent gives none. */
	private static Set<String> categoryList(String inCondition) {
		Set<String> categories = new LinkedHashSet<>();
		if (inCondition != null)
			for (String part : inCondition.split(",")) {
				String name = part.trim();
				if (name.startsWith("'") && name.endsWith("'") && name.length() >= 2)
					name = name.substring(1, name.length() - 1);
				if (!name.isEmpty())
					categories.add(name);
			}
		return categories;
	}

	/** A number parameter; absent or not a number counts as 0. */
	private static int number(String text) {
		try {
			return Integer.parseInt(String.valueOf(text).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Sends the answer with its Content-Length (the app compares it with what it saved); a HEAD
	 * request (EventListActivity's) gets the headers only.
	 */
	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		long delay = (Long) state().getOrDefault("delay", 0L);
		OutputStream out = ex.getResponseBody();
		for (int at = 0; at < body.length; at += CHUNK) {
			if (delay > 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException("interrupted", e);
				}
			}
			out.write(body, at, Math.min(CHUNK, body.length - at));
			out.flush();
		}
	}

	/** The album's 13 fields, as every album list of the app reads them. */
	private String album(Album a) {
		return object("id", q(String.valueOf(a.id)), "albumName", q(a.name), "authorName", q(a.artist),
				"releaseDate", q(a.releaseDate), "category", q(a.category),
				"smallImageUrl", q(catalog.smallImageUrl(a)), "largeImageUrl", q(catalog.largeImageUrl(a)),
				"information", q(a.information), "type", q(a.type),
				"fullTracksDownloadUrl", q(catalog.fullUrl(a)), "sampleTracksDownloadUrl", q(catalog.sampleUrl(a)),
				"googleInAppSKU", q(a.sku), "buyCDLink", q(a.buyCDLink));
	}

	private String albumArray(List<Album> albums) {
		List<String> items = new ArrayList<>();
		for (Album a : albums)
			items.add(album(a));
		return array(items);
	}

	/** {"albums": [...]}, the answer of every paged or searched list. */
	private String albums(List<Album> albums) {
		return object("albums", albumArray(albums));
	}

	/** A JSON object from keys and JSON values, alternating. */
	private static String object(String... keysAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2)
			json.append(i == 0 ? "" : ",").append(q(keysAndValues[i])).append(':').append(keysAndValues[i + 1]);
		return json.append('}').toString();
	}

	private static String array(List<String> values) {
		return "[" + String.join(",", values) + "]";
	}

	/** A JSON string; anything outside printable ASCII is escaped. */
	private static String q(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\')
				json.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				json.append(String.format("\\u%04x", (int) c));
			else
				json.append(c);
		}
		return json.append('"').toString();
	}

	private static String element(String name, String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}
}
