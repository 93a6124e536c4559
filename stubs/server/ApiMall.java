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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import server.BackendServer.ApiError;
import server.BackendServer.Call;

/**
 * The backend stand-in's mall endpoints (/x/uimall/...): the mall home, brand news, categories,
 * selectors, tags and search, sell items, followed brands, the catalogue for posting (colours,
 * categories, brands) and a user's own, bought and liked items. Cart and orders: ApiOrder.
 */
class ApiMall {

    static void register(BackendServer s) {
        s.on("/2.5.2/uimall/homePage", ApiMall::homePage);
        s.on("/1.0/uimall/getHomepageFeed", c -> homeFeed(c, new JsonObject()));
        s.on("/2.4/uimall/getPrevItemFeedList", c -> paged(new JsonObject(), c, subjects(c), "sortId", "feedList", "isFeedEnd", 10));
        s.on("/2.4/uimall/getPrevItemRecommendList", c -> paged(new JsonObject(), c,
                Views.feed(c.store, c.user, null, "itemRecommend"), "sortId", "itemRecommendList", "isItemRecommendEnd", 10));
        s.on("/1.0/uimall/getPrevItemBoxList", c -> paged(new JsonObject(), c,
                Views.feed(c.store, c.user, null, "itemBox"), "sortId", "itemBoxList", "isItemBoxEnd", 10));
        s.on("/1.0/uimall/brandNews", ApiMall::brandNews);
        s.on("/1.0/uimall/getCategoryItemList", ApiMall::categoryItems);
        s.on("/1.0/uimall/getCategoryItemSelector", c -> selectors(c, items(c.store, "category", c.str("categoryId"))));
        s.on("/1.0/uimall/getTagItemSelector", c -> selectors(c, items(c.store, "tag", c.str("tag"))));
        s.on("/1.0/uimall/getTagItemList", c -> paged(obj("selectorName", ""), c,
                filter(c, items(c.store, "tag", c.str("tag"))), "itemId", "itemList", "isEnd", 10));
        s.on("/1.0/uimall/getRelatedItemList", ApiMall::relatedItems);
        s.on("/1.0/uimall/getRetrievalSuggest", ApiMall::suggest);
        s.on("/1.0/uimall/entersearch", c -> obj("recommendListGroup", c.store.table("searchRecommend")));
        s.on("/3.0/uimall/getSellItem", ApiMall::sellItem);
        // brands
        s.on("/1.0/uimall/myFollowBrand", ApiMall::myFollowBrand);
        s.on("/1.0/uimall/sortMyFollowBrand", ApiMall::sortFollowBrand);
        s.on("/1.0/uimall/saveMoreBrowseBrand", ApiMall::sortFollowBrand);
        s.on("/1.0/uimall/getBrandSuggest", ApiMall::brandSuggest);
        // catalogue for posting, a user's items
        s.on("/1.0/uimall/getColorList", c -> obj("colorList", array(c.store.rows("colors"))));
        s.on("/3.0/uimall/getCategoryList", ApiMall::categoryList);
        s.on("/1.0/uimall/getMyItemList", ApiMall::myItems);
        s.on("/1.0/uimall/getBoughtItemList", c -> paged(new JsonObject(), c, bought(c), "itemId", "boughtItemList", "isBoughtItemEnd", 10));
        s.on("/1.0/uimall/getStoredItemList", c -> paged(new JsonObject(), c, stored(c), "itemId", "storedItemList", "isStoredItemEnd", 10));
        s.on("/1.0/uimall/getCreatedItemList", c -> paged(new JsonObject(), c, created(c), "itemId", "createdItemList", "isCreatedItemEnd", 10));
        s.on("/1.0/uimall/createUserItem", c -> obj("itemId", str(saveUserItem(c, null), "itemId")));
        s.on("/1.0/uimall/updateUserItem", c -> {
            saveUserItem(c, myUserItem(c));
            return changed();
        });
        s.on("/1.0/uimall/getUserItem", ApiMall::userItem);
        s.on("/1.0/uimall/deleteUserItem", c -> {
            c.store.table("userItems").remove(myUserItem(c));
            return changed();
        });
        s.on("/1.0/uimall/hideUserItem", c -> {
            myUserItem(c).addProperty("hidden", true);
            return changed();
        });
    }

