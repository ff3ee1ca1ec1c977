/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server (the JDK's
 * com.sun.net.httpserver) on localhost that answers the app's requests (BackendUrlGenerator's
 * endpoints and SyncClient's paths) from the data files in stubs/backend/data, read from the class
 * path under /backend/. Keys starting with "_" in those files are the server's own and are never
 * sent: _created/_changed (change times, ms) give the deltas, _startDay/_endDay (days from today)
 * give validity times computed from now, _featured picks featured offers, _offers lists a place's
 * offer ids.
 */
package stubbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class StubBackend {
    /** The path SyncClient, HomeScreenUtils and strings.xml's backend_path put before each endpoint. */
    public static final String BASE = "/rest/api/v4/";

    private final Map<String, JsonArray> mData = new HashMap<>();
    private HttpServer mServer;

    public static StubBackend start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubBackend backend = new StubBackend();
        backend.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.mServer.createContext("/", backend::handle);
        backend.mServer.start();
        return backend;
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The live items of a data file (e.g. "users", "homescreens"); changes show in later answers. */
    public synchronized JsonArray data(String name) {
        JsonArray items = mData.get(name);
        if (items == null) {
            try (InputStream in = StubBackend.class.getResourceAsStream("/backend/" + name + ".json")) {
                items = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            } catch (IOException | NullPointerException e) {
                throw new IllegalStateException("no data file " + name, e);
            }
            mData.put(name, items);
        }
        return items;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("Stub backend on http://localhost:" + port + BASE);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String name = path.startsWith(BASE) ? path.substring(BASE.length()) : "";
            long since = query.containsKey("lastUpdateTime") ? Long.parseLong(query.get("lastUpdateTime")) : 0;
            JsonObject answer = null;
            int code = 200;

            if (name.equals("user")) {
                code = "POST".equals(exchange.getRequestMethod())
                        ? register(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))
                        : 405;
                answer = new JsonObject();
            } else if (name.equals("resource")) {
                byte[] image = image(query);
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
                return;
            } else if (name.equals("offers") || name.equals("featured")) {
                answer = current("offers", since, name.equals("featured"));
            } else if (name.equals("flyers") || name.equals("coupons") || name.equals("promocategories")) {
                answer = current(name, since, false);
            } else if (name.matches("categories|products|stores|regions|places")) {
                answer = delta(name, since);
            } else if (name.matches("places/\\d+/offers")) {
                JsonObject place = find("places", "placeId", name.split("/")[1]);
                if (place != null) {
                    JsonArray items = new JsonArray();
                    for (JsonElement id : place.has("_offers") ? place.getAsJsonArray("_offers") : new JsonArray()) {
                        JsonObject offer = new JsonObject();
                        offer.add("offerId", id);
                        items.add(offer);
                    }
                    answer = new JsonObject();
                    answer.add("items", items);
                }
            } else if (name.equals("contests")) {
                JsonArray items = new JsonArray();
                for (JsonElement item : data("contests")) {
                    items.add(timed(item.getAsJsonObject(), "start", "end"));
                }
                answer = new JsonObject();
                answer.add("items", items);
            } else if (name.equals("homescreens")) {
                answer = homeScreen(query.getOrDefault("platform", "android"), since);
            }

            if (answer == null) {
                code = 404;
            }
            send(exchange, code, "application/json; charset=UTF-8",
                    code == 200 ? answer.toString().getBytes(StandardCharsets.UTF_8) : new byte[0]);
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The items running now, all of them when one started after since, else none ({items, lastUpdateTime}). */
    private JsonObject current(String name, long since, boolean featured) {
        long now = System.currentTimeMillis();
        long newest = 0;
        JsonArray items = new JsonArray();
        for (JsonElement element : data(name)) {
            JsonObject item = element.getAsJsonObject();
            JsonObject out = timed(item, "startTime", "endTime");
            long start = out.get("startTime").getAsLong();
            if (flag(item, "_featured") == featured && start <= now && now <= out.get("endTime").getAsLong()) {
                items.add(out);
                newest = Math.max(newest, start);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("items", newest > since ? items : new JsonArray());
        answer.addProperty("lastUpdateTime", Math.max(newest, since));
        return answer;
    }

    /** Items created after since, items changed after since, and the newest change time. */
    private JsonObject delta(String name, long since) {
        JsonArray created = new JsonArray();
        JsonArray updated = new JsonArray();
        long newest = since;
        for (JsonElement element : data(name)) {
            JsonObject item = element.getAsJsonObject();
            long createdTime = item.get("_created").getAsLong();
            long changedTime = item.has("_changed") ? item.get("_changed").getAsLong() : createdTime;
            if (createdTime > since) {
                created.add(plain(item));
            } else if (changedTime > since) {
                updated.add(plain(item));
            }
            newest = Math.max(newest, Math.max(createdTime, changedTime));
        }
        JsonObject answer = new JsonObject();
        answer.add("itemsCreated", created);
        answer.add("itemsUpdated", updated);
        answer.addProperty("lastUpdateTime", newest);
        return answer;
    }

    /** The platform's last changed home screen, or only the time when it didn't change after since. */
    private JsonObject homeScreen(String platform, long since) {
        JsonObject newest = null;
        for (JsonElement element : data("homescreens")) {
            JsonObject item = element.getAsJsonObject();
            if (platform.equals(item.get("platform").getAsString())
                    && (newest == null || item.get("_changed").getAsLong() > newest.get("_changed").getAsLong())) {
                newest = item;
            }
        }
        long changed = newest == null ? 0 : newest.get("_changed").getAsLong();
        JsonObject answer = changed > since ? plain(newest) : new JsonObject();
        answer.addProperty("lastUpdateTime", Math.max(changed, since));
        return answer;
    }

    /** POST user: 400 malformed e-mail or card, 401 e-mail on another device, 409 card of another e-mail, else 200. */
    private int register(Map<String, String> form) {
        String email = form.get("email");
        String card = form.get("loyalty_card");
        String device = form.get("deviceId");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || card == null || !isEan13(card)
                || device == null || device.isEmpty()) {
            return 400;
        }
        JsonArray users = data("users");
        JsonObject old = find("users", "email", email);
        if (old != null && !device.equals(old.get("deviceId").getAsString())) {
            return 401;
        }
        JsonObject holder = find("users", "loyalty_card", card);
        if (holder != null && holder != old) {
            return 409;
        }
        JsonObject user = new JsonObject();
        form.forEach(user::addProperty);
        users.remove(old);
        users.add(user);
        return 200;
    }

    private static boolean isEan13(String code) {
        if (!code.matches("\\d{13}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (code.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return (10 - sum % 10) % 10 == code.charAt(12) - '0';
    }

    /**
     * resource?id&width&height&type: a PNG of the asked size (or the item's own, or 600x800) for an
     * offer (type 1), coupon (2), flyer (3), home screen (7) or flyer page (8); null for no such item.
     */
    private byte[] image(Map<String, String> query) {
        String id = query.get("id");
        JsonObject item = null;
        switch (Integer.parseInt(query.get("type"))) {
            case 1: item = find("offers", "id", id); break;
            case 2: item = find("coupons", "id", id); break;
            case 3: item = find("flyers", "id", id); break;
            case 7: item = find("homescreens", "homeScreenId", id); break;
            case 8:
                for (JsonElement flyer : data("flyers")) {
                    for (JsonElement page : flyer.getAsJsonObject().getAsJsonArray("pages")) {
                        if (page.getAsJsonObject().get("id").getAsString().equals(id)) {
                            item = page.getAsJsonObject();
                        }
                    }
                }
                break;
            default: break;
        }
        if (item == null) {
            return null;
        }
        int width = size(query.get("width"), item, "width", 600);
        int height = size(query.get("height"), item, "height", 800);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        Color color = new Color(id.hashCode() & 0xffffff);
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(color.darker());
        graphics.fillRect(width / 8, height / 8, width - width / 4, height - height / 4);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int size(String asked, JsonObject item, String key, int fallback) {
        int size = asked != null ? Integer.parseInt(asked) : item.has(key) ? item.get(key).getAsInt() : fallback;
        return Math.max(1, Math.min(size, 4096));
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonElement element : data(name)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** A copy with the times of _startDay (its start) and _endDay (its last millisecond) under the given keys. */
    private static JsonObject timed(JsonObject item, String startKey, String endKey) {
        JsonObject out = plain(item);
        out.addProperty(startKey, day(item.get("_startDay").getAsInt()));
        out.addProperty(endKey, day(item.get("_endDay").getAsInt() + 1) - 1);
        return out;
    }

    private static long day(int offset) {
        return LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static JsonObject plain(JsonObject item) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                out.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return out;
    }

    private static boolean flag(JsonObject item, String key) {
        return item.has(key) && item.get(key).getAsBoolean();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int at = pair.indexOf('=');
                values.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), StandardCharsets.UTF_8),
                        at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
