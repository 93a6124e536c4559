package server;

import static server.Api.obj;
import static server.Api.paged;
import static server.Views.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import server.BackendServer.ApiError;
import server.BackendServer.Call;

/**
 * The backend stand-in's user endpoints: the user centers (own and others'), profiles, follower and
 * following lists, liked items and looks, user search, and the message lists (likes and comments,
 * follows, notices) built from the messages the Store keeps.
 */
class ApiUser {

    static void register(BackendServer s) {
        s.on("/2.0/uiforum/myUserCenter", ApiUser::myUserCenter);
        s.on("/3.0/uiforum/userCenter", ApiUser::userCenter);
        s.on("/1.0/uiforum/userCenter", ApiUser::userCenter);
        s.on("/1.0/uiforum/getReleaseList", c -> paged(new JsonObject(), c, releases(c, visitUser(c)), "sortId",
                "releaseList", "isReleaseEnd", 10));
        s.on("/1.0/uiforum/getRecommendList", c -> paged(new JsonObject(), c, recommends(c, visitUser(c)), "sortId",
                "recommendList", "isRecommendEnd", 10));
        s.on("/1.0/uiforum/getFollowerList", c -> relations(c, "toUserId", "fromUserId"));
        s.on("/1.0/uiforum/getFollowingList", c -> relations(c, "fromUserId", "toUserId"));
        s.on("/1.0/uiforum/getUser", c -> Views.userDetail(c.store, c.needUser().userId, c.user));
        s.on("/1.0/uiforum/updateUser", ApiUser::updateUser);
        s.on("/1.0/uiforum/getLikedList", ApiUser::likedList);
        s.on("/1.0/uiforum/searchUser", ApiUser::searchUser);
        s.on("/1.0/uiforum/getUserMsgList", c -> messages(c, "like", "comment"));
        s.on("/1.0/uiforum/getFollowMsgList", c -> messages(c, "follow"));
        s.on("/1.0/uiforum/getNoticeMsgList", c -> messages(c, "notice"));
        s.on("/1.0/uiforum/getMsgCount", Api::msgNum);
        // replies to a user's feedback: none are made here, so the list holds what the store has
        s.on("/3.0/uiforum/getFeedbackMsgList", c -> messages(c, "feedback"));
    }

    static String visitUser(Call c) throws ApiError {
        String id = c.str("visitUserId", "");
        if (id.isEmpty()) {
            return c.needUser().userId;
        }
        if (c.store.userById(id) == null) {
            throw new ApiError(204002, "用户不存在");
        }
        return id;
    }

    static List<JsonObject> releases(Call c, String userId) {
        return Views.feed(c.store, c.user, userId, "multiLook", "videoLook", "course", "reviewLook");
    }

    static List<JsonObject> recommends(Call c, String userId) {
        return Views.feed(c.store, c.user, userId, "itemRecommend", "itemBox");
    }

    /** Messages to the user of kinds newer than the boundary id the app sent under key. */
    static int newer(Call c, String kind, String key) {
        return Api.countAfter(c.store.rows("messages"), c.user.userId, kind, c.num(key, 0));
    }