    // --- mall home ---

    static List<JsonObject> subjects(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : c.store.rows("subjects")) {
            JsonObject subject = obj("name", str(r, "name"), "picUrl", str(r, "picUrl"), "w2hRatio", r.get("w2hRatio"),
                    "uri", str(r, "uri"), "sender", Views.user(c.store, str(r, "senderId"), c.user),
                    "itemList", Views.items(c.store, Views.list(r, "itemIds")));
            rows.add(obj("feedType", 1, "sortId", str(r, "sortId"), "subject", subject));
        }
        return Views.newestFirst(rows);
    }

    static JsonObject homeFeed(Call c, JsonObject data) {
        paged(data, c, subjects(c), "sortId", "feedList", "isFeedEnd", 10);
        paged(data, c, Views.feed(c.store, c.user, null, "itemRecommend"), "sortId", "itemRecommendList", "isItemRecommendEnd", 10);
        return paged(data, c, Views.feed(c.store, c.user, null, "itemBox"), "sortId", "itemBoxList", "isItemBoxEnd", 10);
    }

    static JsonElement homePage(Call c) {
        Store s = c.store;
        JsonObject data = new JsonObject();
        data.add("bannerList", Views.pics(s, "mall"));
        for (String list : new String[] {"skyVerBannerList", "verBannerListTop", "midVerBannerList", "verBannerList",
                "doubleBannerList", "brandBannerList"}) {
            data.add(list, Views.pics(s, list));
        }
        for (String list : new String[] {"liveItemList2", "liveGroupItemList", "liveGroupItemList2"}) {
            JsonArray rows = new JsonArray();
            for (JsonObject r : s.where("mallLists", "list", list)) {
                JsonObject item = Views.item(s, str(r, "itemId"));
                if (r.has("groupItemId")) {
                    item.add("picUrlList", s.find("items", "itemId", str(r, "itemId")).get("picUrlList").deepCopy());
                    item.add("groupItemId", r.get("groupItemId"));
                    item.add("groupItemUrl", r.get("groupItemUrl"));
                }
                rows.add(item);
            }
            data.add(list, rows);
            data.addProperty(list.replace("List", "PerNum"), 3);
            data.addProperty(list.replace("List", "Interval"), 3);
        }
        List<String> ids = new ArrayList<>();
        for (JsonObject i : s.rows("items")) {
            ids.add(str(i, "itemId"));
        }
        data.add("liveItemList", Views.items(s, ids));
        data.addProperty("liveItemPerNum", 3);
        data.addProperty("liveItemInterval", 3);
        data.add("liveItemTitle", obj("picName", "今日上新", "picUrl", "/pic/live-title.png", "w2hRatio", 6));
        JsonArray brands = followedBrands(c);
        data.add("followBrandList", brands);
        data.addProperty("brandNewsNum", news(c).size());
        data.addProperty("followBrandNewItemNum", brands.size() == 0 ? 0 : news(c).size());
        data.addProperty("followBrandDiscountNum", 0);
        data.addProperty("currentTime", s.now());
        data.addProperty("disableUserItemRecommend", false);
        data.addProperty("userItemRecommendSuggestion", "晒晒你的好物");
        data.addProperty("userItemDescUrl", "/m/uiforum/activity?id=338");
        return homeFeed(c, data);
    }

    static List<JsonObject> news(Call c) {
        Set<String> followed = new LinkedHashSet<>();
        if (c.user != null) {
            for (JsonObject f : c.store.where("brandFollows", "userId", c.user.userId)) {
                followed.add(str(f, "brandId"));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : c.store.rows("brandNews")) {
            if (followed.isEmpty() || followed.contains(str(n, "brandId"))) {
                JsonObject o = Views.brand(c.store, str(n, "brandId"));
                for (String k : new String[] {"sortId", "releaseTime", "content", "detail"}) {
                    o.addProperty(k, str(n, k));
                }
                o.addProperty("brandUri", str(o, "uri"));
                o.add("itemList", Views.items(c.store, Views.list(n, "itemIds")));
                o.add("brandInfo", obj("releaseTime", str(n, "releaseTime"), "content", str(n, "content"), "detail", str(n, "detail")));
                rows.add(o);
            }
        }
        return Views.newestFirst(rows);
    }

    static JsonElement brandNews(Call c) {
        return paged(new JsonObject(), c, news(c), "sortId", "brandNewsList", "isEnd", 10);
    }

    // --- item lists, selectors, search ---

    /** The sell items of a category id, a tag (item tag, brand name or category name) or a query, as Items. */
    static List<JsonObject> items(Store s, String by, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : s.rows("items")) {
            JsonObject brand = Views.brand(s, str(r, "brandId"));
            JsonObject cat = Views.category(s, str(r, "categoryId"));
            boolean match;
            if (value == null || value.isEmpty()) {
                match = !by.equals("tag");
            } else if (by.equals("category")) {
                match = value.equals(str(r, "categoryId")) || value.equals(str(cat, "categoryNameL1"));
            } else if (by.equals("tag")) {
                match = Views.list(r, "tags").contains(value) || value.equals(str(brand, "name"))
                        || value.equals(str(cat, "categoryNameL2"));
            } else {
                match = (str(r, "name") + str(brand, "name") + str(cat, "categoryNameL2") + Views.list(r, "tags")).contains(value);
            }
            if (match) {
                out.add(Views.item(s, str(r, "itemId")));
            }
        }
        return out;
    }

    /** Keeps the items that match every selector type chosen (brand, color, size), sorted by orderBy. */
    static List<JsonObject> filter(Call c, List<JsonObject> items) {
        Map<String, Set<String>> chosen = new LinkedHashMap<>();
        JsonElement list = c.body.get("selectorList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject sel = e.getAsJsonObject();
                chosen.computeIfAbsent(str(sel, "selectorType"), k -> new LinkedHashSet<>()).add(str(sel, "selectorId"));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : items) {
            JsonObject row = c.store.find("items", "itemId", str(item, "itemId"));
            boolean ok = true;
            for (Map.Entry<String, Set<String>> e : chosen.entrySet()) {
                Set<String> have = new LinkedHashSet<>();
                have.add(str(row, "brandId"));
                have.add(str(row, "categoryId"));
                for (JsonElement sku : row.getAsJsonArray("skuList")) {
                    have.add(str(sku.getAsJsonObject(), "colorId"));
                    have.add(str(sku.getAsJsonObject(), "sizeId"));
                }
                have.retainAll(e.getValue());
                ok &= !have.isEmpty();
            }
            if (ok) {
                out.add(item);
            }
        }
        String orderBy = c.str("orderBy", "").toLowerCase();
        if (orderBy.contains("price")) {
            out.sort((a, b) -> Float.compare(a.get("sellPrice").getAsFloat(), b.get("sellPrice").getAsFloat())
                    * (orderBy.contains("desc") ? -1 : 1));
        } else if (orderBy.contains("ctime")) {
            Views.newestFirst(out);
        } else if (orderBy.contains("discount")) {
            out.sort((a, b) -> Float.compare(a.get("discount").getAsFloat(), b.get("discount").getAsFloat()));
        } else if (orderBy.contains("hot")) {
            out.sort((a, b) -> c.store.where("likes", "likeType", "sellItem", "likeId", str(b, "itemId")).size()
                    - c.store.where("likes", "likeType", "sellItem", "likeId", str(a, "itemId")).size());
        }
        return out;
    }

    static JsonElement categoryItems(Call c) {
        String id = c.str("categoryId");
        JsonObject cat = c.store.find("categories", "categoryId", id);
        JsonObject data = obj("selectorName", "筛选", "title", cat == null ? "全部商品" : str(cat, "categoryNameL2"));
        return paged(data, c, filter(c, items(c.store, "category", id)), "itemId", "itemList", "isEnd", 10);
    }

    static JsonElement relatedItems(Call c) {
        JsonObject row = c.store.find("items", "itemId", c.str("itemId"));
        List<JsonObject> items = items(c.store, "category", row == null ? null : str(row, "categoryId"));
        items.removeIf(i -> str(i, "itemId").equals(c.str("itemId")));
        return paged(new JsonObject(), c, items, "itemId", "itemList", "isEnd", 10);
    }

    /** The selector groups (brand, colour, size) over the given items. */
    static JsonElement selectors(Call c, List<JsonObject> items) {
        Map<String, String> brands = new LinkedHashMap<>();
        Map<String, String> colors = new LinkedHashMap<>();
        Map<String, String> sizes = new LinkedHashMap<>();
        for (JsonObject item : items) {
            JsonObject row = c.store.find("items", "itemId", str(item, "itemId"));
            brands.put(str(row, "brandId"), str(item.getAsJsonObject("brand"), "name"));
            for (String col : Views.list(row, "colorIds")) {
                colors.put(col, str(Views.color(c.store, col), "colorName"));
            }
            for (JsonElement sz : row.getAsJsonArray("sizeList")) {
                sizes.put(str(sz.getAsJsonObject(), "sizeId"), str(sz.getAsJsonObject(), "sizeName"));
            }
        }
        JsonArray groups = new JsonArray();
        groups.add(group("品牌", "brand", brands));
        groups.add(group("颜色", "color", colors));
        groups.add(group("尺码", "size", sizes));
        return obj("selectorGroupList", groups);
    }

    static JsonObject group(String name, String type, Map<String, String> values) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : values.entrySet()) {
            list.add(obj("selectorId", e.getKey(), "selectorName", e.getValue(), "selectorType", type,
                    "relatedType", "", "disable", false));
        }
        return obj("groupName", name, "groupType", type, "layoutId", type, "layoutName", name, "layoutType", "list",
                "relyOnType", "", "maxNum", values.size(), "partitioned", false, "selectorList", list);
    }

    static JsonElement suggest(Call c) {
        String q = c.str("query", "").trim();
        Set<String> sug = new LinkedHashSet<>();
        if (!q.isEmpty()) {
            for (JsonObject b : c.store.rows("brands")) {
                if (str(b, "name").contains(q)) {
                    sug.add(str(b, "name"));
                }
            }
            for (JsonObject cat : c.store.rows("categories")) {
                if (str(cat, "categoryNameL2").contains(q)) {
                    sug.add(str(cat, "categoryNameL2"));
                }
            }
            for (JsonObject i : c.store.rows("items")) {
                if (str(i, "name").contains(q)) {
                    sug.add(str(i, "name"));
                }
            }
        }
        JsonArray a = new JsonArray();
        sug.forEach(a::add);
        return obj("sugList", a);
    }

    // --- sell item ---

    static JsonElement sellItem(Call c) throws ApiError {
        Store s = c.store;
        JsonObject row = s.find("items", "itemId", c.str("itemId"));
        if (row == null) {
            throw new ApiError(204002, "商品不存在");
        }
        String itemId = str(row, "itemId");
        JsonObject data = new JsonObject();
        data.addProperty("islogin", c.user != null);
        data.add("item", Views.sellItemDetail(s, row, c.user));
        JsonArray looks = new JsonArray();
        for (JsonObject l : s.rows("looks")) {
            if (Views.list(l, "itemIds").contains(itemId)) {
                looks.add(look(s, l, c.user));
            }
        }
        data.add("relatedLookList", looks);
        data.addProperty("relatedLookNum", looks.size());
        JsonArray multi = new JsonArray();
        for (JsonObject m : s.rows("multiLooks")) {
            if (Views.list(m, "itemIds").contains(itemId)) {
                multi.add(Views.post(s, "multiLook", m, c.user));
            }
        }
        data.add("relatedMultiLookList", multi);
        data.addProperty("relatedMultiLookNum", multi.size());
        JsonArray recs = new JsonArray();
        JsonArray recUsers = new JsonArray();
        boolean mine = false;
        for (JsonObject r : s.where("itemRecommends", "itemId", itemId)) {
            recs.add(Views.post(s, "itemRecommend", r, c.user));
            recUsers.add(Views.user(s, str(r, "senderId"), c.user));
            mine |= c.user != null && c.user.userId.equals(str(r, "senderId"));
        }
        data.add("relatedItemRecommendList", recs);
        data.add("recommendUser", recUsers);
        data.addProperty("recommendUserNum", recUsers.size());
        data.addProperty("recommendSts", mine);
        boolean boxed = false;
        for (JsonObject b : c.user == null ? new ArrayList<JsonObject>() : s.where("itemBoxes", "senderId", c.user.userId)) {
            boxed |= Views.list(b, "itemIds").contains(itemId);
        }
        data.addProperty("itemboxSts", boxed);
        List<JsonObject> related = items(s, "category", str(row, "categoryId"));
        related.removeIf(i -> str(i, "itemId").equals(itemId));
        data.add("relatedItemList", array(related));
        data.addProperty("isRelatedItemEnd", true);
        JsonArray suggests = new JsonArray();
        for (JsonObject sug : s.where("suggestions", "itemId", itemId)) {
            suggests.add(obj("type", str(sug, "type"), "userInfo", Views.user(s, str(sug, "userId"), c.user),
                    "height", str(sug, "height"), "weight", str(sug, "weight"), "footSize", str(sug, "footSize"),
                    "footType", str(sug, "footType"), "buySize", str(sug, "buySize"),
                    "sizeConclusion", sug.get("sizeConclusion"), "suggestDetail", str(sug, "suggestDetail")));
        }
        data.add("userSuggestList", suggests);
        data.addProperty("userSuggestCount", suggests.size());
        data.add("userSuggestSelector", new JsonArray());
        data.addProperty("userBrandSuggestCount", 0);
        data.add("bannerList", new JsonArray());
        data.add("sourceBannerList", new JsonArray());
        data.add("guarantee", new JsonArray());
        data.addProperty("multiLookListUri", "openvc://?vc=tagvc&tag=" + str(Views.brand(s, str(row, "brandId")), "name"));
        data.addProperty("enableConsult", true);
        return data;
    }

    static JsonObject look(Store s, JsonObject row, Store.User viewer) {
        return obj("lookId", str(row, "lookId"), "picUrl", str(row, "picUrl"), "createTime", row.get("createTime"),
                "sender", Views.user(s, str(row, "senderId"), viewer), "w2hRatio", row.get("w2hRatio"),
                "sortId", str(row, "sortId"));
    }

    // --- brands ---

    static JsonArray followedBrands(Call c) {
        JsonArray a = new JsonArray();
        if (c.user != null) {
            List<JsonObject> rows = c.store.where("brandFollows", "userId", c.user.userId);
            rows.sort((x, y) -> x.get("sort").getAsInt() - y.get("sort").getAsInt());
            for (JsonObject f : rows) {
                a.add(Views.brand(c.store, str(f, "brandId")));
            }
        }
        return a;
    }

    static JsonElement myFollowBrand(Call c) throws ApiError {
        c.needUser();
        JsonArray mine = followedBrands(c);
        JsonArray others = new JsonArray();
        for (JsonObject b : c.store.rows("brands")) {
            if (!mine.toString().contains("\"brandId\":\"" + str(b, "brandId") + "\"")) {
                JsonObject o = b.deepCopy();
                o.addProperty("isBrowse", false);
                others.add(o);
            }
        }
        return obj("myBrandList", mine, "browseList", others);
    }

    /** The user's followed brands become the list sent, in its order. */
    static JsonElement sortFollowBrand(Call c) throws ApiError {
        Store.User user = c.needUser();
        c.store.remove("brandFollows", "userId", user.userId);
        JsonElement list = c.body.get("brandIdList");
        int sort = 0;
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                if (c.store.find("brands", "brandId", e.getAsString()) != null) {
                    c.store.add("brandFollows", obj("userId", user.userId, "brandId", e.getAsString(), "sort", ++sort));
                }
            }
        }
        return changed();
    }

    static JsonElement brandSuggest(Call c) {
        String q = c.str("query", "").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : c.store.rows("brands")) {
            if (str(b, "name").contains(q) && out.size() < c.num("num", 10)) {
                out.add(b.deepCopy());
            }
        }
        return obj("brandList", array(out));
    }

    static JsonElement categoryList(Call c) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject cat : c.store.rows("categories")) {
            String l1 = str(cat, "categoryNameL1");
            groups.computeIfAbsent(l1, k -> obj("category", obj("categoryId", "L1-" + k, "categoryNameL1", k,
                    "categoryNameL2", "", "iconUrl", str(cat, "iconUrl")), "subCategory", new JsonArray()))
                    .getAsJsonArray("subCategory").add(cat.deepCopy());
        }
        return obj("categoryList", array(new ArrayList<>(groups.values())));
    }

    // --- a user's items ---

    static List<JsonObject> bought(Call c) throws ApiError {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject o : Views.newestFirst(c.store.where("orders", "userId", c.needUser().userId))) {
            if (!"CLOSED".equals(str(o, "orderStat"))) {
                for (JsonElement l : o.getAsJsonArray("lines")) {
                    ids.add(str(c.store.itemOfSku(str(l.getAsJsonObject(), "skuId")), "itemId"));
                }
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            out.add(Views.item(c.store, id));
        }
        return out;
    }

    static List<JsonObject> stored(Call c) throws ApiError {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : Views.newestFirst(
                c.store.where("likes", "userId", c.needUser().userId, "likeType", "sellItem"), "storeId")) {
            JsonObject item = Views.item(c.store, str(l, "likeId"));
            if (item != null) {
                out.add(item);
            }
        }
        return out;
    }

    static List<JsonObject> created(Call c) throws ApiError {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : c.store.where("userItems", "ownerId", c.needUser().userId)) {
            if (!u.has("hidden")) {
                out.add(Views.item(c.store, str(u, "itemId")));
            }
        }
        return Views.newestFirst(out);
    }

    static JsonElement myItems(Call c) throws ApiError {
        JsonObject data = new JsonObject();
        paged(data, c, bought(c), "itemId", "boughtItemList", "isBoughtItemEnd", 10);
        paged(data, c, stored(c), "itemId", "storedItemList", "isStoredItemEnd", 10);
        return paged(data, c, created(c), "itemId", "createdItemList", "isCreatedItemEnd", 10);
    }

    static JsonObject myUserItem(Call c) throws ApiError {
        JsonObject u = c.store.find("userItems", "itemId", c.str("itemId"));
        if (u == null || !c.needUser().userId.equals(str(u, "ownerId"))) {
            throw new ApiError(204002, "物品不存在");
        }
        return u;
    }

    /** Creates (row null) or updates a user's own item from the call: brand, category, colour, price, age, picture. */
    static JsonObject saveUserItem(Call c, JsonObject row) throws ApiError {
        Store.User user = c.needUser();
        if (row == null) {
            String brand = need(c, "brand", "请填写品牌");
            row = c.store.add("userItems", obj("itemId", "u" + c.store.newId(), "ownerId", user.userId, "brand", brand,
                    "picUrl", "", "createType", c.str("createType", "look")));
        }
        for (String k : new String[] {"brand", "colorId", "categoryId", "age"}) {
            if (c.str(k) != null) {
                row.addProperty(k, c.str(k));
            }
        }
        if (c.str("buyPrice") != null) {
            row.addProperty("buyPrice", c.num("buyPrice", 0));
        }
        String fkey = c.str("fkey", c.str("itemFkey"));
        if (fkey != null && !fkey.isEmpty()) {
            row.addProperty("picUrl", "/upload/" + fkey);
        }
        row.addProperty("name", str(row, "brand") + " " + str(Views.category(c.store, str(row, "categoryId")), "categoryNameL2"));
        return row;
    }

    static JsonElement userItem(Call c) throws ApiError {
        JsonObject u = c.store.find("userItems", "itemId", c.str("itemId"));
        if (u == null) {
            throw new ApiError(204002, "物品不存在");
        }
        JsonArray looks = new JsonArray();
        for (JsonObject l : c.store.rows("looks")) {
            if (Views.list(l, "itemIds").contains(str(u, "itemId"))) {
                looks.add(look(c.store, l, c.user));
            }
        }
        return obj("item", Views.userItemDetail(c.store, u), "relatedLookList", looks,
                "relatedItemList", new JsonArray(), "isRelatedItemEnd", true);
    }
}
