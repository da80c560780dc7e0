/*
 * Each request is logged, its query decoded into a map and its path routed. An /img/ path serves a
 * PNG from the img folder, looked up by file name only. A /json/new/ path has its slashes stripped
 * and goes to answer, which either reads a data file as it is or builds a result from
 * articles.json. Those results are sorted newest-first or most-read-first, then cut to a count or
 * to a six-item page. A path or endpoint with no answer gets 404, and a RuntimeException in the
 * handler gets 500 with the exception text.
 */
package sfm.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the radio station's JSON API, for tests and for trying the app here. It serves the
 * data files in stubs/api/data with real lookups (by id, category, team, author, date, page and
 * count) and keeps the contact messages it accepts. The app reaches it through the JVM's proxy
 * settings (http.proxyHost, http.proxyPort), so requests arrive with their absolute URLs.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=sfm.standin.ApiStandIn -Dexec.args=8080
 */
public class ApiStandIn {

    private static final int PAGE_SIZE = 6;
    private final Path data;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> acceptedMessages = Collections.synchronizedList(new ArrayList<String>());

    public ApiStandIn(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn standIn = new ApiStandIn(Paths.get("stubs/api/data"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in on 127.0.0.1:" + standIn.getPort() + "; use it as the HTTP proxy");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** @return the URLs asked for so far, oldest first */
    public List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    /** @return the contact messages accepted so far */
    public List<String> getAcceptedMessages() {
        return new ArrayList<>(acceptedMessages);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        Map<String, String> query = query(uri.getRawQuery());
        String path = uri.getPath();
        try {
            if (path.startsWith("/img/")) {
                Path file = data.resolve("img").resolve(Paths.get(path).getFileName().toString());
                if (Files.exists(file)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                    return;
                }
            } else if (path.startsWith("/json/new/")) {
                JsonElement body = answer(path.substring("/json/new/".length()).replace("/", ""), query);
                if (body != null) {
                    send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String endpoint, Map<String, String> query) throws IOException {
        switch (endpoint) {
            case "menu":
            case "terms":
            case "adunits":
            case "contact":
            case "live_events":
                return read(endpoint + ".json");
            case "score":
                return read("standings.json");
            case "live_radio":
                return read("radio.json");
            case "home":
                return home(Integer.parseInt(query.getOrDefault("count", "10")));
            case "getarticle":
                return article(query.get("id"));
            case "more_articles":
                return moreArticles(query.get("category"), query.get("articleid"));
            case "articles":
                return page(articles(query), query);
            case "latest":
                return first(sorted("published"), 20);
            case "popular":
                return first(sorted("reads"), 20);
            case "authors":
                return authors();
            case "newspapers":
                return newspapers(query);
            case "webtv":
                return page(read("webtv.json").getAsJsonArray(), query);
            case "program":
                return program();
            case "contact_email":
                return contactEmail(query.getOrDefault("name", ""), query.getOrDefault("email", ""), query.getOrDefault("comment", ""));
            default:
                return null;
        }
    }

    private JsonElement read(String file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8));
    }

    private List<JsonObject> allArticles() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : read("articles.json").getAsJsonArray()) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonArray home(int count) throws IOException {
        JsonArray latest = first(sorted("published"), count);
        JsonArray slider = first(sorted("reads"), 3);
        JsonArray home = new JsonArray();
        JsonObject sliderItem = new JsonObject();
        sliderItem.add("slider", slider);
        JsonObject latestItem = new JsonObject();
        latestItem.add("latest", latest);
        home.add(sliderItem);
        home.add(latestItem);
        return home;
    }

    private JsonElement article(String id) throws IOException {
        for (JsonObject a : allArticles()) {
            if (a.get("id").getAsString().equals(id)) return a;
        }
        return null;
    }

    private JsonArray moreArticles(String category, String articleId) throws IOException {
        JsonArray result = new JsonArray();
        for (JsonObject a : sorted("published")) {
            if (result.size() < 5 && a.get("category").getAsString().equals(category)
                    && !a.get("id").getAsString().equals(articleId)) result.add(a);
        }
        return result;
    }

    /** The articles of a category id: a section ("football"), a team ("team-aek") or an author ("author-nikolaou"). */
    private JsonArray articles(Map<String, String> query) throws IOException {
        String category = query.getOrDefault("category", "");
        JsonArray result = new JsonArray();
        for (JsonObject a : sorted("published")) {
            if (category.equals(a.get("section").getAsString()) || category.equals("team-" + a.get("team").getAsString())
                    || category.equals("author-" + a.get("author").getAsString())) result.add(a);
        }
        return result;
    }

    private List<JsonObject> sorted(final String field) throws IOException {
        List<JsonObject> list = allArticles();
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if (field.equals("reads")) return b.get("reads").getAsInt() - a.get("reads").getAsInt();
                try {
                    return format.parse(b.get("published").getAsString()).compareTo(format.parse(a.get("published").getAsString()));
                } catch (ParseException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return list;
    }

    private static JsonArray first(List<JsonObject> list, int count) {
        JsonArray result = new JsonArray();
        for (int i = 0; i < Math.min(count, list.size()); i++) result.add(list.get(i));
        return result;
    }

    private static JsonArray page(JsonArray all, Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, all.size()); i++) result.add(all.get(i));
        return result;
    }

    private JsonArray authors() throws IOException {
        JsonArray result = new JsonArray();
        List<JsonObject> latestFirst = sorted("published");
        for (JsonElement e : read("authors.json").getAsJsonArray()) {
            JsonObject author = e.getAsJsonObject().deepCopy();
            for (JsonObject a : latestFirst) {
                if (author.get("id").getAsString().equals("author-" + a.get("author").getAsString())) {
                    author.add("article", a);
                    author.add("title", a.get("title"));
                    break;
                }
            }
            result.add(author);
        }
        return result;
    }

    private JsonArray newspapers(Map<String, String> query) throws IOException {
        Calendar asked = Calendar.getInstance();
        asked.clear();
        asked.set(Integer.parseInt(query.get("year")), Integer.parseInt(query.get("month")) - 1, Integer.parseInt(query.get("date")));
        Calendar today = Calendar.getInstance();
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        long daysAgo = Math.round((midnight.getTimeInMillis() - asked.getTimeInMillis()) / 86400000.0);
        JsonElement day = read("newspapers.json").getAsJsonObject().get(String.valueOf(daysAgo));
        JsonArray result = new JsonArray();
        for (String kind : new String[]{"sports", "politics"}) {
            JsonObject item = new JsonObject();
            item.add(kind, day != null ? day.getAsJsonObject().get(kind) : new JsonArray());
            result.add(item);
        }
        return result;
    }

    /** Today's broadcasts, each at its offset in minutes from the time of the request, kept within today. */
    private JsonArray program() throws IOException {
        JsonArray result = new JsonArray();
        Calendar now = Calendar.getInstance();
        for (JsonElement e : read("schedule.json").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + item.remove("offsetMinutes").getAsInt();
            minute = Math.max(0, Math.min(23 * 60 + 59, minute));
            item.addProperty("time", String.format("%02d:%02d", minute / 60, minute % 60));
            result.add(item);
        }
        return result;
    }

    /** Accepts a message with a name of 5 letters or more, a valid e-mail and a comment of 5 or more that it has not already been sent. */
    private JsonObject contactEmail(String name, String email, String comment) {
        boolean sent = name.trim().length() >= 5 && email.matches("[^@\\s]+@[^@\\s]+\\.[a-z]+")
                && comment.trim().length() >= 5 && !acceptedMessages.contains(comment);
        if (sent) acceptedMessages.add(comment);
        JsonObject response = new JsonObject();
        response.addProperty("sent", sent);
        return response;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
