package server;

import static server.Views.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The web pages (/m/...) of the backend stand-in: plain HTML with the page's content, and its links
 * as script navigations to openvc:// routes (which the app's web view hands to its router) or other /m/ pages.
 */
class Pages {

    static String page(String path, Map<String, String> query, Store store, Store.User user) {
        synchronized (store) {
            Page p = new Page();
            build(p, path, query, store, user);
            return p.html(path);
        }
    }

    /** The HTML being written: a title and lines of text, links and pictures. */
    static class Page {
        String title = "";
        final StringBuilder body = new StringBuilder();

        Page h(String text) {
            body.append("<h2>").append(escape(text)).append("</h2>");
            return this;
        }

        Page p(String text) {
            body.append("<p>").append(escape(text)).append("</p>");
            return this;
        }

        /** A link; an app route as a script navigation, which the app's web client routes. */
        Page a(String href, String text) {
            if (href.startsWith("openvc://")) {
                body.append("<p><a onclick=\"location.href='").append(escape(href)).append("'\">");
            } else {
                body.append("<p><a href=\"").append(escape(href)).append("\">");
            }
            body.append(escape(text)).append("</a></p>");
            return this;
        }

        Page img(String src) {
            if (!src.isEmpty()) {
                body.append("<img src=\"").append(escape(src)).append("\" width=\"120\">");
            }
            return this;
        }

