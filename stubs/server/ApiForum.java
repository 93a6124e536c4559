package server;

import static server.Api.array;
import static server.Api.changed;
import static server.Api.need;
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
 * The backend stand-in's community endpoints (/x/uiforum/..., /1.0/uipic/...): the feed, likes,
 * follows, flags, comments, looks and the other posts (multi-looks, videos, courses, reviews),
 * tags and topics, item boxes, item recommendations, size suggestions and upload tokens. Likes,
 * comments and follows of a user's posts become messages to their owner.
 */
class ApiForum {

    static void register(BackendServer s) {
        s.on("/3.0/uiforum/getFeedList", ApiForum::feedList);
        s.on("/1.0/uiforum/getFeedList", ApiForum::feedList);
        s.on("/1.0/uiforum/like", c -> like(c, true));
        s.on("/1.0/uiforum/unlike", c -> like(c, false));
        s.on("/1.0/uiforum/followUser", c -> follow(c, true));
        s.on("/1.0/uiforum/unFollowUser", c -> follow(c, false));
        // flags (bookmarks / to-dos)
        s.on("/1.0/uiforum/createFlag", ApiForum::createFlag);
        s.on("/1.0/uiforum/deleteFollowFlag", c -> {
            c.store.removeAll("flags", c.store.where("flags", "userId", c.needUser().userId,
                    "fromType", c.str("followType", ""), "fromId", c.str("followId", "")));
            return changed();
        });
        s.on("/1.0/uiforum/getMyFlagList", ApiForum::myFlags);
        s.on("/1.0/uiforum/deleteFlag", c -> {
            c.store.table("flags").remove(myFlag(c));
            return changed();
        });
        s.on("/1.0/uiforum/updateTargetTime", c -> {
            JsonObject f = myFlag(c);
            f.addProperty("targetTime", c.num("targetTime", 0));
            f.addProperty("flagState", flagState(c.store, f));
            return obj("change", true, "flagState", str(f, "flagState"));
        });
        s.on("/1.0/uiforum/finishFlag", c -> {
            JsonObject f = myFlag(c);
            f.addProperty("finishTime", c.num("finishTime", c.store.now()));
            f.addProperty("flagState", "FINISH");
            return changed();
        });
        // deletes of posts
        for (String[] k : Views.KINDS) {
            String name = Character.toUpperCase(k[0].charAt(0)) + k[0].substring(1);
            if (!k[0].startsWith("item")) {
                s.on("/1.0/uiforum/delete" + name, c -> deletePost(c, k[0], c.str(k[2])));
            }
        }
        // comments
        s.on("/1.0/uiforum/addComment", c -> addComment(c, c.str("topicType", "")));
        s.on("/1.0/uiforum/addLookComment", c -> addComment(c, "look"));
        s.on("/1.0/uiforum/deleteComment", ApiForum::deleteComment);
        s.on("/1.0/uiforum/deleteLookComment", ApiForum::deleteComment);
        s.on("/1.0/uiforum/getLookPrevComment", ApiForum::prevComments);
        // looks
        s.on("/1.0/uiforum/getLook", ApiForum::getLook);
        s.on("/1.0/uiforum/getCreatedLookList", c -> paged(new JsonObject(), c, looks(c, c.needUser().userId), "sortId",
                "lookList", "isEnd", 10));
        s.on("/1.0/uiforum/getTagLookList", c -> paged(new JsonObject(), c, tagLooks(c, c.str("tag", "")), "sortId",
                "lookList", "isEnd", 10));
        s.on("/1.0/uiforum/tag", ApiForum::tag);
        // posting
        s.on("/1.0/uipic/getUploadToken", c -> obj("uploadToken", Uploads.token(c.store, c.str("fuse", "look"), false)));
        s.on("/1.0/uipic/getVideoUploadToken", c -> obj("uploadToken", Uploads.token(c.store, c.str("fuse", "look"), true)));
        s.on("/1.0/uiforum/getTagSuggest", c -> obj("tagList", firstOf(c.store.table("tagSuggest"), c.num("num", 5)),
                "disableVideo", false));
        s.on("/1.0/uiforum/getTopicList", c -> c.store.config("topics"));
        s.on("/1.0/uiforum/createLook", ApiForum::createLook);
        s.on("/1.0/uiforum/createMultiLook", ApiForum::createMultiLook);
        s.on("/1.0/uiforum/releaseCourse", ApiForum::releaseCourse);
        s.on("/1.0/uiforum/releaseVideoLook", ApiForum::releaseVideoLook);
        s.on("/1.0/uiforum/createReviewLook", ApiForum::createReviewLook);
        s.on("/1.0/uiforum/editMultiLookItem", c -> obj("user", Views.user(c.store, c.needUser().userId, c.user),
                "item", Views.item(c.store, c.str("itemId"))));
        // item recommendations
        s.on("/1.0/uiforum/editItemRecommend", ApiForum::editRecommend);
        s.on("/1.0/uiforum/createItemRecommend", c -> createRecommend(c, false));
        s.on("/1.0/uiforum/createUserItemRecommend", c -> createRecommend(c, true));
        s.on("/1.0/uiforum/getUserItemSuggest", c -> obj("tagList", c.store.table("tagSuggest"), "disableVideo", false));
        s.on("/1.0/uiforum/cancelItemRecommend", c -> {
            c.store.removeAll("itemRecommends", c.store.where("itemRecommends", "senderId", c.needUser().userId,
                    "itemId", c.str("itemId", "")));
            return changed();
        });
        s.on("/1.0/uiforum/getItemRecommend", c -> obj("recommend", detail(c, "itemRecommend", c.str("recommendId"),
                c.num("commentNum", 3))));
        s.on("/1.0/uiforum/getCreatedItemRecommendList", c -> paged(new JsonObject(), c,
                posts(c, "itemRecommend", c.needUser().userId), "sortId", "itemRecommendList", "isEnd", 10));
        s.on("/1.0/uiforum/recommendGuide", ApiForum::guide);
        // item boxes
        s.on("/1.0/uiforum/getItemBox", c -> obj("itemBox", detail(c, "itemBox", c.str("boxId"), 3)));
        s.on("/1.0/uiforum/getItemBoxList", ApiForum::itemBoxList);
        s.on("/1.0/uiforum/getCreatedItemBoxList", c -> paged(new JsonObject(), c,
                posts(c, "itemBox", c.needUser().userId), "sortId", "itemBoxList", "isEnd", 10));
        s.on("/1.0/uiforum/getItemBoxSuggest", c -> obj("tags", c.store.table("itemBoxSuggest"),
                "tagList", c.store.table("itemBoxSuggest")));
        s.on("/1.0/uiforum/createItemBox", ApiForum::createItemBox);
        s.on("/1.0/uiforum/addItemBox", ApiForum::addItemBox);
        s.on("/1.0/uiforum/editItemBox", ApiForum::editItemBox);
        s.on("/1.0/uiforum/updateItemBox", c -> {
            writeBox(c, myBox(c));
            return obj("change", 1);
        });
        s.on("/1.0/uiforum/releaseItemBox", c -> {
            JsonObject box = myBox(c);
            writeBox(c, box);
            if (Views.list(box, "itemIds").isEmpty()) {
                throw new ApiError(204002, "专辑里还没有单品");
            }
            box.addProperty("isRelease", 1);
            return obj("releaseRet", true, "addScore", 5, "addScoreMsg", "发布专辑 +5积分");
        });
        s.on("/1.0/uiforum/deleteItemBox", c -> {
            c.store.table("itemBoxes").remove(myBox(c));
            return obj("change", 1);
        });
        s.on("/1.0/uiforum/boxGuide", ApiForum::guide);
        // size suggestions
        s.on("/1.0/uiforum/editClothesUserSuggest", c -> editSuggest(c, "clothes"));
        s.on("/1.0/uiforum/editShoesUserSuggest", c -> editSuggest(c, "shoes"));
        s.on("/1.0/uiforum/releaseUserSuggest", ApiForum::releaseSuggest);
    }

