package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's state: the seed data (stubs/server/seed.json) as tables of JSON objects,
 * plus what the app writes while it runs (users by phone, sessions, auth codes and every table the
 * endpoints change). In memory only: a new server starts from the seed again.
 */
public class Store {

    /** A user of the stand-in, created at the first login of a phone number. */
    public static class User {
        public final String userId;
        public final String mobile;
        public String accessToken;
        public final JsonObject profile;

        User(String userId, String mobile, JsonObject profile) {
            this.userId = userId;
            this.mobile = mobile;
            this.profile = profile;
        }
    }

    private final Map<String, JsonArray> tables = new HashMap<>();
    private final JsonObject config;
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    /** The last SMS or voice code issued per phone number (no SMS can be sent: it is logged). */
    public final Map<String, String> authCodes = new HashMap<>();
    /** Uploaded files by fkey, their content types, the tokens handed out (true: video) and open upload blocks. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final Map<String, Boolean> uploadTokens = new HashMap<>();
    final Map<String, java.io.ByteArrayOutputStream> blocks = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    private Store(JsonObject seed) {
        JsonObject conf = new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                tables.put(e.getKey(), e.getValue().getAsJsonArray());
            } else {
                conf.add(e.getKey(), e.getValue());
            }
        }
        this.config = conf;
        for (JsonElement e : table("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(u.get("userId").getAsString(),
                    u.has("mobile") ? u.get("mobile").getAsString() : null, u);
            usersById.put(user.userId, user);
            if (user.mobile != null) {
                usersByMobile.put(user.mobile, user);
            }
        }
    }

    /** Loads seed.json: from -Dserver.seed, stubs/server/seed.json under the working directory, or the class path. */
    public static Store load() throws IOException {
        String text;
        File file = new File(System.getProperty("server.seed", "stubs/server/seed.json"));
        if (file.isFile()) {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
                if (in == null) {
                    throw new IOException("seed.json not found (run from the project folder or set -Dserver.seed)");
                }
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new Store(new JsonParser().parse(text).getAsJsonObject());
    }

    /** A table of the seed (or one the app fills), created empty on first use. */
    public JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    /** A non-list value of the seed (e.g. the sync data), deep-copied. */
    public JsonObject config(String name) {
        JsonElement e = config.get(name);
        return e == null ? new JsonObject() : e.getAsJsonObject().deepCopy();
    }

    public synchronized JsonObject find(String table, String idKey, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(idKey) && o.get(idKey).getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    public String newId() {
        return String.valueOf(++nextId);
    }

    /** Now, in seconds (the app's times are seconds). */
    public int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Adds a row to a table and returns it. */
    public JsonObject add(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    /** Removes the rows of a table whose key equals the value; true when one was removed. */
    public boolean remove(String table, String key, String value) {
        boolean removed = false;
        JsonArray rows = table(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject o = rows.get(i).getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                rows.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** Removes the given rows from a table. */
    public void removeAll(String table, List<JsonObject> rows) {
        for (JsonObject r : rows) {
            table(table).remove(r);
        }
    }

    /** The rows whose fields equal the given key/value pairs (under the store's lock, as a test reads while the server writes). */
    public synchronized List<JsonObject> where(String table, String... keyValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows(table)) {
            boolean ok = true;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                JsonElement v = o.get(keyValues[i]);
                ok &= v != null && !v.isJsonNull() && v.getAsString().equals(keyValues[i + 1]);
            }
            if (ok) {
                out.add(o);
            }
        }
        return out;
    }

    /** A sell item's sku by id, with its item as "item" (a live row: stock changes stick). */
    public JsonObject sku(String skuId) {
        for (JsonObject item : rows("items")) {
            for (JsonElement e : item.getAsJsonArray("skuList")) {
                if (e.getAsJsonObject().get("skuId").getAsString().equals(skuId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The sell item a sku belongs to. */
    public JsonObject itemOfSku(String skuId) {
        for (JsonObject item : rows("items")) {
            for (JsonElement e : item.getAsJsonArray("skuList")) {
                if (e.getAsJsonObject().get("skuId").getAsString().equals(skuId)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Marks an order paid, as a payment service would (none can be had, so only a test calls this):
     * the order becomes PAID, its groups are sent at once (SENDED, so receiveGroup can finish them)
     * and the buyer gets a notice. False when there is no such unpaid order.
     */
    public synchronized boolean markPaid(String orderId) {
        JsonObject order = find("orders", "orderId", orderId);
        if (order == null || !"CREATED".equals(order.get("orderStat").getAsString())) {
            return false;
        }
        order.addProperty("orderStat", "PAID");
        order.addProperty("payTime", now());
        JsonObject groups = order.getAsJsonObject("groupStat");
        for (String groupId : new ArrayList<>(groups.keySet())) {
            groups.addProperty(groupId, "SENDED");
        }
        addNotice(order.get("userId").getAsString(), "订单" + orderId + "已付款，包裹已发出");
        return true;
    }

    /** Adds a system notice for a user (a message of kind notice). */
    public synchronized JsonObject addNotice(String userId, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", newId());
        m.addProperty("toUserId", userId);
        m.addProperty("kind", "notice");
        m.addProperty("msgType", 1001);
        m.addProperty("content", content);
        m.addProperty("msgTime", now());
        return add("messages", m);
    }

    public String issueCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        authCodes.put(mobile, code);
        System.out.println("[backend] auth code for " + mobile + ": " + code);
        return code;
    }

    /** The user of this phone number, created on first login. */
    public User userByMobile(String mobile) {
        User user = usersByMobile.get(mobile);
        if (user == null) {
            JsonObject profile = new JsonObject();
            String id = newId();
            profile.addProperty("userId", id);
            profile.addProperty("mobile", mobile);
            profile.addProperty("nick", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
            profile.addProperty("faceUrl", "");
            profile.addProperty("gender", "girl");
            profile.addProperty("age", "");
            profile.addProperty("signature", "");
            profile.addProperty("birthday", 0);
            table("users").add(profile);
            user = new User(id, mobile, profile);
            usersByMobile.put(mobile, user);
            usersById.put(id, user);
        }
        return user;
    }

    public User userById(String userId) {
        return userId == null ? null : usersById.get(userId);
    }

    public User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    /** All users, seeded and created. */
    public List<User> users() {
        return new ArrayList<>(usersById.values());
    }

    /** Starts a session: a new access token (the app keeps it as the AT cookie). */
    public String login(User user) {
        if (user.accessToken != null) {
            usersByToken.remove(user.accessToken);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        user.accessToken = sb.toString();
        usersByToken.put(user.accessToken, user);
        return user.accessToken;
    }

    public void logout(User user) {
        if (user.accessToken != null) {
            usersByToken.remove(user.accessToken);
            user.accessToken = null;
        }
    }
}