        String html(String path) {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>" + escape(title.isEmpty() ? path : title)
                    + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static void itemLinks(Page p, Store s, List<String> itemIds) {
        for (String id : itemIds) {
            JsonObject item = Views.item(s, id);
            if (item != null) {
                p.img(str(item, "picUrl"));
                p.a(str(item, "itemType").equals("0") ? "openvc://?vc=useritemvc&itemid=" + id
                        : "openvc://?vc=sellitemvc&itemid=" + id, str(item, "name") + " ¥" + str(item, "sellPrice"));
            }
        }
    }

    static void userLink(Page p, Store s, String userId) {
        p.a("openvc://?vc=otherscentervc&userid=" + userId, str(Views.user(s, userId, null), "nick"));
    }

    static void tagLinks(Page p, List<String> tags) {
        for (String t : tags) {
            p.a("openvc://?vc=tagvc&tag=" + enc(t), "#" + t + "#");
        }
    }

    static void comments(Page p, Store s, String type, String id) {
        List<JsonObject> rows = Views.commentRows(s, type, id);
        p.h("评论 " + rows.size());
        for (JsonObject c : rows) {
            p.p(str(Views.user(s, str(c, "userId"), null), "nick") + "：" + str(c, "content"));
        }
    }

    /** A post page: its sender, text, pictures, items, tags and comments. */
    static void post(Page p, Store s, String type, String id) {
        JsonObject row = Views.post(s, type, id);
        if (row == null) {
            p.title = "内容不存在或已删除";
            return;
        }
        p.title = str(row, "title").isEmpty() ? "详情" : str(row, "title");
        userLink(p, s, str(row, "senderId"));
        for (String k : new String[] {"multiLookDesc", "videoLookDesc", "courseDesc", "reviewLookDesc", "lookDesc",
                "describe", "pros", "cons", "tips"}) {
            if (!str(row, k).isEmpty()) {
                p.p(str(row, k));
            }
        }
        if (row.has("multiLookPicList")) {
            for (JsonElement e : row.getAsJsonArray("multiLookPicList")) {
                p.img(str(e.getAsJsonObject(), "picUrl"));
            }
        }
        if (row.has("mediaList")) {
            for (JsonElement e : row.getAsJsonArray("mediaList")) {
                p.img(str(e.getAsJsonObject(), "picUrl"));
            }
        }
        if (row.has("stepList")) {
            for (JsonElement e : row.getAsJsonArray("stepList")) {
                p.img(str(e.getAsJsonObject(), "picPath")).p(str(e.getAsJsonObject(), "stepDesc"));
            }
        }
        if (row.has("video")) {
            p.a(str(row.getAsJsonObject("video"), "videoUrl"), "播放视频");
        }
        if (row.has("picList")) {
            for (JsonElement e : row.getAsJsonArray("picList")) {
                p.img(str(e.getAsJsonObject(), "picUrl"));
            }
        }
        p.img(str(row, "picUrl")).img(str(row, "coverPicUrl"));
        List<String> items = Views.list(row, "itemIds");
        if (!str(row, "itemId").isEmpty()) {
            items.add(str(row, "itemId"));
        }
        itemLinks(p, s, items);
        tagLinks(p, Views.list(row, "talkTagList"));
        p.p("赞 " + Views.likeCount(s, type, id));
        comments(p, s, type, id);
    }

    static void build(Page p, String path, Map<String, String> q, Store s, Store.User user) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "findGoods":
                p.title = "发现好货";
                String l1 = "";
                for (JsonObject c : s.rows("categories")) {
                    if (!str(c, "categoryNameL1").equals(l1)) {
                        l1 = str(c, "categoryNameL1");
                        p.h(l1);
                    }
                    p.a("openvc://?vc=sellitemlistvc&categoryid=" + str(c, "categoryId") + "&title="
                            + enc(str(c, "categoryNameL2")), str(c, "categoryNameL2"));
                }
                p.h("品牌");
                for (JsonObject b : s.rows("brands")) {
                    p.a("openvc://?vc=tagvc&tag=" + enc(str(b, "name")), str(b, "name"));
                }
                break;
            case "getLook":
                post(p, s, "look", q.getOrDefault("lookId", ""));
                break;
            case "getMultiLook":
                post(p, s, "multiLook", q.getOrDefault("multiLookId", ""));
                break;
            case "getVideoLook":
                post(p, s, "videoLook", q.getOrDefault("videoLookId", ""));
                break;
            case "getCourse":
                post(p, s, "course", q.getOrDefault("courseId", ""));
                break;
            case "getReviewLook":
                post(p, s, "reviewLook", q.getOrDefault("reviewLookId", ""));
                break;
            case "getitembox":
                post(p, s, "itemBox", q.getOrDefault("boxId", ""));
                JsonObject box = s.find("itemBoxes", "boxId", q.getOrDefault("boxId", ""));
                if (box != null) {
                    p.title = str(box, "boxName");
                    if (user != null && user.userId.equals(str(box, "senderId"))) {
                        p.a("openvc://?vc=releaseitemboxvc&boxid=" + str(box, "boxId"), "编辑专辑");
                    }
                }
                break;
            case "getitemrecommend":
                post(p, s, "itemRecommend", q.getOrDefault("recommendId", ""));
                break;
            case "tag":
                String tag = q.getOrDefault("tag", "");
                p.title = "#" + tag + "#";
                for (JsonObject i : ApiMall.items(s, "tag", tag)) {
                    p.img(str(i, "picUrl")).a("openvc://?vc=sellitemvc&itemid=" + str(i, "itemId"), str(i, "name"));
                }
                for (JsonObject l : s.rows("looks")) {
                    if (Views.list(l, "tags").contains(tag)) {
                        p.img(str(l, "picUrl")).a("openvc://?vc=lookdetailvc&lookid=" + str(l, "lookId"), str(l, "lookDesc"));
                    }
                }
                break;
            case "retrieval":
                String query = q.getOrDefault("query", "");
                p.title = "搜索：" + query;
                List<JsonObject> found = ApiMall.items(s, "query", query);
                p.p(found.isEmpty() ? "没有找到相关商品" : "找到" + found.size() + "件商品");
                for (JsonObject i : found) {
                    p.img(str(i, "picUrl")).a("openvc://?vc=sellitemvc&itemid=" + str(i, "itemId"), str(i, "name"));
                }
                break;
            case "getSellItem":
            case "getUserItem":
                JsonObject item = Views.item(s, q.getOrDefault("itemId", ""));
                p.title = item == null ? "商品不存在" : str(item, "name");
                if (item != null) {
                    itemLinks(p, s, java.util.Collections.singletonList(str(item, "itemId")));
                    JsonObject owner = s.find("userItems", "itemId", str(item, "itemId"));
                    if (owner != null) {
                        userLink(p, s, str(owner, "ownerId"));
                    }
                }
                break;
            case "getItemUserSuggest":
                JsonObject sell = Views.item(s, q.getOrDefault("itemId", ""));
                p.title = "尺码建议";
                if (sell != null) {
                    p.a("openvc://?vc=sellitemvc&itemid=" + str(sell, "itemId"), str(sell, "name"));
                }
                List<JsonObject> sugs = s.where("suggestions", "itemId", q.getOrDefault("itemId", ""));
                p.p(sugs.isEmpty() ? "还没有尺码建议" : sugs.size() + "条尺码建议");
                for (JsonObject g : sugs) {
                    int conclusion = g.get("sizeConclusion").getAsInt();
                    p.p(str(Views.user(s, str(g, "userId"), null), "nick") + " 买了" + str(g, "buySize") + "码，"
                            + (conclusion < 0 ? "偏小" : conclusion > 0 ? "偏大" : "合适") + " " + str(g, "suggestDetail"));
                }
                break;
            case "usercenter":
                p.title = str(Views.user(s, q.getOrDefault("userId", ""), null), "nick");
                userLink(p, s, q.getOrDefault("userId", ""));
                break;
            case "getUserBadgeList":
                p.title = "我的徽章";
                JsonArray badges = user == null ? new JsonArray() : Views.badges(s, user.userId);
                p.p(user == null ? "请先登录" : badges.size() == 0 ? "还没有获得徽章，多发布穿搭就能获得" : "已获得" + badges.size() + "枚徽章");
                for (JsonElement b : badges) {
                    p.img(str(b.getAsJsonObject(), "iconUrl")).p(str(b.getAsJsonObject(), "name") + "：" + str(b.getAsJsonObject(), "describe"));
                }
                break;
            case "activity":
                String id = q.getOrDefault("id", "");
                p.title = "活动" + id;
                JsonObject topics = s.config("topics");
                for (String key : new String[] {"activityTagList", "talkTagList"}) {
                    if (topics.has(key)) {
                        for (JsonElement t : topics.getAsJsonArray(key)) {
                            p.a("openvc://?vc=tagvc&tag=" + enc(t.getAsString()), "#" + t.getAsString() + "#");
                        }
                    }
                }
                p.a("openvc://?vc=ugcpublishmenuvc", "去发布");
                break;
            case "announcement":
                p.title = "用户协议";
                p.p("使用本应用即表示你同意遵守社区规范：发布真实的穿搭与评测，尊重他人，不发布违法或侵权内容。");
                break;
            case "scoremall":
                p.title = "积分商城";
                p.p(user == null ? "请先登录" : "我的积分：" + Views.userDetail(s, user.userId, user).get("score").getAsInt());
                break;
            case "ask":
                p.title = "客服";
                String orderId = q.getOrDefault("orderId", "");
                p.p(orderId.isEmpty() ? "有问题请在客服会话中留言" : "订单 " + orderId + " 的问题请在客服会话中留言");
                if (!orderId.isEmpty()) {
                    p.a("openvc://?vc=orderDetailVC&orderid=" + orderId, "查看订单");
                }
                break;
            case "paySuccess":
                JsonObject paid = s.find("orders", "orderId", q.getOrDefault("orderId", ""));
                boolean known = paid != null && user != null && user.userId.equals(str(paid, "userId"));
                p.title = !known ? "订单不存在" : "PAID".equals(str(paid, "orderStat")) ? "支付成功"
                        : ApiOrder.statShow(str(paid, "orderStat"));
                p.p(!known ? "订单不存在"
                        : "订单 " + str(paid, "orderId") + " " + ApiOrder.statShow(str(paid, "orderStat")) + "，实付 "
                        + ApiOrder.money(paid.get("total").getAsFloat()));
                p.a("openvc://?vc=orderDetailVC&orderid=" + q.getOrDefault("orderId", ""), "查看订单");
                break;
            case "tracking":
                p.title = "物流信息";
                p.p("包裹 " + q.getOrDefault("groupId", "") + " 已发出");
                break;
            case "homePage":
            case "storefront":
                p.title = "商城";
                for (JsonObject i : s.rows("items")) {
                    p.a("openvc://?vc=sellitemvc&itemid=" + str(i, "itemId"), str(i, "name"));
                }
                break;
            default:
                p.title = name;
                for (Map.Entry<String, String> e : q.entrySet()) {
                    p.p(e.getKey() + ": " + e.getValue());
                }
        }
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
