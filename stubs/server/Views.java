/*
 * Builds the JSON objects the app reads from the Store's rows: users with the viewer's follow
 * relation, catalogue items and brands, comments, post details and feed entries. The KINDS table
 * ties each post type to its table, id key, feed type and share page, and kind() looks a row up by
 * type. post() deep-copies a row, strips its internal keys, and adds the sender, the last three
 * comments, counts of comments, likes and flags, and the viewer's like and flag state. feed()
 * wraps each matching row through feedItem() and post(), skips item boxes whose isRelease is 0,
 * and sorts by the digits of sortId, largest first.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's views: turns the Store's rows into the JSON shapes of the app's model
 * classes (User, UserDetail, Item, SellItemDetail, Comment, the post details, FeedItem), as seen by
 * the viewing user (relation, likedRelation, isFlaged).
 */
class Views {

    /** The post kinds: like/comment/flag type, table, id key, feedType (0: not a feed row), page. */
    static final String[][] KINDS = {
            {"look", "looks", "lookId", "0", "/m/uiforum/getLook?lookId="},
            {"itemRecommend", "itemRecommends", "recommendId", "6", "/m/uiforum/getitemrecommend?recommendId="},
            {"itemBox", "itemBoxes", "boxId", "7", "/m/uiforum/getitembox?boxId="},
            {"multiLook", "multiLooks", "multiLookId", "9", "/m/uiforum/getMultiLook?multiLookId="},
            {"videoLook", "videoLooks", "videoLookId", "11", "/m/uiforum/getVideoLook?videoLookId="},
            {"course", "courses", "courseId", "10", "/m/uiforum/getCourse?courseId="},
            {"reviewLook", "reviewLooks", "reviewLookId", "12", "/m/uiforum/getReviewLook?reviewLookId="},
    };

    /** The kind row of a like/comment/flag type, or null. */
    static String[] kind(String type) {
        for (String[] k : KINDS) {
            if (k[0].equals(type)) {
                return k;
            }
        }
        return null;
    }

