// Stand-in for the two servers the app talks to and that can't be had here: the clubs' backends
// (ynaa=..., shared/spec/backend.md section 4 A-N) and the app maker's settings server (bas=...),
// whose stand-in, as the licence and feature server, always refuses (shared/GUIDE.md). The app
// reaches it through the JVM's http.proxyHost/http.proxyPort; it answers from clubs.json beside it.
package stubbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubBackend {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	// The app's own check of the comment form's e-mail (NH_DialogFragment_AddComment.checkMail).
	private static final Pattern EMAIL = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	private static final Pattern IMAGE = Pattern.compile("/img/(.+)\\.png");
	// Codes the app acts on (backend.md 3.1): content gone, no teaser, end of the paged list.
	private static final int NOT_FOUND = 16, NO_TEASER = 18, END_OF_LIST = 36, REFUSED = 1;
	private static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
	private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"), DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy"),
			TIME = DateTimeFormatter.ofPattern("HH:mm"), DATUM = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZONE),
			FB = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);

	private final JsonNode data;
	private final Set<String> images = new HashSet<>();
	private final HttpServer server;
	private final ServerSocket front;
	private final AtomicLong served = new AtomicLong();
	private final AtomicInteger open = new AtomicInteger();
	/**
	 * Comments added through nh_action=add are kept only in the tree loaded from clubs.json, so
	 * this stub forgets them when the process ends and numbers them from 901 again on each start.
	 */
	private int lastCommentId = 900;

	private StubBackend(int port) throws IOException {
		InputStream in = StubBackend.class.getResourceAsStream("clubs.json");
		try (InputStream file = in != null ? in : new FileInputStream("stubs/backend/stubbackend/clubs.json")) {
			data = MAPPER.readTree(file);
		}
		for (JsonNode club : data.get("clubs")) {
			generate((ObjectNode) club);
		}
		for (String key : List.of("img", "logo", "avatar", "picture")) {
			data.findValues(key).forEach(v -> images.add(v.asText()));
		}
		// One handler thread (the dispatcher), so the comments it adds need no locking.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept);
	}

	public static StubBackend start() {
		return start(0);
	}

	public static StubBackend start(int port) {
		try {
			return new StubBackend(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	// Answers given so far, and whether a connection is still under way: the harness waits until
	// both are still.
	public long served() {
		return served.get();
	}

	public boolean busy() {
		return open.get() > 0;
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		server.stop(0);
	}

	public static void main(String[] args) {
		StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stub backend on 127.0.0.1:" + backend.port() + " (proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + backend.port() + ")");
	}

	// HttpServer finds no context for a proxy-form request line with an empty path
	// ("GET http://host?ynaa=..."), which the app sends before it first stores its backend URL:
	// this front puts the "/" in and passes each connection (one request, Connection: close) on.
	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				open.incrementAndGet();
				daemon(() -> relay(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void relay(Socket client) {
		try (client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
				line.write(b);
			}
			String requestLine = line.toString(StandardCharsets.ISO_8859_1).replaceFirst("^(\\S+ \\w+://[^/?\\s]+)([?\\s])", "$1/$2") + "\n";
			inner.getOutputStream().write(requestLine.getBytes(StandardCharsets.ISO_8859_1));
			daemon(() -> {
				try {
					in.transferTo(inner.getOutputStream());
				} catch (IOException e) {
					// the answer is complete
				}
			});
			inner.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// the client went away
		} finally {
			open.decrementAndGet();
		}
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		Map<String, String> q = params(uri.getRawQuery());
		q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Matcher image = IMAGE.matcher(uri.getPath());
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		// Any request carrying bas is refused here, whatever else it asks and before ynaa is
		// looked at, so a request with both keys gets the refusal.
		if (q.containsKey("bas")) {
			ObjectNode refusal = MAPPER.createObjectNode();
			refusal.set(q.get("bas"), head(REFUSED, "This app is not licensed by the stand-in settings server."));
			body = MAPPER.writeValueAsBytes(refusal);
		} else if (q.containsKey("ynaa")) {
			Object answer = backend(club(host.toLowerCase()), "http://" + host, q);
			if (answer instanceof String) {
				body = ((String) answer).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				body = MAPPER.writeValueAsBytes(MAPPER.createObjectNode().set(q.get("ynaa"), (JsonNode) answer));
			}
		} else if (image.matches() && images.contains(image.group(1))) {
			body = png(uri.getPath());
			type = "image/png";
		} else {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
		served.incrementAndGet();
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private JsonNode club(String host) {
		JsonNode other = null;
		for (JsonNode club : data.get("clubs")) {
			other = club.has("hosts") ? other : club;
			for (JsonNode name : club.path("hosts")) {
				if (name.asText().equalsIgnoreCase(host)) {
					return club;
				}
			}
		}
		return other;
	}

	// The backend's answer: the object under the ynaa key, or the HTML of ynaa=content.
	private Object backend(JsonNode club, String base, Map<String, String> q) {
		long nhTs = num(q, "nh_ts", -1), clubTs = club.path("ts").asLong();
		String id = q.getOrDefault("nh_id", "");
		int limit = (int) num(q, "nh_limit", Integer.MAX_VALUE);
		ObjectNode w = head(0, "");
		switch (q.get("ynaa")) {
			case "settings": {
				w.setAll((ObjectNode) club.get("settings"));
				w.put("changes", flag(clubTs > nhTs)).put("timestamp", "" + clubTs).put("logoUrl", img(base, club.path("logo"))).put("url", base);
				w.set("lang_array", data.get("lang_array"));
				ArrayNode menu = w.putArray("menu");
				for (JsonNode item : club.path("settings").path("menu")) {
					menu.addObject().put("pos", menu.size()).put("id", "m" + menu.size()).setAll((ObjectNode) item);
				}
				return w;
			}
			case "categories": {
				w.put("changes", flag(clubTs > nhTs));
				ArrayNode items = w.putArray("items");
				ObjectNode assCats = w.putObject("ass_cats");
				for (JsonNode cat : club.path("categories")) {
					ObjectNode item = category(club, base, cat, "0", items.size() + 1);
					assCats.set(cat.path("id").asText(), item.deepCopy());
					ArrayNode subs = item.putArray("subcategories");
					for (JsonNode sub : cat.path("sub")) {
						assCats.set(sub.path("id").asText(), subs.addObject().setAll(category(club, base, sub, cat.path("id").asText(), subs.size())));
					}
					items.add(item);
				}
				return w;
			}
			case "homepresets": {
				w.put("changes", flag(clubTs > nhTs)).put("timestamp", "" + clubTs);
				ArrayNode items = w.putArray("items");
				for (JsonNode ref : club.path("homepresets")) {
					items.add(card(club, base, ref).put("pos", items.size() + 1).put("allowRemove", ref.path("allowRemove").asText("0")));
				}
				return w;
			}
			case "teaser": {
				if (club.path("teaser").isEmpty()) {
					return head(NO_TEASER, "no teaser");
				}
				w.put("changes", flag(clubTs > nhTs)).put("timestamp", "" + clubTs);
				ArrayNode items = w.putArray("items");
				for (JsonNode ref : club.path("teaser")) {
					ObjectNode item = card(club, base, ref).put("pos", items.size() + 1);
					item.set("thumb", item.remove("img"));
					item.set("post_ts", item.remove("publish_timestamp"));
					items.add(item);
				}
				return w;
			}
			case "articles": {
				ArrayNode items;
				if ("1".equals(q.get("nh_option"))) {
					List<JsonNode> all = articles(club, a -> true, "popular".equals(q.get("nh_sorttype")) ? "views" : "ts");
					int offset = (int) num(q, "nh_offset", 0);
					if (offset >= all.size()) {
						return head(END_OF_LIST, "no more articles");
					}
					items = w.put("changes", "1").put("timestamp", "" + clubTs).putArray("items");
					for (JsonNode a : all.subList(offset, Math.min(all.size(), offset + (int) num(q, "nh_limit", 20)))) {
						items.addObject().put("pos", offset + items.size()).put("allowRemove", "0").put("title", a.path("title").asText()).put("id", a.path("id").asText())
								.put("post_id", a.path("id").asText()).put("cat_id", a.path("cat").asText()).put("img", img(base, a.path("img")))
								.put("timestamp", a.path("ts").asText()).put("publish_timestamp", a.path("ts").asText()).put("type", type(a)).put("article_type", type(a));
					}
					return w;
				}
				if (category(club, id).isMissingNode()) {
					return head(NOT_FOUND, "no category " + id);
				}
				List<JsonNode> list = articles(club, id);
				long newest = list.isEmpty() ? 0 : list.get(0).path("ts").asLong();
				items = w.put("changes", flag(!list.isEmpty() && changed(q, newest, nhTs, list.get(0)))).put("timestamp", "" + newest).putArray("items");
				for (JsonNode a : list.subList(0, Math.min(limit, list.size()))) {
					items.addObject().put("pos", items.size()).put("id", a.path("id").asText()).put("title", a.path("title").asText()).put("timestamp", a.path("ts").asText())
							.put("type", type(a)).put("thumb", img(base, a.path("img"))).put("publish_timestamp", a.path("ts").asText()).put("article_type", type(a));
				}
				return w;
			}
			case "article": {
				JsonNode a = find(club.path("articles"), id);
				if (a.isMissingNode()) {
					return head(NOT_FOUND, "no article " + id);
				}
				JsonNode place = club.path("places").path(a.path("place").asText());
				// The content field is always empty in this stub. The body comes only from
				// ynaa=content, wrapped in a bare html/body page. The sharelink is built from the
				// request's host as /?p=<id>.
				w.put("changes", flag(a.path("ts").asLong() > nhTs)).put("id", id).put("post_date", a.path("ts").asText()).put("timestamp", a.path("ts").asText())
						.put("title", a.path("title").asText()).put("content", "").put("type", type(a)).put("format", "standard").put("sharelink", base + "/?p=" + id)
						.put("comment_status", "open").put("comments_count", "" + a.path("comments").findValues("id").size()).put("catid", a.path("cat").asText())
						.put("location", place.isMissingNode() ? "0" : "1").putObject("img").put("src", img(base, a.path("img")));
				ObjectNode info = w.putObject("location_info");
				for (String key : List.of("title", "lat", "lng", "address")) {
					info.put(key, place.path(key).asText(""));
				}
				info.put("id", "").put("ts", "").put("cat_id", a.path("cat").asText()).put("pintype", place.path("pin").asText(""));
				return w;
			}
			case "content": {
				JsonNode item = find(club.path("articles"), id);
				item = item.isMissingNode() ? find(club.path("events"), id) : item;
				return "<html><body>" + item.path("body").asText(item.path("text").asText("<p>Not found.</p>")) + "</body></html>";
			}
			case "comments": {
				JsonNode a = find(club.path("articles"), id);
				if (a.isMissingNode()) {
					return head(NOT_FOUND, "no article " + id);
				}
				return "add".equals(q.get("nh_action")) ? addComment((ObjectNode) a, q) : comments(base, a, nhTs);
			}
			case "events": {
				JsonNode first = club.path("events").path(0);
				w.put("changes", flag(changed(q, clubTs, nhTs, first))).put("timestamp", "" + clubTs);
				ArrayNode items = w.putArray("items");
				for (JsonNode e : club.path("events")) {
					if (items.size() < limit) {
						items.add(event(club, base, e).put("pos", "" + (items.size() + 1)));
					}
				}
				return w;
			}
			case "event": {
				JsonNode e = find(club.path("events"), id);
				if (e.isMissingNode()) {
					return head(NOT_FOUND, "no event " + id);
				}
				ObjectNode event = event(club, base, e);
				w.setAll(event);
				w.put("changes", flag(clubTs > nhTs)).put("text", e.path("text").asText("")).putArray("images").add(event.get("thumb"));
				return w;
			}
			case "locations": {
				ArrayNode items = w.putArray("items");
				for (JsonNode a : club.path("articles")) {
					JsonNode place = club.path("places").path(a.path("place").asText());
					if (!place.isMissingNode() && items.size() < limit) {
						ObjectNode item = items.addObject().put("id", a.path("id").asText()).put("article_type", type(a)).put("pintype", place.path("pin").asText("red"));
						for (String key : List.of("title", "lat", "lng", "address")) {
							item.put(key, place.path(key).asText());
						}
						item.putArray("posts").addObject().put("post_id", a.path("id").asText()).put("type", type(a)).put("cat_id", a.path("cat").asText());
					}
				}
				w.put("changes", flag(!items.isEmpty() && clubTs > nhTs)).put("ts", "" + clubTs)
						.put("title", club.path("map").path("title").asText("")).put("img", img(base, club.path("map").path("img")));
				return w;
			}
			case "social": {
				ArrayNode items = w.putObject("fb").putArray("data");
				for (JsonNode post : sorted(club.path("social"), p -> true, "ts")) {
					if (items.size() < limit) {
						items.addObject().put("id", post.path("id").asText()).put("message", post.path("message").asText("")).put("picture", img(base, post.path("picture")))
								.put("created_time", FB.format(Instant.ofEpochSecond(post.path("ts").asLong()))).put("caption", post.path("caption").asText(""))
								.put("name", post.path("name").asText("")).put("link", post.path("link").asText(""));
					}
				}
				return w;
			}
			default:
				return head(REFUSED, "unknown ynaa " + q.get("ynaa"));
		}
	}

	private ObjectNode comments(String base, JsonNode a, long nhTs) {
		long ts = commentsTs(a);
		// REQUEST_TOKEN is always empty in this stub, and addComment checks no token when a
		// comment is added.
		ObjectNode w = head(0, "").put("changes", flag(ts > nhTs)).put("ts", "" + ts).put("comment_status", "open")
				.put("comments_count", "" + a.path("comments").findValues("id").size()).put("REQUEST_TOKEN", "");
		ArrayNode items = w.putArray("items");
		for (JsonNode c : a.path("comments")) {
			ObjectNode item = comment(base, c, "0", items.size() + 1);
			ArrayNode subitems = item.putArray("subitems");
			for (JsonNode reply : c.path("replies")) {
				subitems.add(comment(base, reply, c.path("id").asText(), subitems.size() + 1));
			}
			items.add(item);
		}
		return w;
	}

	private ObjectNode comment(String base, JsonNode c, String parentId, int pos) {
		ObjectNode item = MAPPER.createObjectNode().put("pos", pos).put("id", c.path("id").asText()).put("parrent_id", parentId).put("text", c.path("text").asText())
				.put("timestamp", c.path("ts").asText()).put("datum", DATUM.format(Instant.ofEpochSecond(c.path("ts").asLong())));
		// Authors in this stub always carry an empty id and e-mail; only the stored name and
		// avatar image are filled in.
		item.putObject("author").put("name", c.path("name").asText()).put("id", "").put("email", "").put("img", img(base, c.path("avatar")));
		return item;
	}

	// Checks the form as NH_DialogFragment_AddComment does (e-mail, then name, then comment) and
	// keeps the comment, a reply under its nh_comment_id, for the next comments request.
	private ObjectNode addComment(ObjectNode a, Map<String, String> q) {
		String email = q.getOrDefault("nh_email", ""), name = q.getOrDefault("nh_name", ""), text = q.getOrDefault("nh_comment", "");
		String refused = !EMAIL.matcher(email).matches() ? "The e-mail address is not correct"
				: name.isEmpty() ? "Please enter your name." : text.isEmpty() ? "Please enter your comment." : null;
		if (refused != null) {
			return head(REFUSED, data.path("lang_array").path(refused).asText()).put("status", "");
		}
		ObjectNode into = a;
		String key = "comments";
		if (q.containsKey("nh_comment_id")) {
			JsonNode parent = find(a.path("comments"), q.get("nh_comment_id"));
			if (parent.isMissingNode()) {
				return head(NOT_FOUND, "no comment " + q.get("nh_comment_id")).put("status", "");
			}
			into = (ObjectNode) parent;
			key = "replies";
		}
		long ts = Math.max(Instant.now().getEpochSecond(), commentsTs(a) + 1);
		String id = "" + ++lastCommentId;
		array(into, key).addObject().put("id", id).put("name", name).put("text", text).put("ts", ts);
		return head(0, "").put("changes", "1").put("ts", "" + ts).put("status", data.path("lang_array").path("Kommentar abgegeben").asText()).put("comment_id", id);
	}

	private static long commentsTs(JsonNode a) {
		long ts = a.path("ts").asLong();
		for (JsonNode t : a.path("comments").findValues("ts")) {
			ts = Math.max(ts, t.asLong());
		}
		return ts;
	}

	private ObjectNode event(JsonNode club, String base, JsonNode e) {
		LocalDateTime start = LocalDateTime.parse(e.path("start").asText(), IN), end = LocalDateTime.parse(e.path("end").asText(), IN);
		JsonNode place = club.path("places").path(e.path("place").asText());
		String id = e.path("id").asText(), ts = club.path("ts").asText();
		ObjectNode event = MAPPER.createObjectNode().put("id", id).put("event_id", id).put("title", e.path("title").asText()).put("timestamp", ts).put("publish_timestamp", ts)
				.put("type", "event").put("thumb", img(base, e.path("img"))).put("img", img(base, e.path("img"))).put("subtitle", "")
				.put("start_date", start.format(DATE)).put("end_date", end.format(DATE)).put("start_time", start.format(TIME)).put("end_time", end.format(TIME))
				.put("start_ts", "" + start.atZone(ZONE).toEpochSecond()).put("end_ts", "" + end.atZone(ZONE).toEpochSecond()).put("day", e.path("day").asText("0"))
				.put("location", place.path("title").asText("")).put("plz", place.path("zip").asText("")).put("sharelink", base + "/?e=" + id);
		for (String key : List.of("address", "zip", "city", "lat", "lng")) {
			event.put(key, place.path(key).asText(""));
		}
		return event;
	}

	private ObjectNode category(JsonNode club, String base, JsonNode cat, String parentId, int pos) {
		List<JsonNode> list = articles(club, cat.path("id").asText());
		JsonNode newest = list.isEmpty() ? MAPPER.missingNode() : list.get(0);
		return MAPPER.createObjectNode().put("pos", pos).put("id", cat.path("id").asText()).put("parent_id", parentId).put("title", cat.path("title").asText())
				.put("type", cat.path("type").asText("cat")).put("img", img(base, cat.path("img"))).put("post_img", img(base, newest.path("img")))
				.put("post_id", newest.path("id").asText("")).put("post_ts", newest.path("ts").asText("0")).put("allowRemove", "1")
				.put("use_cat_img", cat.path("use_cat_img").asText("0"));
	}

	private static JsonNode category(JsonNode club, String id) {
		JsonNode cat = find(club.path("categories"), id);
		for (JsonNode top : club.path("categories")) {
			cat = cat.isMissingNode() ? find(top.path("sub"), id) : cat;
		}
		return cat;
	}

	// What a home tile or a teaser page shows of the thing a link {type, id} of the data names.
	private ObjectNode card(JsonNode club, String base, JsonNode ref) {
		String type = ref.path("type").asText(), id = ref.path("id").asText("");
		ObjectNode card = MAPPER.createObjectNode().put("type", type).put("id", id).put("title", ref.path("title").asText("")).put("post_id", "")
				.put("article_type", "").put("url", ref.path("url").asText("")).put("receiver", ref.path("receiver").asText("")).put("subject", ref.path("subject").asText(""));
		JsonNode a = MAPPER.missingNode(), image = MAPPER.missingNode();
		switch (type) {
			case "cat":
				List<JsonNode> list = articles(club, id);
				a = list.isEmpty() ? a : list.get(0);
				card.put("title", category(club, id).path("title").asText()).put("cat_id", id);
				image = category(club, id).path("img");
				break;
			case "events":
				card.put("post_id", club.path("events").path(0).path("id").asText(""));
				image = club.path("events").path(0).path("img");
				break;
			case "event-detail":
				card.put("title", find(club.path("events"), id).path("title").asText()).put("article_type", "event");
				image = find(club.path("events"), id).path("img");
				break;
			case "fb":
				image = sorted(club.path("social"), p -> !p.path("message").asText().isEmpty(), "ts").get(0).path("picture");
				break;
			case "map":
				card.put("title", club.path("map").path("title").asText(""));
				image = club.path("map").path("img");
				break;
			default:
				a = find(club.path("articles"), id);
		}
		if (!a.isMissingNode()) {
			card.put("post_id", a.path("id").asText()).put("article_type", type(a)).put("title", card.path("title").asText().isEmpty() ? a.path("title").asText() : card.path("title").asText());
			image = a.path("img");
		}
		if (!card.has("cat_id")) {
			card.put("cat_id", a.path("cat").asText(""));
		}
		String ts = a.path("ts").asText(club.path("ts").asText());
		return card.put("img", img(base, image)).put("timestamp", ts).put("publish_timestamp", ts);
	}

	// Articles of a category and of its subcategories, newest first.
	private static List<JsonNode> articles(JsonNode club, String catId) {
		Set<String> ids = new HashSet<>(List.of(catId));
		find(club.path("categories"), catId).path("sub").forEach(sub -> ids.add(sub.path("id").asText()));
		return articles(club, a -> ids.contains(a.path("cat").asText()), "ts");
	}

	private static List<JsonNode> articles(JsonNode club, Predicate<JsonNode> filter, String order) {
		return sorted(club.path("articles"), filter, order);
	}

	private static List<JsonNode> sorted(JsonNode array, Predicate<JsonNode> filter, String order) {
		List<JsonNode> list = new ArrayList<>();
		array.forEach(item -> {
			if (filter.test(item)) {
				list.add(item);
			}
		});
		list.sort(Comparator.comparingLong((JsonNode item) -> item.path(order).asLong()).thenComparingLong(item -> item.path("ts").asLong()).reversed());
		return list;
	}

	private static JsonNode find(JsonNode array, String id) {
		for (JsonNode item : array) {
			if (item.path("id").asText().equals(id)) {
				return item;
			}
		}
		return MAPPER.missingNode();
	}

	// Club 2's many articles, made from the template under "generate".
	private static void generate(ObjectNode club) {
		JsonNode g = club.path("generate");
		ArrayNode articles = array(club, "articles");
		for (int n = 1; n <= g.path("count").asInt(); n++) {
			articles.addObject().put("id", "" + (g.path("id").asInt() + n)).put("cat", g.path("cats").path(n % g.path("cats").size()).asText())
					.put("title", String.format(g.path("title").asText(), n)).put("img", String.format(g.path("img").asText(), n))
					.put("body", String.format(g.path("body").asText(), n)).put("ts", g.path("ts").asLong() + n * g.path("step").asLong()).put("views", n * 37 % 101);
		}
	}

	private static ArrayNode array(ObjectNode node, String key) {
		return node.has(key) ? (ArrayNode) node.get(key) : node.putArray(key);
	}

	// The home tile refresh sends the newest post its tile shows as nh_post_id/nh_post_ts.
	private static boolean changed(Map<String, String> q, long ts, long nhTs, JsonNode newest) {
		return ts > nhTs && !(newest.path("id").asText().equals(q.get("nh_post_id")) && ts <= num(q, "nh_post_ts", -1));
	}

	private static ObjectNode head(int code, String message) {
		ObjectNode w = MAPPER.createObjectNode();
		w.putObject("error").put("error_code", code).put("error_message", message);
		return w;
	}

	private static String flag(boolean changed) {
		return changed ? "1" : "0";
	}

	private static String type(JsonNode article) {
		return article.path("type").asText("post");
	}

	private static String img(String base, JsonNode name) {
		return name.asText("").isEmpty() ? "" : base + "/img/" + name.asText() + ".png";
	}

	private static long num(Map<String, String> q, String key, long fallback) {
		try {
			// A missing or malformed parameter falls back silently in this stub rather than being
			// refused. Long.parseLong throws NumberFormatException for null as well, so both cases
			// land in the catch.
			return Long.parseLong(q.get(key));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	// A small image of one colour, computed from its path.
	private static byte[] png(String path) throws IOException {
		// Every picture in this stub is a 64 by 48 PNG filled with the low 24 bits of the path's
		// hash code, so the same path always gives the same colour. Only names collected from img,
		// logo, avatar or picture values in the data pass the check in handle.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, path.hashCode() & 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