    static JsonElement myUserCenter(Call c) throws ApiError {
        Store s = c.store;
        Store.User user = c.needUser();
        JsonObject data = obj("visitUser", Views.userDetail(s, user.userId, user), "badgeList", Views.badges(s, user.userId),
                "isBadgeListEnd", true);
        data.addProperty("likeMsgNum", newer(c, "like", "likeMsgBoundaryId"));
        data.addProperty("commentMsgNum", newer(c, "comment", "commentMsgBoundaryId"));
        data.addProperty("noticeMsgNum", newer(c, "notice", "noticeMsgBoundaryId"));
        data.addProperty("followMsgNum", newer(c, "follow", "followMsgBoundaryId"));
        int orders = 0;
        int unpaid = 0;
        for (JsonObject o : s.where("orders", "userId", user.userId)) {
            orders += Views.sortKey(str(o, "sortId")) > c.num("orderMsgBoundaryId", 0) ? 1 : 0;
            unpaid += "CREATED".equals(str(o, "orderStat")) ? 1 : 0;
        }
        int coupons = 0;
        int usable = 0;
        for (JsonObject cp : s.where("coupons", "userId", user.userId)) {
            coupons += Views.sortKey(str(cp, "couponId")) > Views.sortKey(c.str("couponMsgBoundaryId", "0")) ? 1 : 0;
            usable += "UNUSED".equals(str(cp, "couponStat")) ? 1 : 0;
        }
        data.addProperty("orderMsgNum", orders);
        data.addProperty("couponMsgNum", coupons);
        data.addProperty("orderSuggest", unpaid > 0 ? unpaid + "个待付款" : "");
        data.addProperty("couponSuggest", usable > 0 ? usable + "张可用" : "");
        data.addProperty("driverEnable", false);
        data.add("bannerList", Views.pics(s, "userCenter"));
        data.addProperty("masterReviewLookUrl", "/m/uiforum/activity?id=1998");
        data.addProperty("masterRecommendUrl", "/m/uiforum/activity?id=338");
        data.addProperty("bonbonTownUrl", "/m/uiforum/activity?id=10");
        data.addProperty("scoreMallUrl", "/m/uimall/scoremall");
        data.addProperty("askUrl", "/m/uicommon/ask");
        return data;
    }

    static JsonElement userCenter(Call c) throws ApiError {
        String userId = visitUser(c);
        JsonObject data = obj("visitUser", Views.userDetail(c.store, userId, c.user),
                "relation", Views.relation(c.store, c.user, userId), "badgeList", Views.badges(c.store, userId),
                "isOwner", c.user != null && c.user.userId.equals(userId));
        List<JsonObject> releases = releases(c, userId);
        List<JsonObject> recommends = recommends(c, userId);
        boolean[] end = new boolean[1];
        data.add("releaseList", Api.page(releases, "sortId", null, c.num("releaseNum", 9), end));
        data.addProperty("isReleaseEnd", end[0]);
        data.addProperty("releaseTotal", releases.size());
        data.add("recommendList", Api.page(recommends, "sortId", null, c.num("recommendNum", 10), end));
        data.addProperty("isRecommendEnd", end[0]);
        data.addProperty("recommendTotal", recommends.size());
        data.add("lookList", Api.array(ApiForum.looks(c, userId)));
        data.addProperty("isLookListEnd", true);
        data.addProperty("masterReviewLookUrl", "/m/uiforum/activity?id=1998");
        data.addProperty("masterRecommendUrl", "/m/uiforum/activity?id=338");
        data.addProperty("bonbonTownUrl", "/m/uiforum/activity?id=10");
        return data;
    }

