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
 * The backend stand-in's shopping endpoints (/1.0/uimall/...): the cart, confirm and create order
 * (prices from the skus, stock checked, coupons and promotions deducted), the pay sign, orders and
 * their groups, the service chat's order picker, addresses and the region list, and coupons.
 */
class ApiOrder {

    static void register(BackendServer s) {
        // cart, order, pay
        s.on("/1.0/uimall/addCart", ApiOrder::addCart);
        s.on("/1.0/uimall/cart", c -> cart(c, null));
        s.on("/1.0/uimall/updateCart", ApiOrder::updateCart);
        s.on("/1.0/uimall/cartCheckStock", ApiOrder::checkStock);
        s.on("/1.0/uimall/getCartItemList", ApiOrder::cartItems);
        s.on("/1.0/uimall/confirmOrder", ApiOrder::confirmOrder);
        s.on("/1.0/uimall/createOrder", ApiOrder::createOrder);
        s.on("/1.0/uimall/getPaySign", ApiOrder::paySign);
        s.on("/1.0/uimall/getOrderList", ApiOrder::orderList);
        s.on("/1.0/uimall/getOrder", c -> obj("order", order(c.store, myOrder(c))));
        s.on("/1.0/uimall/deleteOrder", ApiOrder::deleteOrder);
        s.on("/1.0/uimall/receiveGroup", ApiOrder::receiveGroup);
        s.on("/1.0/uimall/getIMOrderList", ApiOrder::imOrders);
        s.on("/1.0/uimall/getIMMessage", ApiOrder::imMessage);
        // addresses
        s.on("/1.0/uimall/getAddressList", c -> obj("addressList", array(c.store.where("addresses", "userId", c.needUser().userId))));
        s.on("/1.0/uimall/addAddress", ApiOrder::addAddress);
        s.on("/1.0/uimall/updateAddress", ApiOrder::updateAddress);
        s.on("/1.0/uimall/deleteAddress", ApiOrder::deleteAddress);
        s.on("/1.0/uimall/getCityList", ApiOrder::cityList);
        // coupons, promotions
        s.on("/1.0/uimall/getCouponList", ApiOrder::couponList);
        s.on("/1.0/uimall/getDisableCouponList", c -> obj("couponList", coupons(c, false)));
        s.on("/1.0/uimall/exchangeCoupon", ApiOrder::exchangeCoupon);
        s.on("/1.0/uimall/exchangePromotion", c -> {
            c.needUser();
            JsonObject p = c.store.find("promotions", "code", c.str("promotionCode", "").trim());
            if (p == null) {
                throw new ApiError(204002, "优惠码无效");
            }
            return obj("promotionId", str(p, "promotionId"), "title", str(p, "title"));
        });
    }
    // --- cart ---

