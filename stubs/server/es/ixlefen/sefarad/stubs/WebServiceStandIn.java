/*
 * Stand-in for the app's web service, which cannot be had: a small HTTP server on 127.0.0.1 port 80,
 * and HTTPS on port 443 with the test certificate of stubs/tls, that does the real work in memory.
 * Like a service that keeps passwords off the wire, it takes the calls that carry one (sign in,
 * register, change password) only over HTTPS. It answers every host name that the app calls (stubs/hosts
 * points them here): functions/consulta.php (users, passwords, favourites, check-ins, photo
 * records), UploadToServer.php (photo uploads), user_images/ (the uploaded photos) and, by their
 * paths, the placeholder pictures in stubs/pictures (content, user thumbnails, Street View). See the README.
 */
package es.ixlefen.sefarad.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebServiceStandIn {

	private static final class User {
		int id;
		String name, email, password, city, facebookId, registerDate, identificator;
	}

	private static final class Photo {
		String filename, name, caption, cityId, poiId, facebookId;
		int userId;
	}

	/**
	 * Where the running server's stop is kept: in the JVM's properties, since each Robolectric
	 * sandbox loads this class anew.
	 */
	private static final String STOP_KEY = "es.ixlefen.sefarad.stubs.stop";
	/** The placeholder pictures, under paths that mirror the URLs; the tests and the start run in the project's folder. */
	private static final Path PICTURES = Paths.get("stubs", "pictures").toAbsolutePath().normalize();

	private final Map<String, User> usersByEmail = new HashMap<String, User>();
	private final Map<Integer, User> usersById = new HashMap<Integer, User>();
	/** "type/cityId/poiId" to the ids of the users who did it, type being favorite or checkin. */
	private final Map<String, List<Integer>> interactions = new HashMap<String, List<Integer>>();
	private final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	/** Id 1 is the app's anonymous user, so registered users start at 2. */
	private int nextUserId = 2;

	private WebServiceStandIn() {
	}

	/** Starts the server with empty data, in place of one already running. */
	public static synchronized void start() throws Exception {
		stop();
		final WebServiceStandIn service = new WebServiceStandIn();
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		final HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get("stubs", "tls", "standin.p12"))) {
			keys.load(in, "standin".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "standin".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		for (HttpServer listener : new HttpServer[] { server, secure }) {
			listener.createContext("/", exchange -> {
				try {
					service.handle(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			});
			listener.start();
		}
		System.getProperties().put(STOP_KEY, (Runnable) () -> {
			server.stop(0);
			secure.stop(0);
		});
	}

	/** Stops the running server, if any, as when the service cannot be reached. */
	public static synchronized void stop() {
		Object running = System.getProperties().remove(STOP_KEY);
		if (running instanceof Runnable) {
			((Runnable) running).run();
		}
	}

	private void handle(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/functions/consulta.php")) {
			JSONObject answer;
			synchronized (this) {
				answer = consulta(formFields(exchange), exchange instanceof HttpsExchange);
			}
			respond(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/UploadToServer.php")) {
			String stored = storeUpload(exchange);
			respond(exchange, stored == null ? 400 : 200, "text/plain",
					(stored == null ? "No file received" : "Stored " + stored).getBytes(StandardCharsets.UTF_8));
		} else if (path.contains("/user_images/") && exchange.getRequestMethod().equals("GET")) {
			byte[] image;
			synchronized (this) {
				image = uploads.get(path.substring(path.lastIndexOf('/') + 1));
			}
			respond(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
		} else {
			Path picture = PICTURES.resolve(path.substring(1)).normalize();
			boolean found = picture.startsWith(PICTURES) && Files.isRegularFile(picture);
			respond(exchange, found ? 200 : 404, found ? "image/jpeg" : "text/plain", found ? Files.readAllBytes(picture) : new byte[0]);
		}
	}

	private JSONObject consulta(Map<String, String> fields, boolean overTls) throws JSONException {
		String action = fields.getOrDefault("accion", "");
		if (!overTls && (fields.containsKey("password") || fields.containsKey("newpas"))) {
			return new JSONObject().put("SUCCESS", "0").put("success", "0").put("error", "A password is taken only over HTTPS");
		}
		switch (action) {
		case "loginAppUser":
			return login(fields.get("email"), fields.get("password"));
		case "registerAppUser":
			return register(fields);
		case "forpassAppUser":
			return resetPassword(fields.get("forgotpassword"));
		case "chgpassAppUser":
			return changePassword(fields.get("email"), fields.get("newpas"));
		case "getPoiData":
			return poiData(fields.get("city_id"), fields.get("poi_id"), parseId(fields.get("user_id")));
		case "setFavorites":
			return interact("favorite", fields);
		case "setCheckIn":
			return interact("checkin", fields);
		case "setUserImageData":
		case "updateUserImageCaption":
			return savePhoto(action.equals("setUserImageData"), fields);
		default:
			return new JSONObject().put("SUCCESS", "0").put("success", "0").put("error", "Unknown action " + action);
		}
	}

	private JSONObject login(String email, String password) throws JSONException {
		User user = usersByEmail.get(email);
		boolean right = user != null && user.password.equals(password);
		return new JSONObject().put("SUCCESS", right ? "1" : "0").put("id", right ? String.valueOf(user.id) : "0");
	}

	/** 1 a new user, 2 an e-mail that is already registered (its account is answered), 0 a missing field. */
	private JSONObject register(Map<String, String> fields) throws JSONException {
		String email = fields.get("email");
		User user = usersByEmail.get(email);
		String success = "2";
		if (user == null) {
			if (isBlank(email) || isBlank(fields.get("name")) || isBlank(fields.get("password"))) {
				return new JSONObject().put("SUCCESS", "0");
			}
			user = new User();
			user.id = nextUserId++;
			user.name = (fields.get("name") + " " + fields.getOrDefault("surname", "")).trim();
			user.email = email;
			user.password = fields.get("password");
			user.city = fields.getOrDefault("city", "");
			user.facebookId = fields.getOrDefault("facebookId", "0");
			user.registerDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
			user.identificator = token();
			usersByEmail.put(email, user);
			usersById.put(user.id, user);
			success = "1";
		}
		return new JSONObject().put("SUCCESS", success).put("id", String.valueOf(user.id)).put("name", user.name)
				.put("email", user.email).put("city", user.city).put("password", user.password)
				.put("registerDate", user.registerDate).put("identificator", user.identificator);
	}

	/** A new password for a known e-mail; the real service mails it to the user. */
	private JSONObject resetPassword(String email) throws JSONException {
		User user = usersByEmail.get(email);
		if (user != null) {
			user.password = token();
		}
		return new JSONObject().put("SUCCESS", user != null ? "1" : "0");
	}

	private JSONObject changePassword(String email, String newPassword) throws JSONException {
		User user = usersByEmail.get(email);
		boolean changed = user != null && !isBlank(newPassword);
		if (changed) {
			user.password = newPassword;
		}
		return new JSONObject().put("SUCCESS", changed ? "1" : "0");
	}

	private JSONObject poiData(String cityId, String poiId, int userId) throws JSONException {
		List<Integer> favorites = users("favorite", cityId, poiId);
		List<Integer> checkins = users("checkin", cityId, poiId);
		JSONArray images = new JSONArray();
		for (Photo photo : photos.values()) {
			if (photo.cityId.equals(cityId) && photo.poiId.equals(poiId)) {
				User owner = usersById.get(photo.userId);
				images.put(new JSONObject().put("img_filename", photo.filename).put("img_caption", photo.caption)
						.put("user_userId", photo.userId).put("user_name", owner == null ? "" : owner.name)
						.put("user_username", owner == null ? "" : owner.email).put("user_facebookId", photo.facebookId));
			}
		}
		return new JSONObject().put("hits", String.valueOf(favorites.size())).put("checkins", String.valueOf(checkins.size()))
				.put("canUserAddFavorite", !favorites.contains(userId)).put("canUserAddCheckIn", !checkins.contains(userId))
				.put("userImages", images.length() > 0 ? images.toString() : "NO_DATA").put("totalImages", String.valueOf(images.length()))
				.put("poisId", poiId).put("cityId", cityId);
	}

	/** Records a favourite or check-in once per user and POI, and answers the POI's new totals. */
	private JSONObject interact(String type, Map<String, String> fields) throws JSONException {
		String cityId = fields.get("city_id"), poiId = fields.get("poi_id");
		int userId = parseId(fields.get("user_id"));
		List<Integer> users = users(type, cityId, poiId);
		boolean recorded = !users.contains(userId);
		if (recorded) {
			users.add(userId);
		}
		return new JSONObject().put("success", recorded ? "1" : "0").put("hits", String.valueOf(users("favorite", cityId, poiId).size()))
				.put("total_users", String.valueOf(users("checkin", cityId, poiId).size()));
	}

	/** Stores or updates the record of an uploaded photo; an update needs a known file. */
	private JSONObject savePhoto(boolean create, Map<String, String> fields) throws JSONException {
		Photo photo = photos.get(fields.get("filename"));
		if (photo == null && !create) {
			return new JSONObject().put("success", "0");
		}
		if (photo == null) {
			photo = new Photo();
			photo.filename = fields.get("filename");
			photo.cityId = fields.get("city_id");
			photo.poiId = fields.get("poi_id");
			photo.userId = parseId(fields.get("user_id"));
			photos.put(photo.filename, photo);
		}
		// The app URL-encodes name and caption before it form-encodes them.
		photo.name = URLDecoder.decode(fields.getOrDefault("name", ""), StandardCharsets.UTF_8);
		photo.caption = URLDecoder.decode(fields.getOrDefault("caption", ""), StandardCharsets.UTF_8);
		photo.facebookId = fields.getOrDefault("facebookId", "0");
		return new JSONObject().put("success", "1");
	}

	private List<Integer> users(String type, String cityId, String poiId) {
		return interactions.computeIfAbsent(type + "/" + cityId + "/" + poiId, key -> new ArrayList<Integer>());
	}

	/** Keeps the part named "file" of a multipart upload under its file name. */
	private String storeUpload(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType == null || !contentType.contains("boundary=")) {
			return null;
		}
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		byte[] body = readAll(exchange.getRequestBody());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf(boundary);
		while (part >= 0) {
			int headersEnd = text.indexOf("\r\n\r\n", part);
			int next = text.indexOf("\r\n" + boundary, headersEnd);
			if (headersEnd < 0 || next < 0) {
				return null;
			}
			String headers = text.substring(part, headersEnd);
			int nameAt = headers.indexOf("filename=\"");
			if (headers.contains("name=\"file\"") && nameAt >= 0) {
				String filename = headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
				byte[] content = new byte[next - headersEnd - 4];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				synchronized (this) {
					uploads.put(filename, content);
				}
				return filename;
			}
			part = text.indexOf(boundary, next + 2);
		}
		return null;
	}

	private static Map<String, String> formFields(HttpExchange exchange) throws IOException {
		String form = exchange.getRequestURI().getRawQuery();
		if (exchange.getRequestMethod().equals("POST")) {
			form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		}
		Map<String, String> fields = new HashMap<String, String>();
		if (form != null) {
			for (String pair : form.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=UTF-8"));
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static int parseId(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}
}
