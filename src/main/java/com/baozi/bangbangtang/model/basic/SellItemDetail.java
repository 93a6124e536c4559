/*
 * Serializable detail of an item for sale. It holds identity, brand and category, picture lists,
 * colour, size and SKU options, float prices and discount, price notices, an integer remaining
 * time, shipping and origin text, and several URLs. All fields are public and unchecked, so
 * objects and strings default to null and numbers to zero.
 */
package com.baozi.bangbangtang.model.basic;

import java.io.Serializable;
import java.util.List;

public class SellItemDetail implements Serializable {
    public String itemId;

    public String name;

    public BrandDetail brand;

    public Category categoryL2;

    public boolean soldOut;

    public List<String> picUrlList;

    public Pic topFirstPic;

    public List<Pic> activityPicList;

    public List<Pic> detailPicList;

    public List<Pic> sizePicList;

    public String sizeMap;

    public List<Color> colorList;

    public List<Size> sizeList;

    public List<Sku> skuList;

    public float sellPrice;

    public float originPrice;

    public float discount;

    public float predictPrice;

    public String predictFlag;

    public String predictPrefix;

    public String predictUri;

    public String priceNotice;

    public int remainTime;

    public int likedRelation;

    public Express express;

    public ShippingInfo shippingInfo;

    public String madeIn;

    public String itemMaterial;

    public String askUrl;

    public String shareUrl;

    public String shareOnSuccess;

    /**
     * Nested Serializable shipping block: an icon URL, origin and time text, and a list of notice
     * lines.
     */
    public static class ShippingInfo implements Serializable {
        public String iconUrl;

        public String shippingFrom;

        public String shippingTime;

        public List<String> noticeTextList;
    }
}