    /** The sku lines of a request's skuList: {skuId, amount, selected}. */
    static List<JsonObject> skuList(Call c) throws ApiError {
        List<JsonObject> lines = new ArrayList<>();
        JsonElement list = c.body.get("skuList");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject sku = e.getAsJsonObject();
                if (c.store.sku(str(sku, "skuId")) == null) {
                    throw new ApiError(204002, "商品已下架");
                }
                lines.add(obj("skuId", str(sku, "skuId"), "amount", sku.has("amount") ? sku.get("amount").getAsInt() : 1,
                        "selected", !sku.has("selected") || sku.get("selected").getAsBoolean()));
            }
        }
        return lines;
    }

    /** Throws 204002 when a line asks for more than the sku's stock. */
    static void checkLines(Call c, List<JsonObject> lines) throws ApiError {
        String notice = stockNotice(c.store, lines);
        if (notice != null) {
            throw new ApiError(204002, notice);
        }
    }

    static String stockNotice(Store s, List<JsonObject> lines) {
        for (JsonObject l : lines) {
            int stock = s.sku(str(l, "skuId")).get("availableStock").getAsInt();
            if (l.get("amount").getAsInt() > stock) {
                return str(s.itemOfSku(str(l, "skuId")), "name") + (stock == 0 ? " 已售罄" : " 库存仅剩" + stock + "件");
            }
        }
        return null;
    }

    static String groupKey(JsonObject itemRow) {
        return itemRow.has("crossBorder") && itemRow.get("crossBorder").getAsBoolean() ? "cross" : str(itemRow, "brandId");
    }

    static boolean crossBorder(Store s, List<JsonObject> lines) {
        for (JsonObject l : lines) {
            if (groupKey(s.itemOfSku(str(l, "skuId"))).equals("cross")) {
                return true;
            }
        }
        return false;
    }

    static JsonObject cartSku(Store s, JsonObject line) {
        JsonObject sku = s.sku(str(line, "skuId"));
        JsonObject item = s.itemOfSku(str(line, "skuId"));
        int stock = sku.get("availableStock").getAsInt();
        String desc = str(Views.color(s, str(sku, "colorId")), "colorName") + " " + str(sku, "sizeId");
        return obj("skuId", str(sku, "skuId"), "itemId", str(item, "itemId"), "name", str(item, "name"), "describe", desc,
                "picUrl", item.getAsJsonArray("picUrlList").get(0).getAsString(), "amount", line.get("amount"),
                "sellPrice", sku.get("sellPrice"), "originPrice", sku.get("originPrice"), "availableStock", stock,
                "soldOut", stock == 0, "selected", !line.has("selected") || line.get("selected").getAsBoolean(),
                "skuStat", stock == 0 ? "SOLDOUT" : "NORMAL", "skuStatShow", stock == 0 ? "已售罄" : "",
                "itemUri", "openvc://?vc=sellitemvc&itemid=" + str(item, "itemId"));
    }

    /** The lines grouped into SkuGroups (one per brand; cross-border items in one group of their own). */
    static JsonArray groups(Store s, List<JsonObject> lines, String groupIdPrefix, JsonObject groupStat) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject l : lines) {
            JsonObject item = s.itemOfSku(str(l, "skuId"));
            String key = groupKey(item);
            JsonObject g = groups.get(key);
            if (g == null) {
                JsonObject brand = Views.brand(s, str(item, "brandId"));
                String stat = groupStat == null ? "" : str(groupStat, groupIdPrefix + key);
                g = obj("groupId", groupIdPrefix + key, "name", key.equals("cross") ? "海外直邮" : str(brand, "name"),
                        "iconUrl", str(brand, "iconUrl"), "uri", str(brand, "uri"), "soldOut", false,
                        "groupStat", stat, "groupStatShow", statShow(stat), "skuList", new JsonArray(),
                        "extBtnList", new JsonArray(), "discountGroup", new JsonArray(), "activity", "",
                        "trackingUrl", stat.equals("SENDED") || stat.equals("FINISHED") ? "/m/uimall/tracking?groupId=" + groupIdPrefix + key : "");
                groups.put(key, g);
            }
            JsonObject sku = cartSku(s, l);
            // a bought sku whose package was sent links to its size recommendation until one is posted
            String orderId = groupIdPrefix.isEmpty() ? "" : groupIdPrefix.substring(0, groupIdPrefix.length() - 1);
            if (str(g, "groupStat").matches("SENDED|FINISHED")
                    && s.where("suggestions", "orderId", orderId, "skuId", str(l, "skuId")).isEmpty()) {
                boolean shoes = "鞋子".equals(str(s.find("categories", "categoryId", str(item, "categoryId")), "categoryNameL1"));
                sku.addProperty("sizeSugUrl", "openvc://?vc=" + (shoes ? "shoesSizeRecommendPostVC" : "clothesSizeRecommendPostVC")
                        + "&skuid=" + str(l, "skuId") + "&orderid=" + orderId);
            }
            g.getAsJsonArray("skuList").add(sku);
        }
        JsonArray a = new JsonArray();
        groups.values().forEach(a::add);
        return a;
    }

    static String statShow(String stat) {
        switch (stat) {
            case "CREATED": return "待付款";
            case "PAID": return "已付款";
            case "SENDED": return "已发货";
            case "FINISHED": return "已完成";
            case "CLOSED": return "已取消";
            default: return "";
        }
    }

    static float goodsPrice(Store s, List<JsonObject> lines, boolean selectedOnly) {
        float sum = 0;
        for (JsonObject l : lines) {
            if (!selectedOnly || !l.has("selected") || l.get("selected").getAsBoolean()) {
                sum += s.sku(str(l, "skuId")).get("sellPrice").getAsFloat() * l.get("amount").getAsInt();
            }
        }
        return sum;
    }

    static String money(float v) {
        return v == Math.round(v) ? "¥" + Math.round(v) : String.format("¥%.2f", v);
    }

    static JsonObject cart(Call c, String notice) throws ApiError {
        Store s = c.store;
        List<JsonObject> lines = s.where("carts", "userId", c.needUser().userId);
        JsonObject data = new JsonObject();
        data.add("skuGroupList", groups(s, lines, "", null));
        // the cart's price bar shows "￥" + content
        data.add("totalPrice", obj("content", money(goodsPrice(s, lines, true)).substring(1), "activity", "",
                "textStruct", new JsonArray()));
        String stock = stockNotice(s, lines);
        data.addProperty("available", stock == null);
        data.addProperty("notice", notice != null ? notice : stock != null ? stock : "");
        data.addProperty("sortFlag", "time");
        data.add("bannerList", Views.pics(s, "cart"));
        data.add("couponRecommend", obj("content", "领券满99减10", "textStruct", new JsonArray()));
        return data;
    }

    static JsonElement addCart(Call c) throws ApiError {
        Store.User user = c.needUser();
        List<JsonObject> lines = skuList(c);
        if (lines.isEmpty()) {
            throw new ApiError(204002, "请选择商品");
        }
        for (JsonObject l : lines) {
            List<JsonObject> have = c.store.where("carts", "userId", user.userId, "skuId", str(l, "skuId"));
            int amount = l.get("amount").getAsInt() + (have.isEmpty() ? 0 : have.get(0).get("amount").getAsInt());
            JsonObject want = obj("skuId", str(l, "skuId"), "amount", amount);
            List<JsonObject> check = new ArrayList<>();
            check.add(want);
            checkLines(c, check);
            if (have.isEmpty()) {
                c.store.add("carts", obj("userId", user.userId, "skuId", str(l, "skuId"), "amount", amount, "selected", true));
            } else {
                have.get(0).addProperty("amount", amount);
            }
        }
        return obj("cartNum", c.store.where("carts", "userId", user.userId).size());
    }

    /** New amounts and selections; amount 0 deletes the line; an amount past the stock is refused with a notice. */
    static JsonElement updateCart(Call c) throws ApiError {
        Store.User user = c.needUser();
        String notice = null;
        for (JsonObject l : skuList(c)) {
            List<JsonObject> have = c.store.where("carts", "userId", user.userId, "skuId", str(l, "skuId"));
            int amount = l.get("amount").getAsInt();
            if (amount <= 0) {
                c.store.table("carts").remove(have.isEmpty() ? null : have.get(0));
                continue;
            }
            JsonObject line = have.isEmpty() ? c.store.add("carts", obj("userId", user.userId, "skuId", str(l, "skuId"),
                    "amount", 0, "selected", true)) : have.get(0);
            int stock = c.store.sku(str(l, "skuId")).get("availableStock").getAsInt();
            if (amount > stock && amount > line.get("amount").getAsInt()) {
                notice = "库存仅剩" + stock + "件";
            } else {
                line.addProperty("amount", amount);
            }
            line.add("selected", l.get("selected"));
        }
        return cart(c, notice);
    }

    static JsonElement checkStock(Call c) throws ApiError {
        c.needUser();
        List<JsonObject> lines = skuList(c);
        String notice = stockNotice(c.store, lines);
        return obj("available", notice == null, "notice", notice == null ? "" : notice,
                "skuGroupList", groups(c.store, lines, "", null),
                "totalPrice", obj("content", money(goodsPrice(c.store, lines, false)).substring(1), "textStruct", new JsonArray()));
    }

    static JsonElement cartItems(Call c) throws ApiError {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject l : c.store.where("carts", "userId", c.needUser().userId)) {
            ids.add(str(c.store.itemOfSku(str(l, "skuId")), "itemId"));
        }
        List<JsonObject> items = new ArrayList<>();
        for (String id : ids) {
            items.add(Views.item(c.store, id));
        }
        return paged(new JsonObject(), c, items, "itemId", "cartItemList", "isCartItemEnd", 20);
    }

    // --- confirm, create, pay ---

    static JsonObject usableCoupon(Call c, String couponId, float goods) {
        JsonObject cp = c.store.find("coupons", "couponId", couponId);
        return cp != null && c.user.userId.equals(str(cp, "userId")) && "UNUSED".equals(str(cp, "couponStat"))
                && cp.get("condition").getAsFloat() <= goods ? cp : null;
    }

    /** The prices of the lines with the coupon and promotion chosen: ConfirmOrder's costs, deducts and total. */
    static JsonObject prices(Call c, List<JsonObject> lines, JsonObject into) {
        float goods = goodsPrice(c.store, lines, false);
        float total = goods;
        JsonArray costs = new JsonArray();
        costs.add(obj("priceId", "goods", "priceType", 2, "title", "商品金额", "content", money(goods), "priceDesc", "", "activity", ""));
        costs.add(obj("priceId", "express", "priceType", 6, "title", "运费", "content", money(0), "priceDesc", "包邮", "activity", ""));
        JsonArray deducts = new JsonArray();
        // the coupon (3) and promotion code (5) rows are always there: tapping them picks a coupon or enters a code
        JsonObject coupon = usableCoupon(c, c.str("couponId"), goods);
        if (coupon != null) {
            total -= coupon.get("deduct").getAsFloat();
            deducts.add(obj("priceId", str(coupon, "couponId"), "priceType", 3, "title", "优惠券",
                    "content", "-" + money(coupon.get("deduct").getAsFloat()), "priceDesc", str(coupon, "title"), "activity", ""));
        } else {
            int usable = 0;
            for (JsonObject cp : c.store.where("coupons", "userId", c.user.userId, "couponStat", "UNUSED")) {
                usable += cp.get("condition").getAsFloat() <= goods ? 1 : 0;
            }
            deducts.add(obj("priceId", "", "priceType", 3, "title", "优惠券", "content", usable > 0 ? usable + "张可用" : "无可用",
                    "priceDesc", "", "activity", ""));
        }
        JsonObject promotion = c.store.find("promotions", "promotionId", c.str("promotionId"));
        if (promotion != null) {
            total -= promotion.get("deduct").getAsFloat();
            deducts.add(obj("priceId", str(promotion, "promotionId"), "priceType", 5, "title", "优惠码",
                    "content", "-" + money(promotion.get("deduct").getAsFloat()), "priceDesc", str(promotion, "title"), "activity", ""));
        } else {
            deducts.add(obj("priceId", "", "priceType", 5, "title", "优惠码", "content", "输入优惠码", "priceDesc", "", "activity", ""));
        }
        total = Math.max(total, 0.01f);
        into.add("costList", costs);
        into.add("deductList", deducts);
        into.add("totalPrice", obj("content", money(total), "activity", "", "textStruct", new JsonArray()));
        into.addProperty("goodsPrice", goods);
        into.addProperty("total", total);
        if (coupon != null) {
            into.addProperty("couponId", str(coupon, "couponId"));
        }
        if (promotion != null) {
            into.addProperty("promotionId", str(promotion, "promotionId"));
        }
        return into;
    }

    static JsonObject address(Call c) {
        JsonObject a = c.store.find("addresses", "addressId", c.str("addressId"));
        if (a != null && c.user.userId.equals(str(a, "userId"))) {
            return a;
        }
        List<JsonObject> mine = c.store.where("addresses", "userId", c.user.userId);
        for (JsonObject m : mine) {
            if (m.get("isDefault").getAsBoolean()) {
                return m;
            }
        }
        return mine.isEmpty() ? null : mine.get(0);
    }

    static JsonElement confirmOrder(Call c) throws ApiError {
        c.needUser();
        List<JsonObject> lines = skuList(c);
        if (lines.isEmpty()) {
            throw new ApiError(204002, "请选择商品");
        }
        checkLines(c, lines);
        JsonObject data = new JsonObject();
        data.add("skuGroupList", groups(c.store, lines, "", null));
        JsonObject address = address(c);
        if (address != null) {
            data.add("address", address.deepCopy());
        }
        prices(c, lines, data);
        data.remove("goodsPrice");
        data.remove("total");
        data.addProperty("orderFlag", crossBorder(c.store, lines) ? "crossBorder" : "normal");
        data.addProperty("notice", "");
        return data;
    }

    static JsonElement createOrder(Call c) throws ApiError {
        Store s = c.store;
        Store.User user = c.needUser();
        List<JsonObject> lines = skuList(c);
        if (lines.isEmpty()) {
            throw new ApiError(204002, "请选择商品");
        }
        JsonObject address = s.find("addresses", "addressId", c.str("addressId"));
        if (address == null || !user.userId.equals(str(address, "userId"))) {
            throw new ApiError(204002, "请填写收货地址");
        }
        String notice = stockNotice(s, lines);
        if (notice != null) {
            return obj("orderId", "", "notice", notice);
        }
        if (crossBorder(s, lines) && str(address, "cardId").isEmpty()) {
            throw new ApiError(204011, "海外直邮商品需要收货人的身份证信息");
        }
        String orderId = s.newId();
        JsonObject order = obj("orderId", orderId, "userId", user.userId, "orderStat", "CREATED",
                "orderType", c.str("orderType", "NORMAL"), "createTime", s.now(), "payTime", s.now() + 30 * 60, "sortId", orderId,
                "address", address.deepCopy());
        prices(c, lines, order);
        order.remove("costList");
        order.remove("deductList");
        order.remove("totalPrice");
        JsonArray saved = new JsonArray();
        JsonObject groupStat = new JsonObject();
        for (JsonObject l : lines) {
            JsonObject sku = s.sku(str(l, "skuId"));
            sku.addProperty("availableStock", sku.get("availableStock").getAsInt() - l.get("amount").getAsInt());
            saved.add(obj("skuId", str(l, "skuId"), "amount", l.get("amount")));
            groupStat.addProperty(orderId + "-" + groupKey(s.itemOfSku(str(l, "skuId"))), "CREATED");
            for (JsonObject line : s.where("carts", "userId", user.userId, "skuId", str(l, "skuId"))) {
                s.table("carts").remove(line);
            }
        }
        order.add("lines", saved);
        order.add("groupStat", groupStat);
        JsonObject coupon = s.find("coupons", "couponId", str(order, "couponId"));
        if (coupon != null) {
            coupon.addProperty("couponStat", "USED");
        }
        s.add("orders", order);
        return obj("orderId", orderId, "notice", "");
    }

    static JsonObject myOrder(Call c) throws ApiError {
        JsonObject order = c.store.find("orders", "orderId", c.str("orderId"));
        if (order == null || !c.needUser().userId.equals(str(order, "userId"))) {
            throw new ApiError(204002, "订单不存在");
        }
        return expire(c.store, order);
    }

    /** A sign for paying the order; no payment service can be had, so nothing ever answers it. */
    static JsonElement paySign(Call c) throws ApiError {
        JsonObject order = myOrder(c);
        if (!"CREATED".equals(str(order, "orderStat"))) {
            throw new ApiError(204002, "订单无需支付");
        }
        String payType = c.str("payType", "alipay");
        String nonce = Api.md5(str(order, "orderId") + c.store.now()).substring(0, 16);
        String sign = Api.md5(str(order, "orderId") + "|" + str(order, "total") + "|" + nonce);
        // once paid, the app opens the pay success page of the order
        JsonObject data = obj("finishPayUri", "openvc://?vc=paySuccessVC&url="
                + java.net.URLEncoder.encode("/m/uimall/paySuccess?orderId=" + str(order, "orderId"), java.nio.charset.StandardCharsets.UTF_8));
        if ("wxapppay".equals(payType)) {
            data.add("wxapppaySign", obj("partnerId", "standin", "prepayId", "prepay" + str(order, "orderId"),
                    "package", "Sign=WXPay", "nonceStr", nonce, "timeStamp", String.valueOf(c.store.now()), "sign", sign));
        } else {
            data.addProperty("alipaySign", "out_trade_no=\"" + str(order, "orderId") + "\"&total_fee=\"" + str(order, "total")
                    + "\"&sign=\"" + sign + "\"");
        }
        return data;
    }

    /** An order as OrderDetail. */
    static JsonObject order(Store s, JsonObject row) {
        List<JsonObject> lines = new ArrayList<>();
        int amount = 0;
        for (JsonElement e : row.getAsJsonArray("lines")) {
            lines.add(e.getAsJsonObject());
            amount += e.getAsJsonObject().get("amount").getAsInt();
        }
        String stat = str(row, "orderStat");
        JsonArray prices = new JsonArray();
        prices.add(obj("priceId", "goods", "priceType", 2, "title", "商品金额", "content", money(row.get("goodsPrice").getAsFloat())));
        prices.add(obj("priceId", "express", "priceType", 6, "title", "运费", "content", money(0)));
        JsonObject coupon = s.find("coupons", "couponId", str(row, "couponId"));
        if (coupon != null) {
            prices.add(obj("priceId", str(coupon, "couponId"), "priceType", 3, "title", "优惠券",
                    "content", "-" + money(coupon.get("deduct").getAsFloat())));
        }
        JsonObject promotion = s.find("promotions", "promotionId", str(row, "promotionId"));
        if (promotion != null) {
            prices.add(obj("priceId", str(promotion, "promotionId"), "priceType", 5, "title", "优惠码",
                    "content", "-" + money(promotion.get("deduct").getAsFloat())));
        }
        prices.add(obj("priceId", "total", "priceType", 1, "title", "实付款", "content", money(row.get("total").getAsFloat())));
        // an unpaid or closed order is one whole (1: pay, delete); once paid, its packages (groups) go their own ways
        return obj("orderId", str(row, "orderId"), "orderStat", stat, "orderStatShow", statShow(stat), "amount", amount,
                "totalPrice", money(row.get("total").getAsFloat()),
                "skuGroupType", stat.equals("CREATED") || stat.equals("CLOSED") ? 1 : 0,
                "skuGroupList", groups(s, lines, str(row, "orderId") + "-", row.getAsJsonObject("groupStat")),
                "sortId", str(row, "sortId"), "payTime", row.get("payTime"), "createTime", row.get("createTime"),
                "address", row.get("address"), "askUrl", "/m/uicommon/ask?orderId=" + str(row, "orderId"),
                "priceList", prices, "orderStatTips1", stat.equals("CREATED") ? "请尽快付款" : "",
                "orderStatTips2", "");
    }

    static JsonElement orderList(Call c) throws ApiError {
        Store.User user = c.needUser();
        // the tabs ask for NORMAL or CENT orders; any other type (or none) lists them all
        String type = c.str("orderType", "");
        List<JsonObject> rows = new ArrayList<>();
        String newest = "0";
        for (JsonObject o : c.store.where("orders", "userId", user.userId)) {
            if (type.equals(str(o, "orderType")) || !type.equals("NORMAL") && !type.equals("CENT")) {
                rows.add(order(c.store, expire(c.store, o)));
                newest = Views.sortKey(str(o, "sortId")) > Views.sortKey(newest) ? str(o, "sortId") : newest;
            }
        }
        JsonObject data = obj("askUrl", "/m/uicommon/ask", "orderMsgBoundaryId", newest);
        return paged(data, c, Views.newestFirst(rows), "sortId", "orderList", "isEnd", 10);
    }

    /** Cancels an unpaid order (its stock and coupon come back); a closed or finished one is deleted. */
    static JsonElement deleteOrder(Call c) throws ApiError {
        Store s = c.store;
        JsonObject order = myOrder(c);
        String stat = str(order, "orderStat");
        if (stat.equals("CREATED")) {
            close(s, order);
        } else if (stat.equals("CLOSED") || stat.equals("FINISHED")) {
            s.table("orders").remove(order);
        } else {
            throw new ApiError(204002, "订单已付款，不能取消");
        }
        return changed();
    }

    /** Closes an unpaid order: its stock and coupon come back. */
    static void close(Store s, JsonObject order) {
        for (JsonElement e : order.getAsJsonArray("lines")) {
            JsonObject sku = s.sku(str(e.getAsJsonObject(), "skuId"));
            sku.addProperty("availableStock", sku.get("availableStock").getAsInt() + e.getAsJsonObject().get("amount").getAsInt());
        }
        JsonObject coupon = s.find("coupons", "couponId", str(order, "couponId"));
        if (coupon != null) {
            coupon.addProperty("couponStat", "UNUSED");
        }
        order.addProperty("orderStat", "CLOSED");
        for (String key : new ArrayList<>(order.getAsJsonObject("groupStat").keySet())) {
            order.getAsJsonObject("groupStat").addProperty(key, "CLOSED");
        }
    }

    /** An order left unpaid past its pay deadline (payTime) is closed. */
    static JsonObject expire(Store s, JsonObject order) {
        if ("CREATED".equals(str(order, "orderStat")) && order.get("payTime").getAsInt() <= s.now()) {
            close(s, order);
        }
        return order;
    }

    static JsonElement receiveGroup(Call c) throws ApiError {
        String groupId = c.str("groupId", "");
        for (JsonObject o : c.store.where("orders", "userId", c.needUser().userId)) {
            JsonObject stats = o.getAsJsonObject("groupStat");
            if (stats.has(groupId)) {
                if (!"SENDED".equals(str(stats, groupId))) {
                    throw new ApiError(204002, "包裹尚未发货");
                }
                stats.addProperty(groupId, "FINISHED");
                boolean all = true;
                for (String k : stats.keySet()) {
                    all &= "FINISHED".equals(str(stats, k));
                }
                if (all) {
                    o.addProperty("orderStat", "FINISHED");
                }
                return obj("state", "FINISHED", "stateShow", statShow("FINISHED"));
            }
        }
        throw new ApiError(204002, "包裹不存在");
    }

    static JsonElement imOrders(Call c) throws ApiError {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : c.store.where("orders", "userId", c.needUser().userId)) {
            JsonObject first = c.store.itemOfSku(str(o.getAsJsonArray("lines").get(0).getAsJsonObject(), "skuId"));
            String info = "订单号：" + str(o, "orderId") + " " + statShow(str(o, "orderStat")) + " " + money(o.get("total").getAsFloat());
            rows.add(obj("orderId", str(o, "orderId"), "sortId", str(o, "sortId"), "name", str(first, "name"),
                    "desc", info, "picUrl", first.getAsJsonArray("picUrlList").get(0).getAsString(),
                    "createTime", str(o, "createTime"), "msgInfo", orderCard(o, first)));
        }
        JsonObject data = paged(new JsonObject(), c, Views.newestFirst(rows), "sortId", "imOrderList", "isEnd", 10);
        JsonArray list = data.getAsJsonArray("imOrderList");
        data.addProperty("boundaryId", list.size() == 0 ? "0" : str(list.get(list.size() - 1).getAsJsonObject(), "sortId"));
        return data;
    }

    /**
     * The service chat's first message: msgInfo holds the message attributes (JSON) the app puts on
     * it, as the customer-service console reads them: an order or item card ("msgtype"), or with
     * no track the visitor's own details ("weichat"). nickName and faceUrl are the asking user's,
     * as the chat labels the user's rows with them.
     */
    static JsonElement imMessage(Call c) throws ApiError {
        Store.User user = c.needUser();
        String type = c.str("msgType", "noTrack");
        JsonObject o = type.equals("orderTrack") ? c.store.find("orders", "orderId", c.str("msgId")) : null;
        JsonObject i = type.equals("itemTrack") ? c.store.find("items", "itemId", c.str("msgId")) : null;
        String info;
        if (o != null) {
            info = orderCard(o, c.store.itemOfSku(str(o.getAsJsonArray("lines").get(0).getAsJsonObject(), "skuId")));
        } else if (i != null) {
            info = obj("msgtype", obj("track", card(i, str(i, "name"), money(i.get("sellPrice").getAsFloat())))).toString();
        } else {
            info = obj("weichat", obj("visitor", obj("userNickname", str(user.profile, "nick"), "phone", user.mobile))).toString();
        }
        return obj("nickName", str(user.profile, "nick"), "faceUrl", str(user.profile, "faceUrl"), "msgInfo", info);
    }

    static String orderCard(JsonObject order, JsonObject first) {
        JsonObject card = card(first, "订单号：" + str(order, "orderId"), money(order.get("total").getAsFloat()));
        card.addProperty("order_title", "订单号：" + str(order, "orderId"));
        card.addProperty("desc", str(first, "name") + " " + statShow(str(order, "orderStat")));
        return obj("msgtype", obj("order", card)).toString();
    }

    static JsonObject card(JsonObject item, String title, String price) {
        return obj("title", title, "price", price, "desc", str(item, "name"),
                "img_url", item.getAsJsonArray("picUrlList").get(0).getAsString(),
                "item_url", "/m/uimall/getSellItem?itemId=" + str(item, "itemId"));
    }

    // --- addresses ---

    static JsonObject myAddress(Call c) throws ApiError {
        JsonObject a = c.store.find("addresses", "addressId", c.str("addressId"));
        if (a == null || !c.needUser().userId.equals(str(a, "userId"))) {
            throw new ApiError(204002, "地址不存在");
        }
        return a;
    }

    /** Copies the address fields the call sends; isDefault moves the default here. */
    static void writeAddress(Call c, JsonObject a) {
        for (String k : new String[] {"name", "mobile", "province", "city", "district", "location", "cardId", "orderFlag"}) {
            if (c.str(k) != null) {
                a.addProperty(k, c.str(k).trim());
            }
        }
        for (String k : new String[] {"frontPic", "backPic"}) {
            if (c.str(k) != null && !c.str(k).isEmpty()) {
                a.addProperty(k + "Url", "/upload/" + c.str(k));
            }
        }
        a.addProperty("idNameStat", !str(a, "cardId").isEmpty());
        List<JsonObject> mine = c.store.where("addresses", "userId", c.user.userId);
        boolean isDefault = "true".equals(c.str("isDefault")) || mine.isEmpty()
                || (mine.size() == 1 && mine.get(0) == a);
        if (isDefault) {
            for (JsonObject m : mine) {
                m.addProperty("isDefault", false);
            }
        }
        a.addProperty("isDefault", isDefault || (a.has("isDefault") && a.get("isDefault").getAsBoolean()));
    }

    static JsonElement addAddress(Call c) throws ApiError {
        Store.User user = c.needUser();
        need(c, "name", "请填写收货人");
        if (!need(c, "mobile", "请填写手机号").matches("1\\d{10}")) {
            throw new ApiError(204002, "请输入正确的手机号");
        }
        need(c, "location", "请填写详细地址");
        JsonObject a = obj("addressId", c.store.newId(), "userId", user.userId, "cardId", "");
        writeAddress(c, a);
        c.store.add("addresses", a);
        return a;
    }

    static JsonElement updateAddress(Call c) throws ApiError {
        JsonObject a = myAddress(c);
        if (c.str("mobile") != null && !c.str("mobile").trim().matches("1\\d{10}")) {
            throw new ApiError(204002, "请输入正确的手机号");
        }
        if (c.str("cardId") != null && !c.str("cardId").trim().isEmpty()
                && !c.str("cardId").trim().matches("\\d{17}[\\dXx]")) {
            throw new ApiError(204002, "身份证号格式不正确");
        }
        writeAddress(c, a);
        return a;
    }

    /** Deletes an address; when it was the default, the first one left becomes the default. */
    static JsonElement deleteAddress(Call c) throws ApiError {
        c.store.table("addresses").remove(myAddress(c));
        List<JsonObject> mine = c.store.where("addresses", "userId", c.user.userId);
        if (!mine.isEmpty() && c.store.where("addresses", "userId", c.user.userId, "isDefault", "true").isEmpty()) {
            mine.get(0).addProperty("isDefault", true);
        }
        return changed();
    }

    static JsonElement cityList(Call c) {
        JsonObject regions = c.store.config("regions");
        JsonArray cities = new JsonArray();
        JsonArray districts = new JsonArray();
        String province = c.str("province", "");
        if (regions.has(province)) {
            JsonObject p = regions.getAsJsonObject(province);
            p.keySet().forEach(cities::add);
            if (p.has(c.str("city", ""))) {
                districts = p.getAsJsonArray(c.str("city"));
            }
        } else {
            regions.keySet().forEach(cities::add);
        }
        return obj("cityList", cities, "districtList", districts);
    }

    // --- coupons ---

    static JsonObject coupon(JsonObject row, boolean usable) {
        return obj("couponId", str(row, "couponId"), "title", str(row, "title"), "deduct", "¥" + str(row, "deduct"),
                "condition", "满" + str(row, "condition") + "元可用", "scope", str(row, "scope"),
                "couponStat", usable || !"UNUSED".equals(str(row, "couponStat")) ? str(row, "couponStat") : "DISABLE",
                "useStartTime", str(row, "useStartTime"), "useEndTime", str(row, "useEndTime"),
                "period", str(row, "useStartTime") + " - " + str(row, "useEndTime"), "uri", str(row, "uri"));
    }

    /** The user's unused coupons that can (or can't) be used for the call's skuList. */
    static JsonArray coupons(Call c, boolean usable) throws ApiError {
        float goods = goodsPrice(c.store, skuList(c), false);
        JsonArray a = new JsonArray();
        for (JsonObject cp : c.store.where("coupons", "userId", c.needUser().userId, "couponStat", "UNUSED")) {
            if ((cp.get("condition").getAsFloat() <= goods) == usable) {
                a.add(coupon(cp, usable));
            }
        }
        return a;
    }

    static JsonElement couponList(Call c) throws ApiError {
        Store.User user = c.needUser();
        if (c.body.has("skuList")) {
            JsonArray usable = coupons(c, true);
            return obj("couponList", usable, "existDisableCoupon", coupons(c, false).size() > 0, "isEnd", true);
        }
        List<JsonObject> rows = new ArrayList<>();
        String newest = "0";
        for (JsonObject cp : c.store.where("coupons", "userId", user.userId)) {
            rows.add(coupon(cp, true));
            newest = str(cp, "couponId");
        }
        java.util.Collections.reverse(rows);
        boolean[] end = new boolean[1];
        JsonArray page = Api.page(rows, "couponId", c.str("couponId"), c.num("num", 10), end);
        return obj("couponList", page, "isEnd", end[0], "couponMsgBoundaryId", newest, "existDisableCoupon", false);
    }

    static JsonElement exchangeCoupon(Call c) throws ApiError {
        Store.User user = c.needUser();
        String code = c.str("couponCode", "").trim().toUpperCase();
        JsonObject tpl = c.store.find("couponCodes", "code", code);
        if (tpl == null) {
            throw new ApiError(204002, "兑换码无效");
        }
        if (!c.store.where("coupons", "userId", user.userId, "code", code).isEmpty()) {
            throw new ApiError(204002, "你已兑换过这张优惠券");
        }
        java.time.LocalDate today = java.time.LocalDate.now();
        JsonObject cp = obj("couponId", "cp" + c.store.newId(), "userId", user.userId, "code", code,
                "title", str(tpl, "title"), "deduct", tpl.get("deduct"), "condition", tpl.get("condition"),
                "scope", str(tpl, "scope"), "couponStat", "UNUSED", "useStartTime", today.toString(),
                "useEndTime", today.plusDays(tpl.get("days").getAsInt()).toString(), "uri", "openvc://?tab=mallhomevc");
        c.store.add("coupons", cp);
        return coupon(cp, true);
    }
}
