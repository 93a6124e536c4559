package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import server.BackendServer.ApiError;
import server.BackendServer.Call;

/**
 * The endpoints of the backend stand-in, by the paths the app's ApiUrls builds. Each computes its
 * `data` from the request and the Store; a wrong input gets the errno the app handles.
 */
public class Api {

    static void register(BackendServer s) {
        // splash, sync, session
        s.on("/1.0/uicommon/sync", Api::sync);
        s.on("/1.0/uiforum/getPopNotice", c -> popNotice(c));
        s.on("/3.0/uiforum/getMsgNum", Api::msgNum);
        s.on("/1.0/uicommon/logout", c -> {
            c.store.logout(c.needUser());
            return new JsonObject();
        });
        // login
        s.on("/1.0/uicommon/sendLoginAuthCode", Api::sendCode);
        s.on("/1.0/uicommon/sendLoginVoiceCode", Api::sendCode);
        s.on("/1.0/uicommon/login", Api::login);
        // after a share: the share callback (shareOnSuccess) gives the sharer a few points
        s.on("/1.0/uicommon/shareCallback", c -> {
            if (c.user == null) {
                return obj("isLogin", false, "shareMsg", "登录后分享可得积分");
            }
            JsonObject p = c.user.profile;
            p.addProperty("score", (p.has("score") ? p.get("score").getAsInt() : 0) + 2);
            return obj("isLogin", true, "shareMsg", "分享成功 +2积分");
        });
    }

    static JsonElement sync(Call c) {
        JsonObject data = c.store.config("sync");
        if (c.user != null) {
            imAccount(data, c.user);
        }
        // the settings package (served by BackendServer at /sync/resource.zip), named by its content
        // so that the app fetches it again when the settings change
        JsonObject settings = c.store.config("syncSettings");
        if (settings.size() > 0) {
            data.addProperty("resourceUrl", "/sync/resource.zip?v=" + md5(settings.toString()).substring(0, 8));
        }
        return data;
    }

    static JsonElement popNotice(Call c) {
        // the notice of the stage asked for, unless it is the version the app last showed (lastVersion);
        // an empty popVersion means no popup
        JsonObject notices = c.store.config("popNotice");
        String stage = c.str("stage", "");
        JsonObject data = notices.has(stage) ? notices.getAsJsonObject(stage) : new JsonObject();
        if (!data.has("popVersion") || data.get("popVersion").getAsString().equals(c.str("lastVersion"))) {
            data.addProperty("popVersion", "");
        }
        return data;
    }

    /** Unread counts: the messages of each kind newer than the boundary the app last saw. */
    static JsonElement msgNum(Call c) throws ApiError {
        JsonObject data = new JsonObject();
        String[][] kinds = {{"like", "likeMsgNum"}, {"comment", "commentMsgNum"},
                {"notice", "noticeMsgNum"}, {"follow", "followMsgNum"}};
        for (String[] kind : kinds) {
            data.addProperty(kind[1], c.user == null ? 0
                    : countAfter(c.store.rows("messages"), c.user.userId, kind[0], c.num(kind[0] + "MsgBoundaryId", 0)));
        }
        data.addProperty("orderMsgNum", 0);
        data.addProperty("couponMsgNum", 0);
        return data;
    }

    static int countAfter(List<JsonObject> messages, String userId, String kind, int boundary) {
        int n = 0;
        for (JsonObject m : messages) {
            if (m.get("toUserId").getAsString().equals(userId) && m.get("kind").getAsString().equals(kind)
                    && m.get("msgId").getAsInt() > boundary) {
                n++;
            }
        }
        return n;
    }

    static JsonElement sendCode(Call c) throws ApiError {
        String mobile = c.str("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(204002, "请输入正确的手机号");
        }
        c.store.issueCode(mobile);
        JsonObject data = new JsonObject();
        data.addProperty("interval", 60);
        return data;
    }

    static JsonElement login(Call c) throws ApiError {
        String type = c.str("loginType", "");
        String account = c.str("account", "");
        Store.User user;
        if ("1".equals(type)) {
            String code = c.store.authCodes.get(account);
            if (code == null || !md5(code).equalsIgnoreCase(c.str("password", ""))) {
                throw new ApiError(204002, "验证码错误");
            }
            c.store.authCodes.remove(account);
            user = c.store.userByMobile(account);
        } else if ("3".equals(type) && !account.isEmpty()) {
            // WeChat's sign-in service can't be had: the code WeChat handed the app names the user
            user = c.store.userByMobile("wx:" + account);
        } else {
            throw new ApiError(204002, "登录失败");
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.userId);
        data.addProperty("accessToken", c.store.login(user));
        imAccount(data, user);
        return data;
    }

    // --- helpers ---

    /** The user's IM account (huanxinId, password), registered with the IM service when first handed out. */
    public static void imAccount(JsonObject data, Store.User user) {
        String password = md5("im" + user.userId);
        try {
            EMClient.getInstance().createAccount(user.userId, password);
        } catch (HyphenateException e) {
            // registered before
        }
        data.addProperty("huanxinId", user.userId);
        data.addProperty("password", password);
    }

    /** A JSON object of key/value pairs (String, Number, Boolean, JsonElement; null values are left out). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else if (v != null) {
                o.addProperty(k, v.toString());
            }
        }
        return o;
    }

    /** {change: true}: what the app's mutations check for. */
    static JsonObject changed() {
        return obj("change", true);
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }

    /** Puts the page of rows after the call's boundaryId (at most its num) under listKey, and endKey. */
    static JsonObject paged(JsonObject data, Call c, List<JsonObject> rows, String key, String listKey, String endKey,
            int defNum) {
        boolean[] end = new boolean[1];
        data.add(listKey, page(rows, key, c.str("boundaryId"), c.num("num", defNum), end));
        data.addProperty(endKey, end[0]);
        return data;
    }

    static String need(Call c, String key, String what) throws ApiError {
        String v = c.str(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(204002, what);
        }
        return v.trim();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows after the cursor (the row whose key equals boundaryId), at most num, and whether the list ends there. */
    static JsonArray page(List<JsonObject> rows, String key, String boundaryId, int num, boolean[] isEnd) {
        int start = 0;
        if (boundaryId != null && !boundaryId.isEmpty() && !"0".equals(boundaryId)) {
            start = rows.size(); // a cursor no longer in the list (e.g. deleted): nothing follows it
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).has(key) && rows.get(i).get(key).getAsString().equals(boundaryId)) {
                    start = i + 1;
                    break;
                }
            }
        }
        JsonArray out = new JsonArray();
        int end = Math.min(rows.size(), start + Math.max(num, 1));
        for (int i = start; i < end; i++) {
            out.add(rows.get(i).deepCopy());
        }
        isEnd[0] = end >= rows.size();
        return out;
    }
}