    /** 1-based index of a kind (message types 11xx/12xx use it). */
    static int kindIndex(String type) {
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i][0].equals(type)) {
                return i + 1;
            }
        }
        return 0;
    }

    static JsonObject post(Store s, String type, String id) {
        String[] k = kind(type);
        return k == null ? null : s.find(k[1], k[2], id);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    static List<String> list(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    /** Rows sorted by sortId, newest (largest) first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        return newestFirst(rows, "sortId");
    }

    /** Rows sorted by a numeric id key, largest first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows, String key) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> sortKey(str(o, key))).reversed());
        return rows;
    }

    static long sortKey(String id) {
        try {
            return Long.parseLong(id.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // --- users ---

    /** 0 none, 1 the viewer follows the user, 2 the user follows the viewer, 3 both, 4 the viewer himself. */
    static int relation(Store s, Store.User viewer, String userId) {
        if (viewer == null) {
            return 0;
        }
        if (viewer.userId.equals(userId)) {
            return 4;
        }
        boolean follows = !s.where("follows", "fromUserId", viewer.userId, "toUserId", userId).isEmpty();
        boolean fan = !s.where("follows", "fromUserId", userId, "toUserId", viewer.userId).isEmpty();
        return follows && fan ? 3 : follows ? 1 : fan ? 2 : 0;
    }

    static JsonObject user(Store s, String userId, Store.User viewer) {
        Store.User u = s.userById(userId);
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("nick", u == null ? "" : str(u.profile, "nick"));
        o.addProperty("faceUrl", u == null ? "" : str(u.profile, "faceUrl"));
        o.addProperty("age", u == null ? "" : str(u.profile, "age"));
        o.addProperty("gender", u == null ? "" : str(u.profile, "gender"));
        o.addProperty("verify", u == null ? "" : str(u.profile, "verify"));
        o.addProperty("relation", relation(s, viewer, userId));
        o.add("badgeList", badges(s, userId));
        return o;
    }

    /** The user's badges as the seed gives them (a new user has none). */
    static JsonArray badges(Store s, String userId) {
        Store.User u = s.userById(userId);
        return u != null && u.profile.has("badgeList") ? u.profile.getAsJsonArray("badgeList") : new JsonArray();
    }

    static JsonObject userDetail(Store s, String userId, Store.User viewer) {
        JsonObject o = user(s, userId, viewer);
        Store.User u = s.userById(userId);
        o.addProperty("faceUrlOrigin", str(o, "faceUrl"));
        o.addProperty("signature", u == null ? "" : str(u.profile, "signature"));
        o.addProperty("shareUrl", "/m/uiforum/usercenter?userId=" + userId);
        o.addProperty("followerNum", s.where("follows", "toUserId", userId).size());
        o.addProperty("followingNum", s.where("follows", "fromUserId", userId).size());
        o.addProperty("score", u == null || !u.profile.has("score") ? 0 : u.profile.get("score").getAsInt());
        o.addProperty("birthday", u == null || !u.profile.has("birthday") ? 0 : u.profile.get("birthday").getAsInt());
        return o;
    }

    // --- catalogue ---

    static JsonObject brand(Store s, String brandId) {
        JsonObject b = s.find("brands", "brandId", brandId);
        return b == null ? new JsonObject() : b.deepCopy();
    }

    static JsonObject brandByName(Store s, String name) {
        for (JsonObject b : s.rows("brands")) {
            if (str(b, "name").equals(name)) {
                return b;
            }
        }
        return null;
    }

    static JsonObject brandDetail(Store s, String brandId) {
        JsonObject b = brand(s, brandId);
        b.addProperty("itemNum", s.where("items", "brandId", brandId).size());
        b.addProperty("lookNum", 0);
        b.addProperty("activity", "");
        return b;
    }

    static JsonObject category(Store s, String categoryId) {
        JsonObject c = s.find("categories", "categoryId", categoryId);
        return c == null ? new JsonObject() : c.deepCopy();
    }

    static JsonObject color(Store s, String colorId) {
        JsonObject c = s.find("colors", "colorId", colorId);
        return c == null ? new JsonObject() : c.deepCopy();
    }

    static float discount(float sell, float origin) {
        return origin <= 0 ? 10 : Math.round(sell * 100 / origin) / 10f;
    }

    /** An Item of a sell item (itemType 1) or of a user's own item (itemType 0); null when there is none. */
    static JsonObject item(Store s, String itemId) {
        JsonObject row = s.find("items", "itemId", itemId);
        JsonObject o = new JsonObject();
        if (row != null) {
            float sell = row.get("sellPrice").getAsFloat();
            float origin = row.get("originPrice").getAsFloat();
            o.addProperty("itemId", itemId);
            o.addProperty("name", str(row, "name"));
            o.addProperty("picUrl", row.getAsJsonArray("picUrlList").get(0).getAsString());
            o.addProperty("sellPrice", sell);
            o.addProperty("originPrice", origin);
            o.addProperty("predictPrice", sell);
            o.addProperty("discount", discount(sell, origin));
            o.add("brand", brand(s, str(row, "brandId")));
            o.add("categoryL2", category(s, str(row, "categoryId")));
            o.addProperty("sortId", str(row, "sortId"));
            o.addProperty("itemType", 1);
            o.add("activityPicList", new JsonArray());
            return o;
        }
        row = s.find("userItems", "itemId", itemId);
        if (row == null) {
            return null;
        }
        o.addProperty("itemId", itemId);
        o.addProperty("name", str(row, "name"));
        o.addProperty("picUrl", str(row, "picUrl"));
        o.addProperty("sellPrice", row.has("buyPrice") ? row.get("buyPrice").getAsFloat() : 0);
        JsonObject brand = new JsonObject();
        brand.addProperty("name", str(row, "brand"));
        o.add("brand", brand);
        o.add("categoryL2", category(s, str(row, "categoryId")));
        o.addProperty("colorId", str(row, "colorId"));
        o.addProperty("sortId", str(row, "itemId"));
        o.addProperty("itemType", 0);
        o.add("activityPicList", new JsonArray());
        return o;
    }

    static JsonArray items(Store s, List<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject i = item(s, id);
            if (i != null) {
                a.add(i);
            }
        }
        return a;
    }

    static JsonObject userItemDetail(Store s, JsonObject row) {
        JsonObject o = new JsonObject();
        o.addProperty("name", str(row, "name"));
        o.addProperty("picUrl", str(row, "picUrl"));
        JsonObject brand = new JsonObject();
        brand.addProperty("name", str(row, "brand"));
        o.add("brand", brand);
        o.add("categoryL2", category(s, str(row, "categoryId")));
        o.add("color", color(s, str(row, "colorId")));
        o.addProperty("buyPrice", row.has("buyPrice") ? row.get("buyPrice").getAsFloat() : 0);
        o.addProperty("age", str(row, "age"));
        return o;
    }

    static boolean soldOut(JsonObject itemRow) {
        for (JsonElement e : itemRow.getAsJsonArray("skuList")) {
            if (e.getAsJsonObject().get("availableStock").getAsInt() > 0) {
                return false;
            }
        }
        return true;
    }

    static JsonObject sellItemDetail(Store s, JsonObject row, Store.User viewer) {
        JsonObject o = item(s, str(row, "itemId"));
        o.add("brand", brandDetail(s, str(row, "brandId")));
        o.addProperty("soldOut", soldOut(row));
        o.add("picUrlList", row.get("picUrlList").deepCopy());
        JsonObject top = new JsonObject();
        top.addProperty("picUrl", row.getAsJsonArray("picUrlList").get(0).getAsString());
        top.addProperty("w2hRatio", 1.0);
        o.add("topFirstPic", top);
        o.add("detailPicList", row.has("detailPicList") ? row.get("detailPicList").deepCopy() : new JsonArray());
        o.add("sizePicList", new JsonArray());
        JsonArray colors = new JsonArray();
        for (String c : list(row, "colorIds")) {
            colors.add(color(s, c));
        }
        o.add("colorList", colors);
        o.add("sizeList", row.get("sizeList").deepCopy());
        o.add("skuList", row.get("skuList").deepCopy());
        o.addProperty("likedRelation", liked(s, viewer, "sellItem", str(row, "itemId")) ? 1 : 0);
        o.addProperty("shareUrl", "/m/uimall/getSellItem?itemId=" + str(row, "itemId"));
        o.addProperty("shareOnSuccess", "/1.0/uicommon/shareCallback?type=sellItem&id=" + str(row, "itemId"));
        o.addProperty("madeIn", str(row, "madeIn"));
        o.addProperty("itemMaterial", str(row, "itemMaterial"));
        o.addProperty("priceNotice", "");
        boolean cross = row.has("crossBorder") && row.get("crossBorder").getAsBoolean();
        JsonObject express = new JsonObject();
        express.addProperty("expressDesc", cross ? "海外直邮，需身份证清关" : "全场包邮");
        express.addProperty("expressFlag", cross ? "海外直邮" : "");
        o.add("express", express);
        o.add("noticeTextList", strings(cross ? "海外直邮" : "国内发货", "7天无理由退换"));
        return o;
    }

    // --- likes, flags, comments ---

    static boolean liked(Store s, Store.User viewer, String type, String id) {
        return viewer != null && !s.where("likes", "userId", viewer.userId, "likeType", type, "likeId", id).isEmpty();
    }

    static int likeCount(Store s, String type, String id) {
        return s.where("likes", "likeType", type, "likeId", id).size();
    }

    static JsonObject comment(Store s, JsonObject row) {
        JsonObject o = new JsonObject();
        o.addProperty("commentId", str(row, "commentId"));
        o.addProperty("topicId", str(row, "topicId"));
        o.addProperty("replyId", str(row, "replyId"));
        o.addProperty("content", str(row, "content"));
        o.addProperty("createTime", row.get("createTime").getAsInt());
        o.add("user", user(s, str(row, "userId"), null));
        JsonObject reply = s.find("comments", "commentId", str(row, "replyId"));
        if (reply != null) {
            o.add("replyUser", user(s, str(reply, "userId"), null));
        }
        o.add("textStruct", new JsonArray());
        return o;
    }

    static List<JsonObject> commentRows(Store s, String type, String id) {
        return s.where("comments", "topicType", type, "topicId", id);
    }

    /** The last n comments of a topic, in the order they were made. */
    static JsonArray comments(Store s, String type, String id, int n) {
        List<JsonObject> rows = commentRows(s, type, id);
        JsonArray a = new JsonArray();
        for (JsonObject r : rows.subList(Math.max(0, rows.size() - n), rows.size())) {
            a.add(comment(s, r));
        }
        return a;
    }

    /** A text of a post as a Comment by its sender (lookDesc, describe). */
    static JsonObject textComment(Store s, String senderId, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("commentId", "");
        o.addProperty("content", text);
        o.add("user", user(s, senderId, null));
        o.add("textStruct", new JsonArray());
        o.addProperty("createTime", 0);
        return o;
    }

    // --- posts ---

    /** A post row as its detail model (MultiLookDetail, LookDetail, ItemBoxDetail...), as the viewer sees it. */
    static JsonObject post(Store s, String type, JsonObject row, Store.User viewer) {
        String[] k = kind(type);
        String id = str(row, k[2]);
        String sender = str(row, "senderId");
        JsonObject o = row.deepCopy();
        for (String key : Arrays.asList("senderId", "itemIds", "tags", "flagId", "categoryId")) {
            o.remove(key);
        }
        o.add("sender", user(s, sender, viewer));
        o.add("commentList", comments(s, type, id, 3));
        o.addProperty("commentNum", commentRows(s, type, id).size());
        o.addProperty("likedNum", likeCount(s, type, id));
        o.addProperty("likedRelation", liked(s, viewer, type, id) ? 1 : 0);
        o.add("likedUser", new JsonArray());
        o.addProperty("flagNum", s.where("flags", "fromType", type, "fromId", id).size());
        o.addProperty("isFlaged", viewer != null
                && !s.where("flags", "userId", viewer.userId, "fromType", type, "fromId", id).isEmpty());
        o.addProperty("shareUrl", k[4] + id);
        o.addProperty("shareOnSuccess", "/1.0/uicommon/shareCallback?type=" + type + "&id=" + id);
        JsonArray items = items(s, list(row, "itemIds"));
        switch (type) {
            case "look":
                o.add("lookDesc", textComment(s, sender, str(row, "lookDesc")));
                o.add("itemList", items);
                JsonArray brands = new JsonArray();
                for (JsonElement i : items) {
                    brands.add(i.getAsJsonObject().get("brand"));
                }
                o.add("brandList", brands);
                break;
            case "multiLook":
                o.add("sellItemList", items);
                o.add("userItemList", new JsonArray());
                break;
            case "itemBox":
                o.add("describe", textComment(s, sender, str(row, "describe")));
                o.add("itemList", items);
                o.addProperty("itemNum", items.size());
                if (str(row, "cover").isEmpty() && items.size() > 0) {
                    o.addProperty("cover", items.get(0).getAsJsonObject().get("picUrl").getAsString());
                }
                break;
            case "itemRecommend":
                o.add("describe", textComment(s, sender, str(row, "describe")));
                JsonObject userItem = s.find("userItems", "itemId", str(row, "itemId"));
                if (userItem != null && o.get("itemType").getAsInt() == 0) {
                    o.add("userItem", userItemDetail(s, userItem));
                } else {
                    o.add("item", item(s, str(row, "itemId")));
                }
                o.add("activityPicList", new JsonArray());
                if (!o.has("picList")) {
                    o.add("picList", new JsonArray());
                }
                break;
            default:
                break;
        }
        return o;
    }

    /** A FeedItem row holding the post under its kind's key. */
    static JsonObject feedItem(Store s, String type, JsonObject row, Store.User viewer) {
        String[] k = kind(type);
        JsonObject o = new JsonObject();
        o.addProperty("feedType", Integer.parseInt(k[3]));
        o.addProperty("sortId", str(row, "sortId"));
        o.addProperty("isTop", false);
        o.addProperty("shareUrl", k[4] + str(row, k[2]));
        o.add(type, post(s, type, row, viewer));
        return o;
    }

    /** Feed rows of the given kinds, newest first; of one sender when senderId is set. */
    static List<JsonObject> feed(Store s, Store.User viewer, String senderId, String... types) {
        List<JsonObject> rows = new ArrayList<>();
        for (String type : types) {
            for (JsonObject r : s.rows(kind(type)[1])) {
                if ((senderId == null || senderId.equals(str(r, "senderId")))
                        && !(type.equals("itemBox") && r.get("isRelease").getAsInt() == 0)) {
                    rows.add(feedItem(s, type, r, viewer));
                }
            }
        }
        return newestFirst(rows);
    }

    static JsonArray pics(Store s, String place) {
        JsonArray a = new JsonArray();
        for (JsonObject b : s.where("banners", "place", place)) {
            JsonObject p = b.deepCopy();
            p.remove("place");
            a.add(p);
        }
        return a;
    }
}