    /** Followers (by toUserId) or followings (by fromUserId) of the visited user, as UserRelations. */
    static JsonElement relations(Call c, String ownKey, String otherKey) throws ApiError {
        String userId = visitUser(c);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : c.store.where("follows", ownKey, userId)) {
            String other = str(f, otherKey);
            rows.add(obj("relationId", str(f, "relationId"), "relation", Views.relation(c.store, c.user, other),
                    "user", Views.user(c.store, other, c.user)));
        }
        rows.sort((a, b) -> Long.compare(Views.sortKey(str(b, "relationId")), Views.sortKey(str(a, "relationId"))));
        return paged(new JsonObject(), c, rows, "relationId", "userList", "isEnd", 20);
    }

    static JsonElement updateUser(Call c) throws ApiError {
        Store.User user = c.needUser();
        JsonObject p = user.profile;
        if (c.str("nick") != null) {
            String nick = c.str("nick").trim();
            if (nick.isEmpty() || nick.length() > 20) {
                throw new ApiError(204002, "昵称需为1到20个字");
            }
            p.addProperty("nick", nick);
        }
        if (c.str("gender") != null) {
            if (!c.str("gender").matches("boy|girl")) {
                throw new ApiError(204002, "请选择性别");
            }
            p.addProperty("gender", c.str("gender"));
        }
        if (c.str("signature") != null) {
            p.addProperty("signature", c.str("signature"));
        }
        if (c.str("birthday") != null) {
            int birthday = c.num("birthday", 0);
            p.addProperty("birthday", birthday);
            if (birthday > 0) {
                java.time.LocalDate born = java.time.Instant.ofEpochSecond(birthday).atZone(java.time.ZoneOffset.UTC).toLocalDate();
                p.addProperty("age", String.valueOf(java.time.Period.between(born, java.time.LocalDate.now()).getYears()));
            }
        }
        String fkey = c.str("fkey");
        if (fkey != null && !fkey.isEmpty()) {
            p.addProperty("faceUrl", "/upload/" + fkey);
        }
        return Views.userDetail(c.store, user.userId, user);
    }

    static JsonElement likedList(Call c) throws ApiError {
        Store.User user = c.needUser();
        boolean looks = "look".equals(c.str("likedType", "item"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : c.store.where("likes", "userId", user.userId, "likeType", looks ? "look" : "sellItem")) {
            JsonObject o = obj("storeId", str(l, "storeId"), "storeType", looks ? 0 : 5, "storeTime", l.get("time"));
            if (looks) {
                JsonObject look = Views.post(c.store, "look", str(l, "likeId"));
                if (look == null) {
                    continue;
                }
                o.add("look", Views.post(c.store, "look", look, user));
            } else {
                o.add("item", Views.item(c.store, str(l, "likeId")));
            }
            rows.add(o);
        }
        rows.sort((a, b) -> Long.compare(Views.sortKey(str(b, "storeId")), Views.sortKey(str(a, "storeId"))));
        return paged(new JsonObject(), c, rows, "storeId", "likeList", "isEnd", 20);
    }

    static JsonElement searchUser(Call c) {
        String q = c.str("query", "").trim();
        JsonArray users = new JsonArray();
        if (!q.isEmpty()) {
            for (Store.User u : c.store.users()) {
                if (str(u.profile, "nick").contains(q) || u.userId.equals(q)) {
                    users.add(Views.user(c.store, u.userId, c.user));
                }
            }
        }
        return obj("userList", users);
    }

    /** A message as MsgItem; null when the post it speaks of is gone. */
    static JsonObject msgItem(Store s, JsonObject m, Store.User viewer) {
        String kind = str(m, "kind");
        JsonObject o = obj("msgId", str(m, "msgId"), "msgType", m.get("msgType"), "msgTime", m.get("msgTime"));
        JsonObject from = m.has("fromUserId") ? Views.user(s, str(m, "fromUserId"), viewer) : null;
        if (kind.equals("follow")) {
            o.add("follow", obj("user", from, "content", str(m, "content")));
        } else if (kind.equals("notice")) {
            o.add("sysNotice", obj("user", from, "content", str(m, "content"), "pic", m.get("pic")));
        } else {
            String type = str(m, "topicType");
            JsonObject row = Views.post(s, type, str(m, "topicId"));
            if (row == null) {
                return null;
            }
            JsonObject payload = obj(type, Views.post(s, type, row, viewer));
            if (kind.equals("like")) {
                payload.add("user", from);
                payload.addProperty("content", str(m, "content"));
            } else {
                JsonObject comment = s.find("comments", "commentId", str(m, "commentId"));
                if (comment == null) {
                    return null;
                }
                payload.add("comment", Views.comment(s, comment));
            }
            o.add(type + (kind.equals("like") ? "Like" : "Comment"), payload);
        }
        return o;
    }

    static JsonElement messages(Call c, String... kinds) throws ApiError {
        Store.User user = c.needUser();
        List<JsonObject> rows = new ArrayList<>();
        JsonObject data = new JsonObject();
        for (JsonObject m : c.store.where("messages", "toUserId", user.userId)) {
            String kind = str(m, "kind");
            if (java.util.Arrays.asList(kinds).contains(kind)) {
                String last = "last" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1) + "MsgId";
                if (Views.sortKey(str(m, "msgId")) > Views.sortKey(str(data, last))) {
                    data.addProperty(last, str(m, "msgId"));
                }
                JsonObject item = msgItem(c.store, m, user);
                if (item != null) {
                    rows.add(item);
                }
            }
        }
        rows.sort((a, b) -> Long.compare(Views.sortKey(str(b, "msgId")), Views.sortKey(str(a, "msgId"))));
        return paged(data, c, rows, "msgId", "msgList", "isEnd", 20);
    }
}