    static JsonArray firstOf(JsonArray a, int n) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < a.size() && i < n; i++) {
            out.add(a.get(i));
        }
        return out;
    }

    /** A list in the body as strings: a JSON array, or the "[a, b]" text of a list sent as a string. */
    static List<String> strList(Call c, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = c.body.get(key);
        if (e == null || e.isJsonNull()) {
            return out;
        }
        if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                out.add(v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            for (String v : e.getAsString().replaceAll("^\\[|\\]$", "").split(",")) {
                if (!v.trim().isEmpty()) {
                    out.add(v.trim());
                }
            }
        }
        return out;
    }

    static JsonArray objects(Call c, String key) {
        JsonElement e = c.body.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String pic(String fkey) {
        return fkey == null || fkey.isEmpty() ? "" : "/upload/" + fkey;
    }

    /** The width-to-height ratio of the picture the app uploaded under this key (1 when it sent none). */
    static float ratio(Store s, String fkey) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(s.files.get(fkey)));
            return (float) img.getWidth() / img.getHeight();
        } catch (Exception e) {
            return 1f;
        }
    }

    // --- feed ---

    static JsonElement feedList(Call c) {
        JsonObject data = new JsonObject();
        List<JsonObject> rows = Views.feed(c.store, c.user, null, "multiLook", "videoLook", "course", "reviewLook");
        paged(data, c, rows, "sortId", "feedList", "isEnd", 10);
        data.add("feedBannerList", Views.pics(c.store, "feed"));
        data.add("bannerList", Views.pics(c.store, "feed"));
        data.add("activityBannerList", Views.pics(c.store, "feedActivity"));
        data.add("categoryBannerList", new JsonArray());
        data.addProperty("disableReviewLook", false);
        data.addProperty("reviewLookActivityUrl", "/m/uiforum/activity?id=1998");
        return data;
    }

    static List<JsonObject> posts(Call c, String type, String senderId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store.where(Views.kind(type)[1], "senderId", senderId)) {
            rows.add(Views.post(c.store, type, r, c.user));
        }
        return Views.newestFirst(rows);
    }

    static JsonObject detail(Call c, String type, String id, int comments) throws ApiError {
        JsonObject row = Views.post(c.store, type, id);
        if (row == null) {
            throw new ApiError(204002, "内容不存在或已删除");
        }
        JsonObject o = Views.post(c.store, type, row, c.user);
        o.add("commentList", Views.comments(c.store, type, id, comments));
        return o;
    }

    // --- likes, follows, messages ---

    /** A message to the owner of a post (or a followed user), unless the actor is that owner. */
    static void message(Store s, String toUserId, String fromUserId, String kind, int msgType, String type, String id,
            String commentId, String content) {
        if (toUserId.isEmpty() || toUserId.equals(fromUserId)) {
            return;
        }
        s.add("messages", obj("msgId", s.newId(), "toUserId", toUserId, "fromUserId", fromUserId, "kind", kind,
                "msgType", msgType, "topicType", type, "topicId", id, "commentId", commentId, "content", content,
                "msgTime", s.now()));
    }

    static JsonElement like(Call c, boolean on) throws ApiError {
        Store.User user = c.needUser();
        String type = c.str("likeType", "");
        String id = c.str("likeId", "");
        JsonObject target = type.equals("sellItem") ? c.store.find("items", "itemId", id) : Views.post(c.store, type, id);
        if (target == null) {
            throw new ApiError(204002, "内容不存在或已删除");
        }
        List<JsonObject> mine = c.store.where("likes", "userId", user.userId, "likeType", type, "likeId", id);
        int score = 0;
        if (on && mine.isEmpty()) {
            c.store.add("likes", obj("storeId", c.store.newId(), "userId", user.userId, "likeType", type, "likeId", id,
                    "time", c.store.now()));
            if (Views.kind(type) != null) {
                message(c.store, str(target, "senderId"), user.userId, "like", 1200 + Views.kindIndex(type), type, id, "", "赞了你");
            }
            score = 1;
        } else if (!on) {
            c.store.removeAll("likes", mine);
        }
        JsonArray users = new JsonArray();
        for (JsonObject l : c.store.where("likes", "likeType", type, "likeId", id)) {
            users.add(Views.user(c.store, str(l, "userId"), user));
        }
        return obj("likedNum", users.size(), "userList", users, "addScore", score,
                "addScoreMsg", score > 0 ? "点赞 +1积分" : "");
    }

    static JsonElement follow(Call c, boolean on) throws ApiError {
        Store.User user = c.needUser();
        String userId = c.str("userId", "");
        if (c.store.userById(userId) == null) {
            throw new ApiError(204002, "用户不存在");
        }
        if (userId.equals(user.userId)) {
            throw new ApiError(204002, "不能关注自己");
        }
        List<JsonObject> mine = c.store.where("follows", "fromUserId", user.userId, "toUserId", userId);
        if (on && mine.isEmpty()) {
            c.store.add("follows", obj("relationId", c.store.newId(), "fromUserId", user.userId, "toUserId", userId));
            message(c.store, userId, user.userId, "follow", 1301, "", "", "", "关注了你");
        } else if (!on) {
            c.store.removeAll("follows", mine);
        }
        return obj("relation", Views.relation(c.store, user, userId));
    }

    // --- flags ---

    static String flagState(Store s, JsonObject f) {
        if ("FINISH".equals(str(f, "flagState")) || "RELEASE".equals(str(f, "flagState"))) {
            return str(f, "flagState");
        }
        int target = f.has("targetTime") ? f.get("targetTime").getAsInt() : 0;
        return target > 0 && target < s.now() ? "OVERDUE" : "OPEN";
    }

    static JsonElement createFlag(Call c) throws ApiError {
        Store.User user = c.needUser();
        String type = c.str("fromType", "");
        String id = c.str("fromId", "");
        if (Views.post(c.store, type, id) == null) {
            throw new ApiError(204002, "内容不存在或已删除");
        }
        List<JsonObject> mine = c.store.where("flags", "userId", user.userId, "fromType", type, "fromId", id);
        JsonObject f = mine.isEmpty() ? c.store.add("flags", obj("flagId", c.store.newId(), "userId", user.userId,
                "fromType", type, "fromId", id, "flagState", "OPEN", "createTime", c.store.now(), "targetTime", 0,
                "finishTime", 0)) : mine.get(0);
        return obj("flagId", str(f, "flagId"), "followFlagNum", c.store.where("flags", "fromType", type, "fromId", id).size());
    }

    static JsonObject myFlag(Call c) throws ApiError {
        JsonObject f = c.store.find("flags", "flagId", c.str("flagId"));
        if (f == null || !c.needUser().userId.equals(str(f, "userId"))) {
            throw new ApiError(204002, "心愿不存在");
        }
        return f;
    }

    static JsonObject releaseObject(Call c, String type, String id) {
        JsonObject row = Views.post(c.store, type, id);
        JsonObject o = obj("releaseType", Integer.parseInt(Views.kind(type)[3]));
        if (row != null) {
            o.add(type, Views.post(c.store, type, row, c.user));
        }
        return o;
    }

    static JsonElement myFlags(Call c) throws ApiError {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : c.store.where("flags", "userId", c.needUser().userId)) {
            f.addProperty("flagState", flagState(c.store, f));
            JsonObject o = obj("flagId", str(f, "flagId"), "sortId", str(f, "flagId"), "flagDesc", "",
                    "flagState", str(f, "flagState"), "targetTime", f.get("targetTime"), "finishTime", f.get("finishTime"),
                    "createTime", f.get("createTime"), "sender", Views.user(c.store, c.user.userId, c.user),
                    "fromObject", releaseObject(c, str(f, "fromType"), str(f, "fromId")));
            if (f.has("releaseType")) {
                o.add("releaseObject", releaseObject(c, str(f, "releaseType"), str(f, "releaseId")));
            }
            rows.add(o);
        }
        return paged(new JsonObject(), c, Views.newestFirst(rows), "flagId", "flagList", "isEnd", 10);
    }

    /** A post made for a flag (flagId in the body) marks the flag RELEASE with the new post. */
    static void releaseFlag(Call c, String type, String id) {
        JsonObject f = c.store.find("flags", "flagId", c.str("flagId"));
        if (f != null && c.user.userId.equals(str(f, "userId"))) {
            f.addProperty("flagState", "RELEASE");
            f.addProperty("releaseType", type);
            f.addProperty("releaseId", id);
        }
    }

    static JsonElement deletePost(Call c, String type, String id) throws ApiError {
        JsonObject row = Views.post(c.store, type, id);
        if (row == null) {
            throw new ApiError(204002, "内容不存在或已删除");
        }
        if (!c.needUser().userId.equals(str(row, "senderId"))) {
            throw new ApiError(204002, "只能删除自己发布的内容");
        }
        c.store.table(Views.kind(type)[1]).remove(row);
        c.store.removeAll("comments", Views.commentRows(c.store, type, id));
        return changed();
    }

    // --- comments ---

    static JsonElement addComment(Call c, String type) throws ApiError {
        Store.User user = c.needUser();
        String id = c.str("topicId", "");
        JsonObject target = Views.post(c.store, type, id);
        if (target == null) {
            throw new ApiError(204002, "内容不存在或已删除");
        }
        String content = need(c, "content", "请输入评论内容");
        JsonObject row = c.store.add("comments", obj("commentId", c.store.newId(), "topicType", type, "topicId", id,
                "userId", user.userId, "replyId", c.str("replyId", ""), "content", content, "createTime", c.store.now()));
        int msgType = 1100 + Views.kindIndex(type);
        message(c.store, str(target, "senderId"), user.userId, "comment", msgType, type, id, str(row, "commentId"), content);
        JsonObject reply = c.store.find("comments", "commentId", c.str("replyId"));
        if (reply != null && !str(reply, "userId").equals(str(target, "senderId"))) {
            message(c.store, str(reply, "userId"), user.userId, "comment", msgType, type, id, str(row, "commentId"), content);
        }
        return obj("comment", Views.comment(c.store, row), "addScore", 1, "addScoreMsg", "评论 +1积分");
    }

    static JsonElement deleteComment(Call c) throws ApiError {
        Store.User user = c.needUser();
        JsonObject row = c.store.find("comments", "commentId", c.str("commentId"));
        if (row == null) {
            throw new ApiError(204002, "评论不存在");
        }
        JsonObject topic = Views.post(c.store, str(row, "topicType"), str(row, "topicId"));
        if (!user.userId.equals(str(row, "userId")) && !user.userId.equals(str(topic, "senderId"))) {
            throw new ApiError(204002, "不能删除别人的评论");
        }
        c.store.table("comments").remove(row);
        return changed();
    }

    static JsonElement prevComments(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : Views.commentRows(c.store, c.str("topicType", "look"), c.str("topicId", ""))) {
            rows.add(0, Views.comment(c.store, r));
        }
        return paged(new JsonObject(), c, rows, "commentId", "commentList", "isEnd", 10);
    }

    // --- looks, tags ---

    static JsonElement getLook(Call c) throws ApiError {
        JsonObject look = detail(c, "look", c.str("lookId"), c.num("commentNum", 10));
        JsonObject row = Views.post(c.store, "look", c.str("lookId"));
        // the other looks, those of the same sender or sharing a tag first
        List<JsonObject> others = Views.newestFirst(new ArrayList<>(c.store.rows("looks")));
        others.remove(row);
        others.sort((a, b) -> Boolean.compare(near(b, row), near(a, row)));
        JsonArray related = new JsonArray();
        for (JsonObject l : others) {
            related.add(ApiMall.look(c.store, l, c.user));
        }
        return obj("look", look, "relatedLookList", related, "isEnd", true);
    }

    static boolean near(JsonObject look, JsonObject to) {
        return str(look, "senderId").equals(str(to, "senderId"))
                || !java.util.Collections.disjoint(Views.list(look, "tags"), Views.list(to, "tags"));
    }

    static List<JsonObject> looks(Call c, String senderId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : c.store.rows("looks")) {
            if (senderId == null || senderId.equals(str(l, "senderId"))) {
                rows.add(Views.post(c.store, "look", l, c.user));
            }
        }
        return Views.newestFirst(rows);
    }

    static List<JsonObject> tagLooks(Call c, String tag) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject l : c.store.rows("looks")) {
            if (Views.list(l, "tags").contains(tag) || str(l, "lookDesc").contains("#" + tag)) {
                rows.add(ApiMall.look(c.store, l, c.user));
            }
        }
        return Views.newestFirst(rows);
    }

    static JsonElement tag(Call c) {
        String tag = c.str("tag", "");
        JsonObject data = new JsonObject();
        paged(data, c, ApiMall.filter(c, ApiMall.items(c.store, "tag", tag)), "itemId", "itemList", "isItemEnd", 10);
        paged(data, c, tagLooks(c, tag), "sortId", "lookList", "isLookEnd", 10);
        boolean items = data.getAsJsonArray("itemList").size() > 0;
        boolean looks = data.getAsJsonArray("lookList").size() > 0;
        data.addProperty("showType", items && looks ? "item,look" : looks ? "look" : "item");
        data.addProperty("selectorName", items ? "筛选" : "");
        JsonObject brand = Views.brandByName(c.store, tag);
        if (brand != null) {
            data.add("brand", Views.brandDetail(c.store, str(brand, "brandId")));
        }
        data.add("headPic", obj("picName", tag, "picUrl", "/pic/tag-" + tag + ".png", "w2hRatio", 2.5));
        data.add("banner", new JsonArray());
        data.addProperty("likedNum", 0);
        data.add("likedUser", new JsonArray());
        data.addProperty("shareUrl", "/m/uiforum/tag?tag=" + tag);
        data.addProperty("shareTitle", "#" + tag + "#");
        data.addProperty("shareDescribe", tag + "的单品和搭配");
        data.addProperty("sharePicUrl", "/pic/tag-" + tag + ".png");
        return data;
    }

    // --- posts ---

    static JsonObject created(Call c, String type, JsonObject row) {
        String[] k = Views.kind(type);
        String id = str(row, k[2]);
        releaseFlag(c, type, id);
        JsonObject o = obj(k[2], id, "sender", Views.user(c.store, c.user.userId, c.user), "shareUrl", k[4] + id,
                "shareOnSuccess", "/1.0/uicommon/shareCallback?type=" + type + "&id=" + id, "addScore", 5,
                "addScoreMsg", "发布成功 +5积分");
        if (c.str("flagId") != null) {
            o.addProperty("flagId", c.str("flagId"));
        }
        return o;
    }

    static JsonObject newPost(Call c, String type) throws ApiError {
        Store.User user = c.needUser();
        String id = c.store.newId();
        JsonObject row = obj(Views.kind(type)[2], type.substring(0, 2) + id, "senderId", user.userId,
                "createTime", c.store.now(), "sortId", id, "activityTag", c.str("activityTag", ""));
        JsonArray tags = new JsonArray();
        strList(c, "talkTagList").forEach(tags::add);
        row.add("talkTagList", tags);
        return row;
    }

    static JsonArray points(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    static JsonArray itemIds(JsonArray points) {
        JsonArray ids = new JsonArray();
        for (JsonElement p : points) {
            String itemId = str(p.getAsJsonObject(), "itemId");
            if (!itemId.isEmpty() && !ids.contains(new com.google.gson.JsonPrimitive(itemId))) {
                ids.add(itemId);
            }
        }
        return ids;
    }

    static JsonElement createLook(Call c) throws ApiError {
        JsonObject row = newPost(c, "look");
        row.addProperty("picUrl", pic(need(c, "fkey", "请先上传图片")));
        row.addProperty("w2hRatio", c.body.has("w2hRatio") ? c.body.get("w2hRatio").getAsFloat() : 1f);
        row.addProperty("lookDesc", c.str("lookDesc", ""));
        row.add("pointList", points(c.body.get("pointList")));
        row.add("itemIds", itemIds(row.getAsJsonArray("pointList")));
        row.add("tags", row.get("talkTagList"));
        c.store.add("looks", row);
        return created(c, "look", row);
    }

    static JsonElement createMultiLook(Call c) throws ApiError {
        JsonObject row = newPost(c, "multiLook");
        JsonArray pics = new JsonArray();
        JsonArray allPoints = new JsonArray();
        for (JsonElement e : objects(c, "multiLookList")) {
            JsonObject in = e.getAsJsonObject();
            JsonArray pts = points(in.get("pointList"));
            allPoints.addAll(pts);
            pics.add(obj("picUrl", str(in, "fkey").isEmpty() ? str(in, "picUrl") : pic(str(in, "fkey")),
                    "fkey", str(in, "fkey"), "w2hRatio", in.has("w2hRatio") ? in.get("w2hRatio") : null, "pointList", pts));
        }
        if (pics.size() == 0) {
            throw new ApiError(204002, "请先上传图片");
        }
        row.add("multiLookPicList", pics);
        row.addProperty("multiLookDesc", c.str("multiLookDesc", ""));
        row.add("itemIds", itemIds(allPoints));
        c.store.add("multiLooks", row);
        JsonObject o = created(c, "multiLook", row);
        o.addProperty("multiLookId", str(row, "multiLookId"));
        return o;
    }

    static JsonElement releaseCourse(Call c) throws ApiError {
        JsonObject row = newPost(c, "course");
        row.addProperty("title", need(c, "title", "请填写标题"));
        row.addProperty("coverPicUrl", pic(c.str("coverFkey")));
        row.addProperty("w2hRatio", 1.33);
        row.addProperty("courseDesc", c.str("courseDesc", ""));
        JsonArray steps = new JsonArray();
        for (JsonElement e : objects(c, "stepList")) {
            JsonObject in = e.getAsJsonObject();
            steps.add(obj("fkey", str(in, "fkey"), "picPath", pic(str(in, "fkey")), "stepDesc", str(in, "stepDesc")));
        }
        row.add("stepList", steps);
        row.addProperty("stepNum", steps.size());
        row.add("toolList", objects(c, "toolList").deepCopy());
        row.addProperty("tips", c.str("tip", ""));
        c.store.add("courses", row);
        return created(c, "course", row);
    }

    static JsonElement releaseVideoLook(Call c) throws ApiError {
        JsonObject row = newPost(c, "videoLook");
        String zoneId = need(c, "videoZoneId", "请先上传视频");
        row.addProperty("videoLookDesc", c.str("videoLookDesc", ""));
        row.add("video", obj("videoUrl", Uploads.videoUrl(c.store, zoneId), "picUrl", Uploads.videoCover(c.store, zoneId),
                "w2hRatio", 1.0));
        c.store.add("videoLooks", row);
        return created(c, "videoLook", row);
    }

    static JsonElement createReviewLook(Call c) throws ApiError {
        JsonObject row = newPost(c, "reviewLook");
        JsonArray media = new JsonArray();
        // the cover (mainMedia) first, then the further pictures of mediaList
        JsonArray inputs = new JsonArray();
        if (c.body.has("mainMedia") && c.body.get("mainMedia").isJsonObject()) {
            inputs.add(c.body.get("mainMedia"));
        }
        inputs.addAll(objects(c, "mediaList"));
        for (JsonElement e : inputs) {
            JsonObject in = e.getAsJsonObject();
            int type = in.has("mediaType") ? in.get("mediaType").getAsInt() : 1;
            String url = type == 2 ? Uploads.videoUrl(c.store, str(in, "videoZoneId")) : pic(str(in, "fkey"));
            media.add(obj("mediaType", type, "picUrl", type == 2 ? "" : url, "thumbnailUrl", type == 2 ? "" : url,
                    "videoUrl", type == 2 ? url : "", "w2hRatio", ratio(c.store, str(in, "fkey"))));
        }
        if (media.size() == 0) {
            throw new ApiError(204002, "请先上传图片或视频");
        }
        row.add("mediaList", media);
        for (String k : new String[] {"title", "reviewLookDesc", "pros", "cons", "categoryId", "brand", "age"}) {
            row.addProperty(k, c.str(k, ""));
        }
        row.addProperty("star", c.body.has("star") ? c.body.get("star").getAsFloat() : 0);
        row.addProperty("buyPrice", c.num("buyPrice", 0));
        row.addProperty("isUseful", false);
        c.store.add("reviewLooks", row);
        return created(c, "reviewLook", row);
    }

    // --- item recommendations ---

    static JsonElement editRecommend(Call c) throws ApiError {
        JsonObject item = c.store.find("items", "itemId", c.str("itemId"));
        if (item == null) {
            throw new ApiError(204002, "商品不存在");
        }
        JsonArray colors = new JsonArray();
        for (String col : Views.list(item, "colorIds")) {
            colors.add(Views.color(c.store, col));
        }
        return obj("colorList", colors, "tagList", c.store.table("tagSuggest"), "disableVideo", false);
    }

    static JsonElement createRecommend(Call c, boolean userItem) throws ApiError {
        Store.User user = c.needUser();
        String itemId;
        if (userItem) {
            JsonObject u = ApiMall.saveUserItem(c, null);
            itemId = str(u, "itemId");
        } else {
            itemId = c.str("itemId", "");
            if (c.store.find("items", "itemId", itemId) == null) {
                throw new ApiError(204002, "商品不存在");
            }
        }
        String id = c.store.newId();
        JsonObject row = obj("recommendId", "r" + id, "senderId", user.userId, "itemId", itemId,
                "itemType", userItem ? 0 : 1, "createTime", c.store.now(), "sortId", id,
                "describe", need(c, "describe", "说说推荐的理由吧"), "colorId", c.str("colorId", ""));
        JsonArray pics = new JsonArray();
        for (String fkey : strList(c, "fkeyList")) {
            pics.add(obj("picName", fkey, "picUrl", pic(fkey), "w2hRatio", ratio(c.store, fkey)));
        }
        row.add("picList", pics);
        String zoneId = c.str("videoZoneId");
        if (zoneId != null && !zoneId.isEmpty()) {
            row.add("video", obj("videoUrl", Uploads.videoUrl(c.store, zoneId), "picUrl", "", "w2hRatio", 1.0));
        }
        c.store.add("itemRecommends", row);
        JsonObject o = created(c, "itemRecommend", row);
        o.addProperty("describe", str(row, "describe"));
        o.addProperty("isVideo", row.has("video"));
        if (userItem) {
            o.add("userItem", Views.userItemDetail(c.store, c.store.find("userItems", "itemId", itemId)));
        } else {
            o.add("item", Views.item(c.store, itemId));
        }
        return o;
    }

    static JsonElement guide(Call c) throws ApiError {
        Store.User user = c.needUser();
        return obj("likeItemNum", c.store.where("likes", "userId", user.userId, "likeType", "sellItem").size(),
                "buyItemNum", ApiMall.bought(c).size(), "cartItemNum", c.store.where("carts", "userId", user.userId).size(),
                "guidePic", obj("picName", "guide", "picUrl", "/pic/guide.png", "w2hRatio", 1.0));
    }

    // --- item boxes ---

    static JsonObject myBox(Call c) throws ApiError {
        JsonObject box = c.store.find("itemBoxes", "boxId", c.str("boxId"));
        if (box == null || !c.needUser().userId.equals(str(box, "senderId"))) {
            throw new ApiError(204002, "专辑不存在");
        }
        return box;
    }

    static void writeBox(Call c, JsonObject box) throws ApiError {
        if (c.str("boxName") != null) {
            box.addProperty("boxName", need(c, "boxName", "请填写专辑名称"));
        }
        if (c.str("describe") != null) {
            box.addProperty("describe", c.str("describe"));
        }
        if (c.body.has("itemIdList")) {
            JsonArray ids = new JsonArray();
            strList(c, "itemIdList").forEach(ids::add);
            box.add("itemIds", ids);
        }
    }

    static JsonElement itemBoxList(Call c) throws ApiError {
        String release = c.str("releaseType", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : c.store.where("itemBoxes", "senderId", c.needUser().userId)) {
            boolean released = b.get("isRelease").getAsInt() == 1;
            if (release.isEmpty() || release.equals("unRelease") != released) {
                rows.add(Views.post(c.store, "itemBox", b, c.user));
            }
        }
        return paged(new JsonObject(), c, Views.newestFirst(rows), "sortId", "itemBoxList", "isEnd", 20);
    }

    static JsonElement createItemBox(Call c) throws ApiError {
        Store.User user = c.needUser();
        String id = c.store.newId();
        JsonArray ids = new JsonArray();
        String itemId = c.str("itemId");
        if (itemId != null && Views.item(c.store, itemId) != null) {
            ids.add(itemId);
        }
        c.store.add("itemBoxes", obj("boxId", "box" + id, "senderId", user.userId,
                "boxName", need(c, "boxName", "请填写专辑名称"), "cover", "", "createTime", c.store.now(), "sortId", id,
                "isRelease", 0, "describe", c.str("describe", ""), "itemIds", ids));
        return obj("boxId", "box" + id);
    }

    static JsonElement addItemBox(Call c) throws ApiError {
        JsonObject box = myBox(c);
        String itemId = c.str("itemId", "");
        if (Views.item(c.store, itemId) == null) {
            throw new ApiError(204002, "商品不存在");
        }
        if (Views.list(box, "itemIds").contains(itemId)) {
            throw new ApiError(204002, "已在专辑中");
        }
        box.getAsJsonArray("itemIds").add(itemId);
        return obj("change", 1, "itemNum", box.getAsJsonArray("itemIds").size());
    }

    static JsonElement editItemBox(Call c) throws ApiError {
        JsonObject box = Views.post(c.store, "itemBox", myBox(c), c.user);
        return obj("itemBox", box, "shareUrl", str(box, "shareUrl"), "shareOnSuccess", str(box, "shareOnSuccess"),
                "tagList", c.store.table("itemBoxSuggest"));
    }

    // --- size suggestions ---

    static JsonObject orderSku(Call c) throws ApiError {
        JsonObject order = ApiOrder.myOrder(c);
        for (JsonElement l : order.getAsJsonArray("lines")) {
            if (str(l.getAsJsonObject(), "skuId").equals(c.str("skuId"))) {
                return order;
            }
        }
        throw new ApiError(204002, "订单中没有这件商品");
    }

    static JsonElement editSuggest(Call c, String type) throws ApiError {
        JsonObject order = orderSku(c);
        List<JsonObject> had = c.store.where("suggestions", "userId", c.user.userId);
        JsonObject last = had.isEmpty() ? new JsonObject() : had.get(had.size() - 1);
        String gender = str(last, "gender").isEmpty() ? str(c.user.profile, "gender") : str(last, "gender");
        String age = str(last, "age").isEmpty() ? str(c.user.profile, "age") : str(last, "age");
        JsonObject o = obj("orderId", str(order, "orderId"), "gender", gender, "age", age);
        o.addProperty("picUrl", c.store.itemOfSku(c.str("skuId")).getAsJsonArray("picUrlList").get(0).getAsString());
        if (type.equals("clothes")) {
            o.addProperty("height", str(last, "height"));
            o.addProperty("weight", str(last, "weight"));
        } else {
            o.addProperty("footSize", str(last, "footSize"));
            o.addProperty("footType", str(last, "footType"));
        }
        return o;
    }

    static JsonElement releaseSuggest(Call c) throws ApiError {
        JsonObject order = orderSku(c);
        JsonObject sku = c.store.sku(c.str("skuId"));
        JsonObject row = obj("suggestId", c.store.newId(), "userId", c.user.userId, "orderId", str(order, "orderId"),
                "skuId", str(sku, "skuId"), "itemId", str(c.store.itemOfSku(str(sku, "skuId")), "itemId"),
                "type", c.str("footSize") != null ? "shoes" : "clothes", "buySize", str(sku, "sizeId"),
                "sizeConclusion", c.num("sizeConclusion", 0));
        for (String k : new String[] {"gender", "age", "height", "weight", "footSize", "footType", "suggestDetail"}) {
            row.addProperty(k, c.str(k, ""));
        }
        c.store.removeAll("suggestions", c.store.where("suggestions", "userId", c.user.userId,
                "orderId", str(order, "orderId"), "skuId", str(sku, "skuId")));
        c.store.add("suggestions", row);
        return obj("releaseSuccesUrl", "/m/uiforum/getItemUserSuggest?itemId=" + str(row, "itemId"));
    }
}
